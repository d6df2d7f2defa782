/*
 * A dialog showing selected attributes of one game piece: it wraps them in a
 * GamePieceAttributeTableModel, hands that model to the inherited init, then packs, centres and
 * shows itself.
 */
package gub.gp;

import gub.GameController;

import java.awt.Frame;
import java.awt.event.ActionListener;

import pd.sgbeal.ui.UIUtils;

public class SinglePieceAttributeDlg extends AttributeDlg
    implements ActionListener {

  GameController gc;

  public SinglePieceAttributeDlg(Frame frame, GameController gc, 
				 GamePieceAttributes gpa, String[] attributes,
				 String title, boolean modal) {
    super(frame, title, modal);
    // gc must be set before init runs, because init passes it to the table model.
    this.gc = gc;
    init(gpa, attributes);
  }

  public SinglePieceAttributeDlg(GameController gc, 
				 GamePieceAttributes gpa, String[] attributes,
				 String title, boolean modal) {
    // Without a frame argument, the parent frame comes from the controller's game panel; the
    // shortest constructor makes the dialog modal.
    this(gc.getGamePanel().getFrame(), gc, gpa, attributes, title, modal);
  }

  public SinglePieceAttributeDlg(GameController gc, 
				 GamePieceAttributes gpa, String[] attributes,
				 String title) {
    this(gc, gpa, attributes, title, true);
  }


  protected void init(GamePieceAttributes gpa, String[] attributes) {
    init(new GamePieceAttributeTableModel(gc, gpa, attributes));

    pack();
    UIUtils.centerDialog(this);
    show();
  }
}
