/*
 * Wraps a mine's settings in the piece's attribute map. Each getter and setter pair reads or
 * writes one named key. createAttributes supplies the mine attribute set that seeds the defaults,
 * and getPromptDlg opens the dialog that edits these values. The numeric and flag getters fall
 * back to 0 or false when their key is absent, while the string getters return whatever is stored,
 * possibly null.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

public class SFBMineGamePiece extends SFBBaseGamePiece {

	public SFBMineGamePiece(String name, String lbl) {
		super(name, lbl);
	}

	public SFBMineGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBMineGamePiece() {
		super();
	}

	protected GamePieceAttributes createAttributes() {
		return new SFBMineGamePieceAttributes(this);
	}

	public String getImpulseLaunched() {
		return (String)attribs.getAttribute("impulse_launched");
	}

	public void setImpulseLaunched(String impulse) {
		attribs.setAttribute("impulse_launched", impulse);
	}

	/**
	 * Expects an Integer under the key, so a value of another type fails the cast; an absent key
	 * reads as radius 0.
	 */
	public int getActivationRadius() {
		if (attribs.getAttribute("activation_radius")==null) return 0;
		return ((Integer)attribs.getAttribute("activation_radius")).intValue();
	}

	public void setActivationRadius(int radius) {
		attribs.setAttribute("activation_radius", new Integer(radius));
	}

	public String getType() {
		return (String)attribs.getAttribute("type");
	}

	public void setType(String type) {
		attribs.setAttribute("type", type);
	}

	public String getSizeClasses() {
		return (String)attribs.getAttribute("size_classes");
	}

	public void setSizeClasses(String sc) {
		attribs.setAttribute("size_classes", sc);
	}

	public boolean getPseudo() {
		if (attribs.getAttribute("pseudo")==null) return false;
		return ((Boolean)attribs.getAttribute("pseudo")).booleanValue();
	}

	public void setPseudo(boolean flag) {
		attribs.setAttribute("pseudo",new Boolean(flag));
	}

	/**
	 * SFBMineGamePieceAttributes.initAttributes does not seed skip_count, so unless it is set
	 * elsewhere this reads 0 through the null check.
	 */
	public int getSkipCount() {
		if (attribs.getAttribute("skip_count")==null) return 0;
		return ((Integer)attribs.getAttribute("skip_count")).intValue();
	}

	public void setSkipCount(int count) {
		attribs.setAttribute("skip_count",new Integer(count));
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
		return new SFBMinePromptDlg(frame,"Mine Settings",gc,this);
	}
}
