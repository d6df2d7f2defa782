package gub;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import pd.sgbeal.ui.BonusJTextArea;

/**
 * Simple window that displays a log of network activity.
 */
public class NetworkLog extends JFrame {

   /**
    * Only ever changed on the event dispatch thread, through AppendText.
    */
   BonusJTextArea jtaMessages;

   /**
    * Sets up the Log Window
    */
   public NetworkLog() 
   {
      super("Network Log"); 
      init();
   }
   
   protected void init() {
      setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE );
     
      jtaMessages = new BonusJTextArea();
      jtaMessages.setEditable( false );

      jtaMessages.setFont(new Font("Monospaced",Font.PLAIN,12));
      jtaMessages.setForeground( Color.black );
      jtaMessages.setBackground( Color.white );
      jtaMessages.setToolTipText("Log of Network Activity");

      JScrollPane scrollerMessages = new JScrollPane( jtaMessages );
      // Backing store trades memory for faster repainting while scrolling through a long log.
      scrollerMessages.getViewport().setBackingStoreEnabled(true);
      getContentPane().add( scrollerMessages );

   }

   
   /**
    * Adds text to the Log Window.
    * 
    * This method is thread safe.
    * 
    * @param str Text to be displayed on the log window.
    */
   public void appendToLog(String str) {
      // Callers on any thread are safe because the append is queued to the event dispatch thread,
      // so messages appear in call order.
      SwingUtilities.invokeLater( new AppendText( str ) );
   }
   
   
   /**
    * Appends text on the event dispatch thread and scrolls to the end
    */
   class AppendText implements Runnable {

      String str;

      public AppendText(String str) {
         this.str = str;
      }
      
      public void run() {
         jtaMessages.append(str);
         // Moving the caret to the end of the text makes the view scroll so the newest line is
         // visible.
         jtaMessages.setCaretPosition( jtaMessages.getText().length() );
      }
   }
}
