/*
 * Models one plasma launcher tube. It tracks its total and remaining PPT count and the expendable
 * it is loaded with, and builds the lists of expendables it may fire or carry. The box definition
 * looked up from getBoxType() supplies the launcher size and an ExpendableType whose speeds,
 * containers and packages are combined into ExpendableTypeDef entries. getAvailableToLaunch
 * recomputes its list on every call from the loaded entry and the remaining count. buildAmmoList
 * fills the inherited ammo list only when getNumOfExpendables or getAmmo finds it empty. launch
 * consumes a count for pseudo packages and empties the tube when the loaded entry is fired.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

public class PlasmaLauncher extends ExpendableBox
{
  static final long serialVersionUID = 2840111211420634036l;
  public static final String STANDARD = "Standard";
  public static final String PSEUDO = "Pseudo";
  public static final String ENVELOPED = "Envelope";
  public static final String PLASMA_F = "Plasma-F";
  public static final String ROLLING_DELAY = "Rolling Delay";

  public static final int PLASMA_G_SIZE = 20;
  public static final int PLASMA_F_CONTAINER_SIZE = 20;
  public static final int PLASMA_G_CONTAINER_SIZE = 25;
  public static final int ROLLING_DELAY_CONTAINER_SIZE = 1;

  /**
   * Current load, or null when the tube is empty; launch clears it, and getAvailableToLaunch uses
   * its container to limit which standard loads are offered.
   */
  ExpendableTypeDef loaded;
  int total;
  /**
   * Lowered by launch only while above zero; setNumPptsLeft stores any value unchecked, and the
   * table model moves it by one per checkbox.
   */
  int numLeft;

  public PlasmaLauncher(int boxType, String desig, int total, int left) {
    super(boxType, desig);
    this.total = total;
    numLeft = left;
  }

  public String getDesignator() {
    return designator;
  }

  public int getTotalPpts() {
    return total;
  }

  public int getNumPptsLeft() {
    return numLeft;
  }

  public void setNumPptsLeft(int left) {
    numLeft = left;
  }

  /**
   * Only a def whose packages include PSEUDO uses a count, never taking it below zero; any def
   * equal to the loaded one clears the tube, whatever its package.
   */
  public void launch(ExpendableTypeDef def) {
    if (def == null)
      return;

    Vector packs = def.getPackages();

    if (packs == null)
      return;

    if (packs.contains(PSEUDO) && numLeft > 0)
      numLeft--;

    if (loaded != null && loaded.equals(def))
      loaded = null;
  }

  public ExpendableTypeDef getLoadedWith() {
    return loaded;
  }

  public ExpendableTypeDef getLoadedWithExpendable() {
    return loaded;
  }

  public void setLoadedWith(ExpendableTypeDef loadedWith) {
    loaded = loadedWith;
  }

  /**
   * Offers standard loads that fit the launcher and are no smaller than the current load, then the
   * current load itself, then pseudo loads while counts remain. An unknown box type or expendable
   * type yields an empty list.
   */
  public Vector getAvailableToLaunch() {
    Vector vec = new Vector();

    ExpendableBoxDef def = (ExpendableBoxDef)ExpendableBoxDef.getDefinition(getBoxType());

    if (def == null)
      return vec;

    ExpendableType type = (ExpendableType)ExpendableType.getType(def.getExpendableType());

    if (type == null)
      return vec;

    Vector speeds = type.getSpeeds();
    Vector conts = type.getContainerTypes();
    Vector packs = type.getPackageTypes();

    ContainerType loadedContainer = null;
    PackageType standardPack = null;
    boolean alreadyAdded = false;
    boolean addStandard = true;

    // Get the standard package
    for (int j = 0; j < packs.size(); j++) {
      PackageType pack = (PackageType)packs.elementAt(j);
      if (pack.getName().equals(STANDARD)) {
        standardPack = pack;
        break;
      }
    }

    // A load whose container is not named STANDARD suppresses every standard choice, so only that
    // load and any pseudo loads are offered.
    if (loaded != null) {

      // Find the loaded container
      for (int i = 0; i < conts.size(); i++) {
        ContainerType cont = (ContainerType)conts.elementAt(i);
        if (cont.getName().equals(loaded.getContainerType())) {
          loadedContainer = cont;
          break;
        }
      }

      if (loadedContainer != null && !loadedContainer.getName().equals(STANDARD))
        addStandard = false;
    }

    // Add the standard expendables
    if (standardPack != null && addStandard) {
      for (int i = 0; i < conts.size(); i++) {
        // One entry is built per speed for each container that passes both size checks.
        ContainerType cont = (ContainerType)conts.elementAt(i);

        // Check the container size to launcher size
        if (cont.getSize() > def.getSize())
          continue;

        // Check the container size to loaded size
        if (loadedContainer != null && cont.getSize() < loadedContainer.getSize())
          continue;

        Vector pkg = new Vector();
        pkg.addElement(standardPack.getName());

        for (int k = 0; k < speeds.size(); k++) {
          SpeedType speed = (SpeedType)speeds.elementAt(k);
          ExpendableTypeDef typeDef = new ExpendableTypeDef(cont.getName(), speed.getName(), pkg);

          // Marks the load as already present so it is not appended a second time below.
          if (typeDef.equals(loaded))
            alreadyAdded = true;

          vec.addElement(typeDef);
        }
      }
    }

    // Add the loaded expendables if not already added and not Rolling Delay
    if (!alreadyAdded && loadedContainer != null && !loadedContainer.getName().equals(ROLLING_DELAY))
      vec.addElement(loaded);

    // Add the Pseudo expendables while PPTs remain
    if (numLeft > 0) {

      // Pseudo loads are offered only in containers whose size equals the launcher size exactly.
      for (int i = 0; i < conts.size(); i++) {
        ContainerType cont = (ContainerType)conts.elementAt(i);

        if (cont.getSize() != def.getSize())
          continue;

        for (int j = 0; j < packs.size(); j++) {
          PackageType pack = (PackageType)packs.elementAt(j);
          if (pack.getName().equals(PSEUDO)) {
            Vector pkg = new Vector();
            pkg.addElement(pack.getName());

            for (int k = 0; k < speeds.size(); k++) {
              SpeedType speed = (SpeedType)speeds.elementAt(k);
              vec.addElement(new ExpendableTypeDef(cont.getName(), speed.getName(), pkg));
            }
          }
        }
      }
    }

    return vec;
  }

  public Vector getAmmo() {
    getNumOfExpendables();
    return super.getAmmo();
  }

  /**
   * Builds the list lazily; if the build adds nothing, for example because the definition is
   * missing, it is retried on every call.
   */
  public int getNumOfExpendables() {
    if (super.getNumOfExpendables() > 0)
      return super.getNumOfExpendables();

    buildAmmoList();
    return super.getNumOfExpendables();
  }

  public int getLauncherSize() {
    ExpendableBoxDef def = (ExpendableBoxDef)ExpendableBoxDef.getDefinition(getBoxType());

    if (def == null)
      return -1;

    // Returns -1 when the box type has no definition; otherwise the size is cast to int.
    return (int)def.getSize();
  }

  /**
   * Adds every fitting container, non-pseudo package and speed combination to the inherited ammo
   * list, logging to stderr and adding nothing when the definition or type is missing.
   */
  protected void buildAmmoList() {
    ExpendableBoxDef def = (ExpendableBoxDef)ExpendableBoxDef.getDefinition(getBoxType());

    if (def == null) {
      System.err.println("Plasma: def = null, boxType = " + getBoxType());
      return;
    }
    ExpendableType type = (ExpendableType)ExpendableType.getType(def.getExpendableType());

    if (type == null) {
      System.err.println("Plasma: type = null, expType = " + def.getExpendableType());
      return;
    }

    Vector speeds = type.getSpeeds();
    Vector conts = type.getContainerTypes();
    Vector packs = type.getPackageTypes();

    for (int i = 0; i < conts.size(); i++) {
      ContainerType cont = (ContainerType)conts.elementAt(i);

      // Check the container size to launcher size
      if (cont.getSize() > def.getSize())
        continue;

      for (int j = 0; j < packs.size(); j++) {
        PackageType pack = (PackageType)packs.elementAt(j);

        // Skip Pseudo packages
        if (pack.getName().equals(PSEUDO))
          continue;

        // Skip Envelope packages for Plasma-F and Rolling Delay containers
        if ((cont.getName().equals(PLASMA_F) || cont.getName().equals(ROLLING_DELAY)) && pack.getName().equals(ENVELOPED))
          continue;

        Vector pkg = new Vector();

        // Handle null standard packages -- Rolling Delay
        if (cont.getName().equals(ROLLING_DELAY) && pack.getName().equals(STANDARD))
          pkg.addElement("");
        else
          pkg.addElement(pack.getName());

        for (int k = 0; k < speeds.size(); k++) {
          SpeedType speed = (SpeedType)speeds.elementAt(k);
          addExpendable(new ExpendableTypeDef(cont.getName(), speed.getName(), pkg));
        }
      }
    }
  }
}
