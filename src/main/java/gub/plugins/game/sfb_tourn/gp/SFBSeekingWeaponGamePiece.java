package gub.plugins.game.sfb_tourn.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

/**
 * Tournament variant of the seeking weapon piece; it differs from its parent only in the orders
 * dialog it opens.
 */
public class SFBSeekingWeaponGamePiece extends gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece {

    /** Create a new GamePiece.
      *
      * @param name is the name of the game piece.
      * @param lbl is a label that can be used by the game piece.
      */

    public SFBSeekingWeaponGamePiece(String name, String lbl) {
      super(name, lbl);
      }

    /**  Create a game piece as specified by the attribute.
      *
      *  @param attribs is a definition of different attributes that describes
      *  the useage of the engine or rule.
      */
    public SFBSeekingWeaponGamePiece(GamePieceAttributes attribs) {
      super(attribs);
      }

    /**  Create a default seeking weapon game piece.
      */
    public SFBSeekingWeaponGamePiece() {
      super();
      }

    /** Return the dialog that prompts for weapon orders.
      */
    protected GamePiecePromptDlg getPromptDlg(Frame frame,GameController gc) {
      // Returns the tournament dialog, which lacks the special orders control, so special orders
      // cannot be set here.
      return new SFBSeekingWeaponPromptDlg(frame,"Seeking Weapon Settings",gc,this);
      }

}
