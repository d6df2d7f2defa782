package gub.board;

import gub.ChatPanel;
import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;

import pd.pfranz.map.Map;

/**
 * The game control window as a dialog that stays on top of the game frame; GameBoard uses it
 * instead of GameBoardPieceFrame when the game control is set to be always on top. Closing only
 * hides it, since the board shows the same window again.
 */
public class GameBoardPieceDlg extends JDialog implements MiniMapUI, GameControlUI {
	GameControlPanel panel;
	GameController gc;

	public GameBoardPieceDlg(Frame frame, GameController gc, String title) {
		// Modeless, so the game frame stays usable while the dialog is shown.
		super(frame, title, false);
		this.gc = gc;
		getContentPane().setLayout(new BorderLayout());
		// The game plugin builds the panel, and it is tied to this dialog before being added.
		panel = gc.getGamePlugin().createGameControlPanel(this);
		panel.connectToWindow(this);
		getContentPane().add(panel, BorderLayout.CENTER);
	}

	public ChatPanel getChatPanel() {
		return panel.getChatPanel();
	}

	public GameControlPanel getGameControlPanel() {
		return panel;
	}

	public JComponent getActionBar() {
		return panel.getActionBar();
	}

	public void setEnabledActionButtons(boolean enabled) {
		panel.setEnabledActionButtons(enabled);
	}

	public void gameRestored() {
		panel.gameRestored();
	}

	public void initChatBuffer() {
		panel.initChatBuffer();
	}

	public void updateChatStyles() {
		panel.updateChatStyles();
	}

	public Map getMap() {
		return panel.getMap();
	}

	public void setBoardAsImage(boolean asImage) {
		panel.setBoardAsImage(asImage);
	}

	/**
	 * The chat panel is ignored; this only hides the dialog, the same as close().
	 */
	public void close(ChatPanel chat) {
		close();
	}

	public void close() {
		hide();
	}

	public void hide() {
		// Every way of hiding the dialog also hides the panel's notification.
		panel.hideNotification();
		super.hide();
	}

	public Frame getFrame() {
		// The owner is the Frame given to the constructor, so the cast holds.
		return (Frame) getOwner();
	}

	public Container getContainer() {
		return this;
	}

	public boolean isActiveWindow() {
		return isActive();
	}

	public void moveToFront() {
		toFront();
	}
}
