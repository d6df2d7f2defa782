package gub.plugins.game.sfb;

/**
 * A component showing an SSD that can be switched between modes: 0 normal, 1 edit (a click
 * changes a box's state), 2 select (a click selects or unselects a box).
 */
public interface SSDModify {
	/**
	 * Takes 0, 1 or 2, as listed above.
	 */
	public void setMode(int mode);

	public void setSSD(SSD ssd);

	public void update();
}
