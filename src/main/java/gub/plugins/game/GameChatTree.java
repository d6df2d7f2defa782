/*
 * Tree of chat rooms whose tooltips list the users now in a room. A string node under the mouse is
 * first mapped through the predefined-room table to its channel name. Only names starting with '#'
 * are looked up through GUB, and other nodes fall back to the default tooltip.
 */
package gub.plugins.game;

import gub.GUB;

import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class GameChatTree extends JTree {
	
	Hashtable hashPredefinedChatRooms;
	public GameChatTree(Hashtable hash) {
		super(hash);
		// registers the tree with the tooltip manager
		setToolTipText("");
	}
	
	public void setPrefinedChatRooms(Hashtable hash){
		hashPredefinedChatRooms = hash;
	}
	
	public String getToolTipText(MouseEvent evt) {
		// Returning early when the mouse is over no row keeps curPath from being null below.
		if (getRowForLocation(evt.getX(), evt.getY()) == -1){ return super.getToolTipText(evt); }
		TreePath curPath = getPathForLocation(evt.getX(), evt.getY());
		
		DefaultMutableTreeNode node = 
			(DefaultMutableTreeNode)curPath.getPathComponent(curPath.getPathCount()-1);
		if(node.getUserObject() == null){ return super.getToolTipText(evt); }

		if(node.getUserObject() instanceof String){
			String room = (String)node.getUserObject();
			// The predefined-room table must be set through setPrefinedChatRooms before tooltips
			// appear, because the constructor does not set it.
			if(hashPredefinedChatRooms.containsKey(room)){
				room = (String)hashPredefinedChatRooms.get(room);
			}
			if(room.startsWith("#")){
				String[] users = GUB.getGUB().getUsersInRoom(room);
				StringBuffer buf = new StringBuffer("User(s): ");
				if(users == null){ return "User(s): none"; }
				for(int i=0;i<users.length;i++){
					if(i>0){ buf.append(", "); }
					buf.append(users[i]);
				}
				return buf.toString();
			} else {
				return super.getToolTipText(evt); 
			}
		} else {
			return super.getToolTipText(evt); 
		}
	}
}
