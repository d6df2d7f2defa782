/*
 * Builds a read-only, scrollable text panel with a three-line version banner followed by a fixed
 * block of credits, license terms and usage help. All text is set once in the constructor, and the
 * panel keeps no other state.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

/**
   A little panel whic contains contact information about GUB.
*/
class AboutGUB extends JPanel
{
    public AboutGUB()
    {
        super( new BorderLayout() );
        // A raised bevel border frames the text against its surrounding container.
        setBorder( new BevelBorder( BevelBorder.RAISED ) );

        JTextArea jtaAbout = new JTextArea();

        // Users can select and copy the text but cannot change it.
        jtaAbout.setEditable( false );
        // Wrapping is off because the text is already broken by hand into short lines; wrapping
        // would split the ruled separator lines and indented tips unevenly. Longer lines scroll
        // horizontally in the scroll pane instead.
        jtaAbout.setLineWrap( false );
        // Style 0 is the plain style, at size 13. A monospaced face keeps the rows of equals signs
        // and the indented list items lined up.
        jtaAbout.setFont( new Font( "MonoSpaced", 0, 13 ) );
        // Wrapping the text area in a scroll pane lets the long text scroll in both directions.
        add( BorderLayout.CENTER, new JScrollPane( jtaAbout ) );

        // setText replaces any existing content before append adds the readme after the banner, so
        // the order matters: appending first and then setting the text would wipe the readme.
        jtaAbout.setText( "===============================================================\n"
                          + "        GUB: the Generic Universal Boardgame version 1.0\n"
                          + "===============================================================\n" );
        jtaAbout.append( strReadMe );
    }

    static String strReadMe =
"by Alex Example (alex@mail.example)\n\n" +
"This software may be used and distributed free of charge \n" +
"for any non-profit reason. Use on a leased computer system\n" +
"is not considered for-profit for purposes of GUB's license.\n" +
"GUB comes with no warranty of any kind. \n\n" +
"Copyright (c) 1998, 1999 Alex Example\n\n" +
"Visit GUB's home page at:\n" +
"http://gub.example/gub\n"+
"===============================================================\n" +
"===============================================================\n\n" +

"Getting Started:\n" +
"1)  Select a game piece list by clicking button titles \"Game \n" +
"    Piece List\"on the \"Pieces\" tab.\n" +
"2)  Select a game board by clicking the \"...\" button on the \n" +
"    \"Board\" tab.\n" +
"3)  Set the display options for your pieces using the sample \n" +
"    game piece below the game piece list. The \"Game Info\" tab \n" +
"    may have hints for how to set those for the current game \n" +
"    piece set.\n" +
"4)  Add pieces to the board by double-clicking the game piece \n" +
"    list.\n" +
"5)  See below for how to move and manipulate your pieces.    \n" +
"\n===============================================================\n\n" +

"Quick Tips:\n\n" +

"- The red dot shows where the next piece will be placed. To \n" +
"  move it, double-click on the map or drag it around. You can \n" +
"  right-click on the dot to change its color.\n" +
"- To add a piece to the board, select a piece in the list, then  \n" +
"  double-click it.\n" +
"- You can move any playing piece by dragging it.\n" +
"- Game piece or board options can be reached by right-clicking \n" +
"  on the piece or board.\n" + 
"- Don't load gifs with transparency as your game board. It \n" +
"  will look _really_ bad when pieces are moved over the \n" +
"  transparent areas. JPGs tend to cause the least flicker and \n" +
"  such, but GIFs with no transparency are okay. Transparency \n" +
"  in your game piece icons is okay and encouraged (they \n" +
"  aren't big enough to cause any serious graphics problems).\n" +
"- In some cases, the UI does not size it's split panels (the \n" +
"  things you can drag to resize the main areas of the UI) \n" +
"  correctly, causing one side to take up most of the window. \n" +
"  This is caused by the buggy JSplitPane provided with Java 2.\n" +  
"  To work around the problem, resize the panels manually after \n" +
"  they get messed up.\n" +
"  Sometimes the left/right panels become unadjustable. This is\n" +
"  also a bug in the JSplitPane component. When this happens \n" +
"  you can maximize or minimize the panels, but not fine-adjust \n" +
"  them by dragging\n" +
"\n===============================================================\n\n" +
"Special Thanks to:\n" +
"  Jordan Sample, for (mostly) being patient while I coded.\n" +
"  Casey Placeholder, for prompting me to learn Java and Perl.\n" +
"  Steve Jackson, for great games.\n" +
"  Morgan Demo, for the use of his graphics and help with \n" +
"    V_MAP info.\n" + 
"  Sun Microsystems, for Java, because I'm too lazy to learn C++ \n" +
"    or VB.\n" +
"  The thousands of engineers who put the internet together.\n" +

"\n===============================================================\n\n"
    +
"Tools Used for Development: \n\n" +
"A whole slew of tools were involved with GUB's development at \n" +
"some point, but the final product was produced using on a small\n"+
"subset of those.\n\n" +
"Used for the latest GUB version:\n" +
"Kawa 3.13, 3.2, 3.21, 3.22B1\n" +
"    (http://www.tek-tools.com)\n" +
"NotGNU Emacs 1.92 \n" +
"    (http://notgnu.example)\n" +
"4DOS 6.0x \n" +
"    (http://www.jpsoft.com)\n" +
"Java Development Kit 1.2, aka Java 2 \n" +
"    (http://java.sun.com)\n" +
"ActiveState Perl 5.0x \n" +
"    (http://www.activestate.com)\n" +
"Symantec Visual Page 1.1 \n" +
"    (http://cafe.symantec.com)\n" +
"Windows 98 (English)\n" +
"    (http://www.microsoft.com)\n\n\n\n" +

"The following tools were used for part of GUB's creation, \n" +
"but not for the last phases. Most of them were dropped \n" +
"because of lack of support for Java 2, or because they didn't \n" +
"fit in once GUB moved from being an applet to an application \n" +
"(revision 0.5).\n\n" +
"Programmer's File Editor 0.07.x \n" +
"    (http://pfe.example)\n" +
"WinRCS 1.0 \n" +
"    (http://www.trumphurst.com)\n" +
"GNU RCS 5.7 for Win32 \n" +
"    (http://www.gnu.org)\n" +
"Riley Example's BMP libary \n" +
"    (http://bmp.example/index.html)\n" +
"Symantec Visual Cafe DbDE for Java 2.5 \n" +
"    (http://cafe.symantec.com)\n" +
"JDK 1.1.x \n" +
"    (http://java.sun.com and http://java.blackdown.org)\n" +
"Swing toolkit 1.0.3 \n" +
"    (http://java.sun.com/products/jfc)\n" +
"gnu.regexp Java package\n" +
"    (http://www.gnu.org/software/java/java.html)\n" +
"gnu.getopt Java package \n" +
"    (http://www.gnu.org/software/java/java.html)\n" +
"Netscape 4.5 (Linux and Win32)\n" +
"    (http://www.netscape.com)\n" +
"MS Internet Explorer 4.0\n" +
"    (http://www.microsoft.com)\n" +
"JRE 1.2 Java Plug-in with Netscape 4.5 (Windows only) \n" +
"    and MSIE 4.0.\n" +
"    (http://java.sun.com)\n" +
"Apache 1.2x for Linux \n" +
"    (http://www.apache.org)\n" +
"IIS 3.0 \n" +
"    (http://www.microsoft.com)\n" +
"Personal Web Server \n" +
"    (http://www.microsoft.com)\n" +
"===============================================================\n" +
"===============================================================\n\n\n";
}
