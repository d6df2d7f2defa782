/*
 * Alarm that announces pending ship speed changes. ShipSpeed entries are added with addShip and
 * removed with deleteShip, and getMessage turns them into announcement text. While registered with
 * an alarm controller it listens to game plugin events and hands each one to
 * testCriteriaAndDisplay; toString reads its criteria as an ImpulseAlarmCriteria. When shown, it
 * opens a ChangeSpeedPanel for the listed ships at the next impulse. After the dialog closes, it
 * submits a ChangeSpeedAction for the ships whose speed change falls on that impulse.
 */
package gub.plugins.game.sfb.alarm;

import gub.GameController;
import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.iaction.ChangeSpeedAction;
import gub.plugins.game.sfb.ui.ChangeSpeedPanel;

import java.awt.Frame;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ChangeSpeedAlarm extends Alarm implements GamePluginListener {

   /**
    * ShipSpeed entries in the order they were added; duplicates are allowed.
    */
   List ships = new ArrayList();

   public ChangeSpeedAlarm() {
      super((short) 3);
   }

   public AlarmEditDlg editDialog(Frame frame, AlarmController ac) {
      // This alarm kind offers no edit dialog.
      return null;
   }

   public void registeredHandler(AlarmController ac) {
      super.registeredHandler(ac);
      // Listening starts only on registration, so an unregistered alarm receives no plugin events.
      ac.getGameController().addGamePluginListener(this);
   }

   public void unregisteredHandler(AlarmController ac) {
      ac.getGameController().removeGamePluginListener(this);
   }

   public String toString() {
      if(getCriteria() == null) {
         return "Nothing";
      } else {
         ImpulseAlarmCriteria crit = (ImpulseAlarmCriteria) getCriteria();
         return crit.toString();
      }
   }

   public void pluginEvent(GamePluginEvent pe) {
      testCriteriaAndDisplay(pe);
   }

   protected boolean displayAlarmMessage() {
      // put up speed change dialog
      List units = new ArrayList();
      GameController gc = getAlarmController().getGameController();
      // Both the panel and the speed-change test use the impulse after the current one; for
      // example, current impulse 7 gives 8.
      int impulse = ((SFBPlugin) gc.getGamePlugin()).getCurrentImpulse() + 1;
      for(int i = 0; i < ships.size(); i++) {
         ShipSpeed ship = (ShipSpeed) ships.get(i);
         GamePiece gp = gc.getGamePiece(ship.getId());
         // Ships whose id no longer resolves to a game piece are left out of the panel.
         if(gp != null) {
            units.add(gp);
         }
      }
      ChangeSpeedPanel panel = new ChangeSpeedPanel(units, impulse);
      // The message dialog is modal, so the loop below runs only after the user closes it and sees
      // any changes made in the panel.
      JOptionPane.showMessageDialog(gc.getGameBoard().getUserInterface(), panel);

      // do speed change if necessary
      List changes = new ArrayList();
      for(int i = 0; i < units.size(); i++) {
         // Only moving pieces can change speed; other pieces are skipped.
         if(units.get(i) instanceof SFBMovingGamePiece) {
            SFBMovingGamePiece gp = (SFBMovingGamePiece) units.get(i);
            if(gp.changesSpeed(impulse)) {
               changes.add(gp.getID());
            }
         }
      }
      // An action is submitted only when at least one ship changes speed on that impulse. The
      // board attribute is set first, then the action.
      if(changes.size() > 0) {
      	gc.setGameBoardAttribute("SFB.prevActSegment", "6A4.02");
        ((SFBGameBoard)gc.getGameBoard()).setMyImpulseAction(new ChangeSpeedAction(changes));
         
      }

      // Returns false in every case, after the dialog has been handled.
      return false;
   }

   /**
    * Add a changed speed to the announcement.
    */
   public void addShip(ShipSpeed ship) {
      ships.add(ship);
   }

   /**
    * Delete a ship from the announcement
    */
   public void deleteShip(String id) {
      // Removes only the first entry with a matching id.
      for(int i = 0; i < ships.size(); i++) {
         ShipSpeed ship = (ShipSpeed) ships.get(i);
         if(ship.getId().equals(id)) {
            ships.remove(i);
            break;
         }
      }
   }

   public List getShips() {
      // Returns the live list, so a caller's changes affect this alarm.
      return ships;
   }

   public int getNumOfShipSpoeds() {
      return ships.size();
   }

   /**
    * Returns the message that is included with the event to be sent
    */
   public String getMessage() {
      // Writes one line per ship; for example, label "S" with speed 12 gives "S announces speed
      // change to 12" followed by a newline. With no ships the result is empty.
      StringBuffer buf = new StringBuffer();
      for(int i = 0; i < ships.size(); i++) {
         ShipSpeed ship = (ShipSpeed) ships.get(i);
         buf.append(ship.getLabel());
         buf.append(" announces speed change to ");
         buf.append(ship.getSpeed());
         buf.append("\n");
      }
      return buf.toString();

   }

   /**
    * Class to hold information on a ship to change speed to.
    */
   public static class ShipSpeed implements Serializable {
      private String id;

      private String label;

      private int    speed;

      public ShipSpeed(String label, String id, int speed) {
         this.label = label;
         this.id = id;
         this.speed = speed;
      }

      /**
       * @return Returns the id.
       */
      public String getId() {
         return id;
      }

      /**
       * @param id The id to set.
       */
      public void setId(String id) {
         this.id = id;
      }

      /**
       * @return Returns the label.
       */
      public String getLabel() {
         return label;
      }

      /**
       * @param label The label to set.
       */
      public void setLabel(String label) {
         this.label = label;
      }

      /**
       * @return Returns the speed.
       */
      public int getSpeed() {
         return speed;
      }

      /**
       * @param speed The speed to set.
       */
      public void setSpeed(int speed) {
         this.speed = speed;
      }
   }

}
