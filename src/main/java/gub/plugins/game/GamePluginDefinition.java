package gub.plugins.game;

import gub.GUB;
import gub.Util;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.jar.Manifest;

import javax.swing.JComponent;

import pd.pfranz.util.SortUtil;
import pd.sgbeal.util.StringToker;

/**
* Defines the parameters related to a game that is plugged into GUB.
*/
public class GamePluginDefinition {
    public static final String DELIMITER = ",";
    public static final String[] emptyTool = new String[0];

    private String id;
    private String name;
    private String className;
    private String relativeDir;
    private String roomPrefix;
    private String settingsClassName;
    private String createdOn;
    private String[] tools;

    private GamePluginLibrary lib;
    private GameLibrary gameLib;

    /**
     * Shared, stateless comparator that orders definitions by display name; sorting a list of
     * definitions with it gives the order the user sees.
     */
    static SortUtil.Compare compare = new Compare();

    public static SortUtil.Compare getComparator() {
        return compare;
    }

    static class Compare implements SortUtil.Compare {
        public int compare(Object a, Object b) {
            // Nulls sort before any definition, and two nulls are equal. Non-null arguments must
            // be GamePluginDefinition instances with a non-null name, or the cast or compareTo
            // throws.
            if (a == null && b == null) {
                return 0;
            }
            if (a == null ) {
                return -1;
            }
            if (b == null) {
                return 1;
            }
            return ((GamePluginDefinition)a).name.compareTo(((GamePluginDefinition)b).name);
        }

    }

    /**
    * Creates an empty plugin definition.
    */
    public GamePluginDefinition() {
    }

