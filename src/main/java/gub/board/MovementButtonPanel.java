/*
 * Builds the movement controls: a 3×3 grid of nine arrow buttons above an "Undo Move" button, all
 * sending their action commands to one listener passed in. Each grid button's command is
 * ACTION_MOVE plus its grid index, and the keyboard shortcuts registered on the buttons send the
 * same commands. The moveBtns list keeps the grid buttons in index order. changeMovementButtons
 * uses that order to swap icons between full size and 10×10, and setEnabledButtons uses it to
 * enable or disable the buttons.
 */
package gub.board;

import gub.GUBUI;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * This class keeps and intializes the Movement Panel holding the arrow buttons
 */
public class MovementButtonPanel extends JPanel {

	/**
	 * Movement commands are this prefix followed by the grid index 0–8; for example, the centre
	 * "Go to" button sends "ACTION_MOVE_4".
	 */
	public static final String ACTION_MOVE = "ACTION_MOVE_";
	public static final String ACTION_TAKE_BACK_MOVE = "ACTION_TAKE_BACK_MOVE";

	boolean useSmallButtons;
	/**
	 * Holds the nine grid buttons in the order they were created, so index i matches images[i] and
	 * the command ACTION_MOVE + i.
	 */
	ArrayList moveBtns;
	JButton takeBackBtn;

	/**
	 * @param useSmallButtons
	 *            whether the movement icons are scaled down
	 * @param listener
	 *            receives the button actions
	 */
	public MovementButtonPanel(boolean useSmallButtons, ActionListener listener) {
		this.moveBtns = new ArrayList();
		this.useSmallButtons = useSmallButtons;

		init(listener);
	}

