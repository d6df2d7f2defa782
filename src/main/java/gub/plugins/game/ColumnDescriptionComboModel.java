/*
 * Adds one selected entry to the column list model so the same column descriptions can back a
 * combo box; selecting by key finds the entry through getValue.
 */
package gub.plugins.game;

import java.util.List;

import javax.swing.ComboBoxModel;

public class ColumnDescriptionComboModel extends ColumnDescriptionListModel
implements ComboBoxModel {
	
	GamePlugin.ColumnDescription selected;

	public ColumnDescriptionComboModel(List list, boolean sortList){
		super(list, sortList);
	}
	/* interface javax.swing.ComboBoxModel */
	public void setSelectedItem(Object anItem)
	{ selected = (GamePlugin.ColumnDescription)anItem; fireContentsChanged(this, -1, -1); }

	/**
	 * If no entry matches the key, getValue gives null and the selection is cleared.
	 */
	public void setSelectedItemByKey(String key)
	{ selected = getValue(key); fireContentsChanged(this, -1, -1); }

	public Object getSelectedItem()
	{ return selected; }

	/**
	 * Needs a selection first, because selected starts out null.
	 */
	public String getSelectedKey()
	{ return selected.getAttributeName(); }
}
