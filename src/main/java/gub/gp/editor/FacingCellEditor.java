/*
 * Refills its single combo box each time editing starts, so the number of facing letters follows
 * the piece in the edited row. The selected position is returned as the stored facing number.
 */
package gub.gp.editor;

import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePieceAttributes;
import gub.gp.MultiGamePieceAttributeTableModel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Table cell editor of the "facing" column (named in GamePlugin): a
 * choice of the facing letters, giving the facing number as an Integer.
 */
public class FacingCellEditor extends DefaultCellEditor {
	static final long serialVersionUID = 7261583304172240956L;

	public FacingCellEditor() {
		super(new JComboBox());
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JComboBox combo = (JComboBox) getComponent();
		// Six facings are used unless the row's attributes are FacingGamePieceAttributes with
		// their own count.
		int facings = 6;
		if (table.getModel() instanceof MultiGamePieceAttributeTableModel) {
			GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel) table.getModel()).getGamePieceAttribute(row);
			if (attribs instanceof FacingGamePieceAttributes)
				facings = ((FacingGamePieceAttributes) attribs).getNumberOfFacings();
		}
		combo.removeAllItems();
		for (int i = 0; i < facings; i++)
			combo.addItem(FacingGamePieceAttributes.getFacingString(i));
		int facing = 0;
		try {
			// A value that is not a number leaves facing at 0; an out-of-range number leaves the
			// first item selected, which the combo picks when it is refilled.
			facing = Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
		}
		if (facing >= 0 && facing < facings)
			combo.setSelectedIndex(facing);
		return combo;
	}

	public Object getCellEditorValue() {
		// The position is the facing number: picking the second letter stores 1.
		return new Integer(((JComboBox) getComponent()).getSelectedIndex());
	}
}
