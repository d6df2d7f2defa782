package gub.board.orders;

/**
 * A point in the order lists, written as "SyncPoint,name,value" (e.g. "SyncPoint,Pulse,3"). The
 * text form "name value" is the one shown and matched by ProcessOrdersFrame.
 */
public class SyncPoint {
	String name;
	String value;

	public SyncPoint(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		// This exact form, name then a space then value (e.g. "Pulse 3"), is what gets shown and
		// matched.
		return name + " " + value;
	}
}
