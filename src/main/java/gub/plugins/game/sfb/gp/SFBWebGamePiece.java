package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

/**
 * Web game piece.
 */
public class SFBWebGamePiece extends SFBBaseGamePiece
{
    public SFBWebGamePiece(String rulesFile,
                        String artFile)
    {
        super(rulesFile, artFile);
    }

    /**
     * Construct a web object with the specified attributes.
     *
     * @param attribs the GamePieceAttributes instance
     */
    public SFBWebGamePiece(GamePieceAttributes attribs)
    {
        super(attribs);
    }

    public SFBWebGamePiece()
    {
      super();
    }

    /**
     * Create a new attributes instance.
     */
    protected GamePieceAttributes createAttributes()
    {
        return new SFBWebGamePieceAttributes(this);
    }

    /**
     * Retrieved impulse cast.
     */
    public String getImpulseCast()
    {
      return (String)attribs.getAttribute("impulse_cast");
    }

    /**
     * Set the impulses cast.
     */
    public void setImpulseCast(String impulse)
    {
      attribs.setAttribute("impulse_cast", impulse);
    }

    /**
     * Retrieve the strength.
     */
    public int getStrength()
    {
      // A missing strength reads as 0; any other non-Integer value throws a ClassCastException.
      if (attribs.getAttribute("strength") == null)
        return 0;

      return ((Integer)attribs.getAttribute("strength")).intValue();
    }

    /**
     * Set the strength.
     */
    public void setStrength(int strength)
    {
      attribs.setAttribute("strength", new Integer(strength));
    }

    /**
     * Get the type.
     */
    public String getType()
    {
      return (String)attribs.getAttribute("type");
    }

    /**
     * Set the type.
     */
    public void setType(String type)
    {
      attribs.setAttribute("type", type);
    }

    /**
     * Get the prompt dialog for the web settings.
     *
     * @return GamePiecePromptDlg
     */
    
    protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gameController)
    {
    	// The dialog is always titled "Web Settings" and edits this piece.
    	return new SFBWebPromptDlg(frame, "Web Settings", gameController, this);
    }
    
}
