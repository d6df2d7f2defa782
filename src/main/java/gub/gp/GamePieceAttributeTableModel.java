/*
 * Shows chosen attributes of one GamePieceAttributes object as a two-column Swing table: column
 * headings from the game plugin on the left and formatted current values on the right. Edits write
 * straight back to the attribute object, but only in the value column and only while the model is
 * editable.
 */
package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import javax.swing.table.AbstractTableModel;

public class GamePieceAttributeTableModel extends AbstractTableModel
{
	GamePieceAttributes gpa;
	String [] attribs;
	String [] attribNames;
	boolean isEditable;
	GameController gc;
	
	public GamePieceAttributeTableModel(GameController gc, GamePieceAttributes ga, String [] atts, boolean editable)
	{
		super();
		gpa = ga;
		attribs = atts;
		isEditable = editable;
		this.gc = gc;
		// Headings are looked up once at construction and stay parallel to attribs by index.
		attribNames = getAttributeNames(atts);
	}

	public GamePieceAttributeTableModel(GameController gc, GamePieceAttributes ga, String [] atts)
	{
		this(gc, ga, atts, false);
	}

	protected String [] getAttributeNames(String [] attribs)
	{
		GamePlugin.ColumnDescriptionList colList = gc.getGamePlugin().getColumnsList();
		String [] names = new String[attribs.length];
		for (int i = 0; i < attribs.length; i++)
		{
			names[i] = colList.getColumnHeading(attribs[i]);
		}
		return names;
	}
	
	public void setEditable(boolean flag)
	{
		isEditable = flag;
	}
	
	public boolean isEditable()
	{
		return isEditable;
	}
	
	public String getColumnName(int col)
	{
		if (col == 0) return "Name";
		return "Value";
	}
	
	public int getColumnCount()
	{
		return 2;
	}
	
	public int getRowCount()
	{
		if (attribs == null) return 0;
		return attribs.length;
	}
	
	public Object getValueAt(int row, int col)
	{
		if (col == 0)
		{
			return attribNames[row];
		}
		else
		{
			// Values are read fresh from the attributes on each call, as formatted text.
			return gpa.getFormattedAttribute(attribs[row]);
		}
	}
	
	public boolean isCellEditable(int row, int col)
	{
		if (col == 0) return false;
		return isEditable;
	}
	
	public void setValueAt(Object val, int row, int col)
	{
		if (col == 0) return;
		// Stores the edited object as given, not parsed back from its formatted form.
		gpa.setAttribute(attribs[row], val);
	}
}
