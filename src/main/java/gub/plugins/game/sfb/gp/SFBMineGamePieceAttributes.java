/*
 * Defines a mine's default attribute values and appends its keys to the base info and reveal
 * column lists returned by the superclass.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBMineGamePieceAttributes extends SFBBaseGamePieceAttributes {

	static final long serialVersionUID = -1793119851541481598L;

	public SFBMineGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	protected void initAttributes(){
		super.initAttributes();
		setAttribute("type","");
		setAttribute("impulse_launched","");
		setAttribute("activation_radius", new Integer(0));
		setAttribute("pseudo", new Boolean(false));
		// Stores a comma-separated list naming four mine keys, including size_classes and
		// skip_count, which get no default above.
		setAttribute("hidden", "activation_radius,type,skip_count,size_classes");
		setAttribute("unit_type", "Mine");
	}

	public Vector getInfoColumns() {
		Vector vec = super.getInfoColumns();
		vec.addElement("type");
		vec.addElement("impulse_launched");
		vec.addElement("activation_radius");
		vec.addElement("pseudo");
		vec.addElement("size_classes");
		vec.addElement("skip_count");
		return vec;
	}

	/**
	 * Uses the same keys as the info list except impulse_launched.
	 */
	public Vector getRevealColumns() {
		Vector vec = super.getRevealColumns();
		vec.addElement("activation_radius");
		vec.addElement("type");
		vec.addElement("pseudo");
		vec.addElement("size_classes");
		vec.addElement("skip_count");
		return vec;
	}
}
