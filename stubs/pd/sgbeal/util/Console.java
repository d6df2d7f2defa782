// Stand-in for the pd.sgbeal.util library's Console, written from its callers in gub.*:
// something that shows lines of text to the user (gub.GUBUI implements it).
package pd.sgbeal.util;

public interface Console {
	void console(String text);
}
