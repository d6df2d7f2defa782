package gub.board;

/**
 * A floating window whose bounds GamePanel saves with the game and restores, under this name.
 */
public interface RestoreSavePosition {
	/**
	 * Bounds are stored under this name, so it must differ between windows.
	 */
	public String getWindowName();
}
