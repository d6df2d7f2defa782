/*
 * Two-column table model of chat rooms: each row is a room name and a comma-joined list of its
 * users. An OrderedHash maps each room to a Vector of user names and keeps insertion order.
 * Changes fire the narrowest event, a row insert or delete for rooms and a column-1 cell update
 * for users.
 */
package gub.plugins.game;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.sgbeal.util.OrderedHash;

public class GameChatTableModel extends AbstractTableModel {
	
	OrderedHash rooms = new OrderedHash();

	public GameChatTableModel(){
	}
	
	public void clear(){
		rooms.clear();
		fireTableDataChanged();
	}
	
	public String getRoom(int row){
		return (String)rooms.getKey(row);
	}
	
	public void addRoom(String room){
		// A room that already exists is ignored; a new room is appended, so its row is the last
		// index.
		if(rooms.get(room) == null){
			rooms.put(room, new Vector());
			fireTableRowsInserted(rooms.size()-1, rooms.size()-1);
		}
	}
	
	public void addUserToRoom(String user, String room){
		// Adding a user to an unknown room first creates its row; a user already listed is
		// ignored.
		if(rooms.get(room) == null){ addRoom(room); }
		Vector users = (Vector)rooms.get(room);
		// insert and notify.
		if(!users.contains(user)){
			users.addElement(user);
			fireTableCellUpdated(rooms.indexOf(room), 1);
		}
	}
	
	public void removeRoom(String room){
		int index = rooms.indexOf(room);
		if(index < 0){ return ; }
		rooms.remove(room);
		fireTableRowsDeleted(index, index);
	}
	
	public void removeUserFromRoom(String user, String room){
		if(rooms.get(room) == null){ return ; }
		int index = rooms.indexOf(room);
		Vector users = (Vector)rooms.get(room);
		if(users.contains(user)){
			users.removeElement(user);
			fireTableCellUpdated(index, 1);
		}
	}
	
	
	//// TABLE INTERFACE
	public String getColumnName(int column){
		if(column == 0){
			return "Room";
		}
		return "User(s)";
	}
	
	public int getRowCount(){
		return rooms.size();
	}
	
	public int getColumnCount(){
		return 2;
	}
	
	public Object getValueAt(int row, int column){
		if(column == 0){
			return rooms.getKey(row);
		} else {
			// Users are looked up by row position; e.g. users a and b give "a,b", and a room with
			// no users gives an empty string.
			Vector users = (Vector)rooms.get(row);
			StringBuffer buf = new StringBuffer();
			for(int i = 0; i < users.size(); i++){
				buf.append((String)users.elementAt(i));
				if( i + 1 < users.size()){ buf.append(','); }
			}
			return buf.toString();
		}
	}

}
