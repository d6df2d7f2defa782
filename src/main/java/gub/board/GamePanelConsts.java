package gub.board;

/**
 * Marker for the game board panels.
 */
public interface GamePanelConsts {
}
