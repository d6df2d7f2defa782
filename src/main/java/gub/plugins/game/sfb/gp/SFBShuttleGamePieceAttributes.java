/*
 * Keeps a shuttle's state in the inherited attribute map, with typed getters and setters over
 * named keys and defaults set in initAttributes. Loading a fighter definition file sets its SSD.
 * processSSD turns the SSD into weapon box status entries, and setupExpendables turns it into
 * drone racks, plasma launchers and plasma racks; the definition's properties are then copied into
 * attributes through the shared convertor. Damage written with setDamageTaken is also pushed to
 * the SSD, and a change event fires when the SSD reports a change. decode reads the shuttle type
 * and definition filename off the end of the saved string, and loads the definition only after the
 * parent has restored the other attributes.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.gp.SimpleDefinition;
import gub.plugins.game.sfb.FighterDefinition;
import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;

import java.util.ArrayList;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
 * SFBShuttleGamePiece attributes
 */
public class SFBShuttleGamePieceAttributes extends SFBMovingGamePieceAttributes {

  static final long serialVersionUID = 2891345264576215020L;

  /**
   * Held as a plain field rather than an attribute; in this class it is read only when choosing
   * the SSD image definition in setFighterDefFilename.
   */
  boolean libraryBased = false;

  public SFBShuttleGamePieceAttributes(GamePiece gp)
  {
    super(gp);
  }

  protected void initAttributes()
  {
    super.initAttributes();
    setAttribute("shuttle_type", "");
    setAttribute("mission", "");
    setAttribute("special_orders", "");
    setAttribute("target", "You");
    setAttribute("impulse_launched", "?.?");
    setAttribute("launch_unit_id", "");
    setAttribute("drone_load", "");
    // damage_taken and shuttle_bay must hold Integers, because getDamageTaken and getShuttleBay
    // cast them with no null check or default.
    setAttribute("damage_taken", new Integer(0));
    setAttribute("shuttle_bay", new Integer(-1));
    setAttribute("size_class", new Integer(6));

    setAttribute("unit_type", "Shuttle");

    setAttribute("launched_drones", new Boolean(false));

    // Comma-separated list of attribute names stored under hidden; mission and target from this
    // list are the two columns getRevealColumns adds.
    setAttribute("hidden", "mission,target,special_orders,speed_plot");

    setActualSpeed(6);
  }

  public Vector getRevealColumns()
  {
    Vector vec = super.getRevealColumns();
    vec.addElement("mission");
    vec.addElement("target");
    return vec;
  }

  public Vector getInfoColumns()
  {
    Vector vec = super.getInfoColumns();
    vec.addElement("shuttle_type");
    vec.addElement("impulse_launched");
    vec.addElement("launch_unit_id");
    vec.addElement("damage_taken");
    vec.addElement("mission");
    vec.addElement("target");
    vec.addElement("special_orders");
    return vec;
  }

  public String getFormattedAttribute(String attribName)
  {
    Object val = getAttribute(attribName);
    if (val == null)
      return super.getFormattedAttribute(attribName);

    // Null values fall through to the parent; for these two keys the stored string goes through
    // getUnitLabel, so the shown text comes from that lookup rather than the raw ID or label.
    if (attribName.equals("launch_unit_id") || attribName.equals("target"))
    {
      return getUnitLabel((String)val);
    }
    return super.getFormattedAttribute(attribName);

  }

  public boolean getLibraryBased()
  { return libraryBased; }

  public void setLibraryBased(boolean b)
  { libraryBased = b; }

  public String getShuttleType()
  {
    return (String)getAttribute("shuttle_type");
  }

  public void setShuttleType(String type)
  {
    setAttribute("shuttle_type", type);

  }

  public String getMission()
  {
    return (String)getAttribute("mission");
  }

  public void setMission(String mission)
  {
    setAttribute("mission", mission);

  }

  public String getImpulseLaunched()
  {
    return (String)getAttribute("impulse_launched");
  }

  public void setImpulseLaunched(String impulse)
  {
    setAttribute("impulse_launched", impulse);

  }

