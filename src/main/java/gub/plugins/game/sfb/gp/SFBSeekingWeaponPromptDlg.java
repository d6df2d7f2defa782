/*
 * Edits a seeking-weapon piece in a dialog built on SFBMovingPromptDlg: the launching unit comes
 * from pieces owned by the current user, the launcher designator from that ship's designators, the
 * type from the ship's expendable type definitions, and the target from all pieces on the board.
 * The controls cascade: choosing a unit refills launchingFrom, choosing a launcher refills
 * typeUsed, and choosing a type sets the inherited speed field and the pseudo box. Every ship
 * lookup is keyed by boxType, which postInit derives from the piece's weapon type. handleOk copies
 * the choices onto the piece, including the current turn impulse, before the parent's handleOk
 * runs.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.SpeedType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import pd.pfranz.ui.JTextComboPanel;

public class SFBSeekingWeaponPromptDlg extends SFBMovingPromptDlg implements ItemListener
{
	/**
	 * Holds GamePieceListInfo wrappers of the user's own pieces; casting the selected item to the
	 * class of the same name reaches the wrapped piece through its gp field.
	 */
	protected JComboBox GamePieceListInfo;
	protected JCheckBox ballistic;
	protected JCheckBox pseudo;
	protected JTextComboPanel typeUsed;
	protected JTextComboPanel launchingFrom;
	protected JTextArea special_orders;
	protected JTextComboPanel targetPanel;
	
	/**
	 * Box kind passed to every ship lookup; postInit replaces this default with the kind derived
	 * from the piece's seeking weapon type.
	 */
	protected int boxType = 3;
	
	public SFBSeekingWeaponPromptDlg(Frame parent, String title, GameController game, GamePiece gp)
	{
		super(parent, title, game, gp);
		// Runs after the parent constructor, so the combo boxes and panels it reads already exist.
		postInit();
	}
	
	protected JComponent getAdditionalFields()
	{
		JPanel outerPanel = new JPanel();
		JPanel outerPanel2 = new JPanel();
		JPanel fieldPanel = new JPanel();
		SFBSeekingWeaponGamePiece pc = (SFBSeekingWeaponGamePiece)gp;
		GamePieceListInfo = new JComboBox<>();
		ballistic = new JCheckBox("Ballistic ?", false);
		pseudo = new JCheckBox("Pseudo ?", false);
		special_orders = new JTextArea();
		
		typeUsed = new JTextComboPanel();
		launchingFrom = new JTextComboPanel();
		targetPanel = new JTextComboPanel();
		
		// Registered before the fill, so a selection made while filling also refreshes the
		// launcher list.
		GamePieceListInfo.addItemListener(this);
		((JToggleButton.ToggleButtonModel)pseudo.getModel()).setSelected(pc.getPseudo());
		fillGamePieceListInfo(GamePieceListInfo);
		fillTargetUnit();
		ballistic.addItemListener(new ToggleBallistic());
		
		outerPanel.setLayout(new BorderLayout());
		
		fieldPanel.setLayout(new BoxLayout(fieldPanel,BoxLayout.Y_AXIS));
		fieldPanel.add(addField("Select Launching Unit :", GamePieceListInfo));
		fieldPanel.add(addField("Type :", typeUsed));
		
		fieldPanel.add(addField(null, pseudo));
		
		fieldPanel.add(addField("Launching From? :", launchingFrom));		
		fieldPanel.add(addField(null, ballistic));
		fieldPanel.add(addField("Target :", targetPanel));
		outerPanel.add(fieldPanel, BorderLayout.NORTH);
		outerPanel.add(special_orders, BorderLayout.CENTER);
		return addSuperComponent(super.getAdditionalFields(), outerPanel);
	}
	
	/**
	 * Listeners on launchingFrom and typeUsed are attached only after the initial fill, so that
	 * fill does not trigger them.
	 */
	protected void postInit()
	{
		SFBSeekingWeaponGamePiece pc = (SFBSeekingWeaponGamePiece)gp;
		boxType = SSD.getBoxTypeFromString(pc.getSeekingWeaponType());
		fillFromSelectedUnit();
		fillTypes();
		launchingFrom.addItemListener(new SelectLauncher());
		typeUsed.addItemListener(new SelectType());
	}
	
	/**
	 * Lists the label of every piece except Point of Turn and Point of Slip markers, and
	 * preselects the first ship not owned locally; with a null piece list the target panel is left
	 * unfilled.
	 */
	void fillTargetUnit()
	{
		Vector pcs = game.getGamePieces(true);
		Vector vec = new Vector();
		String enemyShip = null;
		
		if (pcs == null)
		{
			return;
		}
		
		for (int i = 0; i < pcs.size(); i++)
		{
			GamePiece gp = (GamePiece)pcs.elementAt(i);
			
			if (pcs.elementAt(i) instanceof SFBMiscGamePiece)
			{
				String type = ((SFBMiscGamePiece)pcs.elementAt(i)).getType();
				if ("Point of Turn".equals(type) || "Point of Slip".equals(type))
				{
					continue;
				}
			}
			
			vec.addElement(gp.getLabel());
			
			if (enemyShip == null && (gp instanceof SFBShipGamePiece))
			{
				if (!gp.isLocalOwner())
				{
					enemyShip = gp.getLabel();
				}
			}
		}
		
		targetPanel.setData(vec);
		
		if (enemyShip != null)
		{
			targetPanel.setSelectedItem(enemyShip);
		}
	}
	
	/**
	 * Lists the pieces owned by the current user. The entry whose label or id matches the stored
	 * launch unit id becomes the selection, and the last match wins.
	 */
	void fillGamePieceListInfo(JComboBox box)
	{
		// A null result clears the launcher text and leaves the combo empty.
		Vector pcs = game.findGamePieceExistsByAttribute("owner", GUB.getGUB().getUserName(), 2);
		SFBSeekingWeaponGamePiece pc = (SFBSeekingWeaponGamePiece)gp;
		int select = 0;
		
		if (pcs == null)
		{
			launchingFrom.setText("");
			return;
		}

		// select stays 0 when nothing matches, so the first piece is used for the launcher list
		// below.
		for (int i = 0; i < pcs.size(); i++)
		{
			if (pc.getLaunchUnitId() != null && (pc.getLaunchUnitId().equals(((GamePiece)pcs.elementAt(i)).getLabel())
				|| pc.getLaunchUnitId().equals(((GamePiece)pcs.elementAt(i)).getID())))
			{
				select = i;
			}
			
			box.addItem(new GamePieceListInfo((GamePiece)pcs.elementAt(i)));
		}
		
		// Only a ship has designators; any other selected piece leaves the launcher empty.
		if (pcs.size() > 0 && pcs.elementAt(select) instanceof SFBShipGamePiece)
		{
			fillLaunchingFrom((SFBShipGamePiece)pcs.elementAt(select));
		}
		else
		{
			launchingFrom.setText("");
		}
		
		// Once a launch unit is recorded the choice is locked; the size check skips
		// setSelectedIndex(0) on an empty list.
		if (pc.getLaunchUnitId() != null && pc.getLaunchUnitId().length() > 0)
		{
			box.setEnabled(false);
			
			if (select < pcs.size())
			{
				box.setSelectedIndex(select);				
			}
		}
		
		pcs = null;
	}
	
	/**
	 * Fills the launcher choices with the ship's designators for the current box kind.
	 */
	void fillLaunchingFrom(SFBShipGamePiece ship)
	{
		launchingFrom.setData(ship.getDesignators(boxType));
	}
	
	/**
	 * Shows each definition's toString as a choice and then syncs speed and pseudo to the
	 * resulting selection; a null or empty result is passed to typeUsed unchanged.
	 */
	void fillTypes(SFBShipGamePiece ship, String desig)
	{
		Vector vec = ship.getExpendableTypeDef(boxType, desig);
		
		if (vec != null && vec.size() != 0)
		{
			Vector types = new Vector();
			
			for (int i = 0; i < vec.size(); i++)
			{
				types.addElement(((ExpendableTypeDef)vec.elementAt(i)).toString());
			}
			
			typeUsed.setData(types);
			selectSpeed(ship, desig);
			selectPseudo(ship, desig);
		}
		else
		{
			typeUsed.setData(vec);
		}
	}
	
	/**
	 * Finds the definition whose toString equals the selected text and writes the speed of its
	 * speed type into the inherited speed field; with no match, or no speed type, the field keeps
	 * its value.
	 */
	void selectSpeed(SFBShipGamePiece ship, String desig)
	{
		Vector vec = ship.getExpendableTypeDef(boxType, desig);
		String type = ship.getExpendableType(boxType, desig);
		
		if (type != null)
		{
			if (vec != null && vec.size() > 0)
			{				
				String selected = (String)typeUsed.getText();
				
				if (selected == null)
				{
					return;
				}
				
				ExpendableType expType = ExpendableType.getType(type);
				
				for (int i = 0; i < vec.size(); i++)
				{
					if (selected.equals(((ExpendableTypeDef)vec.elementAt(i)).toString()))
					{
						SpeedType speedType = expType.getSpeedType(((ExpendableTypeDef)vec.elementAt(i)).getSpeedType());
						
						if (speedType != null)
						{
							speed.setText("" + speedType.getSpeed());
						}
						
						return;
					}
				}
			}
		}
	}
	
	void setPseudo(boolean b)
	{
		((JToggleButton.ToggleButtonModel)pseudo.getModel()).setSelected(b);
	}
	
	/**
	 * Checks the pseudo box when the matching definition has a "Pseudo" package and clears it
	 * otherwise; with no matching definition the box is left as it was.
	 */
	void selectPseudo(SFBShipGamePiece ship, String desig)
	{
		Vector vec = ship.getExpendableTypeDef(boxType, desig);
		String type = ship.getExpendableType(boxType, desig);
		
		if (type != null)
		{
			if (vec != null && vec.size() > 0)
			{				
				String selected = (String)typeUsed.getText();
				
				if (selected == null)
				{
					return;
				}
				
				ExpendableType expType = ExpendableType.getType(type);
				
				for (int i = 0; i < vec.size(); i++)
				{
					if (selected.equals(((ExpendableTypeDef)vec.elementAt(i)).toString()))
					{
						Vector packages = ((ExpendableTypeDef)vec.elementAt(i)).getPackages();
						
						if (packages == null || packages.size() == 0)
						{
							setPseudo(false);
							return;
						}
						else
						{
							for (int j = 0; j < packages.size(); j++)
							{
								if ("Pseudo".equals((String)packages.elementAt(j)))
								{
									setPseudo(true);
									return;
								}
							}
							
							setPseudo(false);
							
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the selected type text with every "Pseudo" package swapped for "Standard", rebuilt
	 * through a new ExpendableTypeDef; for example, packages [Pseudo, A] become [Standard, A]. The
	 * pseudo state is saved separately through setPseudo in handleOk.
	 */
	protected String trimPseudo(SFBShipGamePiece ship, String desig)
	{
		Vector vec = ship.getExpendableTypeDef(boxType, desig);
		String type = ship.getExpendableType(boxType, desig);
		
		if (type != null)
		{
			if (vec != null && vec.size() > 0)
			{				
				String selected = (String)typeUsed.getText();
				
				if (selected == null)
				{
					return selected;
				}
				
				ExpendableType expType = ExpendableType.getType(type);
				
				for (int i = 0; i < vec.size(); i++)
				{
					if (selected.equals(((ExpendableTypeDef)vec.elementAt(i)).toString()))
					{
						ExpendableTypeDef oldDef = ((ExpendableTypeDef)vec.elementAt(i));
						Vector packages = oldDef.getPackages();
						
						if (packages == null || packages.size() == 0)
						{
							return selected;
						}
						else
						{
							Vector newPackages = new Vector();
							
							for (int j = 0; j < packages.size(); j++)
							{
								if ("Pseudo".equals((String)packages.elementAt(j)))
								{
									newPackages.addElement("Standard");
								}
								else
								{
									newPackages.addElement(packages.elementAt(j));
								}
							}
							
							ExpendableTypeDef newDef = new ExpendableTypeDef(oldDef.getContainerType(), oldDef.getSpeedType(), newPackages);
							
							return newDef.toString();
							
						}
					}
				}
			}
		}
		
		// Reached when the ship has no type or definitions for the designator, or when no
		// definition matches: the raw text is kept.
		return (String)typeUsed.getText();
	}
	
	/**
	 * Null when the ship has no expendable type for this designator.
	 */
	ExpendableType getExpendableType(SFBShipGamePiece ship, String desig)
	{
		String type = ship.getExpendableType(boxType, desig);
		
		if (type != null)
		{
			return ExpendableType.getType(type);
		}
		
		return null;
	}
	
	public void initSize()
	{
		setSize(200, 300);
	}
	
	/**
	 * For a ship launcher the stored type is the trimmed text, while the def line and loadout come
	 * from the definition matching the untrimmed type; any other launcher stores the type as
	 * given.
	 */
	protected void setTypeForPiece(SFBSeekingWeaponGamePiece pc, String type)
	{
		if (GamePieceListInfo.getSelectedItem() != null && (((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp instanceof SFBShipGamePiece))
		{
			pc.setType(trimPseudo((SFBShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp, (String)launchingFrom.getText()));
			ExpendableType expType = getExpendableType((SFBShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp, (String)launchingFrom.getText());
			Vector vec = ((SFBShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp).getExpendableTypeDef(boxType, (String)launchingFrom.getText());
			
			if (vec != null)
			{
				for (int i = 0; i < vec.size(); i++)
				{
					if (type.equals(((ExpendableTypeDef)vec.elementAt(i)).toString()))
					{
						pc.setTypeDefLine(((ExpendableTypeDef)vec.elementAt(i)).createLine());
						
						if (expType != null)
						{
							pc.setCompleteLoadout(((ExpendableTypeDef)vec.elementAt(i)).getFullDescription(expType));
						}
						
						// Stops at the first definition whose text matches.
						break;
					}
				}
			}
		}
		else
		{
			pc.setType(type);
		}
	}
	
	public void handleOk(ActionEvent e)
	{		
		SFBSeekingWeaponGamePiece pc = (SFBSeekingWeaponGamePiece)gp;
		SFBPlugin plugin = (SFBPlugin)game.getGamePlugin();
		pc.setTarget((String)targetPanel.getText());
		
		try
		{
			Document doc = special_orders.getDocument();
			// Reads the whole document, from 0 to its length.
			pc.setSpecialOrders(doc.getText(0, doc.getLength()));
		}
		catch (BadLocationException f)
		{
			
		}

		// The launch unit is stored by ID, which fillGamePieceListInfo also accepts when matching.
		if (GamePieceListInfo.getSelectedItem() != null)
		{
			pc.setLaunchUnitId(((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp.getID());
		}
		
		setTypeForPiece(pc, (String)typeUsed.getText());
		
		pc.setPseudo(((JToggleButton.ToggleButtonModel)pseudo.getModel()).isSelected());
		
		// Records the impulse current at the moment OK is pressed.
		SFBGameBoardAttributes.TurnImpulse impulse = plugin.getCurrentTurnImpulse();
		
		pc.setImpulseLaunched(impulse.toUserString());
		pc.setLaunchedFrom((String)launchingFrom.getText());
		// Runs the parent's handling last, after every seeking-weapon field is set.
		super.handleOk(e);
	}
	
	protected void fillTypes()
	{
		  // With no unit selected the type text is cleared; a non-ship unit leaves the list as it
		  // is.
		  if (GamePieceListInfo.getSelectedItem() == null)
		  {
			  typeUsed.setText("");
			  return;
		  }
		  
		  if (((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp instanceof SFBShipGamePiece)
		  {
			  fillTypes((SFBShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp, (String)launchingFrom.getText());
		  }	
	}
	
	protected void fillFromSelectedUnit()
	{
		  if (GamePieceListInfo.getSelectedItem() == null)
		  {
			  return;
		  }
		  
		  if (((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp instanceof SFBShipGamePiece)
		  {
			  fillLaunchingFrom((SFBShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp);				
		  }		
	}
	
	public void itemStateChanged(ItemEvent e)
	{  
		// Reacts only to SELECTED, since a change of selection also fires DESELECTED for the old
		// item.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			fillFromSelectedUnit();
		}
	}
	
	class ToggleBallistic implements ItemListener
	{
		/**
		 * Starts false to match the unchecked box and flips on each event, so it tracks the box
		 * state when every toggle fires exactly one event.
		 */
		boolean isBallistic;
		public void itemStateChanged(ItemEvent e)
		{  
			isBallistic = !isBallistic;
			// A ballistic target is typed as text rather than picked from the piece list.
			targetPanel.setUseTextField(isBallistic);
		}
	}
	
	class SelectLauncher implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{  
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				fillTypes();
			}
		}
	}
	
	class SelectType implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{  
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				// Re-syncs speed and pseudo for the newly chosen type.
				if (((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp instanceof SFBShipGamePiece)
				{
					selectSpeed((SFBShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp, (String)launchingFrom.getText());
					selectPseudo((SFBShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp, (String)launchingFrom.getText());
				}
			}
		}
	}
}
