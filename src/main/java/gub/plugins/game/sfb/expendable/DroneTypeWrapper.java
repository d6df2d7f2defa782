/*
 * Shows a drone type definition as its text without a leading "Type-", so "Type-X" reads "X", and
 * as an empty string when there is no definition.
 */
package gub.plugins.game.sfb.expendable;

public class DroneTypeWrapper extends ExpendableTypeWrapper {
	public DroneTypeWrapper(ExpendableTypeDef def) {
		super(def);
	}
	
	public DroneTypeWrapper() { super(); }
	
	public String toString() {
		if(def == null) return "";
		String str = def.toString();
		if(str.startsWith("Type-"))
			return str.substring("Type-".length());
		return str;
	}
}
