/*
 * Extends the moving-piece dialog for ships with a movement-tracking checkbox, which starts
 * checked, and with one OptionSelectionPanel for each box kind from OptionSelection that the
 * ship's SSD contains. On OK it stores the tracking flag, has each panel apply its mounts to the
 * SSD, and saves each panel's option string as a piece attribute. processSSD then runs once if any
 * panel exists, and after that the parent's handleOk.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.OptionSelection;
import gub.plugins.game.sfb.OptionSelectionPanel;
import gub.plugins.game.sfb.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class SFBShipPromptDlg extends SFBMovingPromptDlg
{
	/**
	 * Stays null when the ship has no SSD, so handleOk then skips the option step.
	 */
	protected ArrayList options;
	protected JCheckBox trackMovement;
	
	public SFBShipPromptDlg(Frame frame, String title, GameController game,GamePiece gp)
	{
		super(frame, title, game, gp);
	}
	
	protected JComponent getAdditionalFields()
	{
		JPanel outerPanel = new JPanel();
		trackMovement = new JCheckBox("", true);
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		outerPanel.add(addField("Track Movement? ", trackMovement));
		initOptionMounts(outerPanel);
		return addSuperComponent(super.getAdditionalFields(), outerPanel);
	}
	
	protected void initOptionMounts(JPanel outerPanel)
	{
		SFBShipGamePiece pc = (SFBShipGamePiece)gp;
		SSD ssd = pc.getSSD();
		
		if (ssd != null)
		{
			outerPanel.add(createOptionListPanel(ssd));
		}
	}
	
	protected JPanel createOptionListPanel(SSD ssd)
	{
		int[] listOfTypes = OptionSelection.getListOfBoxTypes();
		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new BoxLayout(optionPanel,BoxLayout.X_AXIS));
		// Reused and cleared so that a second build does not keep panels from an earlier one.
		if (options == null)
		{
			options = new ArrayList();
		}
		else
		{
			options.clear();
		}
		
		for (int i = 0; i < listOfTypes.length; i++)
		{
			SSD.Box[] boxes = ssd.findBoxByKind(listOfTypes[i]);
			
			// Kinds the SSD has no boxes for get no panel.
			if (boxes != null && boxes.length > 0)
			{
				OptionSelectionPanel panel = new OptionSelectionPanel(listOfTypes[i], boxes);
				options.add(panel);
				optionPanel.add(panel);
			}
		}
		
		return optionPanel;
	}
	
	public void handleOk(ActionEvent e)
	{
		SFBShipGamePiece pc = (SFBShipGamePiece)gp;
		pc.setTrackLocation(((JToggleButton.ToggleButtonModel)trackMovement.getModel()).isSelected());
		
		if (options != null)
		{
			for (int i = 0; i < options.size(); i++)
			{
				OptionSelectionPanel panel = (OptionSelectionPanel)(options.get(i));
				
				panel.setOptionMounts(pc.getSSD());
				
				// Each panel's option string is saved under that panel's own attribute name.
				pc.setAttribute(panel.getAttribute(), panel.getOptionString());
			}
			
			// The SSD is processed once, after all panels have applied their mounts.
			if (options.size() > 0)
			{
				pc.processSSD();
			}
		}
		
		super.handleOk(e);
	}
}
