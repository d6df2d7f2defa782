package gub.exceptions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Dialog for displaying information about a exception.
 */
public class ExceptionDlg
    extends JDialog implements ActionListener {

  /**
   * Writes the full trace, including any cause AppException adds, into a string for the Details
   * tab.
   */
  public static String getStackTrace(Throwable t) {
    StringWriter str = new StringWriter();
    PrintWriter s = new PrintWriter(str);
    t.printStackTrace(s);
    // The PrintWriter is never flushed on its own; StringWriter's buffer still holds the text
    // written so far.
    str.flush();

    return str.toString();
  }

  /**
   * Constructor for the dialog showing information about a trace.
   * @param owner Frame owner for dialog.
   * @param title The Title of the dialog.
   * @param message The message describing the error.
   */
  public ExceptionDlg(Frame owner, String title, String message, String stackTrace, boolean modal) {
    // The given trace text is shown as is.
    super(owner, title, modal);
    init(message, stackTrace);
  }

  /**
   * Constructor for the dialog showing information about a trace.
   * @param owner Frame owner for dialog.
   * @param title The Title of the dialog.
   * @param message The message describing the error.
   */
  public ExceptionDlg(Frame owner, String title, String message, Throwable t, boolean modal) {
    super(owner, title, modal);
    // getStackTrace calls t.printStackTrace, so t must not be null.
    init(message, getStackTrace (t));
  }

  /**
   * Builds the UI and then shows the dialog, so a modal dialog blocks the constructor until it is
   * closed.
   */
  protected void init(String message, String stackTrace)
  {
    JButton btn = new JButton ("Cancel");
    JTabbedPane tab = new JTabbedPane ();
    JPanel btnPanel = new JPanel (new FlowLayout (FlowLayout.CENTER));
    btnPanel.add (btn);
    btn.addActionListener (this);
    
    getContentPane().setLayout(new BorderLayout ());
    getContentPane().add (tab, BorderLayout.CENTER);
    getContentPane().add (btnPanel, BorderLayout.SOUTH);
    tab.addTab ("Message", new JTextArea (message));
    tab.addTab ("Details", new JScrollPane (new JTextArea (stackTrace)));

    // Closing the window or pressing Cancel both dispose the dialog.
    setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
    setSize (300, 400);
    show();    
  }

  public void actionPerformed (ActionEvent ae)
  {
    dispose ();
  }
}
