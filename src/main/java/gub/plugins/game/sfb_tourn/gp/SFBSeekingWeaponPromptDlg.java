package gub.plugins.game.sfb_tourn.gp;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.Frame;

public class SFBSeekingWeaponPromptDlg extends gub.plugins.game.sfb.gp.SFBSeekingWeaponPromptDlg {

    /** Create a new dialog for the game piece.
      */
    public SFBSeekingWeaponPromptDlg(Frame frame,String title,GameController game,GamePiece gp) {
      super(frame,title,game,gp);
      }

    /** Do post initialization, then remove the special orders control
      * from the dialog.
      */
    protected void postInit() {
      super.postInit();
      // Must run after super.postInit(), since the control and its parent container exist only
      // once the dialog is built.
      special_orders.getParent().remove(special_orders);
      }

    /**
     * Sizes the dialog to fit what is left after removing the control, rather than keeping the
     * parent's sizing.
     */
    public void initSize() {
      pack();
      }

}
