/*
 * Builds a read-only scrollable text panel showing the client version, the version of each usable
 * game plugin, the running Java version and a fixed credits block. Plugin versions are gathered by
 * instantiating each registered plugin definition while the panel is constructed.
 */
package gub;

import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import pd.pfranz.util.SortUtil;

/**
   A little panel whic contains version and contact information about the SFB Online client.
*/
class AboutSFBOL extends JPanel
{
    public AboutSFBOL()
    {
        super( new BorderLayout() );
        setBorder( new BevelBorder( BevelBorder.RAISED ) );

        JTextArea jtaAbout = new JTextArea();

        jtaAbout.setEditable( false );
        jtaAbout.setLineWrap( false );
        jtaAbout.setFont( new Font( "MonoSpaced", 0, 13 ) );
        add( BorderLayout.CENTER, new JScrollPane( jtaAbout ) );

        String javaVersion = "Java Version = " + System.getProperty( "java.version" ) + "\n";
        // The extra JVM version line is added only when Util reports a non-null value for it.
        if( Util.getMSVersion() != null )
            javaVersion = javaVersion + "MS JVM Version = " + Util.getMSVersion() + "\n";

        jtaAbout.setText( "==================================================================\n"
                          + "SFB Online Client: The Client for all online SFU Games\n"
                          + "Version " + GameBoardController.getClientVersion() + "\n\n" +
                          "Plugin Versions:\n" +
                          getPluginsVersion() + "\n" +
                          javaVersion +
                          "\n==================================================================\n" );
        jtaAbout.append( strReadMe );
    }

    /**
     * Returns one line per plugin, formatted "  name: version", sorted as strings, each ending in
     * a newline. For example, definitions B at 2.1 and A at 1.0 give "  A: 1.0\n  B: 2.1\n". A
     * null definition array, or no definition yielding a plugin, gives an empty string.
     */
    public String getPluginsVersion()
    {
        GamePluginDefinition[]     defs = GUB.getGamePluginDefinitionArray();
        StringBuffer               buf = new StringBuffer();

        if( defs == null )
            return buf.toString();

        ArrayList  versions = new ArrayList();

        for( int i=0; i<defs.length; i++ )
        {
            // A plugin instance is created only to read its version; definitions whose
            // createPlugin returns null are left out.
            GamePlugin  plugin = defs[i].createPlugin();
            if( plugin != null )
                versions.add( "  " + defs[i].getName() + ": " + plugin.getVersion() );
        }
        // Every entry carries the same two-space prefix, so the prefix does not affect their
        // relative order.
        SortUtil.bubbleSort( versions, SortUtil.stringCompare );

        for( int i=0; i<versions.size(); i++ )
        {
            buf.append( versions.get( i ) );
            buf.append( "\n" );
        }

        return buf.toString();
    }

    static String strReadMe =
"by Taylor Example (taylor@mail.example)\n\n" +
"Contributors include (but are not limited to):\n" +
"Sam Sample\n" +
"Robin Placeholder\n" +
"Drew Demo\n" +
"Jamie Test\n" +
"Quinn Mock (who in addition to other things \n provided many of the graphics that you see)\n" +
"\n"+
"This product is available thanks to all of the hard work of \n" +
"many people including Beta testers .\n" +
"Copyright (c) 2002,2006 Sample Studio, LLC\n";
}
