/*
 * Builds a modal table dialog for adding many game pieces at once, then creates those pieces on
 * the game board when OK is pressed. init reads the breakdown names, editable fields and stack
 * settings from the game plugin and gives them to a MassiveAddTableModel. setupTable then installs
 * drop-down editors, so that each breakdown column offers only the values that fit the columns to
 * its left. The OK action reads the rows back from the model. It first creates any missing stack
 * pieces, and only then creates the unit pieces, because each unit must find its stack by label.
 */
package gub.gp;

import gub.GameController;
import gub.Util;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.map.Map;
import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

public class MassiveAddDlg extends JDialog implements ActionListener {
  private static final String ACTION_ADD = "ACTION_ADD";
  private static final String ACTION_REMOVE = "ACTION_REMOVE";

  protected GameController gc;
  protected JTable table;

  /**
   * Everything happens in the constructor: init builds the dialog and ends with show(), which
   * blocks until the modal dialog is disposed.
   */
  public MassiveAddDlg(Frame f, String title, GameController gc) {
    super(f, title, true);
    this.gc = gc;

    init();
  }

  protected void init() {
    // The number of breakdown names sets how many breakdown columns the model has, and setupTable
    // adds one editor per name.
    Vector breakParts = gc.getGamePlugin().getGamePieceDefBreakdown();
    gc.getGamePlugin().getMassiveAddClass();
    Vector editableFields = gc.getGamePlugin().getMassiveAddFields();

    String[] parts = new String[breakParts.size()];
    breakParts.copyInto(parts);
    String[] fields = new String[editableFields.size()];
    editableFields.copyInto(fields);

    JPanel btnPanel = new JPanel();
    btnPanel.setLayout(new GridLayout(2, 1));
    JPanel rightPanel = new JPanel(new BorderLayout());
    rightPanel.add(btnPanel, BorderLayout.NORTH);
    JButton btn = new JButton("Add");
    btn.setActionCommand(ACTION_ADD);
    btn.addActionListener(this);
    btn.setMnemonic('A');
    btnPanel.add(btn);
    btn = new JButton("Remove");
    btn.setActionCommand(ACTION_REMOVE);
    btn.addActionListener(this);
    btn.setMnemonic('R');
    btnPanel.add(btn);

    table = new JTable(new MassiveAddTableModel(gc.getGamePlugin().getMassiveAddStackTypeName(),
      gc.getGamePlugin().getEmptyPieceDef(),
      parts,
      fields,
      gc.getGamePlugin().getColumnsList()));
    JScrollPane scroller = new JScrollPane(table);
    setupTable(table);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scroller, BorderLayout.CENTER);
    getContentPane().add(rightPanel, BorderLayout.EAST);
    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