	protected void init(ActionListener listener) {
		setLayout(new BorderLayout());

		// GridLayout fills row by row, so the arrays give: left, straight, right on top; slip
		// left, go to, slip right in the middle; quick left, about face, quick right at the
		// bottom.
		JPanel panel = new JPanel(new GridLayout(3, 3));

		// The middle pane contains the bottons to move the board pieces
		JButton btn;
		String[] images = new String[] { "left.gif", "straight.gif", "right.gif",
				"slipleft.gif", "goto.gif", "slipright.gif", "quickleft.gif",
				"aboutface.gif", "quickright.gif" };
		String[] tooltips = new String[] { "Turn Left", "Go Straight", "Turn Right",
				"Slip Left", "Go to", "Slip Right", "Quick Left Turn", "About Face",
				"Quick Right" };

		ImageIcon image;

		for ( int i = 0; i < images.length; i++ )
		{
			image = null;
			try
			{
				// On FileNotFoundException the stack trace is printed and image stays null.
				image = Util.loadImage( "movebtns/" + images[i], true );
			}
			catch ( FileNotFoundException e )
			{
				e.printStackTrace();
			}

			if ( useSmallButtons )
			{
				// Small mode scales each icon to 10×10 pixels with SCALE_DEFAULT.
				image = new ImageIcon( image.getImage().getScaledInstance( 10, 10,
						Image.SCALE_DEFAULT ) );
			}
			btn = new JButton( image );
			btn.setActionCommand( ACTION_MOVE + i );
			btn.addActionListener( listener );
			btn.setToolTipText( tooltips[i] );
			btn.setMargin( new Insets( 0, 0, 0, 0 ) );
			// The buttons never take focus; keyboard use goes through the window-wide bindings
			// registered below.
			btn.setFocusable( false );
			panel.add( btn );
			moveBtns.add( btn );

			// Shortcuts follow the numeric keypad layout (7-8-9, 4-_-6, 1-2-3), on both the digit
			// row and the keypad, with the hot key mask, firing on key release. Index 4, "Go to",
			// has no case, so it gets no shortcut.
			switch ( i )
			{
			case 0: {
				// Left
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_7, GUBUI.getHotKeyMask(), true ) );
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_NUMPAD7, GUBUI.getHotKeyMask(), true ) );
			}
				break;
			case 1: {
				// Straight Ahead
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_8, GUBUI.getHotKeyMask(), true ) );
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_NUMPAD8, GUBUI.getHotKeyMask(), true ) );
			}
				break;
			case 2: {
				// Right
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_9, GUBUI.getHotKeyMask(), true ) );
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_NUMPAD9, GUBUI.getHotKeyMask(), true ) );
			}
				break;
			case 3: {
				// Slip Left
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_4, GUBUI.getHotKeyMask(), true ) );
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_NUMPAD4, GUBUI.getHotKeyMask(), true ) );
			}
				break;
			case 5: {
				// Slip Right
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_6, GUBUI.getHotKeyMask(), true ) );
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_NUMPAD6, GUBUI.getHotKeyMask(), true ) );
			}
				break;
			case 6: {
				// Quick Left Turn
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_1, GUBUI.getHotKeyMask(), true ) );
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_NUMPAD1, GUBUI.getHotKeyMask(), true ) );
			}
				break;
			case 7: {
				// About Face
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_2, GUBUI.getHotKeyMask(), true ) );
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_NUMPAD2, GUBUI.getHotKeyMask(), true ) );
			}
				break;
			case 8: {
				// Quick Right Turn
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_3, GUBUI.getHotKeyMask(), true ) );
				addKeyStrokeBinding( listener, btn, ACTION_MOVE + i, KeyStroke
						.getKeyStroke( KeyEvent.VK_NUMPAD3, GUBUI.getHotKeyMask(), true ) );
			}
				break;
			}
		}

		// Panel for the undo button
		JPanel wrapperPanel = new JPanel(new BorderLayout());

		// Take Back his move
		btn = new JButton( "Undo Move" );
		btn.setActionCommand( ACTION_TAKE_BACK_MOVE );
		btn.addActionListener( listener );
		btn.setMnemonic( KeyEvent.VK_T );
		btn.setToolTipText( "Undo/Take Back Last Move" );
		btn.setFocusable( false );
		// Besides the T mnemonic, undo is also bound to hot key mask + B, firing on key release.
		addKeyStrokeBinding( listener, btn, ACTION_TAKE_BACK_MOVE, KeyStroke.getKeyStroke(
				KeyEvent.VK_B, GUBUI.getHotKeyMask(), true ) );
		takeBackBtn = btn;

		wrapperPanel.add( btn, BorderLayout.NORTH );

		// Add the board move controls - MAIN PANE
		add( panel, BorderLayout.NORTH );

		add( wrapperPanel, BorderLayout.CENTER );
	}

	protected void addKeyStrokeBinding(ActionListener listener, JComponent comp,
			String command, KeyStroke ks) {
		// WHEN_IN_FOCUSED_WINDOW makes the listener receive the command whenever the window
		// holding comp has focus, even though comp itself cannot be focused.
		comp.registerKeyboardAction( listener, command, ks, JComponent.WHEN_IN_FOCUSED_WINDOW );
	}
	public JButton getTakeBackButton() {
		return takeBackBtn;
	}
	/**
	 * This is the live list held in the field, not a copy.
	 */
	public List getMovementButtons() {
		return moveBtns;
	}

	/**
	 * @param useSmallButtons
	 *            whether the movement icons are scaled down
	 */
	public void changeMovementButtons(boolean useSmallButtons) {
		// Only the icons are replaced; commands, listeners and key bindings stay as init set them.
		// The image array must keep init's order so that index i reaches the same button.
		this.useSmallButtons = useSmallButtons;

		String[] images = new String[] { "left.gif", "straight.gif", "right.gif",
				"slipleft.gif", "goto.gif", "slipright.gif", "quickleft.gif",
				"aboutface.gif", "quickright.gif" };

		for ( int i = 0; i < images.length; i++ )
		{
			// This expects init to have filled moveBtns with nine buttons.
			JButton btn = (JButton) moveBtns.get( i );
			ImageIcon image = null;
			try
			{
				image = Util.loadImage( "movebtns/" + images[i], true );
			}
			catch ( FileNotFoundException e )
			{
				e.printStackTrace();
			}

			if ( useSmallButtons )
			{
				image = new ImageIcon( image.getImage().getScaledInstance( 10, 10,
						Image.SCALE_DEFAULT ) );
			}

			btn.setIcon( image );
		}
	}
	/**
	 * Enables or disables the movement buttons
	 * 
	 * @param enabled
	 */
	public void setEnabledButtons(boolean enabled) {
		// The undo button follows the same enabled state as the movement buttons.
		if ( this.takeBackBtn != null )
		{
			takeBackBtn.setEnabled( enabled );
		}

		for ( int i = 0; i < moveBtns.size(); i++ ) {
			// the "Go to" button is left unchanged
			if ( i != 4) {
				JButton btn = (JButton) moveBtns.get(i);

				btn.setEnabled(enabled);
			}
		}
	}
}
