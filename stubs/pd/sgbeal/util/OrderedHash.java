// Stand-in for the pd.sgbeal.util library's OrderedHash, written from its callers in gub.*:
// a map that keeps its keys in insertion order and can be read by index.
package pd.sgbeal.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Putting a key that is already there replaces its value and keeps its place; values may be
 * null. With ignoreCase
 * true, String keys that differ only in case are the same key (the first spelling is kept).
 */
public class OrderedHash implements Serializable {
	private static final long serialVersionUID = 1L;

	private Vector keys = new Vector();
	private HashMap values = new HashMap();
	private boolean ignoreCase;

	public OrderedHash() {
		this(false);
	}

	public OrderedHash(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	private Object lookup(Object key) {
		return ignoreCase && key instanceof String ? ((String) key).toLowerCase() : key;
	}

	public synchronized void put(Object key, Object value) {
		if (!values.containsKey(lookup(key))) {
			keys.addElement(key);
		}
		values.put(lookup(key), value);
	}

	public synchronized Object get(Object key) {
		return values.get(lookup(key));
	}

	/** The value of the index-th key in insertion order. */
	public synchronized Object get(int index) {
		return values.get(lookup(keys.elementAt(index)));
	}

	public synchronized Object getKey(int index) {
		return keys.elementAt(index);
	}

	/** The place of the key in insertion order, or -1. */
	public synchronized int indexOf(Object key) {
		Object look = lookup(key);
		for (int i = 0; i < keys.size(); i++) {
			if (lookup(keys.elementAt(i)).equals(look)) {
				return i;
			}
		}
		return -1;
	}

	public synchronized boolean containsKey(Object key) {
		return values.containsKey(lookup(key));
	}

	public synchronized void remove(Object key) {
		int index = indexOf(key);
		if (index >= 0) {
			keys.removeElementAt(index);
			values.remove(lookup(key));
		}
	}

	public synchronized void clear() {
		keys.removeAllElements();
		values.clear();
	}

	public synchronized int size() {
		return keys.size();
	}

	/** A copy of the keys in insertion order. */
	public synchronized Vector getKeys() {
		return (Vector) keys.clone();
	}

	/** A new Vector of the values in key order. */
	public synchronized Vector getValues() {
		Vector vec = new Vector(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			vec.addElement(get(i));
		}
		return vec;
	}

	public synchronized void trimToSize() {
		keys.trimToSize();
	}
}
