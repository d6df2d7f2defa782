package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This is used to manage an ESG.
 */
public class SFBEsgGamePiece extends SFBBaseGamePiece
{
   /**
    * Construct an ESG game piece
    */
  public SFBEsgGamePiece(String name, String lbl)
  {
    super(name, lbl);
  }

   /**
    * Construct an ESG game piece
    */
  public SFBEsgGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
  }

   /**
    * Default constructor for deserialization
    */
  public SFBEsgGamePiece() { }

   /**
    * Create a set of attributes for the game piece
    * @return the attributes for the game piece
    */
  protected GamePieceAttributes createAttributes()
  {
    return new SFBEsgGamePieceAttributes(this);
  }

  /**
   * Get the impulse this esg was activated on
   */
  public String getImpulseActivated()
  {
    return (String)attribs.getAttribute("impulse_activated");
  }

  /**
   * Set the impulse this esg was activated on
   */
  public void setImpulseActivated(String impulse)
  {
    attribs.setAttribute("impulse_activated", impulse);
  }

  /**
   * Returns 0 when the attribute is absent, so a piece with no stored radius reads as zero.
   */
  public int getRadius()
  {
    if (attribs.getAttribute("radius") == null)
      return 0;

    return ((Integer)attribs.getAttribute("radius")).intValue();
  }

  public void setRadius(int radius)
  {
    attribs.setAttribute("radius", new Integer(radius));
  }

  /**
   * Defaults to 0 when no energy is stored, as getRadius does.
   */
  public int getEnergy()
  {
    if (attribs.getAttribute("energy") == null)
      return 0;

    return ((Integer)attribs.getAttribute("energy")).intValue();
  }

  public void setEnergy(int energy)
  {
    attribs.setAttribute("energy", new Integer(energy));
  }

  public int getStrengthLeft()
  {
    return ((SFBEsgGamePieceAttributes)attribs).getStrengthLeft();
  }

  /**
   * Takes the total strength remaining and stores it as-is; it is not damage to subtract.
   */
  public void setStrengthLeft(int damage)
  {
    ((SFBEsgGamePieceAttributes)attribs).setStrengthLeft(damage);
  }

  /**
   * Create the game piece menu for this type of game piece
   */
  protected GamePiecePopupMenu createPopupMenu()
  {
    return new SFBEsgWeaponGamePieceMenu(attribs);
  }

  public class SFBEsgWeaponGamePieceMenu extends SFBBaseGamePieceMenu
  {
    public SFBEsgWeaponGamePieceMenu(GamePieceAttributes attribs)
    {
      super(attribs);
      JMenuItem         menuItem;

      menuItem = new JMenuItem("Change Strength Left...");
      menuItem.addActionListener(new ChangeStrengthLeft());
      add(menuItem);
    }
  }

  /**
   * Menu action that lets the owner overwrite the remaining strength. Other players only get a
   * notice.
   */
  class ChangeStrengthLeft implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      if (!isLocalOwner())
      {
        JOptionPane.showMessageDialog(notifyParentComponent(),
                                      "Sorry only the owner can change the strength to this piece");
        return;
      }

      // Prefilled with the current value. The result is a String, or null if the user cancels.
      String dmgStr = (String)JOptionPane.showInputDialog(notifyParentComponent(),
                                                          "Enter the total strength left: ",
                                                          "Strength Left",
                                                          JOptionPane.PLAIN_MESSAGE,
                                                          null,
                                                          null,
                                                          ""+getStrengthLeft());

      if (dmgStr == null)
      {
        return;
      }

      int str;

      try
      {
        // The parse does not trim. "12" gives 12 and "-3" gives -3, but " 12" or "" fails and the
        // strength stays unchanged with no message.
        str = Integer.valueOf(dmgStr).intValue();
      }
      catch(Throwable dt) { return; }

      setStrengthLeft(str);
    }
  }

  /**
   * Provide a means of changing the generic prompt making it generate
   * an EsgPromptDlg
   */
  protected GamePiecePromptDlg getPromptDlg(Frame frame,
                                            GameController gc)
  {
    return new SFBEsgPromptDlg(frame, "ESG Settings", gc, this);
  }

}
