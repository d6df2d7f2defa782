/*
 * Keeps a game piece's facing as an integer attribute, along with its saved facing, reverse and
 * sitting-still flags, and an image file pattern. Turns wrap around getNumberOfFacings(), and
 * setFacing applies the same change in facing to every facing piece in the stack. Image names
 * replace '#' in the pattern with a facing letter, and facings convert to and from angles in
 * degrees. Each save and restore of board location pairs the location with a
 * FacingSavePositionInfo that also carries the facing.
 */
package gub.gp;

import gub.Util;

import pd.pfranz.map.BoardLocation;

public class FacingGamePieceAttributes extends GamePieceAttributes
{
  static final long serialVersionUID = 409990776473421338L;
  public static final String FACING_ATTRIBUTE = "facing";
  /**
   * A letter's index here is the facing number, and lookups lowercase their input, so "C" and "c"
   * both give 2.
   */
  public static final String FACINGS = "abcdefghijklmnopqrstuvwxyz";
  
	public FacingGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}
	
	protected void initAttributes()
	{
		super.initAttributes();
		
		setAttribute(FACING_ATTRIBUTE, new Integer(0));
		setAttribute("saved_facing", new Integer(0));
		setAttribute("MovingInReverse", new Boolean(false));
		setAttribute("SittingStill", new Boolean(false));
    setAttribute("ImagePatternName", "");
	}
	
	public int getNumberOfFacings()
	{
		return 6;
	}
	
	public static boolean isFacing(String facing)
	{
		return FACINGS.indexOf(facing.toLowerCase()) >= 0;
	}

	public static int getFacingFromString(String facing)
	{
		// An unknown letter falls back to facing 0.
		int ret = FACINGS.indexOf(facing.toLowerCase());
		if (ret < 0)
			ret = 0;
		return ret;
	}
	
	public static String getFacingString(int facing)
	{
		// Gives an uppercase letter with no range check, so facing 2 gives "C".
		return new String(new char[] {(char)('A' + facing)});
	}
	
	public int getFacing()
	{
		return getIntAttribute(FACING_ATTRIBUTE);
	}
	public int getSavedFacing()
	{
		// Uses the facing from the most recent saved move if there is one, otherwise the
		// saved_facing attribute, defaulting to 0.
		FacingSavePositionInfo fi = (FacingSavePositionInfo)getTopSavedMove();
		if (fi == null)
			return getIntAttribute("saved_facing", 0);
		else
			return fi.getFacing();
	}
	
	public void setFacing(int facing)
	{
		// The list of stacked pieces is built on first use, so it exists before the loop reads it.
		if (stackedPieces == null)
			processStackAttribute();
		int ofacing = getFacing();
		// This piece's own value is stored unwrapped, but each stacked piece is wrapped into its
		// own range. For example, turning from 1 to 4 gives a change of 3, so a stacked piece at 5
		// reaches 8 and then wraps to 2 with six facings.
		int dfacing = facing - ofacing;
		setAttribute(FACING_ATTRIBUTE, new Integer(facing));
		// rotate the stacked pieces by the same amount
		for (int i = 0; i < stackedPieces.size(); i++)
		{
			GamePiece gp = getGameController().getGamePiece((String)stackedPieces.elementAt(i));
			if (gp instanceof FacingGamePiece)
			{
				int origFacing = ((FacingGamePiece)gp).getFacing();
				int newFacing = origFacing + dfacing;
				while (newFacing < 0)
					newFacing += ((FacingGamePiece)gp).getNumberOfFacings();
				while (newFacing >= ((FacingGamePiece)gp).getNumberOfFacings())
					newFacing -= ((FacingGamePiece)gp).getNumberOfFacings();
				((FacingGamePiece)gp).setFacing(newFacing);
			}
		}
	}
	
	public boolean isMovingInReverse()
	{
		return getBooleanAttribute("MovingInReverse");
	}

	public void setMovingInReverse(boolean flag)
	{
		setAttribute("MovingInReverse", new Boolean(flag));
	}
	
	public boolean isSittingStill()
	{
		return getBooleanAttribute("SittingStill");
	}

	public void setSittingStill(boolean flag)
	{
		setAttribute("SittingStill", new Boolean(flag));
	}
	
	public int turnLeft()
	{
		int newFacing = getFacing() - 1;
		// Turning left from 0 wraps to 5 when there are six facings.
		if (newFacing < 0) newFacing += getNumberOfFacings();
		setFacing(newFacing);
		return newFacing;
	}
	
	public int turnRight()
	{
		int newFacing = getFacing() + 1;
		if (newFacing >= getNumberOfFacings()) newFacing -= getNumberOfFacings();
		setFacing(newFacing);
		return newFacing;
	}
	
	public int getLeftFacing(int dec)
	{
		// Only computes the facing and never changes it; facing 1 with dec 3 gives -2, which wraps
		// to 4.
		int newFacing = getFacing() - dec;
		while (newFacing < 0)
			newFacing += getNumberOfFacings();
		return newFacing;
	}
	
	public int getRightFacing(int inc)
	{
		int newFacing = getFacing() + inc;
		while (newFacing >= getNumberOfFacings())
			newFacing -= getNumberOfFacings();
		return newFacing;
	}
	
	public String getImagePatternName()
	{
		return (String)getAttribute("ImagePatternName");
	}
	public void setImagePatternName(String str)
	{
		setAttribute("ImagePatternName", str);
	}
	public void setImageName(String str)
	{
		setAttribute("ImagePatternName", str);
	}
	public String getImageName(int facing)
	{
		// Uses the lowercase letter from getFacingChar, while getImageName() uses the uppercase
		// letter from getPatternReplacementString.
		return getImagePatternName().replace('#', getFacingChar(facing));
	}
	
	protected String getPatternReplacementString()
	{
		return getFacingString(getFacing());
	}
	
	public String getImageName()
	{
		// Also stores the result under ImageName, so readers of that attribute see the last name
		// built.
		String fileName = Util.replaceString(getImagePatternName(), "#", getPatternReplacementString());
		setAttribute("ImageName", fileName);
		return fileName;
	}

	public char getFacingChar()
	{
		return getFacingChar(getFacing());
	}

	public char getFacingChar(int facing)
	{
		// Any facing outside 1 to 5 maps to 'a'.
		switch(facing)
		{
			case 1:
				return 'b';
			case 2:
				return 'c';
			case 3:
				return 'd';
			case 4:
				return 'e';
			case 5:
				return 'f';
			default:
				return 'a';
		}
	}

	
	public String getFullLocation() 
    {
		// The formatted board location followed by the uppercase facing letter.
		return new StringBuffer().append(getFormattedAttribute("boardLocation")).append(getFacingString(getFacing())).toString();
    }
	
	public String getFullSavedLocation()
    {
		return new StringBuffer().append(getFormattedAttribute("saved_boardLocation")).append(getFacingString(getSavedFacing())).toString();
    }
	
	
	public String getFormattedAttribute(String key)
	{
		Object val = getAttribute(key);
		// A missing value formats as an empty string before the facing key is checked.
		if (val == null) return "";
		if (key.equals(FACING_ATTRIBUTE)) return getFacingString(getFacing());
		return super.getFormattedAttribute(key);
	}
	
	/**
	 * "full_location" and "saved_full_location" are built on every read rather than stored.
	 */
	public synchronized Object getAttribute(String key)
	{
		if (key == null) return null;
		if (key.equals("full_location")) return getFullLocation();
		if (key.equals("saved_full_location")) return getFullSavedLocation();

		return super.getAttribute(key);
	}

	public void saveBoardLocationInfo()
	{
		super.saveBoardLocationInfo();
		// Copies the current facing into saved_facing alongside the location that the superclass
		// saves.
		setAttribute("saved_facing", getAttribute(FACING_ATTRIBUTE));
	}
	
	protected void restoreBoardLocationInfo(SavePositionInfo spi)
	{
		super.restoreBoardLocationInfo(spi);
		// Restores the facing through undoAttribute, using the value held in the snapshot.
		undoAttribute(FACING_ATTRIBUTE, new Integer(((FacingSavePositionInfo)spi).getFacing()));
	}
	
	
	public void saveBoardLocationInfo(SavePositionInfo spi)
	{
		super.saveBoardLocationInfo(spi);
		setAttribute("saved_facing", new Integer(((FacingSavePositionInfo)spi).getFacing()));
	}
	
	public SavePositionInfo getBoardLocationInfo()
	{
		return new FacingSavePositionInfo(getBoardLocation(), getFacing());
	}
	
	public int getFacingBasedOnAngle(double a)
	{
		int numFacings = getNumberOfFacings();
		// Splits the circle into equal sectors, each n degrees wide and centred on i*n; with six
		// facings, n is 60.
		int n = 360 / numFacings;
		while (a >= 360.0) a -= 360.0;
		// Adds 90 degrees so the angle matches getAngleBasedOnFacing, which subtracts 90. For
		// example, 330 becomes 420 and then 60, which falls in sector 1 (30 to 90).
		a += 90;
		if (a >= 360.0) a -= 360.0;
		int f = numFacings;
		{
			for (int i = 0; i < numFacings; i++)
			{
				int af = i * n;
				int a1 = af - n / 2;
				int a2 =  af + n / 2;
				// Sector 0 spans 0 degrees, so its lower bound wraps to 330 and membership becomes
				// an "or" test.
				if (a1 < 0)
				{
					a1 += 360;
					if ((a >= a1) || (a < a2))
					{
						f = i;
						break;
					}
					
				}
				else
				{
					if ((a >= a1) && (a < a2))
					{
						f = i;
						break;
					}
					
				}
			}
		}
		return f;
	}
	
	public double getAngleBasedOnFacing(int f)
	{
		return getAngleBasedOnFacing(f, false);
	}
	
	public double getAngleBasedOnFacing(int f, boolean traverseReverse)
	{
		int numFacings = getNumberOfFacings();
		int n = 360 / numFacings;
		if (traverseReverse && isMovingInReverse())
		{
			// Reversing adds half the facings, so with six facings, facing 4 becomes 7, then 1,
			// and the angle is 60 - 90 + 360 = 330.
			f = f + getNumberOfFacings() / 2;
		}
		while (f >= numFacings) f -= numFacings;
		double a = n * f;
		a -= 90;
		if (a < 0) a += 360;
		return a;
	}
	
  public boolean decode(String data, String pluginId)
  {
    if (data.indexOf("|") < 0)
      return false;
    // The facing is the text after the last '|'; the superclass gets the prefix with its trailing
    // '|' kept, after the facing has been set. Non-numeric text makes Integer.valueOf throw.
    String sFacing = data.substring(data.lastIndexOf("|") + 1);
    setFacing(Integer.valueOf(sFacing).intValue());
    return super.decode(data.substring(0, data.lastIndexOf("|") + 1), pluginId);
  }
	
	public static class FacingSavePositionInfo extends SavePositionInfo
	{
		static final long serialVersionUID = 5811443619868703390L;
		/**
		 * Facing captured when the snapshot was made, returned by getSavedFacing and used by
		 * restoreBoardLocationInfo.
		 */
		int facing;
		
		public FacingSavePositionInfo(BoardLocation loc, int facing)
		{
			super(loc);
			this.facing = facing;
		}
		
		public int getFacing()
		{
			return facing;
		}
	}
}
