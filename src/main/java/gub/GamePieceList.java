/*
 * Shows game pieces by name in a scrolling list, optionally with a check box above it that turns
 * icon previews on and off. The list keeps to its own array-backed model, and the renderer reads
 * the check box state each time a cell is drawn, so toggling it only needs a fresh renderer and a
 * repaint. getUserInterface() returns the panel that holds the check box and the scroll pane.
 */
package gub;

import gub.gp.GamePieceInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * GamePieceList
 *
 * This represents a list of game pieces.
 */
public class GamePieceList extends JList implements ItemListener
{
	GPListModel		model = new GPListModel();
	GPListRenderer	renderer = new GPListRenderer();
	JPanel			pnl;
	JCheckBox		preview;

	public GamePieceList() { this(false); }

	public GamePieceList(boolean hideIcon)
	{
		super();
		setCellRenderer(new GPListRenderer());
		super.setModel(model);
		pnl = new JPanel(new BorderLayout());

  		// With hideIcon true no check box exists, so preview stays null, isPreviewing() returns
  		// false, setPreview() does nothing and the renderer never sets icons.
  		if ( !hideIcon )	{
			preview = new JCheckBox("Show icons in List?",false);
			preview.setToolTipText("Turn this off on slower systems");
			preview.addItemListener(this);
			pnl.add("North",preview);
			}

		pnl.add("Center",new JScrollPane(this));
	}

	public JPanel getUserInterface(){ return pnl; }

	public void addPiece(GamePieceInfo gp) { model.addElement(gp); }

	/**
	 * Accepts only GPListModel instances; anything else is ignored.
	 */
	public void setModel(ListModel l)
	{
		if ( l == null ) return;
		// Other model types are ignored so that clear(), addPiece() and setListData() can keep
		// working on the GPListModel field.
		if ( !(l instanceof GPListModel ) ) return;
		model = (GPListModel) l;
		super.setModel(model);
	}

	public void clear() { 
		synchronized(model) { 
			model. clear(); 
			}
		}

	public void setListData(Object[] oa) 
	{
		if ( oa == null ) return;
		model.setList(oa);
	}

	public void setListData(Vector vec)
	{
		if ( vec == null ) return;
		// The vector's contents are copied into a new array, unlike the array overload, which
		// hands the caller's array to the model as is.
		Object[] objs = new Object[vec.size()];
		vec.copyInto(objs);
		model.setList(objs);
	}

	/**
	 * Rebuilds the renderer so the icon preview setting takes effect.
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		synchronized ( renderer )	{
			renderer = null;
			renderer = new GPListRenderer();
			setCellRenderer(renderer);
			}
		repaint();
	}

	class GPListRenderer extends DefaultListCellRenderer
	{
		public GPListRenderer() {}

		public Component getListCellRendererComponent(JList list, Object val, int i, boolean selected, boolean focus)
		{
			JLabel lbl = (JLabel)super.getListCellRendererComponent(list,val,i,selected,focus);
			if ( val instanceof GamePieceInfo ) {
				GamePieceInfo gp = (GamePieceInfo)val;
				lbl.setText(gp.getName());
				if ( preview == null ) return lbl;
				if ( preview.isSelected() ) lbl.setIcon(gp.getImageIcon());
				}
			return lbl;
		}
	}


	static class GPListModel extends AbstractListModel {
		Object[] objs;

		public GPListModel() {}

		public void clear() {
			objs = null;
			this.fireContentsChanged(this, 0, 0);
			}
		
		public void addElement(Object obj)
			{
				// Each add grows the array by one and copies the old contents; adding a third
				// piece makes the length 3 and reports the interval 2 to 2.
				if ( objs == null ) objs = new Object[1];
				else {
					Object[] newArray = new Object[objs.length + 1];
					System.arraycopy(objs,0,newArray,0,objs.length);
					objs = newArray;
					}
				objs[objs.length-1] = obj;
				this.fireIntervalAdded(this, getSize() - 1, getSize() - 1);
			}

		public void setList(Object[] objs) {
			this.objs = objs;
			this.fireContentsChanged(this, 0, getSize());
			}

		public int getSize() { 
			if (objs == null) return 0;
			return objs.length;
			}

		public Object getElementAt(int index) { 
			return objs[index];
			}
		}

	public boolean isPreviewing() {
		if ( preview == null ) return false;
		return preview.isSelected();
		}

	public void setPreview(boolean b) {
		if ( preview != null )
			preview.setSelected(b);
		}
}
