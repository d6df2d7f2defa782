/*
 * Wraps one fighter's SSD component with a name label above it. For the player's own fighters it
 * also adds an editable table of drone racks, plasma racks and plasma launchers below. The
 * attributes object supplies the SSD, plugin directory and label. The panel switches the component
 * between view mode 0 and edit mode 1, and shows selection by swapping the label's text and
 * background colours. Mouse toggling works only after setSelectable(true) registers the panel as
 * its own listener, and updateSSD pushes the attributes' current SSD into the existing component.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTable;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import pd.pfranz.util.SortUtil;

public class FighterSSDPanel
	extends JPanel
	implements MouseListener
{
	SFBShuttleGamePieceAttributes attribs;

	FighterSSDComponent comp;

	ExpendableTable table;

	JLabel name;

	boolean isSelected;

	boolean isSelectable;

	boolean ownFighter;

	Color inverseForeground;

	Color inverseBackground;

	boolean mouseClicked;

	public FighterSSDPanel(SFBShuttleGamePieceAttributes attribs, boolean ownFighter)
	{
		super(new BorderLayout());

		this.attribs = attribs;
		this.ownFighter = ownFighter;
		init();
	}

	protected void init()
	{
		String baseDir = attribs.getPluginDir();
		FighterSSD ssd = attribs.getFighterSSD();

		comp = (FighterSSDComponent) ssd.createUI(attribs.getPluginId(),
		                                          baseDir,
		                                          GUB.loadFilesAsResource());

		// Without a component nothing is added and name stays null, so the name and selection
		// methods are not usable on such a panel.
		if (comp == null)
		{
			return;
		}
		if (ownFighter)
		{
			// create the table for both drones, plasmas and plasma launchers.
			Vector boxes = new Vector();

			Vector exp = attribs.getDroneRacks();
			if (exp != null)
			{
				boxes.addAll(exp);
			}

			exp = attribs.getPlasmaRacks();
			if (exp != null)
			{
				boxes.addAll(exp);
			}

			exp = attribs.getPlasmaLaunchers();
			if (exp != null)
			{
				boxes.addAll(exp);
			}

			// Sorting with the box comparator merges the three lists into one order; the table is
			// built only when at least one box exists, so a fighter with none gets no south area.
			SortUtil.bubbleSort(boxes, ExpendableBox.getComparator());
			if (boxes.size() > 0)
			{
				table = new ExpendableTable((SFBPlugin) attribs.getGamePlugin(), boxes);
				table.setEditable(true);
			}
		}

		name = new JLabel(attribs.getLabel());
		add(name, BorderLayout.NORTH);
		add(comp, BorderLayout.CENTER);
		if (table != null)
		{
			add(new JScrollPane(table), BorderLayout.SOUTH);
			table.setPreferredScrollableViewportSize(table.getPreferredSize());
			table.setMinimumSize(table.getPreferredSize());
		}

		name.setOpaque(true);
		name.setForeground(UIManager.getColor("TextField.foreground"));
		name.setBackground(UIManager.getColor("TextField.background"));
		setBackground(Color.white);
	}

	public void setEditMode(boolean editMode)
	{
		if (editMode)
		{
			comp.setMode(1);
		}
		else
		{
			comp.setMode(0);
		}
	}

	public boolean isEditMode()
	{
		return comp.getMode() == 1;
	}

	public void setSelectable(boolean b)
	{
		// The listener is added or removed only when the flag actually changes, so repeated calls
		// never register the panel twice.
		if (isSelectable)
		{
			if (b)
			{
				return;
			}
			removeMouseListener(this);
		}
		else if (b)
		{
			addMouseListener(this);
		}
		isSelectable = b;
	}

	public void setSelected(boolean b)
	{
		isSelected = b;
		if (isSelected)
		{
			name.setBackground(UIManager.getColor("TextField.foreground"));
			name.setForeground(UIManager.getColor("TextField.background"));
		}
		else
		{
			name.setBackground(UIManager.getColor("TextField.background"));
			name.setForeground(UIManager.getColor("TextField.foreground"));
		}
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * Overrides Component's name with the label text, so getName and setName read and write what
	 * the user sees.
	 */
	public String getName()
	{
		return name.getText();
	}

	public void setName(String label)
	{
		name.setText(label);
	}

	public void updateSSD()
	{
		comp.setSSD(attribs.getFighterSSD());
	}

	public SFBShuttleGamePieceAttributes getAttributes()
	{
		return attribs;
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		mouseClicked = true;
	}

	public void mouseReleased(MouseEvent e)
	{
		// A press arms the toggle and the next release flips the selection once, then disarms it.
		if (mouseClicked)
		{
			setSelected(!isSelected());
			mouseClicked = false;
		}
	}
}
