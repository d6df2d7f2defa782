/*
 * Models a seeking-weapon piece on top of the moving piece. Its getters and setters cast attribs
 * to SFBSeekingWeaponGamePieceAttributes, so createAttributes must supply that type before any
 * accessor runs. When setID assigns an id, the piece looks up its launching unit through the game
 * controller. If that unit is a moving piece, it rebuilds an ExpendableTypeDef from the stored
 * type-definition line and calls launchFrom on the unit. Static helpers swap "Pseudo" and
 * "Standard" package names in a type definition, and the popup menu adds owner-only items for
 * editing damage and viewing the label and target.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.gp.SinglePieceAttributeDlg;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

public class SFBSeekingWeaponGamePiece extends SFBMovingGamePiece
{
	/**
	 * Returns true only when some package entry equals "Pseudo". A null def or a null or empty
	 * package list gives false, and each entry is cast to String before the compare.
	 */
	public static boolean isPseudo(ExpendableTypeDef def)
	{
		if (def == null) return false;
		Vector packages = def.getPackages();
		
		if (packages == null || packages.size() == 0) return false;

		for (int j=0; j<packages.size(); j++)
		{
			if ("Pseudo".equals((String)packages.elementAt(j))) return true;
		}
		return false;
	}

	/**
	 * Builds a new definition that keeps the order and the other entries but turns every "Pseudo"
	 * package into "Standard"; for example [Standard, Pseudo] becomes [Standard, Standard]. A null
	 * def or an empty or null package list returns the same object, not a copy.
	 */
	public static ExpendableTypeDef trimPseudo(ExpendableTypeDef oldDef)
	{
		if (oldDef == null) return oldDef;
		Vector packages = oldDef.getPackages();
		
		if (packages == null || packages.size() == 0) return oldDef;

		Vector newPackages = new Vector();

		for (int j=0; j<packages.size(); j++)
		{
			if ("Pseudo".equals((String)packages.elementAt(j)))
			{
				newPackages.addElement("Standard");
			} else {
				newPackages.addElement(packages.elementAt(j));
			}
		}

		return new ExpendableTypeDef(oldDef.getContainerType(), oldDef.getSpeedType(), newPackages);
	}

	/**
	 * Mirrors trimPseudo: every "Standard" entry becomes "Pseudo", so [Standard, Extra] becomes
	 * [Pseudo, Extra], and the same null and empty cases return the input unchanged.
	 */
	public static ExpendableTypeDef addPseudo(ExpendableTypeDef oldDef)
	{
		if (oldDef == null) return oldDef;
		Vector packages = oldDef.getPackages();
		
		if (packages == null || packages.size() == 0) return oldDef;

		Vector newPackages = new Vector();

		for (int j=0; j<packages.size(); j++)
		{
			if ("Standard".equals((String)packages.elementAt(j)))
			{
				newPackages.addElement("Pseudo");
			} else {
				newPackages.addElement(packages.elementAt(j));
			}
		}

		return new ExpendableTypeDef(oldDef.getContainerType(), oldDef.getSpeedType(), newPackages);
	}

	public SFBSeekingWeaponGamePiece (String name, String lbl)
	{
		super(name, lbl);
	}
	
	public SFBSeekingWeaponGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}
	
	public SFBSeekingWeaponGamePiece()
	{
	}

	/**
	 * The id is stored first, and then the launch is registered on the launching unit, which is
	 * found by its launch unit id through the controller.
	 */
	public void setID(String id)
	{
		super.setID(id);
		// The attributes default launch_unit_id to "?.?", which passes this non-empty check. In
		// that case the lookup still runs, and the instanceof test skips any result that is not a
		// moving piece, including null.
		if (getLaunchUnitId() != null
			&& getLaunchUnitId().length() > 0
			&& getGameController() != null)
		{
			GamePiece gp = getGameController().getGamePiece(getLaunchUnitId());
			if ((gp instanceof SFBMovingGamePiece))
			{
				SFBMovingGamePiece ship = (SFBMovingGamePiece)gp;
				// The definition is parsed fresh from type_def_line on each call. A pseudo weapon
				// then has its Standard packages relabelled Pseudo before the launching ship
				// records it.
				ExpendableTypeDef def = new ExpendableTypeDef();
				def.processLine(getTypeDefLine());
				if (getPseudo()) def = addPseudo(def);
				ship.launchFrom(getLaunchedFrom(), def);
			}
		}
	}

		public String getTypeDefLine()
		{
			// Each accessor relies on createAttributes having made attribs an
			// SFBSeekingWeaponGamePieceAttributes; any other type would throw ClassCastException.
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getTypeDefLine();
		}
	
		public void setTypeDefLine(String typeDefLine)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setTypeDefLine(typeDefLine);
		}

		public String getSeekingWeaponType()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getSeekingWeaponType();
		}
	
		public void setSeekingWeaponType(String type)
		{
			// Writes the "seeking_type" key directly, which is the same key the attributes' setter
			// uses and the one decode overwrites.
			attribs.setAttribute("seeking_type", type);
		}

		public String getType()
		{
			return (String)attribs.getAttribute("type");
		}
	
		public void setType(String type)
		{
			attribs.setAttribute("type", type);
		}

		public String getCompleteLoadout()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getCompleteLoadout();
		}

		public void setCompleteLoadout(String completeLoadout)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setCompleteLoadout(completeLoadout);
		}

		public String getImpulseLaunched()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getImpulseLaunched();
		}
	
		public void setImpulseLaunched(String impulse)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setImpulseLaunched(impulse);
		}

		public String getSpecialOrders()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getSpecialOrders();
		}
	
		public void setSpecialOrders(String orders)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setSpecialOrders(orders);
		}

		public String getTarget()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getTarget();
		}
	
		public void setTarget(String target)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setTarget(target);
		}

		public String getLaunchUnitId()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getLaunchUnitId();
		}
	
		public void setLaunchUnitId(String unitId)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setLaunchUnitId(unitId);
		}

		public String getLaunchedFrom()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getLaunchedFrom();
		}
	
		public void setLaunchedFrom(String from)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setLaunchedFrom(from);
		}

		public boolean getPseudo()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getPseudo();
		}
	
		public void setPseudo(boolean pseudo)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setPseudo(pseudo);
		}

		public int getDamageTaken()
		{
			return ((SFBSeekingWeaponGamePieceAttributes)attribs).getDamageTaken();
		}

		public void setDamageTaken(int damage)
		{
			((SFBSeekingWeaponGamePieceAttributes)attribs).setDamageTaken(damage);
		}

		protected boolean goStraightOnTurn(int numOfFacings)
		{
			// A turn of more than one facing, or an attached tractor, forces false without asking
			// the superclass. For example, numOfFacings 2 returns false at once, while 1 with no
			// tractor defers to super.
			if ((numOfFacings >1) || isTractorAttached()) return false;
			return super.goStraightOnTurn(numOfFacings);
		}

		protected GamePiecePopupMenu createPopupMenu()
		{
			return new SFBSeekingWeaponGamePieceMenu(attribs);
		}
    
		protected GamePieceAttributes createAttributes()
		{
			return new SFBSeekingWeaponGamePieceAttributes(this);
		}

		/**
		 * Adds "Change Damage Taken" and, after a separator, "View Seeking Weapon Info" to the
		 * moving-piece menu. Their action commands let SetState find them again when the menu is
		 * shown as a JMenu.
		 */
		public class SFBSeekingWeaponGamePieceMenu extends SFBMovingGamePieceMenu
 		{
			JMenuItem changeDamage;
			JMenuItem viewSeekingInfo;
		
			public SFBSeekingWeaponGamePieceMenu(GamePieceAttributes attribs)
			{
				super(attribs);
			
				JMenuItem menuItem = null;

				menuItem = new JMenuItem("Change Damage Taken...");
				menuItem.addActionListener(new ChangeDamageTaken());
				// This command string must match the one SetState passes to findActionItem.
				menuItem.setActionCommand("CHANGE_DAMAGE_TAKEN");
				changeDamage = menuItem;
				add(menuItem);
			
				menuItem = new JMenuItem("View Seeking Weapon Info...");
				menuItem.addActionListener(new ViewType());
				viewSeekingInfo = menuItem;
				menuItem.setActionCommand("VIEW_SEEKING_INFO");
				add(new JSeparator());
				add(menuItem);
			}

			public MenuListener createMenuListener(JMenu menu)
			{
				return new SetState(menu, getGamePiece());	
			}

			public void show(Component invoker,  int x,  int y) 
			{
				// Enabling runs after super.show, so these owner-only settings are applied last
				// each time the popup opens.
				super.show(invoker, x, y);
				boolean isOwner = getGamePiece().isLocalOwner();
				viewSeekingInfo.setEnabled(isOwner);
				changeDamage.setEnabled(isOwner);
			}

			/**
			 * Serves the JMenu form of the menu: it locates both items in the given menu by action
			 * command, and not through the popup's own fields.
			 */
			public class SetState extends SFBMovingGamePieceMenu.SetState
			{
				JMenuItem changeDamage;
				JMenuItem viewSeekingInfo;

				public SetState(JMenu menu, GamePiece gp)
				{
					super(menu, gp);
					changeDamage = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), "CHANGE_DAMAGE_TAKEN");
					viewSeekingInfo = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), "VIEW_SEEKING_INFO");
				}

				public void menuSelected(MenuEvent e)
				{
					super.menuSelected(e);
					// Ownership is checked on every selection, so the items follow ownership
					// changes between openings.
					boolean isOwner = SFBSeekingWeaponGamePieceMenu.this.getGamePiece().isLocalOwner();
					changeDamage.setEnabled(isOwner);
					viewSeekingInfo.setEnabled(isOwner);
				}
			}
		}
	
		class ViewType implements ActionListener 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Shows only the Label and target attributes of this piece in the info dialog.
				new SinglePieceAttributeDlg(getGameController(), getAttributeObject(), new String [] {"Label", "target" }, "Seeking Weapon Info", true);
	    	}
		}
		
		class ChangeDamageTaken implements ActionListener 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Ownership is checked again when the action runs, whatever the menu's enabled
				// state.
				if (!isLocalOwner())
				{
					JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
					return;
				}

				// The prompt is prefilled with the current damage as text, for example "0" for a
				// new piece.
				String input = (String)JOptionPane.showInputDialog(
					notifyParentComponent(),
					"Enter the total damage taken: ",
					"Damage Taken",
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					""+getDamageTaken());
				// Cancel returns null and leaves the damage unchanged. Text that doesn't parse,
				// such as "abc", is dropped by the catch, while negative numbers are accepted as
				// given.
				if (input == null) return;
				int damage;
				try {
					damage = Integer.valueOf(input);
				} catch (Throwable ex)
				{
					return;
				}

				setDamageTaken(damage);
			}
		}
	
	
	protected GamePiecePromptDlg getPromptDlg(Frame parent,  GameController gc)
	{
		return new SFBSeekingWeaponPromptDlg(parent, "Seeking Weapon Settings", gc, this);
	}
}
