package gub;

import gub.board.GameBoard;
import gub.board.StringEndPair;
import gub.gp.GamePiece;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import pd.sgbeal.file.TextFile;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.OrderedHash;

/*
 * GameFile.java
 *
 * Objects of this class are used to represent game definition files.
 */
public class GameFile extends TextFile implements GUBProperties,FileKeys,Serializable
{
	/**
	 * Fixed so that instances serialized earlier still deserialize; changing it makes them
	 * unreadable.
	 */
	static final long serialVersionUID = -1331889925670989729L;

	String 		strTitle = "Game Piece List";
	String		DEFAULT_PIECE_FORMAT = "LSIF";
	String		strFormat = DEFAULT_PIECE_FORMAT;
	String 		strBoardFile = null;
	int		boardHeight;
	int		boardWidth = 10;
	int 		boardScaling = 0;
	ColorHandler	colorHandler = Util.getColorHandler();
	GamePiece	pcSample = new GamePiece();

	private	StringBuffer	sbGameInfo = new StringBuffer();

	Vector		vecPieces = new Vector(50,50);
	Vector		vecPiecesInPlay = new Vector(50,50);
	Vector		vecStrings = new Vector(10,10);
	OrderedHash 	hashVals = new OrderedHash(true);

	GameController game;
	GameBoard board;

	/*
	 * GameFile
	 *
	 * This object is used to store / retreive GUB game files. The
	 * object contains the current state of the game as well as define
	 * what data may be saved.
	 */
	public GameFile ( GameController g ) { game = g; }

	/*
	 * GameFile
	 *
	 * The same as GameFile(), but with a file name.
	 */
	public GameFile ( GameController g, String fname )
	{
		super(fname);
		game = g;
	}

	/*
	 * load
	 *
	 * Loads the specified file and parses its contents.
	 */
	public void load ( String fname )
		throws FileNotFoundException
	{
		// A null name re-reads the file named at construction.
		if ( fname != null ) super.readFile(fname);
		else super.readFile();
		// The board's home directory follows this file's folder and is set before any of the
		// contents are parsed.
		game.getGameBoard().setHomeDir(getPath());
		parse();
	}

	public void load()
		throws FileNotFoundException
		{ load(null); }

	/*
	 * getValue
	 *
	 * Returns the value stored in the hash relative to the
	 * indicated key.
	 */
	public String getValue ( String key, String def )
	{
		// Only a missing key yields def; a line such as "KEY=" stores "", which is returned as is.
		String s = getValue(key);
		if ( s == null ) return def;
		return s;
	}

	public String getValue ( String key ) { return (String)hashVals.get(key); }

	/*
	 * getVal
	 *
	 * Returns the value portion of a line formatted key=value.
	 */
	private String getVal ( String s )
	{
		// Splits at the first '=', so "A=B=C" gives "B=C".
		try { return s.substring(s.indexOf("=")+1); }
		catch ( Exception e ) { return null; }
	}

	/*
	 * getKey
	 *
	 * Returns the key portion of a line formatted key=value.
	 */
	private String getKey ( String s )
	{
		// For "A=B=C" this gives "A"; a line with no '=' makes substring throw, so null is
		// returned.
		try { return s.substring(0,s.indexOf("=")); }
		catch ( Exception e ) { return null; }
	}

	/*
	 * getInt
	 *
	 * Returns the integer value stored in the hash relative to the
	 * indicated key. If the key doesn't exist, dflt is returned as
	 * the value.
	 */
	public int getInt ( String key, int dflt )
	{
		// A missing key passes null to parseInt, which throws NumberFormatException, so dflt
		// covers both absent and non-numeric values.
		try {
			String s = getValue(key);
			return Integer.parseInt(s);
		} catch (NumberFormatException nfe) { return dflt; }
	}

	/*
	 * geti
	 *
	 * Returns the integer value of val if val represents an integer.
	 * or def if val is not an int.
	 */
	private int geti ( String val, int def )
	{
		try { return Integer.parseInt(val); }
		catch (NumberFormatException nfe) { return def; }
	}

