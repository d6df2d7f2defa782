package gub.plugins.game.sfb.expendable;

import gub.Util;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * <code>ExpendableType</code> holds any thing
 * that can be shot out of the ship.
 * Drones, Plasmas, Shuttles, T-Bombs, Mines.
 * The data for thoses items are pulled from a text file.
 */
public class ExpendableType {
  /**
   * Type codes read from the third field of a NAME record.
   */
  public static final int DRONE = 1;
  public static final int PLASMA = 2;
  public static final int SHUTTLE = 3;
  public static final int TBOMB = 4;
  public static final int MINE = 5;

  private static final String NAME_RECORD = "NAME";
  private static final String SPEED_RECORD = "SPEED";
  private static final String CONTAINER_RECORD = "CONTAINER";
  private static final String PACKAGE_RECORD = "PACKAGE";
  String name;
  int type;
  Vector containerTypes;
  Vector packageTypes;
  Vector speeds;

  /**
   * <code>hash</code> a hashtable of the loaded types by name.
   */
  static Hashtable hash = new Hashtable();

  /**
   * Returns null for names that have not been loaded.
   */
  public static ExpendableType getType(String name) {
    return (ExpendableType)hash.get(name);
  }

  /**
   * <code>loadTypes</code> reads a file whose rows list data files
   * (first field of each row) and loads each of them.
   * @param filename a <code>String</code> value points to the file
   * to read the list of expenable defs
   * @param baseDir a <code>String</code> directory the data files are relative to
   * @param loadAsResource a <code>boolean</code> true to load as resources
   */
  public static void loadTypes(String filename, String baseDir, boolean loadAsResource){
    // Any failure stops loading the rest of the list; the types already loaded stay registered.
    try {

      DelimitedFile file = new DelimitedFile(filename,",",false, loadAsResource);
      file.readFile();

      for(int i=0;i<file.getRowCount();i++) {
         DelimitedLine line = file.getRow(i);
         String datafile = (String)line.elementAt(0);
         // loads the data file into hash...
         new ExpendableType().load(Util.getFullPath(baseDir,datafile,loadAsResource), loadAsResource);
      }
    } catch(Throwable e) {
      e.printStackTrace();
    }
  }
  /**
   * <code>load</code> method loads the drone or expendable defined
   * in the file into the ExpendableType class.
   * <pre>
   * NAME,Anti Matter Mine,5
   * SPEED,QUICK,30
   * CONTAINER,MIRCO,MCT-1,.1,0
   * CONTAINER,SPACE,SCT-10,0,0
   * CONTAINER,LOCKING,LCT-1,0,0
   * PACKAGE,ANTI MATTER,AM 1,.1,40,SPACE,LOCKING
   * </pre>
   * @param filename a <code>String</code> value points to the file
   * to read in.
   */
  public void load(String filename, boolean loadAsResource) throws FileNotFoundException {

    DelimitedFile file = new DelimitedFile(filename,",",false, loadAsResource);
    file.readFile();

    for(int i=0;i<file.getRowCount();i++) {
       DelimitedLine line = file.getRow(i);
       String recType = (String)line.elementAt(0);
       // Rows with fewer than three fields are skipped entirely.
       if(line.size() >= 3) {
         if(recType.equals(NAME_RECORD)) {
           name = (String)line.elementAt(1);
           try {
            // A malformed type number leaves type at 0, which matches none of the type constants.
            type= Integer.valueOf(line.elementAt(2)).intValue();
           }catch(Throwable t){}
         } else if(recType.equals(SPEED_RECORD)) {
           int speed = 0;
           try {
             // A malformed speed is stored as 0.
             speed=  Integer.valueOf(line.elementAt(2)).intValue();
           }catch(Throwable t) {
           }
           if(speeds == null) {
             speeds = new Vector();
           }
           speeds.addElement(new SpeedType((String)line.elementAt(1),speed));

         } else if(recType.equals(CONTAINER_RECORD)) {
           int killDamage=0;
           float size = 0F;
            // A bad size leaves both size and killDamage at 0; a bad killDamage keeps the parsed
            // size.
            try {
              size=  Float.valueOf(line.elementAt(3)).floatValue();
              killDamage = Integer.valueOf(line.elementAt(4)).intValue();
            }catch(Throwable t){}

           if(containerTypes == null) {
             containerTypes = new Vector();
           }
           containerTypes.addElement(new ContainerType((String)line.elementAt(1),(String)line.elementAt(2),size,killDamage));
         } else if(recType.equals(PACKAGE_RECORD)) {
           int maxNum = 0;
           float size = 0F;
           Vector vec = new Vector();
            try {
              size=  Float.valueOf(line.elementAt(3)).floatValue();
              maxNum = Integer.valueOf(line.elementAt(4)).intValue();
            }catch(Throwable t){}
            // Fields from the sixth onward are the container names the package fits in.
            for(int j=5;j<line.size();j++) {
              vec.addElement(line.elementAt(j));
            }
           if(packageTypes == null) {
             packageTypes = new Vector();
           }
           packageTypes.addElement(new PackageType((String)line.elementAt(1),(String)line.elementAt(2),size,maxNum,vec));
         }
       }
    }
    file=null;
    // Registered under whatever NAME was read; a file with no NAME record is stored under a null
    // key, which Hashtable rejects with an exception.
    hash.put(name,this);
  }

  public String getName() { return name; }
  public int getType() { return type; }

  public Vector getContainerTypes() {
    return containerTypes;
  }

  /**
   * Exact, case-sensitive match on the name; the first match wins.
   */
  public ContainerType getContainerType(String str) {
    if(str == null) {
      return null;
    }
    if(containerTypes == null) {
      return null;
    }
    for(int i=0;i<containerTypes.size();i++) {
      if( ((ContainerType)containerTypes.elementAt(i)).getName().equals(str)) {
        return (ContainerType)containerTypes.elementAt(i);
      }
    }
    return null;
  }

  public Vector getPackageTypes() {
    return packageTypes;
  }

  public PackageType getPackageType(String str) {
    if(str == null) {
      return null;
    }
    if(packageTypes == null) {
      return null;
    }
    for(int i=0;i<packageTypes.size();i++) {
      if( ((PackageType)packageTypes.elementAt(i)).getName().equals(str)) {
        return (PackageType)packageTypes.elementAt(i);
      }
    }
    return null;
  }

  public Vector getSpeeds() {
    return speeds;
  }

  public SpeedType getSpeedType(String str) {
    if(str == null) {
      return null;
    }
    if(speeds == null) {
      return null;
    }
    for(int i=0;i<speeds.size();i++) {
      if( ((SpeedType)speeds.elementAt(i)).getName().equals(str)) {
        return (SpeedType)speeds.elementAt(i);
      }
    }
    return null;
  }

  public String toString() {
    return name;
  }
}