  public String getSpecialOrders()
  {
    return (String)getAttribute("special_orders");
  }

  public void setSpecialOrders(String orders)
  {
    setAttribute("special_orders", orders);

  }

  public String getTarget()
  {
    return (String)getAttribute("target");
  }

  public void setTarget(String target)
  {
    setAttribute("target", target);

  }

  public String getLaunchUnitId()
  {
    return (String)getAttribute("launch_unit_id");
  }

  public void setLaunchUnitId(String unitId)
  {
    setAttribute("launch_unit_id", unitId);

  }

  public boolean getLaunchedDrones()
  {
    return getBooleanAttribute("launched_drones", false);
  }

  public void setLaunchedDrones(boolean launched)
  {
    setAttribute("launched_drones", new Boolean(launched));

  }
  
  public int getDamageTaken()
  {
    return ((Integer)getAttribute("damage_taken")).intValue();
  }

  public void setDamageTaken(int damage)
  {
    setAttribute("damage_taken", new Integer(damage));
    // The attribute is stored first, so the damage is kept even before any SSD is loaded; with an
    // SSD, the event fires only when setDamage reports that the SSD changed.
    if (getFighterSSD() == null)
      return;
    
    boolean changed = getFighterSSD().setDamage(damage);
    if (changed)
      fireFighterSSDChange();
  }

  public int getSizeClass()
  {
    // Falls back to 6 when the attribute is missing.
    return getIntAttribute("size_class", 6);
  }

  /**
   * Get the firing arc of the specified box.
   */
  public int getFiringArc(SystemBoxStatus box, boolean directFire)
  {
    // Finds the SSD box at the status box's exact x and y; a missing SSD or no box at that spot
    // both give arc 0.
    FighterSSD ssd = getFighterSSD();
    if (ssd == null)
      return 0;
    FighterSSD.Box ssdBox = ssd.findBoxByExactLocation(box.getX(), box.getY());
    if (ssdBox == null)
      return 0;
    return ssdBox.getFiringArc();
  }

  public Vector getDroneLoad()
  {
    // The load is stored as one string attribute and converted by ExpendableTypeDef on each read
    // and each write.
    return ExpendableTypeDef.createTypeDefs(
       (String)getAttribute("drone_load")
     );
  }

  public void setDroneLoad(Vector drones)
  {
    setAttribute("drone_load", 
      ExpendableTypeDef.createTypeDefString(drones));
  }

  public void setShuttleBay(int bay)
  { setAttribute("shuttle_bay", new Integer(bay)); }
  
  public int getShuttleBay()
  { return ((Integer)getAttribute("shuttle_bay")).intValue(); }
  

  public FighterSSD getFighterSSD()
  {
    return (FighterSSD)getAttribute("fighter_ssd");
  }

  public void setFighterSSD(FighterSSD ssd)
  {
    setAttribute("fighter_ssd", ssd);
    // processSSD runs right after storing, so the box status and expendables follow the SSD just
    // set; a null SSD is stored but leaves them as they were.
    processSSD();
  }
  
  public void fireFighterSSDChange()
  {
    firePieceChangeEvent("fighter_ssd");
  }
  
  public Vector getExcludedTransferAttrs()
  {
    // ssd_image is skipped when definition properties are copied into attributes in
    // setFighterDefFilename.
    Vector vec = new Vector();
    vec.addElement("ssd_image");
    return vec;
  }

  /**
   * Inner class to provide value conversions when transferring
   * SSD properties to the shuttle attributes.
   */
  public static class ShuttleAttrConvertor extends SimpleDefinition.Convertor
  {
    /**
     * Provide object conversion based on the attribute name.
     */
    public Object convertToAttr(String attr, Object obj)
    {
      // Each numeric key expects a String value: bpv "6" becomes Integer 6, and movement_cost
      // "0.5" becomes Double 0.5. A non-numeric string throws NumberFormatException, and any other
      // attribute is returned unchanged.
      if ("bpv".equals(attr))
        return Integer.valueOf((String)obj);
      else
      if ("max_speed".equals(attr))
        return Integer.valueOf((String)obj);
      else if ("movement_cost".equals(attr))
        return Double.valueOf((String)obj);
      else if ("shuttle_size".equals(attr))
        return Double.valueOf((String)obj);
      return obj;
    }
  }
  /**
   * Shared convertor used when transferring fighter definition properties.
   */
  protected static ShuttleAttrConvertor convertor = new ShuttleAttrConvertor();

