/*
 * Table model for a list of per-user actions. The user column is free text, and the action column
 * displays and accepts names from SFBCampaignGameBoardAttributes.rangeActions, storing the index
 * of the chosen name. Blank rows can be appended and rows deleted. getActionsList returns only
 * rows whose username is non-empty, so rows added by addRow count only once a name is entered.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class UserActionTableModel extends AbstractTableModel {

    static final String[] colNames = {"User", "Action"};

    /**
     * May start as null, which shows as zero rows; addRow creates the list on first use.
     */
    List users;

    public UserActionTableModel(List users) {
        this.users = users;
    }

    public void addRow() {
        if (users == null)
            users = new ArrayList();
        // A new row has an empty name and action 0, the first rangeActions entry.
        users.add(new GamePieceAttributes.UserAction("", 0));
        fireTableRowsInserted(users.size() - 1, users.size() - 1);
    }

    public void deleteRow(int row) {
        // A negative index, such as the -1 JTable.getSelectedRow returns with no selection, is
        // ignored.
        if (row < 0) return;
        users.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public int getRowCount() {
        if (users == null) return 0;
        return users.size();
    }

    public int getColumnCount() {
        return colNames.length;
    }

    public String getColumnName(int col) {
        return colNames[col];
    }

    public Object getValueAt(int row, int col) {
        GamePieceAttributes.UserAction user = (GamePieceAttributes.UserAction) users.get(row);
        switch (col) {
        case 0:
            return user.getUsername();
        case 1:
            // The stored action must be a valid index into rangeActions.
            return SFBCampaignGameBoardAttributes.rangeActions[user.getAction()];
        }
        return "";
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public void setValueAt(Object obj, int row, int col) {

        GamePieceAttributes.UserAction user = (GamePieceAttributes.UserAction) users.get(row);

        // Null edits leave the row unchanged.
        if (obj == null) return;

        if (col == 0) {
            user.setUsername((String) obj);
            fireTableCellUpdated(row, col);
        }
        else if (col == 1) {
            // The text is matched against rangeActions by equals; a match on the third name stores
            // 2. Text that matches no name leaves the action unchanged and fires no event.
            for (int i = 0; i < SFBCampaignGameBoardAttributes.rangeActions.length; ++i) {
                if (obj.equals(SFBCampaignGameBoardAttributes.rangeActions[i])) {
                    user.setAction(i);
                    fireTableCellUpdated(row, col);
                    return;
                }
            }
        }
    }

    public List getActionsList() {
        List list = new ArrayList();
        if (users == null) return list;
        for (int i = 0; i < users.size(); ++i) {
            GamePieceAttributes.UserAction user = (GamePieceAttributes.UserAction) users.get(i);
            // Rows with a null or empty username are left out. The returned list is new, but it
            // holds the same UserAction objects.
            if (!"".equals(user.getUsername()) && user.getUsername() != null)
                list.add(user);
        }
        return list;
    }

}
