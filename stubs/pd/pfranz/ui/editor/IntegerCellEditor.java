// Stand-in for the pd.pfranz.ui library's IntegerCellEditor, written from its callers in gub.*:
// a table cell editor for Integer values; text that is no whole number is refused.
package pd.pfranz.ui.editor;

/** DoubleCellEditor's editing, with Integer values. */
public class IntegerCellEditor extends DoubleCellEditor {
	protected Object parse(String text) {
		return Integer.valueOf(text);
	}
}
