/*
 * Asks the user which system box a hit of a given type should land on, and returns that box's
 * index in the caller's array. showHitSelection sorts a copy of the boxes and turns them into
 * distinct labels, prefixed by ship name where one is known. It then builds the modal dialog,
 * whose constructor blocks in show until a button disposes it. The chosen label is finally matched
 * back against the unsorted array.
 */
package gub.plugins.game.sfb;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

public class HitSelectDialog
		extends JDialog
		implements ActionListener
{
	JComboBox selection;

	public static int showHitSelection(Frame frame,
	                                   SSD.Box[] boxes,
	                                   Hashtable shipNames,
	                                   int hitType,
	                                   int internalNum)
	{
		// Returns -1 without showing anything when there are no boxes.
		if (boxes == null || boxes.length == 0)
		{
			return -1;
		}

		// Sorting a copy keeps the caller's array order intact, since the returned index must
		// refer to it.
		SSD.Box[] orderedBoxes = new SSD.Box[boxes.length];
		System.arraycopy(boxes, 0, orderedBoxes, 0, boxes.length);
		SortUtil.bubbleSort(orderedBoxes, SSD.getWeaponComparator());


		Vector vec = new Vector();
		int i;
		for (i = 0; i < orderedBoxes.length; i++)
		{
			String str;
			if (shipNames.get(orderedBoxes[i].getSSD()) != null)
			{
				str = (String) shipNames.get(orderedBoxes[i].getSSD()) +
				      " - " +
				      orderedBoxes[i].getLabel();
			}
			else
			{
				str = orderedBoxes[i].getLabel();
			}

			// Boxes with identical labels collapse to one entry. For example, two boxes both shown
			// as "Ship A - Ph-1" appear once, and choosing that entry returns the first such box
			// in the original array.
			if (!vec.contains(str))
			{
				vec.addElement(new String(str));
			}
		}

		if (vec.size() == 0)
		{
			return -1;
		}

		String[] strs = new String[vec.size()];
		vec.copyInto(strs);

		HitSelectDialog dlg = new HitSelectDialog(frame, strs, SSD.getHitTypeName(hitType), internalNum);
		String selected = dlg.getSelection();
		if (selected == null)
		{
			return -1;
		}

		// map the chosen label back to its index in the original array
		for (i = 0; i < boxes.length; i++)
		{
			String str;
			if (shipNames.get(boxes[i].getSSD()) != null)
			{
				str = (String) shipNames.get(boxes[i].getSSD()) + " - " + boxes[i].getLabel();
			}
			else
			{
				str = boxes[i].getLabel();
			}

			if (selected.equals(str))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Starts true, so closing the window or any way out other than OK makes getSelection return
	 * null and the caller -1.
	 */
	boolean wasCancelled = true;

	protected HitSelectDialog(Frame frame, String[] strs, String type, int internalNum)
	{
		super(frame, "Choose System Box", true);
		init(strs, type, internalNum);
		pack();
		UIUtils.centerDialog(this);
		show();
	}

	protected void init(String[] strs, String type, int internalNum)
	{
		JPanel panel = new JPanel();
		selection = new JComboBox(strs);

		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		JPanel lblPanel = new JPanel();
		lblPanel.setLayout(new BoxLayout(lblPanel, BoxLayout.Y_AXIS));
		lblPanel.add(new JLabel("Hit Type: " + type));
		lblPanel.add(new JLabel("Internal Number: " + internalNum));

		panel.add(lblPanel);
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		getContentPane().add(panel);

		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(new JLabel("System To Hit: "));
		panel.add(selection);
		getContentPane().add(panel);
		getContentPane().add(
				UIUtil.getOkCancelButtons(this,
				                          this,
				                          "OK",
				                          "No more " + type + " hit available"));
	}

	public String getSelection()
	{
		if (wasCancelled)
		{
			return null;
		}
		return (String) selection.getSelectedItem();
	}

	public void actionPerformed(ActionEvent e)
	{
		// OK is the only path that clears wasCancelled; both buttons dispose the dialog, which
		// ends the blocking show in the constructor.
		if (e.getActionCommand().equals("OK"))
		{
			wasCancelled = false;
			dispose();
		}
		else if (e.getActionCommand().equals("CANCEL"))
		{
			dispose();
		}
	}
}
