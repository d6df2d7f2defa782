/*
 * Table model showing announced ship speed changes in the columns Name, Current and New. setShips
 * rebuilds the rows from ChangeSpeedAlarm.ShipSpeed entries, pairing each entry with its game
 * piece looked up by id. Each cell is read from those rows on demand.
 */
package gub.plugins.game.sfb.alarm;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ChangeSpeedTableModel extends AbstractTableModel {
   public final String cols[] = { "Name", "Current", "New" };

   List                ships  = new ArrayList();

   public ChangeSpeedTableModel(GameController gc, List ships) {
      setShips(gc, ships);
   }

   public void setShips(GameController gc, List list) {
      // Clearing first means a repeated call replaces the rows rather than adding to them.
      ships.clear();
      for(int i = 0; i < list.size(); i++) {
         ChangeSpeedAlarm.ShipSpeed ship = (ChangeSpeedAlarm.ShipSpeed) list.get(i);
         // Each id must resolve to an SFBMovingGamePiece; the cast fails for any other piece type.
         SFBMovingGamePiece gp = (SFBMovingGamePiece) gc.getGamePiece(ship.getId());
         Ship entry = new Ship(gp, ship.getSpeed());
         ships.add(entry);
      }
   }

   public int getRowCount() {
      if(ships == null) {
         return 0;
      }
      return ships.size();
   }

   public int getColumnCount() {
      return cols.length;
   }

   public String getColumnName(int col) {
      return cols[col];
   }

   public Object getValueAt(int row, int col) {
      Ship ship = (Ship) ships.get(row);
      switch(col) {
      case 0:
         return ship.getLabel();
      case 1:
         // The current speed is read live from the piece, while the new speed is the announced
         // value stored in the row. Both are returned as text, so 12 becomes "12".
         return new StringBuffer().append("").append(ship.getCurrentSoeed()).toString();
      case 2:
         return new StringBuffer().append("").append(ship.getNewSpeed()).toString();
      default:
         return "";
      }
   }

   public static class Ship {
      private SFBMovingGamePiece gp;

      private int                newSpeed;

      public Ship(SFBMovingGamePiece gp, int speed) {
         this.gp = gp;
         setNewSpeed(speed);
      }

      public String getLabel() {
         return gp.getLabel();
      }

      public int getCurrentSoeed() {
         return gp.getCurrentSpeed();
      }

      public int getNewSpeed() {
         return newSpeed;
      }

      public void setNewSpeed(int newSpeed) {
         this.newSpeed = newSpeed;
      }
   }
}
