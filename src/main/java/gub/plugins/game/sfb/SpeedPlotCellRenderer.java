package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colours the cells of the impulse chart that a speed plot passes through: row r is impulse r+1
 * and column c is speed 32-c.
 */
public class SpeedPlotCellRenderer extends DefaultTableCellRenderer {
	SpeedPlot sp;

	public SpeedPlotCellRenderer(SpeedPlot sp) {
		this.sp = sp;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected) {
			// The renderer component is shared, so both colours are set for every cell.
			if (sp.getSpeed(row + 1) == 32 - column) {
				comp.setBackground(Color.blue);
				comp.setForeground(Color.white);
			} else {
				comp.setBackground(Color.white);
				comp.setForeground(Color.black);
			}
		}
		return comp;
	}
}
