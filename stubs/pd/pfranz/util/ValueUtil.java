// Stand-in for the pd.pfranz.util library's ValueUtil, written from its callers in gub.*:
// lenient reading of the values kept as text in the settings.
package pd.pfranz.util;

public class ValueUtil {
	/** "1", as the settings store true, gives true; anything else false. */
	public static boolean getBooleanValue(String str) {
		return str != null && str.trim().equals("1");
	}

	/** 0 when the text is null or not a number. */
	public static int getIntValue(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number the text starts with ("5.5i" gives 5.5); 0 when the text is null or has none. */
	public static double getDoubleValue(String str) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)").matcher(str == null ? "" : str.trim());
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	/** "1,2,3" gives {1,2,3}; null or "" gives null. */
	public static int[] getIntArrayValue(String str) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		String[] parts = str.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = getIntValue(parts[i]);
		}
		return values;
	}

	/** The reverse of getIntArrayValue: {1,2,3} gives "1,2,3"; null gives "". */
	public static String getString(int[] values) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append(values[i]);
		}
		return buf.toString();
	}
}
