/*
 * Speed chart table that marks the current impulse as a selected row, mapping impulse n to row
 * n-1, and paints that row red through a wrapping renderer. currentImpulse remembers the marked
 * impulse so clearSpeeds can re-apply it after the parent's clearSpeeds runs.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ImpulseChartTable
	extends SpeedChartTable
{
	int currentImpulse = 0;

	public ImpulseChartTable(TableModel dm)
	{
		super(dm);
		setRowSelectionAllowed(true);
	}

	@Override
	public void clearSpeeds()
	{
		super.clearSpeeds();
		if (currentImpulse > 0)
		{
			setImpulse(currentImpulse);
		}
	}

	public void clearImpulse()
	{
		if (currentImpulse > 0)
		{
			removeRowSelectionInterval(currentImpulse - 1, currentImpulse - 1);
		}
	}

	/**
	 * For example, moving from impulse 4 to 5 deselects row 3, then selects row 4.
	 */
	public void setImpulse(int impulse)
	{
		clearImpulse();
		// A negative impulse clears the selection but keeps currentImpulse; 0 clears the selection
		// and means no impulse is set.
		if (impulse == 0)
		{
			currentImpulse = 0;
		}
		if (impulse <= 0)
		{
			return;
		}
		addRowSelectionInterval(impulse - 1, impulse - 1);
		currentImpulse = impulse;
	}

	public TableCellRenderer getCellRenderer(int row, int column)
	{
		// A new wrapper is created for every cell lookup, around whatever renderer the parent
		// would use.
		return new ImpulseChartCellRenderer(super.getCellRenderer(row, column));
	}

	/**
	 * Wraps another renderer and paints the current impulse row red.
	 */
	public class ImpulseChartCellRenderer
		implements TableCellRenderer
	{
		TableCellRenderer wrappedRenderer;

		public ImpulseChartCellRenderer(TableCellRenderer wrappedRenderer)
		{
			this.wrappedRenderer = wrappedRenderer;
		}

		public Component getTableCellRendererComponent(JTable table,
		                                               Object value,
		                                               boolean isSelected,
		                                               boolean hasFocus,
		                                               int row,
		                                               int column)
		{
			// The wrapped renderer is told a cell is selected only when its column is selected, so
			// row selection gets no default highlight; the row colour comes from the red
			// background below instead.
			Component comp = wrappedRenderer.getTableCellRendererComponent(table,
			                                                               value,
			                                                               table.isColumnSelected(
					                                                               column),
			                                                               hasFocus,
			                                                               row,
			                                                               column);

			if (table.isRowSelected(row))
			{
				comp.setBackground(Color.red);
			}
			else if (!table.isColumnSelected(column))
			{
				comp.setBackground(table.getBackground());
			}
			return comp;
		}
	}
}
