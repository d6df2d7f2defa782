/*
 * Shows a list of GamePieceInfo entries as a grid of toggle buttons, one for each entry that has
 * an icon, each scaled to a square of imageSize pixels. Changing the pieces, the image size or the
 * column count rebuilds the grid. The palette listens to its own buttons. In single-select mode,
 * selecting one button clears the others. Each button event is passed on to the registered
 * listeners as a new event whose source is the palette and whose item is the button.
 */
package gub.gp;

import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/** A generic game piece pallette
 * Shows the supplied pieces as toggle buttons
 * 
 */
public class GamePiecePallette extends JPanel implements ItemListener, ItemSelectable {

	/**
	 * Width and height, in pixels, that each icon is scaled to when the buttons are built.
	 */
	private int imageSize;
	private int numOfColumns;
	/**
	 * Entries are cast to GamePieceInfo when the grid is built.
	 */
	private List pieces;
	
	/**
	 * Whether more than one piece may be selected at once
	 */
	boolean multiSelect;
	
	/**
	 * Registered ItemListeners; addItemListener keeps out duplicates.
	 */
	ArrayList listeners = new ArrayList();
	
	public GamePiecePallette(List pieces,int imageSize, int numofColumns, boolean multiple) {
		this.imageSize = imageSize;
		numOfColumns = numofColumns;
		multiSelect = multiple;
		// Placeholder layout, replaced by setPieces through fillPieceList whenever the list is
		// non-null.
		setLayout(new GridLayout(1,1));
		setPieces(pieces);	
		
		
	}
	
	public GamePiecePallette(List pieces,int imageSize, int numofColumns) {
		this(pieces, imageSize, numofColumns, false);
		
	}
	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {		
		// The grid is rebuilt only when the value actually changes.
		if(this.imageSize == imageSize)
			return;
		this.imageSize = imageSize;		
		fillPieceList();
	}

	public int getNumOfColumns() {
		return numOfColumns;
	}

	public void setNumOfColumns(int numOfColumns) {		
		if(this.numOfColumns == numOfColumns)
			return;
		this.numOfColumns = numOfColumns;
		fillPieceList();
	}

	public List getPieces() {
		return pieces;
	}

	public void setPieces(List pieces) {
		// Old buttons are removed even when the new list is null, so a null list leaves the
		// palette empty.
		if(this.pieces != null) {
			removeAll();			
		}
		
		this.pieces = pieces;
		
		if(pieces == null)
			return;		
		fillPieceList();
	}
	
	protected void fillPieceList() {
		if(pieces != null) {
			removeAll();			
		}
		// The first pass counts the entries that have an icon, so the row count covers only the
		// buttons that will be added.
		int size = 0;
		for(int i=0; i<pieces.size(); i++) {
			GamePieceInfo info = (GamePieceInfo)pieces.get(i);
			ImageIcon icon = info.getImageIcon();
			if(icon == null)
				continue;
			size ++;
		}
		// For example, 7 pieces in 3 columns give (7+3)/3 = 3 rows, and 6 pieces in 3 columns also
		// give 9/3 = 3 rows.
		int numOfRows = (size+numOfColumns)/numOfColumns;
		setLayout(new GridLayout(numOfRows, getNumOfColumns()));
		for(int i=0; i<pieces.size(); i++) {
			GamePieceInfo info = (GamePieceInfo)pieces.get(i);
			ImageIcon icon = info.getImageIcon();
			if(icon == null)
				continue;
			// Hint 0 is Image.SCALE_DEFAULT. The piece name is shown only as the tooltip.
			JToggleButton btn = new JToggleButton(new ImageIcon(icon.getImage().getScaledInstance(getImageSize(), getImageSize(), 0)));
			btn.setToolTipText(info.getName());
			// The palette listens to each button so that itemStateChanged can enforce single
			// selection and forward the event.
			btn.addItemListener(this);
			add(btn);		
		}
	}

	public void addItemListener(ItemListener listener) {
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeItemListener(ItemListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the selected JToggleButtons themselves, not the GamePieceInfo entries. The cast
	 * assumes every child is a button that fillPieceList added.
	 */
	public Object[] getSelectedObjects() {
		ArrayList selected = new ArrayList();
		for(int i=0; i<getComponentCount(); i++) {
			JToggleButton btn = (JToggleButton)getComponent(i);	
			if(btn.isSelected()) {
				selected.add(btn);				
			}
		}
		return selected.toArray();
	}

	protected void fireListeners(ItemEvent e) {
		for(int i=0; i<getComponentCount(); i++) {
			JToggleButton btn = (JToggleButton)getComponent(i);	
			// Only events whose source is one of this palette's buttons are forwarded; any other
			// source produces no callback.
			if(btn == e.getSource()) {
				// Rewraps the event so that listeners see the palette as the source and the button
				// as the item.
				ItemEvent event = new  ItemEvent(this, e.getID(), btn, e.getStateChange());
				ItemListener listener;
				for(int j=0; j<listeners.size(); j++) {
					listener = ((ItemListener)listeners.get(j));
					listener.itemStateChanged(event);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e) {
		// Deselecting the other buttons fires their own item events through this method. Listeners
		// therefore get those DESELECTED events before the event that caused them. This runs only
		// when the source button itself was selected.
		if(!multiSelect && e.getStateChange() == ItemEvent.SELECTED) {
			for(int i=0; i<getComponentCount(); i++) {
				JToggleButton btn = (JToggleButton)getComponent(i);	
				if(btn == e.getSource())
					continue;
				btn.setSelected(false);
			}
		}
		fireListeners(e);
	}

}