    /**
    * Creates a definition with the specified unique id, display name,
    * plugin class name, relative resource directory, chat
    * room prefix, and settings class name.
    */
    public GamePluginDefinition(String id, String name, String className,
                                String relativeDir, String roomPrefix, String settingsClassName) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.relativeDir = relativeDir;
        this.roomPrefix = roomPrefix;
        this.settingsClassName = settingsClassName;
    }

    /**
    * Creates a plugin definition based on the information contained
    * in the manifest. The field entries must be of the following form:
    * <ul>
    * <li> <b>SFBOL-Plugin-Id:</b> a unique identifier
    * <li> <b>SFBOL-Plugin-Name:</b> game name the user sees
    * <li> <b>SFBOL-Plugin-Class:</b> class name that implements the GamePlugin
    * interface
    * <li> <b>SFBOL-Plugin-Resource-Dir:</b> relative directory to GUB's root
    * directory
    * <li> <b>SFBOL-Plugin-Room-Prefix:</b> prefix that marks this room to GUB
    * <li> <b>SFBOL-Plugin-Settings-Class:</b> class that implements the GamePluginSettings
    * interface
    * </ul>
    */
    public GamePluginDefinition(Manifest manifest) throws IllegalArgumentException {
        processManifest(manifest);
    }

    /**
     * Reads every required attribute before checking any of them, so the log below shows all the
     * values even when one is missing. The first missing attribute, checked in declaration order,
     * is the one reported.
     */
    protected void processManifest(Manifest manifest) throws IllegalArgumentException {
        createdOn = manifest.getMainAttributes().getValue("Created-On");

        id = manifest.getMainAttributes().getValue("SFBOL-Plugin-Id");
        name = manifest.getMainAttributes().getValue("SFBOL-Plugin-Name");
        className = manifest.getMainAttributes().getValue("SFBOL-Plugin-Class");
        relativeDir = manifest.getMainAttributes().getValue("SFBOL-Plugin-Resource-Dir");
        roomPrefix = manifest.getMainAttributes().getValue("SFBOL-Plugin-Room-Prefix");
        settingsClassName = manifest.getMainAttributes().getValue("SFBOL-Plugin-Settings-Class");

        System.out.println("Plugin: id = " + id);
        System.out.println("Plugin: name = " + name);
        System.out.println("Plugin: className = " + className);
        System.out.println("Plugin: relativeDir = " + relativeDir);
        System.out.println("Plugin: roomPrefix = " + roomPrefix);
        System.out.println("Plugin: settingsClassName = " + settingsClassName);
        System.out.println("Plugin: created on = " + createdOn);

        if (id == null) {
            throw new IllegalArgumentException("SFBOL-Plugin-Id missing from manifest file");
        }
        if (name == null) {
            throw new IllegalArgumentException("SFBOL-Plugin-Name missing from manifest file");
        }
        if (className == null) {
            throw new IllegalArgumentException("SFBOL-Plugin-Class missing from manifest file");
        }
        if (relativeDir == null) {
            throw new IllegalArgumentException("SFBOL-Plugin-Resource-Dir missing from manifest file");
        }
        if (roomPrefix == null) {
            throw new IllegalArgumentException("SFBOL-Plugin-Room-Prefix missing from manifest file");
        }
        if (settingsClassName == null) {
            throw new IllegalArgumentException("SFBOL-Plugin-Settings-Class missing from manifest file");
        }
        // The tool count is optional; without it the tools field stays null and getTools returns
        // the shared empty array.
        String str = manifest.getMainAttributes().getValue("SFBOL-Plugin-Num-Of-Tools");
        if (str == null) {
            return;
        }
        // A non-numeric count throws NumberFormatException. A zero or negative count skips the
        // loop and leaves an empty array.
        int numOfTools = Integer.valueOf(str).intValue();
        ArrayList tools = new ArrayList();
        // Tools must be numbered from 0 to count-1 with no gaps. For example, a count of 3 needs
        // SFBOL-Plugin-Tool-0, -1 and -2, and any gap aborts with an exception.
        for (int i = 0; i < numOfTools; i++) {
            String tool = manifest.getMainAttributes().getValue("SFBOL-Plugin-Tool-" + i);
            if (tool == null) {
                throw new IllegalArgumentException("SFBOL-Plugin-Tool-" + i + " missing from manifest file");
            }
            tools.add(tool);
        }
        // The array is sized from the declared count, which equals the list size because every
        // missing entry throws above.
        this.tools = new String[numOfTools];
        tools.toArray(this.tools);
    }

    /**
    * Fills in the entries with values found in the decoded string.
    * The values in the string must be delimited with commas with the
    * values in the following order: id, name, className, relative
    * directory, chat room prefix, and the settings class.
    */
    public boolean decode(String str) {
        // A string with no comma is rejected before any field is touched. Past this check, fields
        // are overwritten in order, so a string with too few values leaves the earlier fields
        // already replaced when it returns false.
        if (str.indexOf(GamePluginDefinition.DELIMITER) < 0) {
            return false;
        }
        StringToker st = new StringToker(str, GamePluginDefinition.DELIMITER);
        try {
            id = (String)st.nextElement();
            name = (String)st.nextElement();
            className = (String)st.nextElement();
            relativeDir = (String)st.nextElement();
            roomPrefix = (String)st.nextElement();
            settingsClassName = (String)st.nextElement();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
    * Instantiates the class name from the Definition object.
    * Returns the instance created, or null if it could not be created.
    */
    public GamePlugin createPlugin() {
        // Any failure to load or instantiate the class is printed and reported as null rather than
        // thrown. A class that is not a GamePlugin still throws ClassCastException at the return.
        if (className == null) {
            return null;
        }
        Object obj;
        try {
            Class cl;

            cl = Util.loadClass(className);
            obj = cl.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Can not find class " + className);
            return null;
        }
        return (GamePlugin)obj;
    }

    /**
     * Rebuilds the library only if one was already created, so a download server changed since
     * then takes effect; otherwise getPluginLibrary creates it lazily on first use.
     */
    public void reloadPluginLibrary() {
        if (lib != null) {
            String server = GUB.getDownloadServer();
            // Constructing the library reloads its entries from the local library file.
            lib = new GamePluginLibrary(getId(),
                                        server + "/cgi-bin/download.cgi",
                                        server + "/cgi-bin/upload.cgi",
                                        server + "/cgi-bin/getlist.cgi");
        }
    }

    public String[] getTools() {
        if (tools == null) {
            // Callers always get a non-null array. The empty array is shared, so it must not be
            // modified.
            return emptyTool;
        }
        return tools;
    }

    /**
     * Lazily created once. The server address is read only at creation, so later server changes
     * need reloadPluginLibrary.
     */
    public GamePluginLibrary getPluginLibrary() {
        if (lib != null) {
            return lib;
        }
        String server = GUB.getDownloadServer();
        lib = new GamePluginLibrary(getId(),
                                    server + "/cgi-bin/download.cgi",
                                    server + "/cgi-bin/upload.cgi",
                                    server + "/cgi-bin/getlist.cgi");
        return lib;

    }

    /**
     * Lazily created once, like the plugin library, but nothing here rebuilds it when the server
     * changes.
     */
    public GameLibrary getGameLibrary() {
        if (gameLib != null) {
            return gameLib;
        }
        String server = GUB.getDownloadServer();
        gameLib = new GameLibrary(getId(), server);
        return gameLib;
    }

    /**
    * Returns the unique identifier.
    */
    public String getId() {
        return id;
    }

    /**
    * Returns the name used to identify this game plugin.
    */
    public String getName() {
        return name;
    }

    /**
    * Returns the class name that implements the GamePlugin interface.
    */
    public String getClassName() {
        return className;
    }

    /**
    * Returns the relative directory the plugin must use to access
    * files. This relative dir is appended to the root directory
    * to create a full path.
    */
    public String getRelativeDir() {
        return relativeDir;
    }

    /**
    * Returns the prefix that marks chat rooms for this plugin.
    */
    public String getRoomPrefix() {
        return roomPrefix;
    }

    public String getDir() {
        return getDir(GUB.loadFilesAsResource());
    }

    /**
     * When files load as resources, the relative directory is used alone. Otherwise it is appended
     * straight to the root directory with no separator added, so the root is expected to end with
     * one.
     */
    public String getDir(boolean loadAsResource) {
        if (loadAsResource) {
            return getRelativeDir();
        }
        return GUB.getRootDir() + getRelativeDir();
    }

    /**
    * Return the name this plugin is identified by.
    */
    public String toString() {
        return name;
    }

    /**
    * This inner class is used to hold the pertinent information about
    * a chat room.
    */
    public class GamePluginChatRoom {
        /**
        * Returns the id of the plugin that owns this chat room.
        */
        public String getId() {
            return id;
        }

        /**
        * Returns the name of the plugin that owns this chat room.
        */
        public String getName() {
            return name;
        }

        /**
        * Returns the chat room prefix of the plugin that owns this chat room.
        */
        public String getRoomPrefix() {
            return roomPrefix;
        }

        /**
        * Returns the name of the plugin that owns this chat room.
        */
        public String toString() {
            return name;
        }
    }

    public GamePluginChatRoom createChatRoom() {
        return new GamePluginChatRoom();
    }

    public JComponent createSettingsComponent() {
        return (JComponent)createComponent(settingsClassName);
    }

    /**
     * Returns null if the class name is null, or if the class cannot be loaded, created or cast to
     * JComponent. The class must be both a JComponent and a GamePluginSettings; a JComponent that
     * is not a GamePluginSettings still throws ClassCastException at the return.
     */
    public static GamePluginSettings createComponent(String className) {

        if (className == null) {
            return null;
        }
        JComponent comp;
        try {

            Class cl = Util.loadClass(className);
            comp = (JComponent)cl.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Can not find class " + className);
            return null;
        }
        return (GamePluginSettings)comp;
    }

    /**
     * Command-line check: for each jar path given, reads its manifest through a jar URL and parses
     * it, printing the fields and any error.
     */
    public static void main(String[] argv) {

        for (int i = 0; i < argv.length; i++) {
            // Backslashes become forward slashes so Windows paths form a valid jar URL. For
            // example, C:\a\b.jar becomes jar:file:C:/a/b.jar!/.
            String strUrl =
                "jar:file:" +
                argv[i].replace('\\', '/') + "!/";

            try {

                System.out.println("classload url: " + strUrl);

                URL url = new URL(strUrl);
                JarURLConnection jarConnection = (JarURLConnection)url.openConnection();

                Manifest manifest = jarConnection.getManifest();

                new GamePluginDefinition(manifest);

            } catch (Throwable t) {
                t.printStackTrace();
            }

        }

    }
}
