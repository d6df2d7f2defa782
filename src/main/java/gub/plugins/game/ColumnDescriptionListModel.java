/*
 * Presents a list of column descriptions as a Swing list model. The list can be sorted by header
 * once, at construction, and each add or remove fires an interval event so attached views repaint.
 * Lookups by index array or by attribute key give null for out-of-range indices, null entries or
 * unknown keys instead of throwing.
 */
package gub.plugins.game;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import pd.pfranz.util.SortUtil;

public class ColumnDescriptionListModel extends AbstractListModel {
	List columns;
	boolean sortList;
	
	public ColumnDescriptionListModel(List cols, boolean sort){
		columns = cols;
		sortList = sort;
		if(sortList) sortByHeaders();
	}
	
	/**
	 * Sorts a copy and then points the field at it, so the caller's list keeps its order and later
	 * edits no longer reach it.
	 */
	protected void sortByHeaders(){
		ArrayList heads = new ArrayList(columns.size());
		heads.addAll(columns);
		SortUtil.bubbleSort(heads, GamePlugin.getColumnDescriptionCompare());
		columns = heads;
	}
	
	/* Extends AbstractListModel */
	public int getSize(){
		if(columns == null){ return 0; }
		return columns.size();
	}
	
	public List getElements(){
		return columns;
	}
	
	public Object[] getValues(int[] indices){
		if(indices == null){ return null; }
		Object[] objs = new Object[indices.length];
		for(int i=0;i<indices.length;i++){
			if(indices[i] >= 0 && indices[i] < columns.size()){
				objs[i] = columns.get(indices[i]);
			} else {
				objs[i] = null;
			}
		}
		
		return objs;
	}
	
	public String[] getAttributeNames(int[] indices){
		if(indices == null){ return null; }
		String[] objs = new String[indices.length];
		for(int i=0;i<indices.length;i++){
			if(indices[i] >= 0 && indices[i] < columns.size()){
				if(columns.get(indices[i]) == null){
					objs[i] = null;
				} else {
					objs[i] = ((GamePlugin.ColumnDescription)columns.get(indices[i])).getAttributeName();
				}
			} else {
				objs[i] = null;
			}
		}
		return objs;
	}
	
	public List getAttributeNames(){
		ArrayList list = new ArrayList();
		for(int i=0;i<columns.size();i++){
			if(columns.get(i) == null){ continue; }
			list.add(((GamePlugin.ColumnDescription)columns.get(i)).getAttributeName());
		}
		return list;
	}
	
	public GamePlugin.ColumnDescription getValue(String key){
		if(key == null){ return null; }

		// Builds a probe holding only the key and relies on ColumnDescription.equals in indexOf to
		// match it to a stored entry.
		GamePlugin.ColumnDescription col = new GamePlugin.ColumnDescription(key);
		int index = columns.indexOf(col);
		if(index < 0){ return null; }
		return (GamePlugin.ColumnDescription)columns.get(index);
	}

	public Object getElementAt(int i){
		if(columns == null){
			// With no list, returns a placeholder description rather than failing.
			return new GamePlugin.ColumnDescription("");
		}
		
		return columns.get(i);
	}

	public void addElement(Object obj){
		if(columns == null){ columns = new ArrayList(); }
		columns.add(obj);
		fireIntervalAdded(this, columns.size()-1, columns.size()-1);
	}
	
	public void insertElementAt(Object obj, int i){
		if(columns == null){ columns = new ArrayList(); }
		// An index at or past the end appends, and i is reset so the event reports the real
		// position; e.g. with size 3 and i=7 the entry goes in at 3 and the event is (3,3).
		if(i >= columns.size()){
			i = columns.size();
			columns.add(obj);
		} else {
			columns.add(i, obj);
		}
		fireIntervalAdded(this, i, i);
	}
	
	public void removeElement(Object obj){
		if(columns == null){ return ;}
		int index = columns.indexOf(obj);
		// Only the first equal entry is removed, and no event fires when none is found.
		if(index >= 0){
			columns.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}
	
	public void removeElementAt(int i){

		if(columns == null ||
		i < 0 ||
		i >= columns.size()){ return ; }
		
		columns.remove(i);
		fireIntervalRemoved(this, i, i);
	}
}
