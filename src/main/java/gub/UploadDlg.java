/*
 * A Swing dialog lets the user queue files for upload to a game plugin library, give each one a
 * description, and send them one at a time. Add and Delete edit a table model that holds one row
 * per file. Upload commits any description still being edited, disables the buttons and starts a
 * worker thread that uploads each row with the default user name and password. Results return to
 * the event thread through small Runnables that update row status, the status bar and the buttons.
 * The uploading and cancel flags are shared by both threads: closing is refused while uploading is
 * true, and Close during an upload stops the worker after the current row.
 */
package gub;

import gub.exceptions.ExceptionDlg;
import gub.plugins.game.GamePluginLibrary;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;

public class UploadDlg
extends JDialog
implements ActionListener
{
  public final static String ACTION_ADD = "ACTION_ADD";
  public final static String ACTION_DELETE = "ACTION_DELETE";
  public final static String ACTION_CLOSE = "ACTION_CLOSE";
  public final static String ACTION_UPLOAD = "ACTION_UPLOAD";

  JLabel status;
  JTable table;
  JButton uploadBtn;
  JButton cancelBtn;
  /**
   * Holds only the Add and Delete buttons, which enableBtns toggles; Upload is never disabled and
   * is kept from running twice by the uploading flag instead.
   */
  Vector btns = new Vector();
  /**
   * Set true on the event thread before the worker starts and cleared by the worker when it
   * finishes; both close paths read it.
   */
  boolean uploading = false;
  boolean cancel = false;
  String currentUploadDir;
  GamePluginLibrary lib;
  String id;

  public UploadDlg(Frame frame, String id, boolean modal, GamePluginLibrary lib)
  {
    super(frame, "Upload for the " + id + " Library", modal);
    this.lib = lib;
    this.id = id;
    // init ends with show(), so when modal is true this constructor does not return until the
    // dialog is closed.
    init();
  }

  protected void init()
  {
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JPanel tablePanel = new JPanel();
    JPanel wrapTablePanel = new JPanel(new BorderLayout());
    JPanel wrapPanel = new JPanel(new BorderLayout());
    JPanel statusPanel = new JPanel(new BorderLayout());

    tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

    wrapTablePanel.add(tablePanel, BorderLayout.NORTH);

    btns.addElement(addStretchButton(tablePanel, "Add", 'A', ACTION_ADD));
    btns.addElement(addStretchButton(tablePanel, "Delete", 'D', ACTION_DELETE));

    table = new JTable(new UploadTableModel());

    status = new JLabel("Status Bar");

    statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

    statusPanel.add(status, BorderLayout.CENTER);

    uploadBtn = addButton(buttonPanel, "Upload", 'U', ACTION_UPLOAD);
    cancelBtn = addButton(buttonPanel, "Close", 'C', ACTION_CLOSE);

    wrapPanel.add(buttonPanel, BorderLayout.NORTH);
    wrapPanel.add(statusPanel, BorderLayout.SOUTH);

    getContentPane().add(wrapPanel, BorderLayout.SOUTH);
    getContentPane().add(wrapTablePanel, BorderLayout.EAST);
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

    // The keys used here match the ones the close handlers save to, so widths and bounds carry
    // over between openings; pack runs first so that restored bounds override the packed size.
    Util.restoreColumnWidths(table, "UploadDlgTableWidths");

    pack();

    Util.restoreWindowBounds(this, "UploadDlgBounds");

    // The window's close box does nothing by itself, so closing goes through RestoreBounds, which
    // can refuse to dispose during an upload.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    addWindowListener(new RestoreBounds());

    show();
  }

  protected JButton addStretchButton(
    JPanel panel, String name, char hotKey, String actionCommand)
  {
    JButton btn = new JButton(name);
    JPanel wrap = new JPanel(new BorderLayout());

    btn.setMnemonic(hotKey);
    btn.setActionCommand(actionCommand);
    btn.addActionListener(this);
    wrap.add(btn, BorderLayout.CENTER);
    panel.add(wrap);

    return btn;
  }

  protected JButton addButton(
    JPanel panel, String name, char hotKey, String actionCommand)
  {
    JButton btn = new JButton(name);

    btn.setMnemonic(hotKey);
    btn.setActionCommand(actionCommand);
    btn.addActionListener(this);
    panel.add(btn);

    return btn;
  }

  protected void enableBtns(boolean enable)
  {
    for(int i = 0; i < btns.size(); i++)
      ((JButton)btns.elementAt(i)).setEnabled(enable);
    // The same button sends ACTION_CLOSE in both states; only its label changes to show that it
    // cancels while an upload runs.
    if(enable)
      cancelBtn.setText("Close");
    else
      cancelBtn.setText("Cancel");
  }

  public void actionPerformed(ActionEvent event)
  {
    if(event.getActionCommand().equals(ACTION_CLOSE))
    {
      if(!uploading)
      {
        Util.saveColumnWidths(table, "UploadDlgTableWidths");
        Util.saveWindowBounds(this, "UploadDlgBounds");
        dispose();
      }
      // Set even when no upload is running, which does no harm because starting an upload resets
      // it to false.
      cancel = true;
    }
    else if(event.getActionCommand().equals(ACTION_ADD))
    {
      JFileChooser choose = new JFileChooser();

      if(currentUploadDir == null)
        currentUploadDir = GUB.getLibraryDir(id);
      // Pointing at "." inside the directory makes the chooser open in that directory rather than
      // select a file.
      choose.setSelectedFile(new File(currentUploadDir + "/."));
      choose.setMultiSelectionEnabled(true);
      if(choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
        File files[] = choose.getSelectedFiles();

        // no files selected
        if(files == null || files.length == 0)
          return;
        // Remembers the directory of the first chosen file for the next Add.
        currentUploadDir = files[0].getParent();
        for(int i = 0; i < files.length; i++)
        {
          ((UploadTableModel)table.getModel()).addFile(files[i].getPath());
        }
      }
    }
    else if(event.getActionCommand().equals(ACTION_UPLOAD))
    {
      if(uploading)
        return;
      enableBtns(false);
      uploading = true;
      cancel = false;
      // Non-null only while a cell is being edited, and only the Description column is editable;
      // writing the editor's text into the model makes the worker upload the typed description
      // instead of the old one.
      JTextField editor = (JTextField)table.getEditorComponent();

      if(editor != null)
        table.getModel().setValueAt(editor.getText(), table.getSelectedRow(),
          table.getSelectedColumn());
      new Thread(new UploadFiles()).start();
    }
    else if(event.getActionCommand().equals(ACTION_DELETE))
    {
      int rows[] = table.getSelectedRows();
      
      // JTable returns selected rows in ascending order.
      if(rows == null)
        return;
      // Removes rows from the highest index down so that each removal does not shift the rows
      // still to be removed. With rows 1 and 3 selected, removing 3 and then 1 is correct, whereas
      // removing 1 first would move the old row 4 into index 3.
      for(int i = rows.length - 1; i >= 0; i--)
      {
        ((UploadTableModel)table.getModel()).deleteFile(rows[i]);
      }
    }
  }

  protected void updateStatus(String text)
  {
    status.setText(text);
    status.invalidate();
    status.repaint();
  }
  class EnableBtns implements Runnable
  {
    boolean enabled;

    public EnableBtns(boolean enabled)
    {
      this.enabled = enabled;
    }
    public void run()
    {
      enableBtns(enabled);
    }
  }

  class UpdateStatus implements Runnable
  {
    String msg;

    public UpdateStatus(String message)
    {
      msg = message;
    }
    public void run()
    {
      updateStatus(msg);
    }
  }

  class UploadFiles implements Runnable
  {
    public void run()
    {
      boolean error = false;
      // The row count is read once, so rows added after the upload starts are not uploaded.
      int numOfRows = table.getRowCount();
      UploadTableModel model = (UploadTableModel)table.getModel();

      for(int i = 0; i < numOfRows; i++)
      {
        // uploadFile returns true on failure. Any failed row suppresses the success message, but
        // the loop still goes on to the next row.
        if(model.uploadFile(lib, i))
          error = true;
        // Checked only between rows, so a cancel never interrupts a file that is already
        // uploading.
        if(cancel)
          break;
      }
      // The message also appears when the table is empty or when the upload was cancelled before
      // any row failed.
      if(!error)
        SwingUtilities.invokeLater(
          new ShowMsg("File(s) successfully uploaded"));
      SwingUtilities.invokeLater(new UpdateStatus("Done"));
      SwingUtilities.invokeLater(new EnableBtns(true));
      // Cleared after the button re-enable is queued, so the dialog can be closed again once the
      // worker ends.
      uploading = false;
    }
  }

  class ShowMsg implements Runnable
  {
    String msg;

    public ShowMsg(String message)
    {
      msg = message;
    }
    public void run()
    {
      JOptionPane.showMessageDialog(UploadDlg.this, msg);
    }
  }

  /**
   * Holds one row's data: the file path, an editable description that starts empty, and the status
   * shown in column 2.
   */
  static class UploadFile
  {
    public String file;
    public String desc;
    public String status;

    public UploadFile(String file)
    {
      desc = "";
      this.file = file;
      status = "Not Uploaded";
    }
  }
  class UploadTableModel extends AbstractTableModel
  {
    Vector files = new Vector();

    public void addFile(String file)
    {
      files.addElement(new UploadFile(file));
      fireTableRowsInserted(files.size() - 1, files.size() - 1);
    }

    public void deleteFile(int row)
    {
      files.removeElementAt(row);
      fireTableRowsDeleted(row, row);
    }

    //this has to be in the event thread since it alters a Swing model
    //(UploadFile) has to be in the event thread
    class UpdateStatus implements Runnable
    {
      String status;
      int row;

      public UpdateStatus(String status, int row)
      {
        this.status = status;
        this.row = row;
      }
      public void run()
      {
        UploadFile file = (UploadFile)files.elementAt(row);

        file.status = status;
        // Column 2 is the Status column.
        fireTableCellUpdated(row, 2);
      }
    }
    // NOT in the event thread
    public boolean uploadFile(GamePluginLibrary lib, int row)
    {
      // Runs on the worker thread while the rows are read from the shared Vector.
      UploadFile file = (UploadFile)files.elementAt(row);
      Properties props = GUB.getDefaultUserInfoProps();
      boolean error = false;
      String username = props.getProperty("username");
      String password = props.getProperty("password");
      String status = "Successful";

      try
      {
        // NOT in the event thread
        lib.uploadFile(username, password, file.file, file.desc);
      }
      catch(Throwable e)
      {
        // The error is shown and the row is marked Failed instead of being rethrown, so the worker
        // goes on to the remaining rows.
        new ExceptionDlg(Util.getFirstFrame(table), "Upload Error",
          "Problem uploading the file " + file.file, e, true);
        status = "Failed";
        error = true;
      }
	// in the event thread
      SwingUtilities.invokeLater(new UpdateStatus(status, row));
      return error;
    }
    public int getColumnCount()
    {
      return 3;
    }
    public String getColumnName(int col)
    {
      switch(col)
      {
       case 0:
        return "File";
       case 1:
        return "Description";
       default:
        return "Status";
      }
    }
    public int getRowCount()
    {
      return files.size();
    }
    public boolean isCellEditable(int row, int col)
    {
      // Only Description can be edited; File and Status change only through addFile and the status
      // Runnable.
      if(col == 1)
        return true;
      return false;
    }
    public void setValueAt(Object obj, int row, int col)
    {
      UploadFile file = (UploadFile)files.elementAt(row);

      // Writes only the description, which is correct because column 1 is the only editable column
      // and the upload code calls this for the edited cell.
      file.desc = (String)obj;
      fireTableCellUpdated(row, col);
    }
    public Object getValueAt(int row, int col)
    {
      UploadFile file = (UploadFile)files.elementAt(row);

      switch(col)
      {
       case 0:
        return file.file;
       case 1:
        return file.desc;
       default:
        return file.status;
      }
    }
  }
  class RestoreBounds extends WindowAdapter
  {
    public void windowClosing(WindowEvent e)
    {
      // Unlike the Close button, closing the window during an upload is ignored and does not set
      // cancel.
      if(!uploading)
      {
        Util.saveWindowBounds(UploadDlg.this, "UploadDlgBounds");
        Util.saveColumnWidths(table, "UploadDlgTableWidths");
        UploadDlg.this.dispose();
      }
    }
  }
}
