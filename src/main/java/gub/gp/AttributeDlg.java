/*
 * Base dialog for editing attributes: a subclass passes a TableModel to init, which puts a
 * scrolled JTable above a row of buttons. addButtons adds a Cancel button that closes the dialog,
 * and an override can add more buttons to that row.
 */
package gub.gp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Dialog that shows JTable of configurable attributes for a game
 * piece editors.  The derived class determines the attributes shown
 * in the table.
 */
public abstract class AttributeDlg
  extends JDialog
  implements ActionListener
{
  public static String ACTION_CLOSE = "ACTION_CLOSE";
  
  protected JTable table;

  public AttributeDlg (Frame frame, String title, boolean modal)
  {
    super (frame, title, modal);
  }

  /**
   * The constructor builds no content, so a subclass must call this or the dialog stays empty and
   * table stays null.
   */
  protected void init (TableModel model)
  {
    JPanel panel = new JPanel (); panel.setLayout (new BorderLayout ());

    table = new JTable (model);
    JScrollPane scroller = new JScrollPane (table);

    panel.add (scroller, BorderLayout.CENTER);
    getContentPane().setLayout (new BorderLayout ());
    getContentPane().add (panel, BorderLayout.CENTER);

    // Just a panel for the buttons
    panel = new JPanel (); panel.setLayout (new FlowLayout (FlowLayout.CENTER));
    // The viewport is sized from the rows the model holds now, and rows added later do not grow
    // it.
    table.setPreferredScrollableViewportSize (table.getPreferredSize ());

    addButtons (panel);
    getContentPane ().add (panel, BorderLayout.SOUTH);
  }

  protected void addButtons (JPanel panel)
  {
    JButton closeBtn = new JButton ("Cancel");
    closeBtn.setDefaultCapable (true); closeBtn.addActionListener (this);
    closeBtn.setActionCommand (ACTION_CLOSE); 
    panel.add (closeBtn);
  }

  public JTable getTable ()
  {
    return table;
  }

  public void actionPerformed (ActionEvent ae)
  {
    // Only the Cancel command disposes the dialog; an override must handle any other button
    // commands.
    if (ae.getActionCommand ().equals (ACTION_CLOSE)) {
      dispose ();
    }
  }
}
