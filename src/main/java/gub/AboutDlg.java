/*
 * Shows a non-modal about dialog holding the client's about panel, with a row of buttons
 * underneath. One button closes the dialog and the other lists every JVM system property in a
 * separate message dialog. Construction builds, sizes, centers and displays the dialog in one
 * step, so callers only need to create it.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.pfranz.ui.MessageDlg;
import pd.sgbeal.ui.UIUtils;

/**
   A little popup dialog which displays the about dialog for SFB Online.
*/
class AboutDlg extends JDialog
{
    public AboutDlg( Frame owner )
    {
        // The false flag makes the dialog non-modal, so the owner frame stays usable while it is
        // open.
        super( owner, "About SFB Online Client", false );
        init();
    }

    protected void init()
    {
        final JPanel  outerPanel = new JPanel( new BorderLayout() );
        // This flow panel fills the center of a panel docked to the south edge, so the right
        // alignment puts the buttons at the bottom right.
        final JPanel  panel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        JButton       close = new JButton( "Close" );
        JButton       debug = new JButton( "JVM Info" );

        outerPanel.add( panel, BorderLayout.CENTER );
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( new AboutSFBOL(), BorderLayout.CENTER );
        getContentPane().add( outerPanel, BorderLayout.SOUTH );

        panel.add( debug );
        panel.add( close );

        close.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    dispose();
                }
            } );
        // Closing the window disposes the dialog, the same as the Close button.
        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );

        debug.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // propertyNames also includes keys that exist only as defaults of the
                    // properties table, so each key gets a "name = value" line between the start
                    // and end markers.
                    Enumeration  names = System.getProperties().propertyNames();
                    StringBuffer buf = new StringBuffer();

                    buf.append( "\n------ Start of Java System Info ------\n" );
                    while( names.hasMoreElements() )
                    {
                        String  name = (String)( names.nextElement() );
                      buf.append( name + " = " + System.getProperty( name ) + "\n" );
                    }
                    buf.append( "------ End of Java System Info ------\n" );

                    new MessageDlg( gub.Util.getFirstFrame( AboutDlg.this ), 
                                    "JVM Info", buf.toString(), false );                    }
            } );

        // pack must run before centering so the dialog has its final size when its position is
        // computed; show() makes the constructor itself display the dialog.
        pack();
        UIUtils.centerDialog( this );
        show();
    }
}
