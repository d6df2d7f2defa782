/*
 * Pairs two ends of a range and works out the distance between them on the game board map. Each
 * end is a Position that holds either a fixed board location or the ID of a game piece. A piece ID
 * is resolved through the controller to where the piece stands now, so that end follows the piece
 * as it moves. Both types are Serializable with fixed serialVersionUIDs, which keep serialized
 * trackers readable while the fields stay compatible.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.gp.GamePiece;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * class to store and process range tracking information
 *
 */
public class RangeTracker implements Serializable {
   static final long serialVersionUID = 6420881756938601827L;
   
   Position from;
   Position to;
  
   
   public RangeTracker(Position from, Position to)
   {
      this.from = from;
      this.to = to;
   }
   
   /**
    * Both ends built this way are piece IDs, never fixed locations.
    */
   public RangeTracker(String from, String to)
   {
      setFrom(from);
      setTo(to);
   }
   
   public void setFrom(Position pos)
   { from = pos; }
   
   public void setFrom(String id)
   { from = new Position(id); }
   
   public void setTo(Position pos)
   { to = pos; }
   
   public void setTo(String id)
   { to = new Position(id); }
   
   public Position getFrom()
   {
      return from;
   }
   
   public Position getTo()
   {
      return to;
   }
   
   /**
    * Tells whether a piece is at either end. Ends given as fixed locations have a null ID and
    * never match, and a null id gives false.
    */
   public boolean isUsed(String id)
   {
      if(id == null) { return false; }
      if (from != null && id.equals(from.getId()))
      {
         return true;
      }
      if (to != null && id.equals(to.getId())) 
      {
         return true;
      }
      return false;
   }
   
   /**
    * @return the range between the From and To. 
    * if From and/or To is/are undefined an UndefinedRangeException is thrown
    */
   public int getRange(GameController gc)
   {
      // Each end is resolved to a location before the map measures the distance. A piece end whose
      // piece the controller no longer knows resolves to null.
      if(gc == null) { throw new NullPointerException("GameControoler is null"); }
      if(from == null || to == null) { throw new UndefinedRangeException("From and/or To are undefined"); }
      BoardLocation fromLoc = from.getLocation(gc);
      BoardLocation toLoc = to.getLocation(gc);
      Map map = gc.getGameBoard().getMap();
      return map.range(fromLoc, toLoc);
   }
   
   public String toString()
   {
      return toString(null);
   }
   
   /**
    * With a null controller the text uses raw IDs and location strings; with one it uses formatted
    * map locations and piece labels. A missing end is left blank, e.g. "Tracking Range Between
    * and ".
    */
   public String toString(GameController gc)
   {
      StringBuffer buf = new StringBuffer("Tracking Range Between ");
      if(from != null) { buf.append(from.toString(gc)); }
      buf.append(" and ");
      if(to != null) { buf.append(to.toString(gc)); }
      return buf.toString();
   }
   
   /**
    * Holds only one of id or loc, depending on the constructor used; the other stays null.
    */
   public static class Position implements Serializable {
      static final long serialVersionUID = -3836752217730612546L;
      String id;
      BoardLocation loc;
      
      public Position(BoardLocation loc)
      {
         this.loc = loc;
      }
      
      public Position(String id)
      {
         this.id = id;
      }
      
      public String getId()
      {
         return id;
      }
      
      public BoardLocation getLocation()
      {
         return loc;
      }
      
      /**
       * A fixed location wins. Otherwise this returns the piece's current board location, or null
       * if the controller has no piece with this ID.
       */
      public BoardLocation getLocation(GameController gc)
      {
         if(loc != null) { return loc; }
         GamePiece gp = gc.getGamePiece(id);
         if(gp != null) { return gp.getBoardLocation(); }
         return null;
      }
      
      public String toString()
      {
         return toString(null);
      }
      
      public String toString(GameController gc)
      {
         BoardLocation l = null;
         if(loc != null)
         { 
            if(gc != null) { return gc.getGameBoard().getMap().formatBoardLocation(loc); }
            return loc.toString();
         }
         // A piece is shown by its label, or as an empty string when it is no longer found.
         if(gc == null) { return id; }
         GamePiece gp = gc.getGamePiece(id);
         if(gp != null) { return gp.getLabel(); }
         return "";
      }
   }
   
}
