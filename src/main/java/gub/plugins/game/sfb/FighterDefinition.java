/*
 * Combines a property-based fighter definition with its FighterSSD box layout and an optional
 * Base64-encoded SSD image, all kept in one file. loadDefinition lets the superclass read the
 * properties, then parses the same file again into a FighterSSD and decodes the ssd_image property
 * if it is present. saveDefinition writes the SSD lines first, then the image, then the remaining
 * properties, so one file feeds both readers on reload. The definition mode has to be set before
 * loadDefinition, because it decides how the SSD is built and whether that SSD is in definition
 * mode.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.ui.Base64EncodedImage;

public class FighterDefinition extends SimpleDefinition {
	static final long serialVersionUID = 5134051635129622595L;

	public static final String defaultProperties = "default.fighter_properties";
	FighterSSD ssd;
	Base64EncodedImage image;

	boolean definitionMode;

	/**
	 * Shared by all instances and handed to the superclass through getExcludedProperties; the
	 * static block puts the single key SSD in it.
	 */
	static Vector excludedProps = new Vector();

	static {
		excludedProps.addElement("SSD");
	}

	public FighterDefinition() {
		super();
	}

	/**
	 * Load failures are only printed, so the object may come back without an SSD; definition mode
	 * is still false at this point, so the SSD is built through its loading constructor.
	 */
	public FighterDefinition(String filename, String baseDir, boolean loadAsResource) {
		super();
		try {
			loadDefinition(filename, baseDir, loadAsResource);
		} catch (LoadFailedException e) {
			e.printStackTrace();
		}
	}

	public FighterDefinition(boolean mode, boolean textBased) {
		super();
		setDefinitionMode(mode);
		ssd = new FighterSSD();
		ssd.setDefinitionMode(mode);
	}

	public void setDefinitionMode(boolean mode) {
		this.definitionMode = mode;
	}

	public boolean isInDefinitionMode() {
		return definitionMode;
	}

	protected Vector getExcludedProperties() {
		return excludedProps;
	}

	public FighterSSD getSSD() {
		return ssd;
	}

	public void setEncodedImage(Base64EncodedImage image) {
		this.image = image;
	}

	public Base64EncodedImage getEncodedImage() {
		return image;
	}

	/**
	 * An embedded image wins over the SSD's image file, and both branches use the SFB library only
	 * when libraryBased is set. Returns null only when there is neither an image nor an SSD.
	 */
	public ImageFileDefinition getImageFileDefinition(boolean libraryBased) {
		ImageFileDefinition fileDef = null;
		if (image == null) {
			if (ssd == null) {
				return null;
			} else {
				if (libraryBased) {
					fileDef = new ImageFileDefinition("SFB", ssd
							.getImageFilename());
				} else {
					fileDef = new ImageFileDefinition(ssd.getImageFilename());
				}
			}
		} else {
			if (libraryBased) {
				fileDef = new EmbeddedImageFileDefinition("SFB",
						getFilename(), "ssd_image");
			} else {
				fileDef = new EmbeddedImageFileDefinition(getFilename(),
						"ssd_image");
			}
		}
		return fileDef;
	}

	public void loadDefaults() throws LoadFailedException {
		readProperties(defaultProperties, "data/sfbol", true);
	}

	public void loadDefinition(String filename, String baseDir,
			boolean loadAsResource) throws LoadFailedException {
		super.loadDefinition(filename, baseDir, loadAsResource);
		if (isInDefinitionMode()) {
			ssd = new FighterSSD();
			ssd.setDefinitionMode(isInDefinitionMode());
			try {
				ssd.loadFighter(filename, baseDir, loadAsResource);
			} catch (IOException ioe) {
				throw new LoadFailedException("Load Failed " + filename
						+ " Root Problem:" + ioe);
			}
		} else {
			try {
				ssd = new FighterSSD(filename, baseDir, loadAsResource);
			} catch (IOException ioe) {
				throw new LoadFailedException("Load Failed " + filename
						+ " Root Problem:" + ioe);
			}
		}
		// The image text comes from the same properties the superclass just loaded, so reloading a
		// file without that key drops any earlier image.
		if (getProperty("ssd_image") != null) {
			image = new Base64EncodedImage(getProperty("ssd_image"));
		} else {
			image = null;
		}
	}

	public void saveDefinition(String filename, String baseDir)
			throws SaveFailedException {
		PrintWriter output = null;
		try {
			output = new PrintWriter(new FileOutputStream(Util.getFullPath(
					baseDir, filename, false)));
			output.println("###################");
			output.println("# Fighter Definition");
			output.println("###################");
			ssd.saveFighter(output);
			if (image != null) {
				output.println("");
				output.println("###################");
				output.println("# SSD Image");
				output.println("###################");
				output.println("ssd_image=" + image.encode());
			}
			output.println("");
			output.println("###################");
			output.println("# Fighter Properties");
			output.println("###################");
			String key;
			Enumeration enumKeys = getProperties().keys();
			while (enumKeys.hasMoreElements()) {
				key = (String) enumKeys.nextElement();
				// ssd_image was already written in its own section above; skipping it keeps the
				// key from appearing twice in the file.
				if (key.equals("ssd_image")) {
					continue;
				}
				output.println(key + "=" + getProperty(key));
			}
			// PrintWriter does not throw on write errors, so checkError is the only way a failed
			// write reaches the SaveFailedException path.
			if (output.checkError()) {
				throw new IOException("Error writing " + filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SaveFailedException(
					"Attempt at saving Fighter Definition data to baseDir: "
							+ baseDir + " file: " + filename + " failed.", e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Throwable e2) {
				}
			}
		}
	}
}
