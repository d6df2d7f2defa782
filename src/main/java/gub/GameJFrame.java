/*
 * Hosts a game panel in its own top-level window, building the panel through the plugin in the
 * configuration passed to the superclass. Menu handling depends on GUBUI.globalMenu(): without a
 * global menu the window builds its own bar with game, edit, board and mode menus; with one, the
 * window monitor adds the board and mode menus to the shared bar on activation and removes them on
 * deactivation. Closing is confirmed by the monitor and then handled by close(), which may save a
 * pending recording before stopping the auto-save timer, closing floating windows and
 * unregistering the controller.
 */
package gub;

import gub.plugins.game.GamePlugin;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Top-level frame hosting a game panel.
 */
public class GameJFrame extends ChatJFrame implements GameFrame
{
    Vector floatingWindows = new Vector();
    /**
     * Guards close() so the save prompt and cleanup run once; later calls go straight to the
     * superclass close.
     */
    boolean processedClose;

    public GameJFrame(String title, GamePlugin plugin) {
        super(title, new GamePanel.Configuration(plugin));
        // Closing is left to windowClosing, which confirms with the user before calling close().
        setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
    }

    public void initMenuBar() {
        super.initMenuBar();

        if ( !GUBUI.globalMenu() )  {
            JMenuBar menuBar = getJMenuBar();
            GameController controller = getGamePanel().getGameController();
            JMenu menu = controller.getGameBoard().getMenu();
            JMenu modeMenu = controller.getGameBoard().getModeMenu();

            // Board options go at the top of the board's own menu; the bar is then ordered game,
            // edit, board, followed by whatever menus the superclass already put there, with the
            // mode menu appended last.
            menu.insert(GUB.getGUB().getUI().getGUBMenuBar().createBoardOptions(false),0);

            menuBar.add(GUB.getGUB().getUI().getGUBMenuBar().createGameMenu(true),0);
            menuBar.add(GUB.getGUB().getUI().getGUBMenuBar().createEditMenu(),1);
            menuBar.add(menu,2);
            menuBar.add(modeMenu);
            setJMenuBar(menuBar);
            }
        }

    protected WindowListener createWindowListener() {
        return new GameFrameMonitor();
    }

    protected ChatPanel createChatPanel(ChatPanel.Configuration configuration) {
        GamePanel.Configuration conf = (GamePanel.Configuration)configuration;
        return conf.plugin.createGamePanel(this,conf);
    }

    public GamePanel getGamePanel() { return (GamePanel)panel; }

    public void message(String m) { getGamePanel().message(m); }
    public void message(String m, String skey)
    { getGamePanel().message(m,skey); }

    public void close() {
        if (processedClose)   {
            super.close();
            return;
        }

        processedClose = true;

        GameController controller = getGamePanel().getGameController();

        // The recording prompt appears only for unsaved recordings; declining, cancelling or a
        // save that throws still lets the window close, the last after an error dialog.
        if (controller.recordNeedsSaving()) {
            int result = JOptionPane.showConfirmDialog(this, "Do you wish to save your unsaved recording of " + getGamePanel().getChannelName() + " ?", "Save Recording?",JOptionPane.YES_NO_OPTION );

            if (result == JOptionPane.YES_OPTION) {
                JFileChooser choose = new JFileChooser();
                result = choose.showSaveDialog(this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File file = choose.getSelectedFile();

                    try {
                        controller.saveRecording(file.toString());
                    }
                    catch (Throwable t) {
                        JOptionPane.showMessageDialog(this, "The recording had problems saving." , "Save Failure", JOptionPane.ERROR_MESSAGE);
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

    public void changeUI(String theLookAndFeel) {
        try {
            UIManager.setLookAndFeel(theLookAndFeel);
            SwingUtilities.updateComponentTreeUI(this);
            getGamePanel().changeUI(theLookAndFeel);
        } catch (Throwable exc) { }
    }

    protected class GameFrameMonitor extends ChatFrameMonitor {

        JMenu menu;
        JMenu modeMenu;

        protected GameFrameMonitor() { super(); }

        public void windowActivated(WindowEvent e) {
            super.windowActivated(e);

            // With a global menu bar the window borrows the shared bar, placing the board menu at
            // position 3 and the mode menu at the end, and remembers both for later removal.
            if ( GUBUI.globalMenu() )   {
                GameController controller =  getGamePanel().getGameController();
                JMenuBar  menuBar =  GUB.getGUB().getUI().getUIMenuBar();
                menu = controller.getGameBoard().getMenu();
                modeMenu = controller.getGameBoard().getModeMenu();
                menuBar.add(menu,3);
                menuBar.add(modeMenu);
                GUB.getGUB().getUI().setJMenuBar(menuBar);
                }
            getGamePanel().setActivated(true);
            getGamePanel().bringGameBoardToFront();
            }

        public void windowClosing(WindowEvent e) {
            if ( !getGamePanel().isForcedClose() ) {
                int result = JOptionPane.showConfirmDialog(GameJFrame.this, "Are you sure you want to exit this game?", "Exit Game", JOptionPane.YES_NO_OPTION);
                // Only an explicit YES (value 0) proceeds; any other result leaves the game window
                // open.
                if ( result != 0 ) return;
                }
            super.windowClosing(e);
            GameJFrame.this.close();
            }

        public void windowClosed(WindowEvent e) {
            // Closes the panel's floating windows once the window has been closed, in addition to
            // the same call made in close().
            getGamePanel().closeFloatingWindows();
            }

        public void windowDeactivated(WindowEvent e) {
            super.windowDeactivated(e);
            getGamePanel().setActivated(false);
            if ( GUBUI.globalMenu() )   {
                // First, restore the old menus:
                JMenuBar  menuBar =   GUB.getGUB().getUI().getJMenuBar();

                // menu stays null until a global-menu activation, so nothing is removed from a bar
                // this window never changed.
                if(menu !=null) {
                    menuBar.remove(menu);
                    menuBar.remove(modeMenu);
                    GUB.getGUB().getUI().setJMenuBar(menuBar);
                    }
                }
            }
	}
}
