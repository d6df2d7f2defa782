/*
 * Holds one weapon's fire order for a ship's system box and turns it into readable order text.
 * Setting the box also records its last-used turn/impulse. Target id, mode and fired-as kind are
 * then set through setters. getOrder looks up the target through the game controller to build the
 * sentence.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;

import java.io.Serializable;

public class WeaponsFire implements Serializable {
   static final long serialVersionUID = -1669947939268832955L;

   /**
    * Set through setFiring and read through isFiring; marks whether this weapon fires.
    */
   boolean               selected;
   String                targetId;
   String                mode;
   String                lastFired;
   int                   firedAs;
   SystemBoxStatus       box;

   public WeaponsFire(SystemBoxStatus box) {
      setSystemBox(box);
   }

   public void setSystemBox(SystemBoxStatus box) {
      this.box = box;
      // Copied when the box is set, so later changes to the box are not seen by getLastFired until
      // setSystemBox runs again.
      lastFired = box.getLastUsedTurnImpulse();

   }

   public void setTargetId(String id) {
      targetId = id;
   }

   public String getTargetId() {
      return targetId;
   }

   public void setMode(String val) {
      mode = val;
   }

   public String getMode() {
      return mode;
   }

   public String getLastFired() {
      return lastFired;
   }

   public int getFiredAs() {
      return firedAs;
   }

   public void setFiredAs(int as) {
      firedAs = as;
   }

   public SystemBoxStatus getBox() {
      return box;
   }

   public String getLabel() {
      return box.getLabel();
   }

   public boolean isFiring() {
      return selected;
   }

   public void setFiring(boolean fire) {
      selected = fire;
   }

   /**
    * The target id must resolve to a game piece, because its label is read without a check.
    * Example: box "A1" fired as its own kind at "B2" with mode "M" gives "A1 at B2 using M mode".
    * With a different fired-as kind the kind name is inserted, as in "A1 as K at B2".
    */
   public String getOrder(GameController gc) {
      GamePiece gp = gc.getGamePiece(targetId);
      String str = null;
      if(getFiredAs() == box.getKind()) {
         str = new StringBuffer().append(box.getLabel()).append(" at ").append(gp.getLabel()).toString();
      } else {
         str = new StringBuffer().append(box.getLabel()).append(" as ").append(SSD.getKindName(getFiredAs())).append(" at ").append(gp.getLabel()).toString();
      }

      // A null or empty mode adds no mode clause.
      if(getMode() != null && !"".equals(getMode())) {
         str = new StringBuffer().append(str).append(" using ").append(getMode()).append(" mode").toString();
      }
      return str;
   }

}
