package gub.gp;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;

/** Utility class used for reading key=value definition files.
 */
public class SimpleDefinition implements Serializable {

  static final long serialVersionUID = 2553697545662259849L;

  String baseDir;
  String filename;
  /**
   * Maps keys to string values. A Hashtable rejects null values, so setProperty removes the key
   * instead of storing null.
   */
  Hashtable properties;

  /** creates an instance of SimpleDefintion */
  public SimpleDefinition(String filename, String baseDir, boolean loadAsResource) {
    properties = new Hashtable();
    // A failed load is printed and swallowed. The object keeps any defaults, and filename and
    // baseDir stay null because they are set only after readProperties succeeds.
    try {
      loadDefinition(filename, baseDir, loadAsResource);
    } catch(LoadFailedException e) {
      e.printStackTrace();
    }
  }

  /** creates an empty instance of SimpleDefinition */
  public SimpleDefinition() {
    properties = new Hashtable();
    try {
      loadDefaults();
    } catch(LoadFailedException e) {
      e.printStackTrace();
    }
  }

  /** override this method to get a list of properties that should be
   * discarded while reading the file
   */
  protected Vector getExcludedProperties() {
    return null;
  }

  /** load defaults into properties hashtable<br />
   * override this if you need values from a different source than stored
   * in the definition files
   */
  public void loadDefaults() throws LoadFailedException {
  }

  /** reloads the definition file
   */
  public void loadDefinition(String filename, String baseDir, boolean loadAsResource) throws LoadFailedException {
    // Starts from an empty table, then adds defaults; values read from the file replace defaults
    // that have the same key.
    properties = new Hashtable();
    loadDefaults();
    readProperties(filename, baseDir, loadAsResource);
    this.filename = filename;
    this.baseDir = baseDir;
  }

  /** returns the filename of the definition */
  public String getFilename() {
    return filename;
  }

  /** returns the baseDir of the definition */
  public String getBaseDir() {
    return baseDir;
  }

  public void setProperty(String key, String value) {
    if(value == null)
      properties.remove(key);
    else
      properties.put(key, value);
  }

  /** returns the property or null if the property doesnt exists
   */
  public String getProperty(String key) {
    return (String) properties.get(key);
  }

  /** returns the property or <CODE>defaultValue</CODE> if the
   * property doesn't exists
   */ 
  public String getProperty(String key, String defaultValue) {
    if(!properties.containsKey(key))
      return defaultValue;

    return (String) properties.get(key);
  }

  public Hashtable getProperties() {
    return properties;
  }

  /** This class converts attributes into an object suitable to be
   * put in a GamePieceAttribute object.
   *
   * This implementation simply returns the object itself</P>
   */
  public static class Convertor {

    /** return a list attributes that the attribute should be
     * transferred to.
     * @param attr the attribute to transfer, this may
     * be null or a non-existant attribute name
     */
    public ArrayList getAttrMap(String attr) {
      return null;
    }

    /** convert the object to the appropiate type for attribute
     * @param attr the attribute to convert
     * @param obj the object that will be attribute
     */
    public Object convertToAttr(String attr, Object obj) {
      return obj;
    }
  }

  protected static Convertor defaultConvertor = new Convertor();
  public void transferPropsToAttrs(GamePieceAttributes attr, Vector excluded) {
    transferPropsToAttrs(attr, excluded, defaultConvertor);
  }

  /** transfers the properties to the attributes, using the convertor
   * to map and convert them
   */
  public void transferPropsToAttrs(GamePieceAttributes attr, Vector excluded, Convertor conv) {

    // Keys come in Hashtable order, which is unspecified. Excluded keys are skipped entirely.
    for(Enumeration keys = properties.keys(); keys.hasMoreElements(); ) {
      String key = (String) keys.nextElement();
      if(excluded != null) {
	if(excluded.contains(key))
	  continue;
      }

      Object obj = properties.get(key);

      // If mapping or conversion throws, the raw value is stored under the original key. Any
      // mapped attributes set before the failure remain set.
      try {
	ArrayList map = conv.getAttrMap(key);
	// With no map, the value is stored under its own key. With a map, it goes to every listed
	// name, and the original key is set only if it is listed.
	if(map == null) {
	  attr.setAttribute(key, conv.convertToAttr(key, obj));
	  continue;
	} else {
	  for(int i = 0 ; i < map.size(); i++) {
	    String attrName = (String) map.get(i);
	    attr.setAttribute(attrName, conv.convertToAttr(attrName, obj));
	  }

	  continue;
	}

      } catch(Throwable t) {
	t.printStackTrace();
      }

      // conversion failed, store the raw value
      attr.setAttribute(key, obj);
    }
  }


  /** reads file <CODE>filename</CODE> and puts the properties in the <CODE>properties</CODE> hashtable
   * the path of the file is built using <CODE>Util.getFullPath</CODE>
   */
  public void readProperties(String filename, String baseDir, boolean loadAsResource) throws LoadFailedException {
    BufferedReader buffer = null;
    try {
      buffer = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDir, filename, loadAsResource), loadAsResource));
    } catch(FileNotFoundException e) {
      throw new LoadFailedException(Util.getFullPath(baseDir, filename, loadAsResource), e);
    }

    try {

      String str;
      Vector parts;

      Vector excludedProps = getExcludedProperties();

      while((str = buffer.readLine()) != null) {
	// Lines with no '=' or with '=' first (an empty key) are skipped.
	if(str == null || str.indexOf("=") <= 0)
	  continue;

	// Only the first two split parts are used, as key and value.
	parts = StringSplitter.splitString(str, "=");
	if(parts == null || parts.size() < 2)
	  continue;

	if(excludedProps != null && excludedProps.contains(parts.elementAt(0)))
	  continue;

	// A key that appears again later in the file overwrites the earlier value.
	properties.put(parts.elementAt(0), parts.elementAt(1));
      }
    } catch(IOException eio) {
      // Unlike the not-found case above, this exception carries the bare filename rather than the
      // full path.
      throw new LoadFailedException(filename, eio);
    } finally {
      try {
	// Errors while closing are ignored, so they cannot hide the load result.
	buffer.close();
      } catch(IOException io) { }
    }
  }
}
