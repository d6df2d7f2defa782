package gub.plugins.game.sfb_tourn.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_tourn.SFBTournPlugin;

import java.util.Vector;

/**
 * Ship piece for tournament play: never a pirate, and its expendables get fixed tournament loads.
 */
public class SFBTournamentShipGamePiece extends SFBShipGamePiece {

    /**  Create a new SFB ship game piece (ship,sfaf,cloak,admin shuttle, etc...).
      *
      *  @param name is the name of this game piece.
      *
      *  @param lbl is a game piece label (e.g. ship name, etc...)
      *
      *  @param shipDefFile is the strategic ship stats file to be used
      *  to define the ship for the game piece.
      */
    public SFBTournamentShipGamePiece(String name,String lbl,String shipDefFile) {
      super(name,lbl,shipDefFile);
      }

    /**  Create a game piece as specified by the attribute.
      *
      *  @param attribs is a definition of different attributes that describes
      *  the useage of the engine or rule.
      */
    public SFBTournamentShipGamePiece(GamePieceAttributes attribs) {
      super(attribs);
      }

    /**  Create a default SFB tournament ship game piece.
      */
    public SFBTournamentShipGamePiece() {
      super();
      }

    /**  Return true if the ship should be setup as a pirate.
      */
    public boolean isPirate() {
      return false;
      }

    /** Setup the loads on the drone racks in the ship.
      * Tourn Version: Always load Drones.
      */
    public void setupDroneRackLoads() {

      // Expendables are set up before any rack is filled, so the racks below are the ones that
      // receive the loads.
      setupExpendables();

      Vector v = getDroneRacks();

      if (v != null) {
       for(int ii = 0;ii < v.size();ii++) {
         ExpendableBox droneRack = (ExpendableBox)v.elementAt(ii);

         // Racks of box type 38 are loaded with anti-drones
         if (droneRack.getBoxType() == 38) {
            if("Klingon".equals(getRace())) {
               for(int jj = 0;jj < 10;jj++) {
                 droneRack.addExpendable(SFBPlugin.createDefaultAntiDrone());
                } 
               for(int jj = 0;jj < 2;jj++) {
                 droneRack.addExpendable(SFBTournPlugin.createDefaultDogfightDrone());
                }
              }else {
               for(int jj = 0;jj < 12;jj++) {
                 droneRack.addExpendable(SFBPlugin.createDefaultAntiDrone());
                }
              }
            }else {
            for(int jj = 0;jj < 6;jj++) {
              droneRack.addExpendable(SFBTournPlugin.createDefaultDrone());
             }
            }

         // Called once per rack; writes back the same vector each time.
         setDroneRacks(v);

         }
       // Only reached when the ship has drone racks. Assumes at least one shuttle box assignment
       // exists, otherwise elementAt(0) throws.
       if("Klingon".equals(getRace()) || "Kzinti".equals(getRace())) {
         Vector shuttleBoxAssignments = getShuttleBoxAssignments();

         ShuttleBoxAssignment shuttleBoxAssignment = (ShuttleBoxAssignment)shuttleBoxAssignments.elementAt(0);

         Vector v2 = new Vector();
   
         shuttleBoxAssignment.setMission("Scatter Pack");
   
         for(int jj = 0;jj < 6;jj++) {
           v2.addElement(SFBTournPlugin.createDefaultDrone());
          }
   
         // The six drones replace whatever load the first shuttle box had, and the mission becomes
         // a scatter pack.
         shuttleBoxAssignment.setLoad(v2);
        }
       }

      v = getPlasmaLaunchers();
      if (v != null) {
         String race   = getRace();
         String prefix = getRelatedCounterPrefix();

         int numOfFs = 0;
         for(int ii = 0;ii < v.size();ii++) {
           PlasmaLauncher plasmaLauncher = (PlasmaLauncher)v.elementAt(ii);

           // Size 20 launchers are the ones counted in numOfFs. Other races get no points left on
           // every one of them; Orion, Wyn and the TKE prefix keep them on the first two, so a
           // third or later gets zero.
           if(plasmaLauncher.getLauncherSize() == 20) {
              numOfFs++;
              if(    !"Orion".equals(race)
                  && !"Wyn".equals(race)
                  && !"TKE".equals(prefix)) {
                 plasmaLauncher.setNumPptsLeft(0);
                } else if(numOfFs > 2) {
                 plasmaLauncher.setNumPptsLeft(0);
                }
              }
            }

         setPlasmaLaunchers(v);
        }

      v = getPlasmaRacks();
      if (v != null) {
         for(int ii = 0;ii < v.size();ii++) {
           ExpendableBox plasmaRack = (ExpendableBox)v.elementAt(ii);

           ExpendableBoxDef expendableBoxDef = ExpendableBoxDef.getDefinition(plasmaRack.getBoxType());
           // Fills every plasma rack to the maximum container count of its box type.
           for(int jj = 0;jj < expendableBoxDef.getMaxNumOfContainers();jj++) {
             plasmaRack.addExpendable(SFBPlugin.createDefaultPlasmaRackAmmo());
            }
          }

         setPlasmaRacks(v);
        }
      }

}
