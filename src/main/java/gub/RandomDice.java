package gub;

import java.util.Random;

/**
 * The internal die roller, used when the external roller is off or cannot be reached.
 */
public class RandomDice {
	Random random = new Random();

	/** Returns a roll from 0 to sides-1. */
	public synchronized int rollDie(int sides) {
		// sides must be positive; Random.nextInt throws IllegalArgumentException otherwise.
		return random.nextInt(sides);
	}
}