	/*
	 * parse
	 *
	 * Parses the file contents.
	 * Assigns the hash table with the appropriate data from
	 * the file.
	 */
	private void parse()
	{
		String lines = getText();
		hashVals = new OrderedHash();
		vecPieces.removeAllElements();
		vecStrings.removeAllElements();
		sbGameInfo = new StringBuffer();
		
		// Splitting on "\n" skips empty lines, so blank lines never reach the loop, not even
		// inside a TEXT>> block.
		StringTokenizer st = new StringTokenizer(lines,"\n");
		while ( st.hasMoreElements() ) {
			String line = (String)st.nextElement();
			// Lines starting with ';' or '#' are comments; the TEXT>> check below still applies to
			// them.
			if ( !line.startsWith(";") && !line.startsWith("#") ) {
				if ( line.indexOf("=") >= 0 ) {
					String key = getKey(line);
					String val = getVal(line);
					if ( key != null && val != null ) {
						hashVals.put(key,val);
						// Keys are applied in file order. PIECE_FORMAT must come before the PIECE
						// lines that use it, and the _DEFAULT_ piece before the pieces styled from
						// it. Keys absent from the file leave the earlier field values in place. A
						// bad number falls back to 10 for width and height and 0 for scaling.
						if ( key.equals("TITLE") )
							strTitle = val;
						else if ( key.equals("PIECE_FORMAT") ) 
							strFormat = val;
						else if ( key.equals("BOARD_FILE") ) 
							strBoardFile = val;
						else if ( key.equals("BOARD_WIDTH") )
							boardWidth = geti(val,10);
						else if ( key.equals("BOARD_HEIGHT") )
							boardHeight = geti(val,10);
						else if ( key.equals("BOARD_SCALING") )
							boardScaling = geti(val,0);
						else if ( key.equals("PIECE") ) {
							// Try and generically parse the line,
							// if it's a GamePiece.
							GamePiece gp = new GamePiece();

							// If it's not a generic piece, try to guess the
							// correct game piece class based on the
							// strFormat.
							if ( !gp.decode(val) ) {
								gp = GamePiece.getGamePiece(val,strFormat);
								if ( gp != null ) {
									gp.setIsFrozen(true);
									gp.setLocation(-1,-1);
									gp.setSize(pcSample.getSize());
									gp.setBackground(pcSample.getBackground());
									gp.setTextColor(pcSample.getTextColor());
									gp.setCoverColor(pcSample.getCoverColor());
									gp.setBorderColor(pcSample.getBorderColor());
									gp.setShowBorder(pcSample.getShowBorder());
									gp.setShowLabel(pcSample.getShowLabel());
									gp.setScaleImage(pcSample.getScaleImage());
									gp.setTransparent(pcSample.isTransparent());
									gp.setCovered(pcSample.isCovered());
									gp.setIsFrozen(false);
									}
								}
							if ( gp != null ) {
								// The piece named _DEFAULT_ becomes the frozen style sample rather
								// than a list entry; a later _DEFAULT_ replaces an earlier one.
								if ( gp.getName().equals("_DEFAULT_") ) {
									pcSample = gp;
									pcSample.setIsFrozen(true);
									}
								else vecPieces.addElement(gp);
								}
							else Util.debug("Bad Piece Definition: " + val);
							}
							else if (key.equals("STRING")) {

							   StringEndPair sep = StringEndPair.fromString(val);
							   // STRING values that fromString rejects are dropped without a
							   // message.
							   if(sep!=null){
							      vecStrings.addElement(sep);
							      Util.debug("GameFile.parse(): StringEndPair: "+sep.toString());
							      }
							   }
							}
					}
				}
			// Every line after TEXT>>, up to the one containing <<TEXT, is copied verbatim into
			// the game info and is not parsed as a key. A TEXT>> with no closing line runs past
			// the last token, and nextElement then throws.
			if ( line.indexOf("TEXT>>") >= 0 ) {
				line = (String)st.nextElement();
				while ( line.indexOf("<<TEXT") < 0 ) {
					sbGameInfo.append(line+"\n");
					line = (String)st.nextElement();
					}
				}
			}
		}

