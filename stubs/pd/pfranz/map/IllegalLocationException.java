// Stand-in for the pd.pfranz.map library's IllegalLocationException, written from its callers in gub.*.
package pd.pfranz.map;

/** Thrown when a location text does not name a cell of the map. */
public class IllegalLocationException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalLocationException(String message) {
		super(message);
	}
}
