package gub.board;

import gub.ChatFrame;

import javax.swing.JComponent;

/**
 * This interface should be implemented by modules that provide game board controller interaction
 */
public interface GameControlUI extends ChatFrame {
	/**
	 * GameBoardPieceFrame forwards each of these to its GameControlPanel, except setTitle, which
	 * it inherits.
	 */
	public GameControlPanel getGameControlPanel();
	public JComponent getActionBar();
	public void setEnabledActionButtons(boolean enabled);
	public void gameRestored();

	void initChatBuffer();
	public void updateChatStyles();
	public void setBoardAsImage(boolean asImage);
	
	public void setTitle(String title);
	
}
