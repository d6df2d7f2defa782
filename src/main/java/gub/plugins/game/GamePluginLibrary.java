package gub.plugins.game;

import gub.GUB;
import gub.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.http.HttpPost;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.file.DelimitedFile;

/**
* This class downloads files and the list of files from the library
* of a plugin. It also contains logic to create an actual
* vector containing the list of files. The list is stored in the
* library as a comma delimited file where the first line contains all the
* column names and subsequent lines are the actual data.
*/
public class GamePluginLibrary {

    /**
     * PATH and CHECKSUM are column names kept out of the visible column list; every other column
     * is shown to the user.
     */
    public static final String PATH = "path";
    public static final String CHECKSUM = "checksum";
    public static final String DESCRIPTION = "Description";

    String pluginId;
    String downloadUrl;
    String uploadUrl;
    String listUrl;

    LibraryEntry[] entries;
    String[] entryInfo;
    String[] visibleEntryInfo;

    long lastUpdate;

    /**
    * Creates a library for the specified plugin id with
    * the specified server urls.
    */
    public GamePluginLibrary(String pluginId, String downloadUrl, String uploadUrl, String listUrl) {
        this.pluginId = pluginId;
        this.downloadUrl = downloadUrl;
        this.uploadUrl = uploadUrl;
        this.listUrl = listUrl;

        // Reads whatever local list file exists now, so a new library is usable before any
        // download.
        loadLibraryEntries();
    }

    /**
    * Returns the last time the library entries were loaded.
    */
    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
    * Uploads the specified filename with the specified description to
    * the server under the specified username and password.
    */
    public void uploadFile(String username, String password, String filename, String description) throws MalformedURLException, IOException, FileNotFoundException {
        Hashtable hash = new Hashtable();
        hash.put("user", username);
        hash.put("pass", password);
        hash.put("desc", description);
        hash.put("version", "4");
        hash.put("pluginId", pluginId);
        hash.put("file", new File(filename));
        HttpPost.post(uploadUrl, hash);
    }

    /**
    * Downloads from the library the specified filename from the
    * server under the specified username and password.
    */
    public void downloadFile(String username, String password, String filename) throws MalformedURLException, IOException {
        // The file name is placed in the query exactly as given, while the local target is checked
        // separately below.
        String query = "?version=4&pluginId=" + pluginId + "&user=" + URLEncoder.encode(String.valueOf(username)) + "&pass=" + URLEncoder.encode(String.valueOf(password)) + "&file=" + URLEncoder.encode(filename);
        File file = new File(Util.getFullPath(GUB.getLibraryDir(pluginId), filename, false));
        File dir = new File(file.getParent());
        String libFilename = Util.getFullPath(GUB.getLibraryDir(pluginId), filename, false).replace('/', File.separatorChar);
        // Canonical paths resolve ".." and links, so a name such as ../x is refused before any
        // directory is created or any data is written.
        if (!isInsideDir(new File(GUB.getLibraryDir(pluginId)), new File(libFilename))) {
            throw new IOException("Library file " + filename + " is outside the library directory");
        }
        if (GUB.isCompressedDownload()) {
            query += "&zip=1";
        }
        // The parent directories are created only after the containment check has passed.
        dir.mkdirs();
        file = null;
        dir = null;
        StreamUtil.downloadUrl(downloadUrl + query, libFilename, GUB.isCompressedDownload());
    }

    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // A trailing separator is added so a sibling directory that shares the prefix does not
        // pass the check. For example, base /lib would otherwise accept /library/x.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
    * Downloads entire list from the specified username and password
    * from the server.
    */
    public void updateList(String username, String password) throws MalformedURLException, IOException, FileNotFoundException {
        String query = "?version=4&pluginId=" + pluginId + "&user=" + URLEncoder.encode(String.valueOf(username)) + "&pass=" + URLEncoder.encode(String.valueOf(password));
        File newLibFile = new File(getDownloadLibraryFilename());
        if (GUB.isCompressedDownload()) {
            query += "&zip=1";
        }
        try {
            // The list is first downloaded to a separate .download file, so a failed transfer
            // leaves the current list untouched.
            StreamUtil.downloadUrl(listUrl + query, getDownloadLibraryFilename(), GUB.isCompressedDownload());
            File libFile = new File(getLibraryFilename());
            // The old file is deleted before the rename because renameTo may fail when the target
            // exists on some platforms.
            if (libFile.exists()) {
                if (!libFile.delete()) {
                    throw new IOException("Unable to delete library file " + getLibraryFilename());
                }
            }
            if (!newLibFile.renameTo(libFile)) {
                throw new IOException("Unable to rename download library file " + getDownloadLibraryFilename() + " to " + getLibraryFilename());
            }
            loadLibraryEntries();

        }
        catch(MalformedURLException mal) {
            // Each failure removes the partial download and then rethrows the original exception
            // unchanged.
            newLibFile.delete();
            throw mal;
        }
        catch(FileNotFoundException fnf) {
            newLibFile.delete();
            throw fnf;
        }
        catch(IOException ioe) {
            newLibFile.delete();
            throw ioe;
        }
    }

