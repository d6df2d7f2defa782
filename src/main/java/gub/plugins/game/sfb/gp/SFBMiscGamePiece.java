/*
 * Marker piece whose only setting of its own is a type string stored under the "type" attribute;
 * createAttributes supplies the misc attribute set, which seeds that type as empty.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceAttributes;

/**
 * General purpose marker piece, such as a point of turn or point of slip.
 */

public class SFBMiscGamePiece extends SFBBaseGamePiece {
	public static final String POINT_OF_TURN = "Point of Turn";
	public static final String POINT_OF_SLIP = "Point of Slip";

	public SFBMiscGamePiece(String name, String lbl) {
		super(name,lbl);
	}

	public SFBMiscGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBMiscGamePiece() {
		super();
	}

	protected GamePieceAttributes createAttributes() {
		return new SFBMiscGamePieceAttributes(this);
	}

	public String getType() {
		return (String)attribs.getAttribute("type");
	}

	public void setType(String type) {
		attribs.setAttribute("type", type);
	}
}
