/*
 * Builds a damage dialog that lets the player spread incoming damage over a ship's shields, with
 * reinforcement, in one table whose model also gives the total internals. On OK any open cell edit
 * is committed, and on a later event-queue turn each shield's damage is applied to the shield
 * boxes numbered for that shield. Every SSD in the dialog records its changes into a change buffer
 * that becomes that ship's undo record, even when no shield damage is taken. It then posts damage,
 * reinforcement and remaining-shield lines to the game room.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
	JTable table;
	ShieldReinforcementModel model;
	
	public ReinforcementDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin)
	{
		super(frame,attribs,plugin);
		init();
	}
	
	/**
	 * Runs after the DamageDlg constructor, so getSSDs and totalInternals are available; the model
	 * spans every SSD that getSSDs returns.
	 */
	public void init()
	{
		model = new ShieldReinforcementModel(getSSDs());
		table = new ShieldTable(model);
		JScrollPane scroller = new JScrollPane(table);
		// Changes to the model keep the total-internals field current through tableChanged.
		model.addTableModelListener(this);
		
		JPanel panel;
		
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Total Internals:"));
		panel.add(totalInternals);
		panel.add(Box.createHorizontalGlue());
		outerPanel.add(panel);
		
		panel = new JPanel();
		JButton btn = new JButton("OK");
		btn.setActionCommand("OK");
		btn.addActionListener(this);
		btn.setDefaultCapable(true);
		getRootPane().setDefaultButton(btn);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		
		btn = new JButton("Cancel");
		btn.setActionCommand("CANCEL");
		btn.addActionListener(this);
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		
		outerPanel.add(panel);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(outerPanel, BorderLayout.SOUTH);
		setSize(300,200);
	}
	
	class FieldSelect extends KeyAdapter
	{
		public FieldSelect()
		{
		}
		
		public void keyReleased(KeyEvent keyEvent)
		{
			if ((keyEvent.getKeyCode() == keyEvent.VK_UP) || (keyEvent.getKeyCode() == keyEvent.VK_DOWN) || (keyEvent.getKeyCode() == keyEvent.VK_LEFT) || (keyEvent.getKeyCode() == keyEvent.VK_RIGHT) || (keyEvent.getKeyCode() == keyEvent.VK_PAGE_UP) || (keyEvent.getKeyCode() == keyEvent.VK_PAGE_DOWN) || (keyEvent.getKeyCode() == keyEvent.VK_ENTER))
			{
				table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
				JTextField jt = (JTextField) table.getEditorComponent();
				if (jt != null)
					jt.selectAll();
			}
		}
	}
	
	/**
	 * Keys of the SSD hash are SSD objects and its values are the matching ship attributes; each
	 * SSD's change buffer is opened first and closed into an undo record on every return path.
	 */
	protected void allocateShieldDamage()
	{
		ShieldReinforcementModel.Shield[] shields = model.getShieldAllocation();
		Hashtable ssdHash = getSSDHash();
		
		// Set up damage recording
		Enumeration keys = ssdHash.keys();
		while (keys.hasMoreElements())
		{
			SSD ssd = (SSD) keys.nextElement();
			ssd.setChangeBuffer(new StringBuffer());
		}
		
		// Did we have any shields affected?
		if (shields == null)
		{
			// They chose not to allocate shield damage
			
			// Record the damage record for each ship and reset change stream
			keys = ssdHash.keys();
			while (keys.hasMoreElements())
			{
				SSD ssd = (SSD) keys.nextElement();
				SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes) ssdHash.get(ssd);
				shipAttr.setUndoDamage(ssd.getChangeBuffer());
				ssd.setChangeBuffer(null);
			}
			return;
		}
		
		// Find all of the shield boxes that could be hit by the damage (29 is the shield hit type)
		SSD.Box[] boxes = MultiSSD.findBoxByHit(getSSDs(),29,true,true);
		
		if (boxes == null || boxes.length == 0)
		{
			// There are no shield boxes left; still record the damage for each ship and reset tracking
			keys = ssdHash.keys();
			while (keys.hasMoreElements())
			{
				SSD ssd = (SSD) keys.nextElement();
				SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes) ssdHash.get(ssd);
				shipAttr.setUndoDamage(ssd.getChangeBuffer());
				ssd.setChangeBuffer(null);
			}
			return;
		}
		
		StringBuffer damageBuffer = new StringBuffer();
		StringBuffer reinfBuffer = new StringBuffer();
		StringBuffer shieldBuffer = new StringBuffer();
		
		int totalDamage = 0;
		int j;
		int i;
		int damage;
		int damageAllocated;
		
		// Create a nice description of damage points per shield
		damageBuffer.append("Damage: ");
		reinfBuffer.append("Shield Reinforcement: ");
		shieldBuffer.append("Remaining Shield: ");
		for (j = 0; j < shields.length; j++)
		{
			// The number of boxes marked comes from getShieldDamage, while the message and total
			// use the damage field. With damage 3/0/5 the first line reads "Damage: 3/0/5 (Total:
			// 8)".
			damage = shields[j].getShieldDamage();
			damageAllocated = 0;
			totalDamage += shields[j].damage;
			
			damageBuffer.append(shields[j].damage);
			reinfBuffer.append(shields[j].reinforcement);
			shieldBuffer.append(shields[j].getRemainingShield());
			if ((j + 1) < shields.length)
			{
				damageBuffer.append("/");
				reinfBuffer.append("/");
				shieldBuffer.append("/");
			}
			
			if (damage > 0)
			{
				// Shield index j matches boxes whose designation is j+1, so the first shield uses
				// designation 1. A non-numeric designation becomes 0 and matches no shield, and if
				// there are fewer matching boxes than damage points, only the boxes found are
				// marked.
				for (i = 0; i < boxes.length; i++)
				{
					SSD.Box box = boxes[i];
					
					String designation = box.getDesignation();
					int num;
					try
					{
						num = Integer.valueOf(designation).intValue();
					}
					catch (Throwable e)
					{
						num = 0;
					}
					if (num == j + 1)
					{
						damageAllocated++;
						
						// Allocate Damage to Box
						box.setState(2);
						
						if (damageAllocated == damage)
							break;
					}
				}
			}
		}
		
		// Record the damage record for each ship and reset change stream
		keys = ssdHash.keys();
		while (keys.hasMoreElements())
		{
			SSD ssd = (SSD) keys.nextElement();
			SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes) ssdHash.get(ssd);
			shipAttr.setUndoDamage(ssd.getChangeBuffer());
			ssd.setChangeBuffer(null);
		}
		
		// Post the message to send to the game room
		plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(), "Damage Allocation");
		plugin.sendMessage(damageBuffer.toString() + " (Total: " + totalDamage + ")", "Damage Allocation");
		plugin.sendMessage(reinfBuffer.toString(), "Damage Allocation");
		plugin.sendMessage(shieldBuffer.toString(), "Damage Allocation");
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			choosePriority();
			JTextField jt = (JTextField) table.getEditorComponent();
			if (jt != null)
			{
				// Pushes an edit that is still open into the model before allocation reads it.
				table.getModel().setValueAt(jt.getText(), table.getSelectedRow(), table.getSelectedColumn());
			}
			totalInternals.requestFocus();
			cancelled = false;
			// Allocation is deferred to a later event-queue turn, and cancelled is cleared first
			// so the dialog's result counts as accepted.
			SwingUtilities.invokeLater(new DisposeWindow());
		}
		else
		{
			dispose();
		}
	}
	
	class DisposeWindow implements Runnable
	{
		public void run()
		{
			allocateShieldDamage();
			dispose();
		}
	}
	
	/**
	 * Only UPDATE events refresh the field, using the model's own internals total.
	 */
	public void tableChanged(TableModelEvent e)
	{
		if (e.getType() == e.UPDATE)
		{
			totalInternals.setText("" + model.getTotalInternals());
		}
	}
	
	/**
	 * Opens the editor on the selected cell and selects its text whenever the selection moves, so
	 * a new value overwrites the old one.
	 */
	class ShieldTable extends JTable
	{
		public ShieldTable(TableModel model)
		{
			super(model);
			setCellEditor();
		}
		
		public void setCellEditor()
		{
			addKeyListener(new FieldSelect());
		}
		
		public void valueChanged(ListSelectionEvent e)
		{
			super.valueChanged(e);
			editCellAt(getSelectedRow(), getSelectedColumn());
			JTextField jt = (JTextField) getEditorComponent();
			if (jt != null)
				jt.selectAll();
		}
		
		class FieldSelect extends KeyAdapter
		{
			public void keyReleased(KeyEvent keyEvent)
			{
				// Arrow and page keys reopen the editor on the newly selected cell; Enter is not
				// included here.
				if ((keyEvent.getKeyCode() == keyEvent.VK_UP) || (keyEvent.getKeyCode() == keyEvent.VK_DOWN) || (keyEvent.getKeyCode() == keyEvent.VK_RIGHT) || (keyEvent.getKeyCode() == keyEvent.VK_LEFT) || (keyEvent.getKeyCode() == keyEvent.VK_PAGE_UP) || (keyEvent.getKeyCode() == keyEvent.VK_PAGE_DOWN))
				{
					editCellAt(getSelectedRow(), getSelectedColumn());
					JTextField jt = (JTextField) getEditorComponent();
					if (jt != null)
						jt.selectAll();
				}
			}
		}
	}
}
