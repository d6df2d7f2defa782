/*
 * Internal desktop frame that hosts a chat panel and ties it to the main UI. On creation it
 * restores the bounds saved for its title. On activation it becomes the UI's current frame and
 * inserts the panel's menu into the main menu bar, and it removes that menu again on deactivation.
 * Closing saves its bounds, closes the room by channel name and removes the frame from the
 * desktop.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JMenuBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import pd.pfranz.ui.frame.GenericInternalFrame;

/**
   GUB's internal frames.
*/
public class ChatInternalFrame extends GenericInternalFrame       
    implements ChatFrame
{
    /** Our title string */
    String title;

    /** The Chat panel in the middle of the frame. */
    ChatPanel panel;

    /** Create an empty chat dialog **/
    public ChatInternalFrame()
    {
        // A null title makes the bounds load and save under "rect:default".
        this( null, new ChatPanel.Configuration( true, false, false ) );
    }

    public ChatInternalFrame( String title, ChatPanel.Configuration conf )
    {
        this.title = title;
        // createChatPanel and createInternalFrameListener are called from this constructor, so a
        // subclass override runs before that subclass's own field initializers.
        panel = createChatPanel( conf );
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( panel, BorderLayout.CENTER );

        setIconifiable( true );
        setMaximizable( true );
        setResizable( true );
        setClosable( true );
        restorePosition();

        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );

        InternalFrameListener  listener = createInternalFrameListener();
        // A subclass can return null to attach no listener.
        if( listener != null )
            addInternalFrameListener( listener );
    }

    public ChatPanel getChatPanel()
    {
        return panel;
    }

    /** Creates the chat panel.
     * @param conf to be passed to the panel during it's creation
     */
    protected ChatPanel createChatPanel( ChatPanel.Configuration conf )
    {
        return new ChatPanel( this, conf );
    }

    /** Creates the InternalFrameListener used by the dialog. */
    protected InternalFrameListener createInternalFrameListener()
    {
        return new ChatFrameMonitor();
    }

    public void requestFocusForCommandLine()
    {
        requestFocus();
        getChatPanel().requestFocusForCommandLine();
    }

    /**
     * Restores the saved bounds for this frame's title, falling back to a
     * default size (or, for the default room, the area below the launcher).
     */
    public void restorePosition()
    {
        Rectangle   rect;
        GUBUI       ui = GUB.getGUB().getUI();

        // By default the frame keeps its current location and takes 80% of the main window's size;
        // a 1000x800 window gives 800x640.
        rect = new Rectangle( getLocation().x,
                              getLocation().y,
                              ui.getBounds().width*8/10,
                              ui.getBounds().height*8/10 );

        // The default room with no saved bounds instead spans the desktop's width starting 2
        // pixels below the launcher. A launcher at y 0 with height 100 gives y 102 and a height of
        // the desktop height minus 98.
        if( GUB.getDefaultRoom().equals( title ) 
            && GUB.getUserInfoPropRectangle( "rect:"+title, null ) == null )
        {
            int bottom = ui.getLauncher().getBounds().height + ui.getLauncher().getBounds().y;
            
            rect = new Rectangle( 0, 
                                  bottom+2,
                                  ui.getDesktop().getBounds().width,
                                  ui.getDesktop().getBounds().height+2 - bottom );
        }
        // A saved rectangle for this key wins; the computed one is used only as the fallback.
        setBounds( GUB.getUserInfoPropRectangle( title==null ? "rect:default" : "rect:"+title,rect ));
    }

    /**
     * Saves the current user info property.
     */
    public void savePosition()
    {
        GUB.setUserInfoProp( title==null ? "rect:default" : "rect:"+title,
                             getBounds() );
    }        

    /** called when the panel wants to close the window */
    public void close(ChatPanel panel )
    {
        close();
    }

    public boolean isActiveWindow()
    {
        // Reports active only when this frame and the main UI window are both active; if asking
        // the UI throws, the frame is treated as active.
        if( super.isActiveWindow() )
        {
            try
            {
                if( GUB.getGUB().getUI().isActiveWindow() )
                    return true;
                return false;
            }
            catch( Throwable t )
            {
                return true;
            }
        }
        return false;
    }

    protected class ChatFrameMonitor extends InternalFrameAdapter
    {
        public void internalFrameActivated( InternalFrameEvent e )
        {
            GUB.getGUB().getUI().setCurrentFrame( ChatInternalFrame.this );
            JMenuBar   menuBar = GUB.getGUB().getUI().getUIMenuBar();
            // The panel's menu is inserted at index 2, and the bar is reinstalled so the change
            // appears.
            menuBar.add( getChatPanel().getMenu(), 2 );
            GUB.getGUB().getUI().setJMenuBar( menuBar );
            ChatInternalFrame.this.getChatPanel().requestFocusForCommandLine();
        }
        
        public void internalFrameDeactivated( InternalFrameEvent e )
        {
            JMenuBar  menuBar = GUB.getGUB().getUI().getJMenuBar();

            if( getChatPanel().getMenu() != null )
            {
                menuBar.remove( getChatPanel().getMenu() );
                GUB.getGUB().getUI().setJMenuBar( menuBar );
            }
        }

        public void internalFrameClosing( InternalFrameEvent e )
        {
            // Bounds are saved and the room closed only when the panel has a chat buffer; the
            // current frame is cleared and the frame removed from the desktop in either case.
            if( getChatPanel().getChatBuffer() != null )
            {
                savePosition();
                GUB.getGUB().closeRoom( getChatPanel().getChannelName() );
            }
            GUB.getGUB().getUI().setCurrentFrame( null );
            GUB.getGUB().getUI().removeFromDesktop( ChatInternalFrame.this );
        }
    }
}
