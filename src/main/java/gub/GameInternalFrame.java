/*
 * Hosts a game panel inside an internal desktop frame, building the panel through the game plugin
 * in the configuration handed to the superclass. While the frame is active, its monitor adds the
 * board's menu and mode menu to the application's shared menu bar, and removes them again on
 * deactivation. Closing is confirmed in the monitor and then handled by close(), which may offer
 * to save a pending recording before stopping the auto-save timer, closing floating windows and
 * unregistering the game controller.
 */
package gub;

import gub.plugins.game.GamePlugin;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Internal frame hosting a game panel.
 */
public class GameInternalFrame extends ChatInternalFrame implements GameFrame
{
    /**
     * Set on the first pass through close(), so a repeated call skips the save prompt and cleanup
     * and only closes the frame.
     */
    boolean processedClose;

	public GameInternalFrame ( String title, GamePlugin plugin )
	{
		super(title,new GamePanel.Configuration(plugin));
        // The frame must not close by itself; the monitor's closing handler asks for confirmation
        // and then calls close().
        setDefaultCloseOperation(javax.swing.JInternalFrame.DO_NOTHING_ON_CLOSE);
	}

	protected InternalFrameListener createInternalFrameListener()   {
	    return new GameFrameMonitor();
	    }	

	protected ChatPanel createChatPanel ( ChatPanel.Configuration configuration )
	{
		GamePanel.Configuration conf = (GamePanel.Configuration)configuration;
		// Casts back to the GamePanel.Configuration that the constructor passed up, and lets its
		// plugin build the game-specific panel for this frame.
		return conf.plugin.createGamePanel(this,conf);
	}

	public GamePanel getGamePanel() { return (GamePanel)panel; }

	public void message ( String m ) { getGamePanel().message(m); }
    public void message ( String m, String skey )
        { getGamePanel().message(m,skey); }

    public void changeUI ( String theLookAndFeel ) {
        try {
            UIManager.setLookAndFeel(theLookAndFeel);
            // Reapplies the new look and feel to components that already exist; any Throwable here
            // is caught and dropped, so the call returns normally even when the switch fails.
            SwingUtilities.updateComponentTreeUI(this);
            getGamePanel().changeUI(theLookAndFeel);
        } catch (Throwable exc) { }
        }

    public void close() {
        if ( processedClose )   {
            super.close();
            return;
            }

        processedClose = true;

        GameController controller = getGamePanel().getGameController();

        // A file chooser is offered only when the controller reports an unsaved recording;
        // declining, cancelling the chooser or a failed save still lets the close continue.
        if (controller.recordNeedsSaving()) {
            int result = JOptionPane.showConfirmDialog(this,
              "Do you wish to save your unsaved recording of " + getGamePanel().getChannelName() + " ?", "Save Recording?",JOptionPane.YES_NO_OPTION );

            if (result == JOptionPane.YES_OPTION) {
                JFileChooser choose = new JFileChooser();
                result = choose.showSaveDialog(this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File file = choose.getSelectedFile();

                    try {
                        controller.saveRecording(file.toString());
                    }
                    catch (Throwable t) {
                        JOptionPane.showMessageDialog(this, "The recording had problems saving."
                          , "Save Failure", JOptionPane.ERROR_MESSAGE);
                    }
                    file = null;
                }
            }
            JFileChooser choose = null;
        }

         getGamePanel().stopAutoSaveTimer();
        getGamePanel().closeFloatingWindows();
        GUB.getGUB().removeGameController(controller);
        super.close();
    }

	protected class GameFrameMonitor extends ChatFrameMonitor {
	
		JMenu		menu;
		JMenu		modeMenu;
	
		protected GameFrameMonitor() { super(); }
		
		public void internalFrameActivated ( InternalFrameEvent e ) {
			super.internalFrameActivated(e);
			GameController controller =  getGamePanel().getGameController();
			JMenuBar  menuBar =  GUB.getGUB().getUI().getUIMenuBar();
			menu = controller.getGameBoard().getMenu();
			modeMenu = controller.getGameBoard().getModeMenu();
			// Inserts the board menu at position 3 of the shared menu bar and the mode menu at its
			// end; both references are kept so that deactivation removes exactly these menus.
			menuBar.add(menu,3);
			menuBar.add(modeMenu);
			GUB.getGUB().getUI().setJMenuBar(menuBar);
			getGamePanel().restoreSplitterLocation();
	    		getGamePanel().setActivated(true);
	    		getGamePanel().bringGameBoardToFront();
	    }

 	    public void internalFrameClosing ( InternalFrameEvent e )   {
                if ( !getGamePanel().isForcedClose() )   {
                    int result = JOptionPane.showConfirmDialog(GameInternalFrame.this, "Are you sure you want to exit this game?", "Exit Game", JOptionPane.YES_NO_OPTION);
                    // Any answer other than YES (option value 0), including dismissing the dialog,
                    // keeps the game open.
                    if ( result != 0 ) return;
                    }
                super.internalFrameClosing(e);
                GameInternalFrame.this.close();
                }

	    public void internalFrameDeactivated ( InternalFrameEvent e ){
			super.internalFrameDeactivated(e);	
	    		getGamePanel().setActivated(false);
			// First, restore the old menu:
			JMenuBar  menuBar =   GUB.getGUB().getUI().getJMenuBar();

			// The menus are only set once the frame has been activated, so a deactivation before
			// any activation leaves the menu bar alone.
			if(menu !=null) {

	   			menuBar.remove(menu);
	    			menuBar.remove(modeMenu);
	    			GUB.getGUB().getUI().setJMenuBar(menuBar);
				}
		    }
		}

	} // GameInternalFrame
