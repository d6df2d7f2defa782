/*
 * Lets the user pick, from a combo box of segment leaves for the list, the impulse segment where
 * an activity happens, and keeps the combo in step with the inherited activity segment. A user
 * pick arrives through itemStateChanged and goes to setActivitySegment. That method records the
 * key in the superclass and moves the combo only if it shows a different item, so the two calls do
 * not loop. On show the dialog restores saved bounds or centres itself, then a deferred task
 * selects the stored segment, falling back to the first entry.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionShortDlg extends ActivityDecisionDlg implements ItemListener
{
	protected JComboBox segments;
	public ActivityDecisionShortDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction action)
	{
		super(plugin, listName, lastSegment, action);
	}

	protected JComponent createSegmentSelector()
	{
		segments = new JComboBox(ImpulseSegment.getImpulseSegmentLeafs(listName));
		segments.addItemListener(this);
		return segments;
	}

	protected JPanel createTextOrderPanel(JComponent segSelector, JComponent orderPanel)
	{
		JPanel selPanel = new JPanel(new BorderLayout());
		JPanel panel3 = new JPanel(new BorderLayout());
		panel3.add(segSelector, "North");
		panel3.add(orderPanel, "Center");
		selPanel.add(new JLabel("Select the impulse segment where activity occurs: "), "North");
		selPanel.add(panel3, "Center");
		return selPanel;
	}
	public void show()
	{
		if(((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds() != null)
		{
			setBounds(((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds());
		}
		else
		{
			pack();
			UIUtils.centerFrame(this);
		}
		// Queued with invokeLater, so the selection and focus work runs on a later pass of the
		// event queue rather than before super.show() is called.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				ImpulseSegment seg = findKey(getActivitySegment());
				if(seg == null)
				{
					segments.setSelectedIndex(0);
					setActivitySegment(((ImpulseSegment)segments.getItemAt(0)).getKey());
				}
				else
				{
					segments.setSelectedItem(seg);
				}
				if(initialAction != null)
				{
					setCurrentAction(initialAction);
				}
				activityOrders.requestFocus();
				activityOrders.selectAll();
			}
		});
		super.show();
	}
	/**
	 * Linear scan comparing each item's key; gives null for a null key or when no item matches.
	 */
	protected ImpulseSegment findKey(String key)
	{
		if(key == null)
		{
			return null;
		}
		for(int i = 0; i < segments.getItemCount();++i)
		{
			ImpulseSegment impSegment = (ImpulseSegment)segments.getItemAt(i);
			if(key.equals(impSegment.getKey()))
			{
				return impSegment;
			}
		}
		return null;
	}

	protected ComboBoxModel createQuickImpulseModel()
	{
		return null;
	}
	/**
	 * An unknown key falls back to the first item: the combo moves to index 0 and this method
	 * recurses with that item's key, which then matches and stops.
	 */
	protected void setActivitySegment(String seg)
	{
		super.setActivitySegment(seg);
		ImpulseSegment segment = findKey(seg);
		if(segment == null)
		{
			segments.setSelectedIndex(0);
			setActivitySegment(((ImpulseSegment)segments.getModel().getElementAt(0)).getKey());
		}
		else if(segment != segments.getSelectedItem())
		{
			segments.setSelectedItem(segment);
		}
	}
	public void itemStateChanged(ItemEvent e)
	{
		// Deselection events and events from other sources go to the superclass handler.
		if(e.getSource() == segments && e.getStateChange() == ItemEvent.SELECTED)
		{
			ImpulseSegment impSegment = (ImpulseSegment)segments.getSelectedItem();
			setActivitySegment(impSegment.getKey());
		}
		else
		{
			super.itemStateChanged(e);
		}
	}
}