  /**
   * Reset the fighter definition to the new file.
   */
  public void setFighterDefFilename(String filename)
  {
      // Uses the plugin directory and GUB's global resource-loading setting.
      setFighterDefFilename(filename, getPluginDir(), GUB.loadFilesAsResource());
  }
  
  /**
   * Changes the fighter definition filename, loading its SSD, image
   * and properties.
   */
  public void setFighterDefFilename(String filename, String baseDir, boolean loadAsResource)
  {
    // Loading the same name again is skipped, so decoding a piece whose file is already set keeps
    // the current SSD; a null filename never counts as a match.
    if (filename != null && filename.equals(getFighterDefFilename()))
      return;

    // The filename is stored before the definition loads. setFighterSSD then triggers processSSD,
    // and the image and property transfer come after it, so properties from transferPropsToAttrs
    // are written after the SSD-derived state.
    setAttribute("fighterDefFile", filename);

    FighterDefinition def = new FighterDefinition(filename, baseDir, loadAsResource);
    FighterSSD ssd = def.getSSD();
    setFighterSSD(ssd);

    if (def.getEncodedImage() != null)
      ssd.setImageFileDefinition(def.getImageFileDefinition(getLibraryBased()));

    def.transferPropsToAttrs(this, getExcludedTransferAttrs(), convertor);
  }

  /**
   * Called when the SSD has been assigned.  Update the local information.
   */
  protected void processSSD()
  {
    FighterSSD ssd = getFighterSSD();
    if (ssd == null)
      return;

    // Each weapon box becomes a SystemBoxStatus with its position, kind, firing arc and label; if
    // getWeaponBoxes returns null, the earlier status array is kept, but expendables are still
    // rebuilt.
    FighterSSD.Box[] boxes = ssd.getWeaponBoxes(false);
    if (boxes != null)
    {
      ArrayList list = new ArrayList();
      for (int i = 0; i < boxes.length; i++)
      {
        SystemBoxStatus box = new SystemBoxStatus(
          boxes[i].getX(), boxes[i].getY(), 
          boxes[i].getKind(), boxes[i].getFiringArc(), 
          boxes[i].getLabel());
        list.add(box);
      }
      SystemBoxStatus[] statusBoxes = new SystemBoxStatus[list.size()];
      list.toArray(statusBoxes);
      setSystemBoxStatus(statusBoxes);
    }
    
    setupExpendables();
    
    return;
  }
  