	public GamePiece getSamplePiece() { return pcSample; }
	public void setSamplePiece ( GamePiece gp ) { pcSample = gp; }
	public Vector getGamePieces() { return vecPieces; }
	public void setGamePieces ( Vector vecOPieces ) { vecPieces = vecOPieces; }
	public Vector getPiecesInPlay() { return vecPiecesInPlay; }
	public void setPiecesInPlay ( Vector vecOPieces ) { vecPiecesInPlay = vecOPieces; }
	public Vector getStrings(){return vecStrings;}	
	public void setStrings(Vector vec){vecStrings=vec;}
	public String getTitle() { return strTitle; }
	public String getGameInfo() { return sbGameInfo.toString(); }
	public void setGameInfo ( String o ) { sbGameInfo = new StringBuffer(o); }
	public String getBoardFileName() { return strBoardFile; }
	public void setBoardFileName ( String f ) { strBoardFile = f; }
	public int getBoardHeight() { return boardHeight; }
	public void setBoardHeight ( int i ) { boardHeight = i; }
	public int getBoardWidth() { return boardWidth; }
	public void setBoardWidth ( int i ) { boardWidth = i; }
	public int getBoardScaling() { return boardScaling; }
	public void setBoardScaling ( int i ) { boardScaling = i; }
	public void setGameBoard ( GameBoard board ) { this.board = board; }

	/*
	 * save
	 *
	 * Builds the file contents from the current game state.
	 */
	public GameFile save() { return save(null); }

	/*
	 * save
	 *
	 * Builds the file contents from the current game state. Will include
	 * extra if specifed.
	 */
	public GameFile save(String extra)
	{
		// Clears earlier contents so a failed build does not leave the old text behind.
		setText("");	// Clear file is needed.

		// Compile the data:
		StringBuffer sb = new StringBuffer(15000);
		sb.append("# GUB Save Game\n"); 
		sb.append("; Saved with GUB version 1.0\n"); 
		sb.append("TITLE="+getTitle()+"\n");
		sb.append("\n# Game Text:\n");
		// Each info line already ends in "\n", and the extra "\n" before <<TEXT makes an empty
		// line, which parse() skips, so reloading does not grow the text.
		sb.append("TEXT>>\n" + sbGameInfo.toString() + "\n<<TEXT" + "\n");
		// Board size and scaling are written only after setGameBoard; without it a reload keeps
		// the defaults (width 10, scaling 0).
		if ( board != null ) {
			sb.append("\n# Game Board Info:\n");
			sb.append("BOARD_WIDTH=" + board.getSize().width + "\n");
			sb.append("BOARD_HEIGHT=" + board.getSize().height + "\n");
			sb.append("BOARD_SCALING=" + board.getStyle() + "\n");
			}

		sb.append("\n# Default Piece Look and Feel:\n");
		// Written ahead of the piece list so that the sample's style is in place when the pieces
		// are read back.
		sb.append(GamePiece.toSaveLine(pcSample) + "\n");

		sb.append("\n# Pieces available:\n");
		int s = vecPieces.size();
		// The format comes from the loaded keys, not from strFormat, and falls back to "LSIF". It
		// is written before the PIECE lines because parse() reads it in order.
		String fmt = getValue("PIECE_FORMAT",DEFAULT_PIECE_FORMAT);
		sb.append("PIECE_FORMAT=" + fmt + "\n");
		for ( int i=0; i < s; i++ ) {
			Object o = vecPieces.elementAt(i);
			// Entries that are not GamePieces are logged and left out of the file.
			if ( o instanceof GamePiece )
				sb.append("PIECE=" + GamePiece.getFormatLine((GamePiece)o,fmt)+"\n");
			else Util.debug("Bad Piece: " + vecPieces.elementAt(i));
			}

		sb.append("# Pieces in play:\n");
		s = vecPiecesInPlay.size();
		for ( int i=0; i<s; i++ )
			if ( vecPiecesInPlay.elementAt(i) instanceof GamePiece )
				sb.append(GamePiece.toSaveLine((GamePiece)vecPiecesInPlay.elementAt(i))+"\n");

       		sb.append("# Strings:\n");
		if ( board != null ) {
			List list = board.getStringEndPairs();
   			for(int i=0;i<list.size();i++){
				StringEndPair sep = (StringEndPair)list.get(i);
				sb.append("STRING="+sep.toString()+"\n");
        			}
			}

		sb.append("# User-defined text:\n" + extra + "\n");

		// Returns this so the rebuilt file can be written straight away.
		setText(sb.toString());	// Update text.
		Util.debug("GameFile.save():\n"+sb.toString());
		return this;
	}
}
