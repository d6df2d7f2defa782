/*
 * Holds the expendables loaded in one box of a given box type, named by a designator, as an
 * ordered list that may repeat the same definition. Callers add, replace, launch or remove
 * entries, and can query the distinct entries and the total container size used. Boxes sort by
 * designator with the shared comparator.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SSD;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class ExpendableBox implements Serializable {
	static final long serialVersionUID = -7824992012003594898L;
	
	int boxType;
	String designator;
	Vector ammo;
	/**
	 * Transient, so it is null after deserialization and getLabel builds it again.
	 */
	transient String label;
	static Compare comparator = new Compare();
	
	public static Compare getComparator() { return comparator; }
	
	public ExpendableBox(int boxType, String desig) {
		ammo = new Vector();
		this.boxType = boxType;
		designator = desig;
	}
	
	public int getBoxType() { return boxType; }
	public String getDesignator() { return designator; }
	
	public String getLabel() {
		// A null designator yields a null label.
		if(label != null || designator == null) return label;
		SSD.BoxDefinition def = SSD.getBoxDefinition(boxType);
		if(def != null && def.getExpendableDesignator() != null) label = new StringBuffer().append(designator).append(" (").append(def.getExpendableDesignator()).append(")").toString();
		else label = designator;
		return label;
	}
	
	public void addExpendable(ExpendableTypeDef def) {
		ammo.addElement(def);
	}
	
	public ExpendableTypeDef getExpendable(int index) {
		return (ExpendableTypeDef) ammo.elementAt(index);
	}
	
	public void setExpendable(int index, ExpendableTypeDef def) {
		ammo.setElementAt(def, index);
	}
	
	/**
	 * Sums the container size of each non-null expendable whose container type is known to the
	 * box's expendable type; an unknown box type gives 0.
	 */
	public float getTotalSizeUsed() {
		float total = 0.0f;
		ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
		if(def == null) return 0.0f;
		ExpendableType type = ExpendableType.getType(def.getExpendableType());
		for(int i = 0; i < getNumOfExpendables(); i++) {
			ExpendableTypeDef typeDef = getExpendable(i);
			if(typeDef == null) continue;
			ContainerType contType = type.getContainerType(typeDef.getContainerType());
			if(contType == null) continue;
			total += contType.getSize();
		}
		return total;
	}
	
	/**
	 * Removes only the first entry equal to the definition; an absent or null definition changes
	 * nothing.
	 */
	public void launch(ExpendableTypeDef def) {
		if(def == null) return;
		for(int i=0;i<ammo.size();i++) {
			if(def.equals(ammo.elementAt(i))) {
				removeExpendable(i);
				break;
			}
		}
	}
	
	public Vector getAvailableToLaunch() {
		// With zero or one entry, the box's own list is returned rather than a copy. Otherwise the
		// distinct entries come back in first-seen order; for example, A, B, A, C gives A, B, C.
		if(ammo.size() <= 1) return ammo;
		Vector vec = new Vector();
		vec.addElement(ammo.elementAt(0));
		for(int i=1;i<ammo.size();i++) {
			int j = 0;
			for(;j<vec.size();j++) {
				if(vec.elementAt(j).equals(ammo.elementAt(i))) break;
			}
			if(j >= vec.size())
				vec.addElement(ammo.elementAt(i));
		}
		return vec;
	}
	
	public Vector getAmmo() { return ammo; }
	public int getNumOfExpendables() { return ammo.size(); }
	public void removeExpendable(int index) { ammo.removeElementAt(index); }
	
	public static class Compare implements SortUtil.Compare {
		public int compare(Object a, Object b) {
			if(a == b) return 0;
			// Null boxes sort after all others; the rest are ordered by designator.
			if(a == null && b != null) return 1;
			if(a != null && b == null) return -1;
			ExpendableBox box1 = (ExpendableBox) a;
			ExpendableBox box2 = (ExpendableBox) b;
			return box1.getDesignator().compareTo(box2.getDesignator());
		}
	}
}
