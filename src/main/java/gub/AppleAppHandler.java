/*
 * Receives application menu events through the platform listener and routes About, Preferences and
 * Quit to the main UI; the other callbacks do nothing.
 */
package gub;

import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import javax.swing.SwingUtilities;

/**
   An small class to hook in the apple specific application events.
*/
public class AppleAppHandler implements ApplicationListener
{
    public  void handleAbout( ApplicationEvent e )
    {
        // The event is marked handled, and the about action is queued on the Swing event thread.
        e.setHandled( true );
        SwingUtilities.invokeLater
            ( new Runnable()
                {
                    public void run()
                    {
                        GUB.getGUB().getUI().aboutApp();
                    }
                } );
    }
    
    public void handleOpenApplication( ApplicationEvent e )
    {
        
    }

    public void handleOpenFile( ApplicationEvent e )
    {
    }
    
    public void handlePreferences( ApplicationEvent e )
    {
        GUB.getGUB().getUI().preferencesApp();
    }

    public void                   handlePrintFile( ApplicationEvent e )
    {
    }

    public void handleQuit( ApplicationEvent e )
    {
        System.out.println( "Quit Handler" );
        // The quit counts as handled only when exitApp returns true.
        e.setHandled( GUB.getGUB().getUI().exitApp() );
    }

    public void handleReOpenApplication( ApplicationEvent e )
    {
    }
}
