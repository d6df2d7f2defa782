/*
 * Hosts the game play control panel in a window and forwards most of its calls to that panel. The
 * constructor stores the controller and then runs init, which asks the controller's game plugin to
 * build the panel, connects the panel to this frame and places it in the centre of a BorderLayout.
 * After that, the chat, action bar, map, board image and restore calls are handed to the panel.
 */
package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import pd.pfranz.map.Map;
import pd.pfranz.ui.frame.GenericJFrame;

/**
 * This is the window that contains the game play controller panel.
 */
public class GameBoardPieceFrame extends GenericJFrame implements ChatFrame,
		ActionListener, MiniMapUI, GameControlUI {
	GameControlPanel panel;
	GameController gc;
	public GameBoardPieceFrame(GameController gc, String title) {
		super(title);
		// The controller must be stored before init runs, because createPanel reads it to reach
		// the game plugin.
		this.gc = gc;
		init();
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

	protected GameControlPanel createPanel() {
		return gc.getGamePlugin().createGameControlPanel(this);
	}
	
	/**
	 * The chat panel argument is ignored, so closing any chat panel closes this whole frame.
	 */
	public void close(ChatPanel panel) {
		close();
	}
	public void setEnabledActionButtons(boolean enabled) {
		panel.setEnabledActionButtons(enabled);
	}

	protected void init() {
		getContentPane().setLayout(new BorderLayout());

		panel = createPanel();
		panel.connectToWindow(this);
		getContentPane().add(panel, BorderLayout.CENTER);
	}

	/**
	 * Any action event closes the frame, whatever its command.
	 */
	public void actionPerformed(ActionEvent e) {
		close();
	}
	public void gameRestored() {
		panel.gameRestored();
	}
	/**
	 * Initializes the chatting buffers
	 */
	public void initChatBuffer() {
		panel.initChatBuffer();
	}
	/** Updates the chat styles */
	public void updateChatStyles() {
		panel.updateChatStyles();
	}

	public void hide() {
		// The panel's notification is hidden before the frame itself is hidden.
		panel.hideNotification();
		super.hide();
	}
	/**
	 * Returns the map of the panel
	 */
	public Map getMap() {
		return panel.getMap();
	}
	/**
	 * @see MiniMapUI
	 */
	public void setBoardAsImage(boolean asImage) {
		panel.setBoardAsImage(asImage);
	}
}
