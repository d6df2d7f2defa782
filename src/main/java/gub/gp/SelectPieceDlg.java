package gub.gp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/** This class allows you to select game pieces
 */
public class SelectPieceDlg extends JDialog
    implements ActionListener {
  Vector gps;
  /**
   * Null when nothing was selected or the dialog was not closed with OK; otherwise holds one piece
   * per selected list entry.
   */
  GamePiece[] selected;

  JList pieceList;

  /** Creates an instance of SelectPieceDlg
   * @param frame the parent frame (or null)
   * @param title the title of this dialog
   * @param gps Vector with GamePiece objects to be used
   */
  public SelectPieceDlg(Frame frame, String title, Vector gps) {
    this(frame, title, gps, true);
  }

  /** Creates an instance of SelectPieceDlg
   * @param frame the parent frame (or null)
   * @param title the title of this dialog
   * @param gps Vector with GamePiece objects to be used
   * @param multipleSelect true if multiple select should be allowed
   */
  public SelectPieceDlg(Frame frame, String title, Vector gps, boolean multipleSelect) {
    super(frame, title, true);
    this.gps = gps;

    init(multipleSelect);
  }

  /**
   * The dialog is modal, so show() blocks until dispose(). The constructor therefore returns only
   * after the user closes it, and the selection getters are ready by then.
   */
  protected void init(boolean multipleSelect) {
    pieceList = new JList(GamePieceListInfo.createGamePieceListInfo(gps));
    pieceList.setSelectionMode(multipleSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    getContentPane().setLayout(new BorderLayout());

    getContentPane().add(new JScrollPane(pieceList), BorderLayout.CENTER);
    getContentPane().add(UIUtil.getOkCancelButtons(this, this),
			  BorderLayout.SOUTH);
    pack();
    
    UIUtils.centerDialog(this);

    show();
  }

  /** returns the gamepiece that was selected.
   * <B>only valid in single selection mode</b>
   */
  public GamePiece getSelectedPiece() {
    if(selected == null)
      return null;

    // In multiple-selection mode this returns only the first selected piece.
    return selected[0];
  }

  public GamePiece[] getSelectedPieces() {
    return selected;
  }


  public void actionPerformed(ActionEvent e) {
    // Any command other than "OK" closes the dialog and leaves selected as it was, which is null
    // unless OK was pressed earlier.
    if(e.getActionCommand().equals("OK")) {
      Object[] objs = pieceList.getSelectedValues();

      if(objs.length == 0)
	selected = null;
      else {
	selected = new GamePiece[objs.length];
	for(int i = 0; i < objs.length; i++) {
	  selected[i] = ((GamePieceListInfo) objs[i]).getGamePiece();
 	}
      }

      dispose();
    } else
      dispose();
  }
}
