// Stand-in for the pd.sgbeal.ui library's PathSelectorListener, written from its callers in gub.*.
package pd.sgbeal.ui;

public interface PathSelectorListener {
	/** Called when the path of the selector changes. */
	void pathSelectorUpdated(PathSelector selector);
}
