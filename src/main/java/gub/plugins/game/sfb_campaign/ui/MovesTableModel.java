/*
 * Drives a table in which each row is a game piece and the columns are its label, its starting
 * location and one cell per pulse for the location it moves to in that pulse. Pulse cells are
 * edited as text, which each row's PieceMoves parses through the piece's game board. Editing a
 * cell only changes the stored moves; updatePath is what applies them to the piece's board
 * location and movement path. resetPositions puts every piece back at the start location captured
 * when its row was built.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.gp.GamePiece;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.BoardLocation;

/**
 * TableModel representing the ship moves for each pulse
 * 
 */
public class MovesTableModel extends AbstractTableModel
{
   /**
    * One entry per row, in the order of the constructor's vector; stays null when that vector is
    * null, which getRowCount reports as zero rows.
    */
   PieceMoves[] pieces;
   int           numOfPulses;
   
   public MovesTableModel(Vector pieces, int numOfPulses) {
      // Set before init because each PieceMoves sizes its move array from this count.
      this.numOfPulses = numOfPulses;
      init(pieces);
   }
   
   protected void init(Vector gps) {
      if (gps == null)
         return;
      
      pieces = new PieceMoves[gps.size()];
      for (int i=0; i<pieces.length; ++i)
         pieces[i] = new PieceMoves((GamePiece)gps.elementAt(i), numOfPulses);
   }

   public void updatePath(int row, boolean trailingPath) {
      updatePath(row,trailingPath, true);
   }
   /**
    * The trailing case moves the piece to its latest plotted location and shows the way there; the
    * other case keeps the piece at its start and shows the plotted route ahead of it.
    */
   public void updatePath(int row, boolean trailingPath, boolean repaint) {
      ArrayList path = new ArrayList();
      BoardLocation[] moves = pieces[row].getMoves();
      if (trailingPath) {
         path.add(pieces[row].getStartLocation());
         for (int i=0; i<moves.length; ++i)
            if (moves[i] != null)
               path.add(moves[i]);
         // Only the start is in the path when no pulse has a move, so the piece goes back to it;
         // e.g. start A with moves B,null,C puts the piece at C and leaves path A,B.
         if (path.size() > 1)
         {
            BoardLocation newLoc = (BoardLocation)path.get(path.size()-1);
            path.remove(path.size()-1);
            pieces[row].getGp().setBoardLocation(newLoc);
         }
         else
            pieces[row].getGp().setBoardLocation(pieces[row].getStartLocation());
      } else {
         // Moves are collected from the last pulse back to the first, skipping empty pulses; e.g.
         // moves B,null,C give path C,B with the piece left at its start.
         for (int i=moves.length-1; i >= 0; --i)
            if (moves[i] != null)
               path.add(moves[i]);
         pieces[row].getGp().setBoardLocation(pieces[row].getStartLocation());
      }
      pieces[row].getGp().setMovementPath(path);
      // The piece's parent component is repainted so the new location and path show at once.
      pieces[row].getGp().getParent().repaint();
   }

   /**
    * Only the pieces are reset; the moves plotted in the table stay as they are.
    */
   public void resetPositions() {
      for (int i=0; i<pieces.length; ++i)
      {
         pieces[i].getGp().setBoardLocation(pieces[i].getStartLocation());
         pieces[i].getGp().setMovementPath(new ArrayList());
      }
   }
   
   public PieceMoves[] getMoves() {
      return pieces;
   }
   
   public int getRowCount()
   {
      if (pieces == null)
         return 0;
      return pieces.length;
   }

   public int getColumnCount()
   {
      // Two fixed columns plus one per pulse; e.g. 3 pulses give 5 columns, with pulse cells at
      // columns 2 to 4.
      return numOfPulses + 2;
   }

   public boolean isCellEditable(int row, int col) {
      // Name and starting location are read-only; only pulse cells take edits.
      if (col<2) return false;
      return true;
   }

   public String getColumnName(int col)
   {
      switch (col)
      {
         case 0:
            return "Name";
         case 1:
            return "Starting";
         default:
            // Column 2 is titled "Pulse 1", so the title number is col-1 while the move index is
            // col-2.
            return "Pulse " + (col-1);
      }
   }

   public Object getValueAt(int row, int col)
   {
      switch (col)
      {
         case 0:
            return pieces[row].getLabel();
         case 1:
            return pieces[row].getFormattedPosition(pieces[row].getStartLocation());
         default:
            // An empty pulse is null and shows as an empty string.
            return pieces[row].getFormattedPosition(pieces[row].getMoves()[col-2]);
      }
   }

   public void setValueAt(Object obj, int row, int col)
   {
      // Empty or null text parses to null.
      BoardLocation newLoc = pieces[row].getBoardLocation((String)obj);
      BoardLocation oldLoc = pieces[row].getMoves()[col-2];
      // Reference equality covers the case where both are null.
      if (newLoc == oldLoc) return;
      // Once a pulse has a move, blank text or an equal location leaves it unchanged, so only a
      // new or different location is stored.
      if (oldLoc != null && (oldLoc.equals(newLoc) || newLoc == null))
         return;
      pieces[row].getMoves()[col-2] = newLoc;

      // The piece itself does not move here; updatePath has to be called to apply the change.
      fireTableCellUpdated(row, col);
   }
   
   /**
    * Pairs a piece with the location it had when this object was built and one move slot per
    * pulse, where null means no move in that pulse.
    */
   public static class PieceMoves 
   {
      private GamePiece     gp;
      private BoardLocation startLocation;
      private BoardLocation[] moves;
      
      public PieceMoves(GamePiece gp, int numOfPulses)
      {
         setGp(gp);
         setStartLocation(gp.getBoardLocation());
         setMoves(new BoardLocation[numOfPulses]);
      }

      public GamePiece getGp()
      {
         return gp;
      }

      public void setGp(GamePiece gp)
      {
         this.gp = gp;
      }

      public BoardLocation getStartLocation()
      {
         return startLocation;
      }

      public void setStartLocation(BoardLocation startLocation)
      {
         this.startLocation = startLocation;
      }

      public BoardLocation[] getMoves()
      {
         return moves;
      }

      public void setMoves(BoardLocation[] moves)
      {
         this.moves = moves;
      }
      
      /**
       * Empties every pulse but keeps the array and its length.
       */
      public void clearMoves() {
         for (int i=0; i<moves.length; ++i)
            moves[i] = null;
      }
      
      public String getLabel() {
         return gp.getLabel();
      }
      
      public String getFormattedPosition(BoardLocation loc) {
         if (loc == null)
            return "";
         // Formatting goes through the piece's own game board.
         return gp.getGameBoard().formatBoardLocation(loc);
      }
      
      /**
       * Returns null for null or empty text; otherwise the board's map converts the text to a
       * location.
       */
      public BoardLocation getBoardLocation(String str) {
         if (str == null || str.length() == 0)
            return null;
         return gp.getGameBoard().getMap().convertStringToBoardLocation(str);
      }
   }
}
