// Stand-in for the pd.pfranz.util library's Queue, written from its callers in gub.*:
// the last-in first-out list of a piece's saved moves, kept with the piece's attributes.
package pd.pfranz.util;

import java.io.Serializable;
import java.util.Vector;

public class Queue implements Serializable {
	private static final long serialVersionUID = 1L;

	public static class EmptyQueueException extends Exception {
		public EmptyQueueException() {
			super("Queue is empty");
		}
	}

	private Vector items = new Vector();
	private int capacity;
	private boolean dropOldest;

	/** When dropOldest is true, a push onto a full queue drops its oldest entry; else it grows. */
	public Queue(int capacity, boolean dropOldest) {
		this.capacity = capacity;
		this.dropOldest = dropOldest;
	}

	public synchronized void push(Object obj) {
		if (dropOldest && items.size() >= capacity) {
			items.removeElementAt(0);
		}
		items.addElement(obj);
	}

	/** Removes and returns the entry pushed last. */
	public synchronized Object pop() throws EmptyQueueException {
		Object obj = peek();
		items.removeElementAt(items.size() - 1);
		return obj;
	}

	public synchronized Object peek() throws EmptyQueueException {
		if (items.isEmpty()) {
			throw new EmptyQueueException();
		}
		return items.lastElement();
	}
}
