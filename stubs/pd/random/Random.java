// Stand-in for the pd.random library's Random, written from its callers in gub.*: the external
// true-random die roller, here drawing from java.security.SecureRandom on this machine.
package pd.random;

import java.security.SecureRandom;

public class Random {
	private static final SecureRandom source = new SecureRandom();

	private int min;
	private int max;

	/** Draws whole numbers from min to max, both included. */
	public Random(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int next() throws ServerConnectionException {
		return min + source.nextInt(max - min + 1);
	}
}
