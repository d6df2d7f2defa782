package gub.gp;

import gub.GUB;
import gub.Util;

import java.io.FileNotFoundException;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Names an image file. With a plugin id the file lies in that plugin's
 * library directory; without one it is relative to the base directory
 * that the caller gives.
 */
public class ImageFileDefinition implements Serializable {
	static final long serialVersionUID = -4030931387366377431L;

	protected String pluginId;
	protected String filename;

	public ImageFileDefinition(String pluginId, String filename) {
		this.pluginId = pluginId;
		this.filename = filename;
	}

	public ImageFileDefinition(String filename) {
		this(null, filename);
	}

	/**
	 * The plugin's library directory, else the given one, else ".".
	 */
	protected String getBaseDir(String baseDir) {
		if (pluginId != null)
			return GUB.getLibraryDir(pluginId);
		return (baseDir == null) ? "." : baseDir;
	}

	/**
	 * Library files are always read from disk.
	 */
	protected boolean getLoadAsResource(boolean loadAsResource) {
		// With a plugin id this is false whatever the caller asks for.
		return (pluginId == null) && loadAsResource;
	}

	public String getFullPath(String baseDir, boolean loadAsResource) {
		// Both the directory and the resource flag follow the plugin id rule.
		return Util.getFullPath(getBaseDir(baseDir), filename, getLoadAsResource(loadAsResource));
	}

	public ImageIcon getImage(String baseDir, boolean loadAsResource) throws FileNotFoundException {
		// Uses the same resource flag that built the path, so path and loading agree.
		return Util.loadImage(getFullPath(baseDir, loadAsResource), getLoadAsResource(loadAsResource));
	}
}
