package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;

import pd.pfranz.ui.SerializableImage;

public class SFBGenericSeekingWeapon extends SFBSeekingWeaponGamePiece
		implements SFBGenericUnit {

	public SFBGenericSeekingWeapon(String name, String lbl) {
		super(name, lbl);
	}

	public SFBGenericSeekingWeapon(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBGenericSeekingWeapon() {
	}

	protected GamePieceAttributes createAttributes() {
		return new SFBGenericSeekingWeaponAttributes(this);
	}

	public Image getGenericImage() {
		SerializableImage image = ((SFBGenericSeekingWeaponAttributes) attribs)
				.getGenericImage();
		if (image == null) {
			return null;
		}
		return image.getImage();
	}

	public void setCounterFile(String file) {
		attribs.setAttribute("counter_file", file);
	}

	public String getCounterFile() {
		return (String) attribs.getAttribute("counter_file");
	}

	public String getImageFilename() {
		return getCounterFile() + getFacing();
	}

	/**
	 * Base image used for this seeking weapon
	 */
	transient Image baseImage;

	/**
	 * Load the base image for this seeking weapon. During drawing a secondary
	 * image is created to account for facing.
	 */
	protected void loadBaseImage() {
		String imageFilename = getCounterFile();
		String pluginId = null;

		if (imageFilename == null) {
			return;
		}

		// The base image is loaded once per instance; it is transient, so it is loaded again after
		// deserialization. A later change of counter file is not picked up while it is set.
		if (baseImage != null) {
			return;
		}

		// Counter file name may be in the form <filename>#<faceChar>
		// where faceChar defines the facing image in the file if more
		// than one counter is in a file.
		// <filename>#a denotes first counter in a file.
		// <filename>#A denotes second counter in a file.
		// Strip off the facing information when creating the
		// path.

		if (imageFilename.indexOf("#") >= 0) {
			// Example: "drones.gif#A" becomes "drones.gif".
			imageFilename = imageFilename.substring(0, imageFilename
					.indexOf("#"));
		}

		// Without a plugin, the SFB library is used.
		if (getGamePlugin() == null) {
			pluginId = "SFB";
		} else {
			pluginId = getGamePlugin().getPluginId();
		}

		String dir = GUB.getLibraryDir(pluginId);
		String path = Util.getFullPath(dir, imageFilename, false);

		File file = new File(path);

		// requires a counter image!
		if (file.exists()) {
			try {

				// The holder is keyed by the stripped file name, so all counters from one file
				// share one loaded image.
				baseImage = getImageHolder().getImage(imageFilename);

				if (baseImage == null) {

					baseImage = Util.loadImage(path, false).getImage();

					// And save it so we can re-use it later
					getImageHolder().addImage(baseImage, imageFilename);

				}

			} catch (Throwable t) {
				// Load errors are only printed; the default image below takes over.
				t.printStackTrace();
			}
		}

		if (baseImage == null) {
			// So whenever a counter file is set, the base image is never null after this method.
			baseImage = SFBPlugin.getDefaultDroneCounterImage();
		}

	}

	/**
	 * Gets the current image for the game piece. It should incorporate any face
	 * info etc.
	 */

	protected Image getCurrentImage() {

		loadBaseImage();

		// The generated image is used only when there is neither a base image nor a counter file.
		if (baseImage != null) {
			// See if we have an image of the proper facing

			String imageFilename = getImageFilename(getImagePatternName()
					.replace('#', 'a'));

			// The pattern's '#' becomes 'a', the first facing. The base image is registered only
			// if nothing is there yet, so an existing image under that name is kept.
			if (!getImageHolder().isImageAvailable(imageFilename)) {
				getImageHolder().addImage(baseImage, imageFilename);
			}

		} else if (getCounterFile() == null) {
			// Use image that has been previously created.
			String generatedImageName = ((SFBGenericSeekingWeaponAttributes) attribs)
					.getGenerateImageName();
			if (generatedImageName != null) {
				if (getGenericImage() != null) {

					// Same name that setGenericImage registers the image under.
					String file = getImageFilename(generatedImageName + "a");
					if (!getImageHolder().isImageAvailable(file)) {
						getImageHolder().addImage(getGenericImage(), file);
					}

				} // end of having a generated image

			} // end of had a previously created image

		}

		return super.getCurrentImage();
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
		return new SFBGenericSeekingWeaponPromptDlg(frame,
				"Seeking Weapon Settings", gc, this);
	}

}
