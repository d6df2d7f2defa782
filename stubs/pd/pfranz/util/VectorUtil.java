// Stand-in for the pd.pfranz.util library's VectorUtil, written from its callers in gub.*.
package pd.pfranz.util;

import java.util.Iterator;
import java.util.Vector;

public class VectorUtil {
	/** The iterator's items in a new Vector, sorted by their text. */
	public static Vector getSortedStringValues(Iterator iter) {
		Vector vec = new Vector();
		while (iter.hasNext()) {
			vec.addElement(iter.next());
		}
		SortUtil.bubbleSort(vec, SortUtil.stringCompare);
		return vec;
	}
}