    // Starts the dialog with one empty row that is already being edited, so typing can begin at
    // once.
    table.addKeyListener(new FieldSelect());
    addRow();
    pack();
    UIUtils.centerDialog(this);
    // Restoring after pack and centering means any saved size and position override the computed
    // ones.
    Util.restoreWindowBounds(this, "MassiveAdd");
    show();
  }

  protected MassiveAddTableModel getTableModel() {
    return ((MassiveAddTableModel)(table.getModel()));
  }

  /**
   * Makes keyboard navigation start editing right away. Arrow, page and Tab keys open the editor
   * of the newly selected cell. A Tab that leaves column 0 selected, as when it wraps past the
   * last column, appends a new row instead. Any other key is passed to an open combo-box editor,
   * so it can jump to a matching item.
   */
  class FieldSelect extends KeyAdapter {
    public void keyReleased(KeyEvent keyEvent) {
      if (keyEvent.getKeyCode() == KeyEvent.VK_UP ||
          keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
          keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
          keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
          keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
        if (table.getSelectedColumn() == 0 && keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
          addRow();
        } else {
          table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
        }
      } else if (table.getEditorComponent() instanceof JComboBox) {
        ((JComboBox) (table.getEditorComponent())).selectWithKeyChar(keyEvent.getKeyChar());
      }
    }
  }

  /**
   * Returns the choices for the first breakdown column: "" followed by each distinct first
   * breakdown, in the order of the piece definitions and without sorting.
   */
  protected Vector getFirstBreakDown() {
    Vector breakDown = new Vector();
    GamePlugin.GamePieceDefinition[] pieceDefs = gc.getGamePlugin().getGamePieceDefs();
    breakDown.addElement("");

    for (int i = 0; i < pieceDefs.length; i++) {
      if (!breakDown.contains(pieceDefs[i].getFirstBreakdown()))
        breakDown.addElement(pieceDefs[i].getFirstBreakdown());
    }
    return breakDown;
  }

  /**
   * Only the first breakdown column has a fixed list. Each later breakdown column j gets a list
   * computed per row by BreakChoose. The stack type column, present only when the model has one,
   * offers the empty definition first and then the plugin's stack types.
   */
  protected void setupTable(JTable table) {
    TableColumnModel colModel = table.getTableHeader().getColumnModel();
    TableColumn col = colModel.getColumn(getTableModel().getStartBreakDownColumn());
    Vector breakParts = gc.getGamePlugin().getGamePieceDefBreakdown();
    col.setCellEditor(new ListCellEditor(getFirstBreakDown()));

    for (int j = 1; j < breakParts.size(); j++) {
      col = colModel.getColumn(getTableModel().getStartBreakDownColumn() + j);
      DynamicListCellEditor cellEditor = new DynamicListCellEditor(new BreakChoose(j, gc));
      col.setCellEditor(cellEditor);
    }

    if (getTableModel().getStackTypeColumn() >= 0) {
      col = colModel.getColumn(getTableModel().getStackTypeColumn());
      Vector defs = new Vector();
      defs.addAll(gc.getGamePlugin().getMassiveAddStackTypes());
      defs.add(0, gc.getGamePlugin().getEmptyPieceDef());
      col.setCellEditor(new ListCellEditor(defs));
    }
  }

  /**
   * Shared result for a row whose earlier breakdown values match no known combination, so the
   * editor shows no choices.
   */
  final static String[] empty = new String[0];

  /**
   * Supplies the choices for breakdown part breakDownPart. The choices are keyed by the values
   * already picked in that row's earlier breakdown parts.
   */
  class BreakChoose implements DynamicListCellEditor.ListChooser {
    Hashtable breakDowns = new Hashtable();
    int breakDownPart;

    public BreakChoose(int breakDownPart, GameController gc) {
      this.breakDownPart = breakDownPart;
      init(gc);
    }

    /**
     * Groups every piece definition by its key for the earlier parts and collects the distinct
     * values of this part under that key. Each group starts with "". A second pass sorts each
     * group and replaces the Vector with a String[], so breakDowns ends up holding arrays only.
     */
    protected void init(GameController gc) {
      Vector keys = new Vector();
      GamePlugin.GamePieceDefinition[] pieceDefs = gc.getGamePlugin().getGamePieceDefs();
      for (int i = 0; i < pieceDefs.length; i++) {
        String key = pieceDefs[i].getBreakdownPartsKey(breakDownPart);
        Vector breakDown = (Vector) breakDowns.get(key);
        if (breakDown == null) {
          keys.addElement(key);
          breakDown = new Vector();
          breakDown.addElement("");
          breakDowns.put(key, breakDown);
        }
        if (!breakDown.contains(pieceDefs[i].getBreakdownPart(breakDownPart))) breakDown.addElement(pieceDefs[i].getBreakdownPart(breakDownPart));
      }

      // The keys Vector records each group once, in the order found, so the conversion pass can
      // visit every group without iterating the Hashtable while changing it.
      for (int i = 0; i < keys.size(); i++) {
        Vector breakDown = (Vector) breakDowns.get(keys.elementAt(i));
        SortUtil.bubbleSort(breakDown, SortUtil.stringCompare);
        String[] array = new String[breakDown.size()];
        breakDown.copyInto(array);
        breakDowns.put(keys.elementAt(i), array);
      }
    }

    /**
     * Joins the row's cells for parts 0..breakDownPart-1 with '/'. A null cell adds nothing, but
     * its separator is still written. For example, with part 2, "Inf" and "Div" give "Inf/Div".
     */
    protected String getKey(int row) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < breakDownPart; i++) {
        if (i != 0) buf.append('/');
        if (table.getValueAt(row, getTableModel().getStartBreakDownColumn() + i) != null)
          buf.append((String) table.getValueAt(row, getTableModel().getStartBreakDownColumn() + i));
      }
      return buf.toString();
    }

    public Object[] getList(int row, int col) {
      String[] list = (String[]) breakDowns.get(getKey(row));
      if (list == null) {
        return empty;
      } else {
        return list;
      }
    }
  }

  /**
   * Appends an empty row, then selects and edits its first cell, the unit count. Focus is
   * requested first so that the editor opens in a focused table.
   */
  protected void addRow() {
    ((MassiveAddTableModel) (table.getModel())).addRow();
    table.requestFocus();
    table.clearSelection();
    table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
    table.setColumnSelectionInterval(0, 0);
    table.editCellAt(table.getRowCount() - 1, 0);
  }

  public void actionPerformed(ActionEvent ae) {
    if (ACTION_ADD.equals(ae.getActionCommand())) {
      addRow();
    } else if (ACTION_REMOVE.equals(ae.getActionCommand())) {
      // Remove does nothing when no row is selected.
      if (table.getSelectedRow() < 0) return;
      ((MassiveAddTableModel) (table.getModel())).deleteRow(table.getSelectedRow());
    } else if ("OK".equals(ae.getActionCommand())) {
      // Bounds are saved before the pieces are created, so they are kept even if an error below
      // leaves the dialog open.
      Util.saveWindowBounds(this, "MassiveAdd");
      try {
        Map map = gc.getGameBoard().getMap();
        MassiveAddEntry[] entries = ((MassiveAddTableModel) (table.getModel())).getEntries(map);
        Vector editableFields = gc.getGamePlugin().getMassiveAddFields();

        // first create any stack pieces that do not exist yet
        for (int i = 0; i < entries.length; i++) {
          GamePlugin.GamePieceDefinition def = entries[i].getStackDefinition();
          // A stack piece is made only for a non-blank stack name that no piece has as its label
          // yet, and only when the row has a non-empty stack type. Rows that share a name
          // therefore create one stack, placed at the location of the first row with a type.
          if (entries[i].getStackName() != null && entries[i].getStackName().length() != 0) {
            if (gc.gamePieceExistsByAttribute("Label", entries[i].getStackName())) continue;
            if (def != null && !def.isEmpty()) {
              GamePiece gp = def.createGamePiece();
              // The piece stays frozen while it is labelled, positioned and added, and is unfrozen
              // only after it is on the board.
              gp.setIsFrozen(true);
              gp.setLabel(entries[i].getStackName());
              gp.setStackPiece(true);
              gp.setFullLocationString(gc.getGameBoard().getMap(), entries[i].getLocation(), false);
              gc.addPieceToBoard(gp);
              gp.setIsFrozen(false);
            }
          }
        }

        for (int i = 0; i < entries.length; i++) {
          // The joined breakdown, such as "Inf/Div", picks the definition. Rows that match none
          // are skipped without a message.
          GamePlugin.GamePieceDefinition def = gc.getGamePlugin().getGamePieceDefUsingBreakdown(entries[i].getBreakDown());
          if (def == null) continue;
          // The counter restarts for each row and moves past labels already taken. For example,
          // with breakdown "Inf/Div" and "Inf/Div-1" in use, 2 units get "Inf/Div-2" and
          // "Inf/Div-3".
          int inc = 1;
          for (int unit = 0; unit < entries[i].getNumOfUnits(); unit++) {
            GamePiece gp = def.createGamePiece();
            String label = entries[i].getBreakDown() + '-' + inc;
            while (gc.gamePieceExistsByAttribute("Label", label)) {
              inc++;
              label = entries[i].getBreakDown() + '-' + inc;
            }
            inc++;
            gp.setLabel(label);

            // Field values are set by position: field j of the row goes to the j-th name from
            // getMassiveAddFields, the same list the model's field columns were built from.
            for (int j = 0; j < editableFields.size(); j++) {
              gp.setField((String) editableFields.elementAt(j), entries[i].getField(j));
            }
            String loc = entries[i].getLocation();
            GamePiece stackPiece = null;

            if (entries[i].getStackName() != null && entries[i].getStackName().length() > 0) {
              Vector gps = gc.findGamePieceExistsByAttribute("Label", entries[i].getStackName(), 255);
              // Pieces added before this point stay on the board. The exception jumps to the
              // message below, and the dialog stays open.
              if (gps.size() == 0) { throw new MissingStackPieceException(entries[i].getStackName()); }
              stackPiece = (GamePiece) gps.elementAt(0);
              // A blank location means the unit is placed where its stack piece is.
              if ((loc == null) || (loc.length() == 0)) loc = stackPiece.getFullLocation();
            }
            gp.setIsFrozen(true);

            gp.setFullLocationString(gc.getGameBoard().getMap(), loc, false);

            // Copying the stack's board location after the location string is set puts the unit
            // exactly on its stack.
            if (stackPiece != null) gp.setBoardLocation(stackPiece.getBoardLocation());
            gc.addPieceToBoard(gp);
            gp.setIsFrozen(false);

            // The stack link is made only after addPieceToBoard, and is recorded both ways: the
            // unit stores the stack's ID, and the stack lists the unit's ID.
            if (stackPiece != null) {
              gp.setStackPiece(stackPiece.getID());
              stackPiece.addPieceToStack(gp.getID());
            }
          }
        }
        dispose();
      } catch (IllegalLocationException locExcep) {
        JOptionPane.showMessageDialog(table, "Un-specified or illegal location", "Bad Location", JOptionPane.ERROR_MESSAGE);
      } catch (MissingStackPieceException missingPiece) {
        JOptionPane.showMessageDialog(table, "Stack Piece " + missingPiece.getStackName() + " is missing.", "Stack Piece Missing",
          JOptionPane.ERROR_MESSAGE);
      }
    } else if ("CANCEL".equals(ae.getActionCommand())) {
      Util.saveWindowBounds(this, "MassiveAdd");
      dispose();
    }
  }

  /**
   * Carries the label of a stack piece that could not be found, for the error message.
   */
  static class MissingStackPieceException extends Exception {
    String stackName;

    public MissingStackPieceException(String name) {
      stackName = name;
    }

    public String getStackName() {
      return stackName;
    }
  }

  /**
   * Saves the window bounds under the same key as OK and Cancel, then closes the dialog.
   */
  class SaveBounds extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
      Util.saveWindowBounds(MassiveAddDlg.this, "MassiveAdd");
      MassiveAddDlg.this.dispose();
    }
  }

}
