/*
 * Table model over a caller-supplied list of Order objects, shown in three columns: order type,
 * unit name and parameter string. The head of the list is the top order, so orders are read and
 * removed from index 0, and each removal fires a row-deleted event so an attached table stays in
 * step.
 */
package gub.board.orders;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class OrderTableModel extends AbstractTableModel {
	public final String[] columns = new String [] {"Type Of Order","Unit","Parameters"};

	public final int ORDER_TYPE_COLUMN = 0;
	public final int UNIT_NAME_COLUMN = 1;
	public final int PARAMETERS_COLUMN = 2;

	List orders;

	/**
	 * The given list itself is kept, not a copy.
	 */
	public OrderTableModel(List orders) {
		this.orders = orders;
	}

	/**
	 * A null list shows as an empty table.
	 */
	public int getRowCount() {
		if (orders == null) return 0;
		return orders.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int col) {
		return columns[col];
	}
	public void deleteTopOrder () {
		orders.remove(0);
		fireTableRowsDeleted(0,0);
	}
	public Order getTopOrder () {
		if (orders==null || orders.size()==0) return null;
		return (Order)orders.get(0);
	}
	public List getOrders () {
		return orders;
	}
	public void clearOrders() {
		int size = orders.size();
		orders.clear();
		// The event is fired only when rows existed, since size 0 would give the range 0 to -1.
		if (size > 0) {
			fireTableRowsDeleted(0,size-1);
		}
	}
	/**
	 * Finds the first SyncPoint order whose unit name equals type and whose first parameter equals
	 * num, then removes it and every order before it; if none matches, nothing changes.
	 */
	public void removeUpToSyncPt (String type, String num) {
		int i=0;
		
		for (i = 0; i < orders.size(); i++) {
			Order order = (Order)orders.get(i);
			if ("SyncPoint".equals(order.getOrderType()) && type.equals(order.getUnitName()) &&
					num.equals(order.getParameters()[0])) {
				break;
			}
		}
		if (i < orders.size()) {
			// Removing index 0 i+1 times drops rows 0 through i; a match at index 2 removes three
			// orders and fires rows 0 to 2.
			for (int j = i; j >= 0; j--) {
				orders.remove(0);
			}
			fireTableRowsDeleted(0,i);
		}
	}
	public boolean syncPtExists (String type, String num) {
		int i=0;
		
		for (i = 0; i < orders.size(); i++) {
			Order order = (Order)orders.get(i);
			if ("SyncPoint".equals(order.getOrderType()) && type.equals(order.getUnitName()) &&
					num.equals(order.getParameters()[0])) {
				return true;
			}
		}
		return false;
	}
	public Object getValueAt(int row, int col) {
		Order order = (Order)orders.get(row);
		switch (col) {
		case ORDER_TYPE_COLUMN: {
			return order.getOrderType();
		}
		case UNIT_NAME_COLUMN: {
			return order.getUnitName();
		}
		case PARAMETERS_COLUMN: {
			return order.getParameterString();
		}
		// Any other column index shows as empty text.
		default: {
			return "";
		}
		}
	}
}