    /**
    * Returns true if the specified file exists in the library directory.
    */
    public boolean fileExist(String path) {
        if (path == null) {
            return false;
        }
        String filename = Util.getFullPath(GUB.getLibraryDir(pluginId), path, false).replace('/', File.separatorChar);
        File file = new File(filename);
        return file.exists();
    }

    public long getCheckSum(String path) {
        if (!fileExist(path)) {
            // A missing file, or a null path, yields a checksum of 0.
            return 0;
        }
        String filename = Util.getFullPath(GUB.getLibraryDir(pluginId), path, false).replace('/', File.separatorChar);
        return StreamUtil.getCheckSum(filename);
    }

    /**
    * Returns an array of all the entries stored in this library.
    */
    public LibraryEntry[] getLibraryEntries() {
        return entries;
    }

    /**
    * Returns a vector of all the entries, each as a hashtable.
    */
    public Vector getLibraryEntriesAsHash() {
        Vector vec = new Vector();
        if (entries == null) {
            return vec;
        }
        for (int i = 0; i < entries.length; i++) {
            vec.addElement(entries[i].getHash());
        }
        vec.trimToSize();
        return vec;
    }

    /**
    * Returns an array of strings that contain the information
    * stored in each entry.
    */
    public String[] getEntryInfo() {
        return entryInfo;
    }


    /**
    * Returns an array of strings that contain the information which
    * are visible to the user stored in each entry.
    */
    public String[] getVisibleEntryInfo() {
        return visibleEntryInfo;
    }

    /**
    * Returns the pathname of the library file.
    */
    public String getLibraryFilename() {
        return GUB.getLibDir() + "library." + pluginId;
    }

    public String getDownloadLibraryFilename() {
        return GUB.getLibDir() + "library." + pluginId+".download";
    }

    /**
     * Each call replaces all three arrays with new ones. An unreadable file yields whatever rows
     * and columns were collected before the error, which may be empty arrays, never null.
     */
    protected void loadLibraryEntries() {
        Vector vec = new Vector();
        Vector columns = new Vector();
        Vector visible = new Vector();
        DelimitedFile file = new DelimitedFile(GUB.getLibDir() + "library." + pluginId, ",", true, false);
        try {
            file.readFile();
            for (int i = 0; i < file.getColumnCount(); i++) {
                columns.addElement(file.getColumnName(i));
                if (!file.getColumnName(i).equals(PATH) && !file.getColumnName(i).equals(CHECKSUM)) {
                    visible.addElement(file.getColumnName(i));
                }
            }
            for (int i = 0; i < file.getRowCount(); i++) {
                Vector vecValues = file.getRow(i).getVector();
                // Rows are stored by position and matched to columns by index. A row shorter than
                // the column list makes getHash and getValue throw ArrayIndexOutOfBoundsException.
                String[] values = new String[vecValues.size()];
                vecValues.copyInto(values);
                LibraryEntry entry = new LibraryEntry(values);
                vec.addElement(entry);
                entry = null;
            }

        }
        catch(Throwable e) {
            // a missing or unreadable library file leaves whatever was read so far
        }

        entries = new LibraryEntry[vec.size()];
        vec.copyInto(entries);
        entryInfo = new String[columns.size()];
        columns.copyInto(entryInfo);
        visibleEntryInfo = new String[visible.size()];
        visible.copyInto(visibleEntryInfo);

        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Non-static inner class, so lookups use the library's current entryInfo. A reload that
     * changes the columns also changes how older entries are read.
     */
    public class LibraryEntry {
        String[] values;

        public LibraryEntry(String[] values) {
            this.values = values;
        }

        public Hashtable getHash() {
            Hashtable hash = new Hashtable();
            for (int i = 0; i < entryInfo.length; i++) {
                // Hashtable rejects null values, so a null cell in a row would throw here.
                hash.put(entryInfo[i], values[i]);
            }
            return hash;
        }

        /**
         * Returns null when no column matches the key. A null key throws NullPointerException.
         */
        public String getValue(String key) {
            for (int i = 0; i < entryInfo.length; i++) {
                if (key.equals(entryInfo[i])) {
                    return values[i];
                }
            }
            return null;
        }
    }
}