  /**
   * Rebuilds the three expendable lists from the SSD, each sorted with ExpendableBox's comparator.
   * The SSD is used without a null check, so an SSD must already be set, as processSSD checks
   * before calling.
   */
  public void setupExpendables()
  {
    Vector vec = new Vector();
    
    FighterSSD ssd = getFighterSSD();
    
    FighterSSD.Box[] boxes = null;
    
    //
    //  DRONE RACKS
    //
    //  setup drones: box types 4 and 3
    int[] types =  { 4, 3 };
    // Type 4 boxes are appended before type 3 boxes because the loop follows the order of types.
    for (int j = 0; j < types.length; j++)
    {
      boxes = ssd.findBoxByType((short) types[j], true);
      if (boxes != null)
      {
        Vector tmp = new Vector();
        if (types[j] == 3)
        {
          // kinds 38, 152, 153 and 154 are sorted after the other type 3 boxes
          Vector tmp2 = new Vector();
          for (int i=0;i<boxes.length;i++)
          { 
            if (boxes[i].getKind() == 38 ||
                boxes[i].getKind() == 152 ||
                boxes[i].getKind() == 153 ||
                boxes[i].getKind() == 154)
              tmp.addElement(
                  new ExpendableBox(
                      boxes[i].getKind(), 
                      ""+boxes[i].getWeaponNum()));
             else
               tmp2.addElement(
                  new ExpendableBox(
                    boxes[i].getKind(), 
                    ""+boxes[i].getWeaponNum())); 
          }
          SortUtil.bubbleSort(tmp2,ExpendableBox.getComparator());
          for (int i=0;i<tmp2.size();i++)
            vec.addElement(tmp2.elementAt(i));
        }
      else
        for (int i=0;i<boxes.length;i++) 
          tmp.addElement(
            new ExpendableBox(boxes[i].getKind(), ""+boxes[i].getWeaponNum()));

          // Runs for both types, because the else above covers only the filling loop; for type 3,
          // the listed kinds in tmp are sorted here and appended after tmp2's boxes.
          SortUtil.bubbleSort(tmp,ExpendableBox.getComparator());
        for (int i=0;i<tmp.size();i++)
          vec.addElement( tmp.elementAt(i) );
        }
      }
    // Drone racks are set even when neither type is found, which gives an empty list.
    vec.trimToSize();
    setDroneRacks(vec);
    // now plasma launchers
    boxes = ssd.findBoxByType((short)2, true);
    vec = new Vector(); 
    if (boxes != null) {
      System.out.println ("Num Of Plasma Boxes = "+boxes.length);
      for (int i=0;i<boxes.length;i++) 
        vec.addElement(
          new PlasmaLauncher(boxes[i].getKind(), ""+boxes[i].getWeaponNum(),0,0));
    }
    // With no type 2 boxes, the empty list is still set, which replaces any earlier launchers;
    // plasma racks below behave the same way.
    SortUtil.bubbleSort(vec,ExpendableBox.getComparator());
    vec.trimToSize();
    setPlasmaLaunchers(vec);   
        
    // PLASMA RACKS NOW
    boxes = ssd.findBoxByType((short)13, true);
    vec = new Vector(); 
    if (boxes != null) {
      for (int i=0;i<boxes.length;i++) 
        vec.addElement(
          new ExpendableBox(boxes[i].getKind(), ""+boxes[i].getWeaponNum()));
    }
    SortUtil.bubbleSort(vec,ExpendableBox.getComparator());
    vec.trimToSize();
    setPlasmaRacks(vec); 
    
  }  

  /**
   * Get the displayable file name for the fighter SSD definition file.
   */
  public String getFighterDefFilename()
  {
    // Returns an empty string when no definition file has been set.
    return getStringAttribute("fighterDefFile", "");
  }

  //
  // various squadron setting methods
  //

  public void setSquadronName(String name)
  { setAttribute("squadron_name", name); }
  
  /**
   * Empty string when no squadron name is stored.
   */
  public String getSquadronName()
  { return getStringAttribute("squadron_name", ""); }
  
  /**
   * Extract the shuttle type, and file name from the end of the saved
   * string, and then use the parents decode method on the rest.  The
   * shuttle type and the fighter ssd filename are saved in the encoded
   * string, not within the attributes.
   */
  public boolean decode(String s, String pluginId)
  {
    // Without a "|" the string is rejected and nothing changes. Otherwise the last field is the
    // definition filename and the one before it is the shuttle type: "a|b|T|F" gives type T, file
    // F, and "a|b" goes to the parent.
    if (s.indexOf("|") < 0)
      return false;
    
    // get the fighter filename
    String str = s.substring(s.lastIndexOf("|") + 1);
    
    //remove <attrib>|
    s = s.substring(0, s.lastIndexOf("|"));

    String type = s.substring(s.lastIndexOf("|") + 1);

    setAttribute("shuttle_type", type);
    
    // do the parent class retrieve of attributes
    // after stripping off the type
    //remove <type>|
    s = s.substring(0, s.lastIndexOf("|"));

    // update attribs
    boolean ret = super.decode(s, pluginId);
    
    // set the fighter definition after all attributes have been set
    setFighterDefFilename(str);

    // ret reflects only the parent's decode; loading the definition afterwards does not affect it.
    return ret;
  }

}
