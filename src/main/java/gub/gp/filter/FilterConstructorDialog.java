/*
 * Shows a modal dialog holding a FilterConstructorTable built from the game plugin's filters and
 * columns, optionally preloaded with an earlier model. OK closes the dialog only once the table
 * validates, and then sets okSelected; Cancel or closing the window leaves it false. Once the
 * modal call returns, the caller reads selectedFilter or selectedModel, and both return null
 * unless OK was accepted.
 */
package gub.gp.filter;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**

Constructs the logical statement(filter) for which a filter operation will apply to
*/
public class FilterConstructorDialog extends JDialog  implements ActionListener
{
   GameController gc;
   FilterConstructorTable table;
   JPanel content;
   JButton okButton,cancelButton,insertButton,deleteButton;
   static public final String ACTION_OK = "ACTION_OK";
   static public final String ACTION_CANCEL = "ACTION_CANCEL";
   static public final String ACTION_INSERT = "ACTION_INSERT";
   static public final String ACTION_DELETE = "ACTION_DELETE";
   /**
    * Stays false until OK passes validation, so a cancelled or closed dialog yields neither a
    * filter nor a model.
    */
   private boolean okSelected = false;
   public Filter selectedFilter() {
      if(!okSelected)
         return null;
      return table.constructedFilter(); }
   public FilterConstructorTableModel selectedModel() {
       if(!okSelected)
          return null;
       // cleanModel validates again and drops rows without an operator, such as the trailing blank
       // entry row.
       return table.cleanModel();
       }


   public FilterConstructorDialog(Frame owner, GameController gc)
   {  this(owner,gc,null);
   }
   public FilterConstructorDialog(Frame owner, GameController gc,FilterConstructorTableModel model)
   {  super(owner,"Filter Constructor Table",true);
      this.gc = gc;
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      init(model);
   }
   // kicks things off
   protected void init(FilterConstructorTableModel model)
   { content = new JPanel(new BorderLayout());
     setContentPane(content);
     // A null model gives a fresh table starting from one empty row; otherwise the given rows are
     // shown for further editing.
     if(model == null)
        table = new FilterConstructorTable(gc,gc.getGamePlugin().getFilterManager().getFilterArray(),gc.getGamePlugin().getColumnsList());
     else
        table = new FilterConstructorTable(gc,gc.getGamePlugin().getFilterManager().getFilterArray(),gc.getGamePlugin().getColumnsList(),model);
     JScrollPane pane= new JScrollPane(table);
     content.add(pane, BorderLayout.CENTER);
     JPanel buttonRow = new JPanel();
     okButton = addButton(buttonRow,"OK",ACTION_OK);
     cancelButton = addButton(buttonRow,"CANCEL",ACTION_CANCEL);
     content.add(buttonRow,BorderLayout.SOUTH);
   }

   private JButton addButton(JPanel panel ,String text,String action)
   {  JPanel btnPanel = new JPanel(new BorderLayout());
      JButton btn = new JButton(text);
      btn.setActionCommand(action);
      btn.addActionListener(this);
      // The buttons are kept small and cannot take keyboard focus from the table.
      btn.setMargin(new Insets(1,1,1,1));
      btn.setFocusable(false);
      btnPanel.add(btn,BorderLayout.CENTER);
      panel.add(btnPanel);
      return btn;
   }
   // This handles the buttons
    public void actionPerformed(ActionEvent ae)
    { if(ae.getActionCommand().equals(ACTION_CANCEL))
      {   okSelected = false;
          hide();
      }
      else if(ae.getActionCommand().equals(ACTION_OK))
      {  if(!table.checkForValidity())
          return;
        okSelected = true;
        hide();
      }
     
   }
  
}
