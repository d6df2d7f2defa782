/*
 * Table model for armor: reuses the inner shield table, but takes the boxes matched by hit code 30
 * and titles column 0 "Armor #".
 */
package gub.plugins.game.sfb;

import java.util.Vector;

public class ArmorModel extends InnerShieldModel
{
	public ArmorModel(Vector ssds)
	{
		this(ssds, 1, -1);
	}
	public ArmorModel(Vector ssds, int startingShield, int endingShield)
	{
		super(ssds, startingShield, endingShield);
	}
	 protected SSD.Box[] getBoxes()
	 {
	 	return MultiSSD.findBoxByHit(ssds, 30, false);
	 }
	 public String getColumnName(int column)
	 {
	 	if(column == 0)
	 	{
	 		return "Armor #";
	 	}
	 	return super.getColumnName(column);
	 }
}
