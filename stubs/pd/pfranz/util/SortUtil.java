// Stand-in for the pd.pfranz.util library's SortUtil, written from its callers in gub.*:
// stable in-place sorting of arrays and lists with a comparison callback.
package pd.pfranz.util;

import java.util.List;

public class SortUtil {
	public interface Compare {
		/** Negative when a sorts before b, 0 when equal, positive when after. */
		int compare(Object a, Object b);
	}

	/** Orders the strings (or the text of other objects) alphabetically. */
	public static final Compare stringCompare = new Compare() {
		public int compare(Object a, Object b) {
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	};

	/** Orders Integers (or other Numbers) by value. */
	public static final Compare intCompare = new Compare() {
		public int compare(Object a, Object b) {
			long x = ((Number) a).longValue();
			long y = ((Number) b).longValue();
			return x < y ? -1 : (x == y ? 0 : 1);
		}
	};

	public static void bubbleSort(Object[] array, Compare cmp) {
		for (int end = array.length - 1; end > 0; end--) {
			boolean swapped = false;
			for (int i = 0; i < end; i++) {
				if (cmp.compare(array[i], array[i + 1]) > 0) {
					Object tmp = array[i];
					array[i] = array[i + 1];
					array[i + 1] = tmp;
					swapped = true;
				}
			}
			if (!swapped) {
				return;
			}
		}
	}

	public static void bubbleSort(List list, Compare cmp) {
		Object[] array = list.toArray();
		bubbleSort(array, cmp);
		for (int i = 0; i < array.length; i++) {
			list.set(i, array[i]);
		}
	}
}
