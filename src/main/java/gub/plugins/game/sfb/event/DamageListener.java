package gub.plugins.game.sfb.event;

import java.util.EventListener;

/**
 * Hears a damage allocation on the DAC: its start, each allocated hit and its end.
 */
public interface DamageListener extends EventListener {
	public void startDamage();

	/**
	 * Called once per hit, between startDamage and endDamage.
	 */
	public void hitAllocated(DamageEvent e);

	public void endDamage();
}
