/*
 * Seeds an empty type and lists it as an info column; decode splits the type off the end of an
 * encoded string.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBMiscGamePieceAttributes extends SFBBaseGamePieceAttributes {
	static final long serialVersionUID = -1473820630372137558L;


	public SFBMiscGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	protected void initAttributes(){
		super.initAttributes();
		setAttribute("type","");
	}

	public Vector getInfoColumns() {
		Vector vec = super.getInfoColumns();
		vec.addElement("type");
		return vec;
	}

	public String getType() {
		return getStringAttribute("type","");
	}

	public boolean decode(String s, String pluginId) {
		// handle type specially
		if (s.indexOf("|")<0) return false;
		// Everything after the last '|' is the type, so "x|y|Point of Slip" gives the type "Point
		// of Slip" and passes "x|y" to super.decode; the type is set even when the base decode
		// returns false.
		String type = s.substring(s.lastIndexOf("|")+1);
		boolean ret = super.decode(s.substring(0,s.lastIndexOf("|")),pluginId);
		setAttribute("type",type);
		return ret;
    }
}
