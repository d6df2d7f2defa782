/*
 * Holds a container kind's name, description, size and the damage needed to destroy it, all set in
 * the constructor and read through getters.
 */
package gub.plugins.game.sfb.expendable;

public class ContainerType
{
	String name,description;
	int damageToKill;
	float size;

	public ContainerType(String name, String desc, float size, int damageToKill)
	{
		this.name=name;
		this.description=desc;
		this.size=size;
		this.damageToKill=damageToKill;
	}

	public String getName()
		{ return name; }

	public String getDescription()
		{ return description; }

	public float getSize()
		{ return size; }

	public int getDamageToKill()
		{ return damageToKill; }

	/**
	 * This text is what a JComboBox shows for the item by default, as in the base type list of
	 * DroneDefDlg.
	 */
	public String toString()
		{ return name+" - "+description; }
}
