package gub;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.random.Random;
import pd.random.ServerConnectionException;
import pd.sgbeal.ui.JMenuPlus;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.Console;

/**
 * Utility class
 */
public class Util
implements GUBProperties {

  public static Frame uiCenter = null;
  static Console console;
  static String loginName;
  static Properties props;
  static boolean debugOutput = false;
  static ColorHandler colorHandler = ColorHandler.getSharedInstance();
  static RandomDice rand = new RandomDice();

  static boolean isWindowsOs = System.getProperty("os.name").startsWith("Windows");
  /**
   * The trailing dot makes only 1.1.x versions match.
   */
  static boolean isJDK11 = System.getProperty("java.version").startsWith("1.1.");

  //All die rolls must be stored
  static int [] internalD6Rolls;
  static int [] externalD6Rolls;
  static int internalTotalRolls;
  static int externalTotalRolls;
  static double [] multipliers;
  static Util that = new Util();

  static {
    // Fills in powers of ten, so index i holds 10^i, from 1 at index 0 to 1e9 at index 9.
    multipliers = new double[10];
    double multiplier = 1;
    for (int i = 0; i < multipliers.length; i++) {
      multipliers[i] = multiplier;
      multiplier *= 10;
    }
  }

  private Util() {
  }


  /** If this runs on a mac. */
  public static boolean isRunningOnMac() {
    String os = System.getProperty("os.name");
    // A missing os.name counts as not being a Mac.
    if (os == null) {
      return false;
    }
    return os.indexOf("Mac") >= 0;
  }


  /** Load JMenu from a xml stream(resource). */
  public static JMenu loadMenu(String file, ActionListener listener) {
    InputStream is = new BufferedInputStream(StreamUtil.getResourceStream(file));
    JMenu menu = MenuUtil.createMenu(is, listener);
    return menu;
  }


  /** Load JMenuBar from a xml stream(resource). */
  public static void loadMenuBar(String file, JMenuBar bar, ActionListener listener) {
    System.out.println("loadMenuBar: file "+file);
    BufferedInputStream is = new BufferedInputStream(StreamUtil.getResourceStream(file));
    MenuUtil.createMenuBar(is, bar, listener);
  }


  /** Load JPopupMenu from a xml stream(resource). */
  public static void loadPopupMenu(String file, JPopupMenu menu, ActionListener listener) {
    InputStream is = new BufferedInputStream(StreamUtil.getResourceStream(file));
    MenuUtil.createPopupMenu(is, menu, listener);
  }


  /** Whether a modal dialog is shown over any frame. */
  public static boolean isModalDlgUp() {
    Frame[] frames = Frame.getFrames();
    for (int i=0; i<frames.length; i++) {
      if (UIUtil.isModalDialogOpen(frames[i])) {
        return true;
      }
    }
    return false;
  }


  /** Whether a modal dialog is shown over the frame or the GUB UI. */
  public static boolean isModalDlgUp(Frame frame) {
    if (UIUtil.isModalDialogOpen(frame)) {
      return true;
    }
    // With no GUB instance, only the given frame is checked.
    if(GUB.getGUB() == null)
      return false;
    return UIUtil.isModalDialogOpen(GUB.getGUB().getUI());
  }


  /** Returns whether the jvm runs on a windows os. */
  public static boolean isWindows() {
    return isWindowsOs;
  }


  public static boolean isJDK11() {
    return isJDK11;
  }


  /**
   * Counts are kept per face: index i holds how many times face i+1 was rolled. Missing keys load
   * as 0.
   */
  public static void loadDieRolls() {
    internalD6Rolls = new int[6];
    externalD6Rolls = new int[6];

    for (int i = 0; i < 6; i++) {
      externalD6Rolls[i] = GUB.getUserInfoPropInt("externalDieRoll" + i, 0);
    }
    externalTotalRolls = GUB.getUserInfoPropInt("externalTotalRolls", 0);
    for (int i = 0; i < 6; i++) {
      internalD6Rolls[i] = GUB.getUserInfoPropInt("internalDieRoll" + i, 0);
    }
    internalTotalRolls = GUB.getUserInfoPropInt("internalTotalRolls", 0);
  }


  public static void saveDieRolls() {
    // Arrays that were never loaded are skipped, so no zero counts are written for them.
    if (internalD6Rolls != null) {
      for (int i = 0; i < 6; i++) {
        GUB.setUserInfoProp("internalDieRoll" + i, internalD6Rolls[i]);
      }
      GUB.setUserInfoProp("internalTotalRolls", internalTotalRolls);
    }
    if (externalD6Rolls != null) {
      for (int i = 0; i < 6; i++) {
        GUB.setUserInfoProp("externalDieRoll" + i, externalD6Rolls[i]);
      }
      GUB.setUserInfoProp("externalTotalRolls", externalTotalRolls);
    }
  }


  public static void resetDieRolls() {
    // Requires loadDieRolls to have run first, because the arrays are only allocated there.
    for (int i = 0; i < 6; i++) {
      internalD6Rolls[i] = 0;
    }
    internalTotalRolls = 0;
    for (int i = 0; i < 6; i++) {
      externalD6Rolls[i] = 0;
    }
    externalTotalRolls = 0;
  }


  public static int getInternalTotalRolls() {
    return internalTotalRolls;
  }


  /**
   * Returns the live count array, so changes made by the caller alter the stored tallies.
   */
  public static int[] getInternalDieRolls() {
    return internalD6Rolls;
  }


  public static int getExternalTotalRolls() {
    return externalTotalRolls;
  }


  public static int[] getExternalDieRolls() {
    return externalD6Rolls;
  }


  /**
   * Loads an image from either the classpath or an ordinary file
   */
  public static ImageIcon loadImage(String name, boolean loadAsResource) throws FileNotFoundException {
    if (loadAsResource) {
      URL url = ReaderUtil.getResourceURL(name);
      if (url == null) {
        throw new FileNotFoundException(name);
      }
      return new ImageIcon(url);
    }
    else {
      // The existence check makes a missing file raise FileNotFoundException rather than produce
      // an icon without an image.
      if (! new File(name).exists() ) {
        throw new FileNotFoundException(name);
      }
      return new ImageIcon(name);
    }
  }


  /**
   * Loads an image from either the classpath or an ordinary file,
   * and stashes the description with the icon
   */
  public static ImageIcon loadImage(String name, String desc, boolean loadAsResource) throws FileNotFoundException {
    if (loadAsResource) {
      URL url = ReaderUtil.getResourceURL(name);
      if (url == null) {
        throw new FileNotFoundException(name);
      }
      return new ImageIcon(url,desc);
    }
    else {
      if (! new File(name).exists() ) {
        throw new FileNotFoundException(name);
      }
      return new ImageIcon(name, desc);
    }
  }


  public static Frame getFirstFrame(Dialog c) {
    return UIUtil.getFirstFrame(c);
  }


  /**
   * Get the first Frame parent of a component.
   */
  public static Frame getFirstFrame(Component c) {
    return UIUtil.getFirstFrame(c);
  }


  /**
   * Centers a component over top the UI center frame
   */
  public static void centerComponent(Component c) {
    // Does nothing until setUICenter has been called. With the frame at x=100 and 800 wide, a
    // 200-wide component goes to 100 + 400 - 100 = 400.
    Component cnt = uiCenter;
    if (cnt == null) {
      return;
    }
    int w = c.getSize().width;
    int h = c.getSize().height;
    c.setLocation(cnt.getLocation().x + cnt.getSize().width/2 - w/2,
                  cnt.getLocation().y + cnt.getSize().height/2 - h/2 );
  }



  /**
   * Creates a button with the proper text and action command
   */
  public static JButton makeButton(String lbl, String action, ActionListener al) {
    JButton btn = new JButton(lbl);
    btn.setActionCommand(action);
    btn.addActionListener(al);
    return btn;
  }


  /**
   * Creates a button with the proper text and action command and icon graphic
   */
  public static JButton makeButton(String lbl, String action, String icon, ActionListener al, boolean loadAsResource)
  {
    JButton btn = makeButton(lbl,action,al);
    ImageIcon image = null;
    try {
      image = loadImage(icon, loadAsResource);
    }
    catch(java.io.FileNotFoundException fe) {
      debug("Image file "+icon+" not found");
    }
    // When loading fails, icon is still passed to ImageIcon as a file name, so the button always
    // receives an icon object.
    btn.setIcon(image != null ? image : new ImageIcon(icon));
    return btn;
  }


  /**
   * Creates a radio button with the proper text and action command
   */
  public static JRadioButton makeRadioButton(String lbl, String action, ActionListener al, boolean b)
  {
    JRadioButton btn = new JRadioButton(lbl,b);
    btn.setActionCommand(action);
    btn.addActionListener(al);
    return btn;
  }


  /**
   * Creates a radio button with the proper text and action command
   */
  public static JRadioButton makeRadioButton(String lbl, String action, ActionListener al)
  {
    return makeRadioButton(lbl, action, al, false);
  }


  /**
   * Creates a check box menu item with the proper text and action command
   */
  public static JCheckBoxMenuItem makeCBMenuItem(String lbl, String action, ActionListener al, boolean b)
  {
    JCheckBoxMenuItem btn = new JCheckBoxMenuItem(lbl,b);
    btn.setActionCommand(action);
    btn.addActionListener(al);
    return btn;
  }


  /**
   * Creates a check box menu item with the proper text and action command
   */
  public static JCheckBoxMenuItem makeCBMenuItem(String lbl, String action, ActionListener al)
  {
    return makeCBMenuItem(lbl, action, al, false);
  }


  /**
   * Creates a menu item with the proper text and action command
   */
  public static JMenuItem makeJMenuItem(String lbl, String action, ActionListener al) {
    JMenuItem btn = new JMenuItem(lbl);
    btn.setActionCommand(action);
    btn.addActionListener(al);
    return btn;
  }


  /** Returns the frame that dialogs are centered over. */
  public static Frame getUICenter(){
    return uiCenter;
  }


  public static void setUICenter(Frame cen) {
    uiCenter = cen;
  }


  /** Used to set the console for messages. */
  public static void setConsole(Console c) {
    console = c;
  }


  public static void console(String s) {
    // With no console set, messages go to standard output with a "- " prefix.
    if (console == null) {
      System.out.println("- "+s);
      return;
    }
    console.console(s);
  }


  public static void debug(String s) {
    if (debugOutput) {
      System.err.println("DEBUG: "+s);
    }
  }


  public static String getLoginName() {
    // Falls back to the "user.name" system property, also after setLoginName(null).
    if (loginName == null) {
      loginName = System.getProperty("user.name");
    }
    return loginName;
  }


  /** Set a login name, maybe null. */
  public static void setLoginName(String s) {
    loginName = s;
  }


  /**
   *  Show GUB's error dialog.
   */
  public static void errorDialog(String msg) {
    errorDialog(uiCenter, msg);
  }


  /**
   *  Show GUB's error dialog.
   */
  public static void errorDialog(Component parent, String msg) {
    console("ERROR: "+msg);
    if (parent == null) {
      JOptionPane.showMessageDialog(parent, msg, "Error!", JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (uiCenter != null) {
      JOptionPane.showMessageDialog(uiCenter, msg, "Error!", JOptionPane.ERROR_MESSAGE);
    }
  }


  /**
   *  Show GUB's info dialog.
   */
  public static void okDialog(String msg) {
    okDialog(uiCenter, msg);
  }


  /**
   *  Show GUB's info dialog.
   */
  public static void okDialog(Component parent, String msg) {
    if (parent == null) {
      JOptionPane.showMessageDialog(parent, msg, "Info!", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (uiCenter != null) {
      JOptionPane.showMessageDialog(uiCenter, msg, "Info!", JOptionPane.INFORMATION_MESSAGE);
    }
  }


  /** The properties contain the game config info. */
  public static Properties getProperties( ){
    return props;
  }


  public static String getProperty( String p, String d ) {
    return props.getProperty( p, d );
  }


  public static String getProperty( String p ) {
    return props.getProperty( p );
  }


  /** Set the current properties value. */
  public static void setProperties( Properties p ) {
    // debugOutput is recomputed from each new set of properties, so p must be non-null.
    props = p;
    debugOutput = isDebug();
  }


  private static boolean isDebug() {
    Properties props = getProperties();
    // Only the exact value "1" turns on debug output, unlike booleanValue, which also accepts
    // "true", "on" and "yes".
    String debug = props.getProperty("debug.output");
    if (debug != null && debug.equals("1")) {
      return true;
    }
    return false;
  }


  public static boolean getBooleanProperty(String s) {
    return booleanValue(getProperty(s));
  }


  /**
   * The default is passed as a string so that it goes through the same parsing as a stored value.
   */
  public static boolean getBooleanProperty(String s, boolean d) {
    boolean ret;

    if (d) {
      ret = booleanValue(getProperty(s, "true"));
    } else {
      ret = booleanValue(getProperty(s, "false"));
    }

    return ret;
  }


  /**
   * Case-insensitive. "true", "1", "on" and "yes" give true; anything else, null included, gives
   * false.
   */
  public static boolean booleanValue (String s) {
    boolean ret;

    try {
      s.toUpperCase();
      if (s.equalsIgnoreCase("TRUE") ||
          s.equalsIgnoreCase("1") ||
          s.equalsIgnoreCase("ON") ||
          s.equalsIgnoreCase("YES") ) {
        ret = true;
      }
      else {
        ret = false;
      }
    } catch (Exception e) {
      // A null property ends up here; treated as false without reporting
      ret = false;
    }
    return ret;
  }


  public static JMenuPlus makeColorSelectionMenu(String lbl, ActionListener al, String ac) {
    return colorHandler.getJMenu(lbl, al, ac);
  }


  public static ColorHandler getColorHandler() {
    return colorHandler;
  }


  static boolean useIntRoller, lastUseExternalRoller, initializeRoller;

  static boolean calcInternalRoller() {
    return ! GUB.useExternalDieRoller();
  }


  /**
   * Returns null when numberOfDice is not positive or numberOfSides is below 2. The roller choice
   * is cached in useIntRoller and re-read only while the external-roller setting differs from the
   * value seen on the first call. Six-sided rolls are tallied, so loadDieRolls must have allocated
   * the count arrays first.
   */
  public static int [] rollDice(int numberOfDice, int numberOfSides) {

    boolean useInternalRoller;
    if(!initializeRoller) {
      initializeRoller = true;
      lastUseExternalRoller = GUB.useExternalDieRoller();
      useInternalRoller = calcInternalRoller();
      useIntRoller = useInternalRoller;
    }
    // lastUseExternalRoller is set only once, so after the setting changes from its first value
    // this branch recomputes the choice on every call.
    if(lastUseExternalRoller != GUB.useExternalDieRoller()) {
      useInternalRoller = calcInternalRoller();
      useIntRoller = useInternalRoller;
    }
    else  {
      useInternalRoller = useIntRoller;
    }

    // Working offline forces the internal roller for this call only and leaves the cached choice
    // as it is. GUB.getGUB() is read before the arguments are checked, so it must be non-null even
    // for invalid input.
    if(GUB.getGUB().isWorkOffline()) {
      useInternalRoller = true;
    }

    if (numberOfDice <= 0 || numberOfSides <= 1) {
      return null;
    }
    int[] rolls = new int[numberOfDice];
    // i only advances after a roll is stored and tallied.
    for (int i = 0; i < numberOfDice;) {
      if(useInternalRoller) {
        rolls[i] = internalNextRoll(numberOfSides);
      } else { //use external roller
        try {
        rolls[i] = externalNextRoll(numberOfSides);
        } catch (ServerConnectionException rce) {
          //roller server down, fall back to internal roller
          useInternalRoller = true;
          useIntRoller = true;
          rolls[i] = internalNextRoll(numberOfSides);
        }
      }
      if (numberOfSides == 6) {
        if (useInternalRoller) {
          // Rolls are 1..6, so face n is counted at index n-1.
          internalD6Rolls[rolls[i] - 1]++;
          internalTotalRolls++;
        } else {
          externalD6Rolls[rolls[i] - 1]++;
          externalTotalRolls++;
        }
      }

      i++;
    }
    return rolls;
  }


  /** One roll of an internal roller. */
  public static int internalNextRoll(int numberOfSides) {
    return rand.rollDie(numberOfSides) + 1;
  }


  /** Hold on to the connections to the roller server by number of sides. */
  static Hashtable randomConnections = new Hashtable();


  static public int externalNextRoll(int numberOfSides) throws ServerConnectionException {
    Integer key = new Integer(numberOfSides);
    Random randConn = (Random)randomConnections.get(key);
    if (randConn == null) {
      randConn = new Random(1,numberOfSides);
      randomConnections.put(key, randConn);
    }
    return randConn.next();
  }


/**
 Trims from the right the following characters:
 - \r
 - \n
*/

  public static String chomp(String str) {

    StringBuffer buf = new StringBuffer(str);

    // Removes only trailing CR and LF: "abc\r\n\n" becomes "abc", and "a\nb" stays unchanged.
    while (buf.length() > 0) {

      char ch = buf.charAt(buf.length() - 1);

      if ((ch == '\r') || (ch == '\n')) {

        //
        // Delete last character of buffer
        //

        buf.setLength(buf.length() - 1);

      } else {

        // stop deleting characters

        break;
      }

    }

    return buf.toString();
  }


  public static Vector splitString(String str, char delimiter) {

    char[] chars = new char[1];

    chars[0] = delimiter;

    return StringSplitter.splitString(str, new String(chars));
  }


  /**
   * Matches are found left to right and do not overlap: replaceString("aaa", "aa", "b") gives
   * "ba".
   */
  public static String replaceString(String originalStr, String findStr, String replaceStr) {

    StringBuffer buf = new StringBuffer();
    char chars[] = originalStr.toCharArray();
    char findChars[] = findStr.toCharArray();

    buf.ensureCapacity(originalStr.length() * replaceStr.length());

    for (int i = 0; i < chars.length;) {

      // Near the end, where the search string no longer fits, the rest of the text is copied
      // unchanged.
      if (i + findChars.length <= chars.length) {

        int j = 0;

        for (; j < findChars.length; j++) {

          if (chars[i+j] != findChars[j]) {
            break;
          }

        }

        if (j < findChars.length) {

          //
          // Copy character from original to new string
          //

          buf.append(chars[i]);

          i++;

        } else {

          //
          // Append replacement string
          //

          buf.append(replaceStr);

          i += findChars.length;

        }

      } else {

        //
        // Copy remaining characters verbatim
        //

        for (; i < chars.length; i++) {
          buf.append(chars[i]);
        }

        break;
      }

    }

    return buf.toString();
  }

  public static String[] convertToStringArray(Vector vec) {

    if (vec == null) {
      return null;
    }

    String[] strs = new String[vec.size()];

    vec.copyInto(strs);

    return strs;
  }

  public static Vector convertToVector(Object[] array) {

    if (array == null) {
      return null;
    }

    Vector vec = new Vector();

    // Setting the size first lets each element be placed at its own index, so null elements are
    // kept in position.
    vec.setSize(array.length);

    for (int i = 0; i < array.length; i++) {

      vec.setElementAt(array[i], i);
    }

    return vec;
  }

  /**
   * Entries are split on '|' and then on the first ','. "1,2|x|3,4" gives Point(1,2), null,
   * Point(3,4), so the array always has one slot per entry.
   */
  public static Point[] convertBufferToPtArray(StringBuffer buf) {

    Vector vec = StringSplitter.splitStringBuffer(buf, "|");
    Point pts[] = new Point[vec.size()];

    for (int i = 0; i < vec.size(); i++) {

      String str = (String) vec.elementAt(i);
      int index = str.indexOf(',');

      try {

        pts[i] = new Point(Integer.valueOf(str.substring(0, index)).intValue(),
                           Integer.valueOf(str.substring(index + 1)).intValue());

      } catch (Throwable t) {
        // unparsable entries stay null
      }

    }

    return pts;
  }


  /**
   * @param baseDir The base directory where the filename is relative to
   * @param filename The filename which is either relative or absolute
   * @return The full path as a string
   */
  public static String getFullPath(String baseDir, String filename, boolean loadAsResource) {

    // Absolute file names are returned as they are. Resource names are always joined to baseDir,
    // and with '/' instead of the platform separator.
    if (!loadAsResource) {

      File file = new File(filename);

      if (file.isAbsolute()) {
        return filename;
      }

    }

    // No separator is added when baseDir already ends with one: ("img/", "a.png") gives
    // "img/a.png".
    if (baseDir.endsWith("" + File.separator) || baseDir.endsWith("/")) {
      return baseDir + filename;
    } else {

      if (loadAsResource) {
        return baseDir + "/" + filename;
      }
      else {
        return baseDir + File.separator + filename;
      }
    }
  }


  /**
   * @return the current directory of this application.<br>
   * Note that this may not be where application resides.
   */
  public static String getCurrentDir() {
    // The "curDir" system property overrides the working directory. A trailing "/." is removed, so
    // "/home/x/." becomes "/home/x".
    String curDir = System.getProperty("curDir", ".");

    File file = new File(curDir);

    String path = file.getAbsolutePath();

    if (path.endsWith("" + File.separator + ".")) {
      path = path.substring(0, path.length() - 2);
    }

    return path;
  }


  public static String getTempDir() {

    String path = System.getProperty("java.io.tmpdir");
    if (path == null) {
      return null;
    }
    // Removes one trailing separator so callers can append File.separator plus a name.
    if (path.endsWith(File.separator)) {
      path = path.substring(0, path.length() - 1);
    }

    return path;
  }


  public static String getHomeDir() {

    String path = System.getProperty("user.home");
    if (path == null) {
      return null;
    }
    if (path.endsWith(File.separator)) {
      path = path.substring(0, path.length() - 1);
    }

    return path;
  }



  /**
   * Returns a string representing the coordinates of a rectagle.
   */
  public static String rectToString(Rectangle rect)
  {
    return "" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
  }


  /**
  * Takes a string representing the coordinates of a rectagle and returns
  * a Rectangle. Values that fail to parse are left at their defaults.
  */
  public static Rectangle StringToRect(String str)
  {
    // Fields are parsed in the order x, y, width, height. "10,20,abc" gives x=10, y=20 and leaves
    // width and height at 0.
    Vector parts = StringSplitter.splitString(str, ",");
    Rectangle rect = new Rectangle();

    try {
      rect.x = Integer.valueOf((String)parts.elementAt(0));
      rect.y = Integer.valueOf((String)parts.elementAt(1));
      rect.width = Integer.valueOf((String)parts.elementAt(2));
      rect.height = Integer.valueOf((String)parts.elementAt(3));
    } catch (Throwable t) {
      // keep whatever was parsed so far
    }
    return rect;
  }


  public static Window getWindowAncestor(Component c) {

    // Starts at the parent, so c itself is never returned even when it is a Window.
    Container p = c.getParent();

    while (p != null) {

      if (p instanceof Window) {
        return (Window) p;
      }

      p = p.getParent();
    }

    return null;
  }



  public static Class loadClass(String className)
      throws ClassNotFoundException {

    // The lookup order is a loader stored under "CustomClassLoader" in the system properties, then
    // the loader of RandomDice, then Class.forName.
    ClassLoader classLoader = (ClassLoader) System.getProperties().get("CustomClassLoader");

    if (classLoader == null) {
      classLoader = rand.getClass().getClassLoader();
    }

    if (classLoader != null) {
      return classLoader.loadClass(className);
    }

    return Class.forName(className);
  }



  public static String getMSVersion()
  {
    Properties p = getMSVersionProperties();

    if (p == null)
      return null;

    return "" + p.get("MajorVersion") + "." +
        p.get("MinorVersion") +
        p.get("BuildNumber") + "." +
        p.get("BuildIncrement");
  }


  public static Properties getMSVersionProperties() {

    try {

      // The class is looked up by reflection so nothing refers to it at compile time. Any failure,
      // including its absence, yields null.
      Class versionManager = Class.forName("com.ms.util.SystemVersionManager");
      Method vmMethod = versionManager.getMethod("getVMVersion");

      return (Properties) vmMethod.invoke(null);

    } catch (Throwable t) {
      return null;
    }

  }


  public static boolean checkJavaVersion() {

    String javaVersion = System.getProperty("java.version");

    if (javaVersion.compareTo("1.4") >= 0) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Appends the extension to the file name unless it already ends with it
   */
  public static File enforceExtension(File file, String ext) {
    // The match is case-sensitive: "map.GUB" with ".gub" becomes "map.GUB.gub".
    if (file.getName().endsWith(ext)) {
      return file;
    } else {
      return new File(file.getPath() + ext);
    }
  }


  /**
   * Make a copy of the vector into a new vector
   */
  public static Vector copyVector(Vector vec) {

    if (vec == null) {
      return null;
    }

    // Shallow copy: the elements are shared with vec, and the capacity is trimmed to the size.
    Vector copy = new Vector();

    for (int i = 0; i < vec.size(); i++) {
      copy.addElement(vec.elementAt(i));
    }

    copy.trimToSize();

    return copy;
  }



  public static boolean inLibrary(String path, String pluginId) {

    // We need to take care of the case sensitiveness of the OS
    if (isWindowsOs) {
      return path.toUpperCase().startsWith(GUB.getLibraryDir(pluginId).toUpperCase());
    } else {
      return path.startsWith(GUB.getLibraryDir(pluginId));
    }
  }


  /**
   * Saves the column widths of a JTable with a comma separated
   * string in the user's property file
   */
  public static void saveColumnWidths(JTable table, String propKey)
  {
    TableColumnModel colModel = table.getColumnModel();
    TableColumn col;
    StringBuffer buf = new StringBuffer();

    for (int i=0; i < colModel.getColumnCount(); i++)
    {
      if (i != 0)
        buf.append(",");
      col = colModel.getColumn(i);
      // Produces a list like "75,120,40" in column-model order.
      buf.append(col.getWidth());
      col = null;
    }

    GUB.setUserInfoProp(propKey, buf.toString());
  }


  /**
   * Sets the column widths of a JTable from a comma separated
   * string in the user's property file
   */
  public static void restoreColumnWidths(JTable table, String propKey)
  {
    TableColumnModel colModel = table.getColumnModel();
    TableColumn col;
    int [] widths = ValueUtil.getIntArrayValue(GUB.getUserInfoProp(propKey, ""));

    if (widths == null)
      return;

    // Stops at whichever is shorter, the column count or the stored list. An entry of -1 leaves
    // that column unchanged.
    for (int i=0; i < colModel.getColumnCount() && i < widths.length; i++)
    {
      col = colModel.getColumn(i);
      if (widths[i] != -1)
      {
        // Both the preferred and the current width are set so that the stored value takes effect
        // straight away.
        col.setPreferredWidth(widths[i]);
        col.setWidth(widths[i]);
      }
      col = null;
    }

  }


  /**
   * Saves the bounds of a window in the user's property file
   */
  public static void saveWindowBounds(Window win, String propKey)
  {
    GUB.setUserInfoProp(propKey, win.getBounds());
  }


  /**
   * Restores the bounds of a window from the user's property file
   *
   */
  public static void restoreWindowBounds(Window win, String propKey)
  {
    Rectangle rect = GUB.getUserInfoPropRectangle(propKey, null);

    if (rect != null)
    {
      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension screen = tk.getScreenSize();
      // A saved window whose top-left corner lies within 5 pixels of the right or bottom edge of
      // the screen, or beyond it, moves to 0,0 and keeps its saved size.
      if (rect.x + 5 > screen.width || rect.y + 5 > screen.height)
      {
        rect.x = 0;
        rect.y = 0;
      }
      win.setBounds(rect);
    }
  }


  /**
   * Digits 0..9 come from the precomputed table; larger counts are built by repeated
   * multiplication, e.g. 12 gives 1e12.
   */
  static double getMultiplier(int digits) {
    if (digits < multipliers.length) {
      return multipliers[digits];
    }
    double multiplier = 1;
    for (int i = 0; i < digits; i++) {
      multiplier *= 10;
    }
    return multiplier;
  }


  /**
   * Round off a double to a number of digits, like round(0.1234567, 3) => 0.123
   */
  public static double round(double value, int digits) {
    if (digits < 0) {
      throw new IllegalArgumentException("digits needs to be greater than or equal to 0");
    }
    double multiplier = getMultiplier(digits);
    return Math.floor(value * multiplier + 0.5) / multiplier;
  }


  /**
   * Compare two double numbers with rounding.
   */
  public static int compare(double value1, double value2, final int digits) {
    // Both values are rounded before comparing, so compare(1.2344, 1.2341, 3) returns 0.
    value1 = round(value1, digits);
    value2 = round(value2, digits);
    if (value1 == value2) {
      return 0;
    }
    if (value1 < value2) {
      return -1;
    }
    return 1;
  }


  public static boolean isJavaWebStartRunning() {
    return System.getProperty("javawebstart.version") != null;
  }


  /**
   * Export object obj to a string.
   * @param obj The object to be exported out.
   */
  public static String exportString(Object obj) {
    // null exports as the empty string.
    if (obj == null) {
      return "";
    }
    return StreamUtil.streamObjectToString(obj);
  }


  public static void main(String[] args) {
    int[] rolls = Util.rollDice(100, 6);
    for (int i=0; i<rolls.length; i++) {
      System.out.println("Roll #"+i+": "+rolls[i]);
    }
  }

}
