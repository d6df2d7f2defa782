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

public class SFBGenericShip extends SFBShipGamePiece implements SFBGenericUnit {

	public SFBGenericShip(String name, String lbl, String shipDefFile) {
		super(name, lbl, shipDefFile);
	}

	public SFBGenericShip(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBGenericShip() {
	}

	protected GamePieceAttributes createAttributes() {
		return new SFBGenericShipAttributes(this);
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
		return new SFBGenericShipPromptDlg(frame, "Generic Ship", gc, this);
	}

	public Image getGenericImage() {
		SerializableImage image = ((SFBGenericShipAttributes) attribs)
				.getGenericImage();
		if (image == null) {
			return null;
		}
		return image.getImage();
	}

	public void setCounterFile(String file) {
		attribs.setAttribute("counter_file", file);
		// Example: "ships.gif" gives the pattern "ships.gif#", which getCurrentImage turns into
		// "ships.gifa".
		setImagePatternName(file + "#");
	}

	public String getCounterFile() {
		return (String) attribs.getAttribute("counter_file");
	}

	public String getImageFilename() {
		return getCounterFile() + getFacing();
	}

	public Image getGenericSSDImage() {
		SerializableImage image = ((SFBGenericShipAttributes) attribs)
				.getGenericSSDImage();
		if (image == null) {
			return null;
		}
		return image.getImage();
	}

	/**
	 * The image is wrapped so it is serialized with the attributes.
	 */
	public void setGenericSSDImage(Image image) {
		((SFBGenericShipAttributes) attribs)
				.setGenericSSDImage(new SerializableImage(image, this));
	}

	/**
	 * Base image used for this ship
	 */
	transient Image baseImage;

	/**
	 * Load the base image for this ship. During drawing a secondary image is
	 * created to account for facing.
	 */
	protected void loadBaseImage() {
		String imageFilename = getCounterFile();
		String pluginId = null;

		if (imageFilename == null) {
			return;
		}

		// The base image is loaded once per instance; it is transient, so it is loaded again after
		// deserialization. A later setCounterFile does not reload it.
		if (baseImage != null) {
			return;
		}

		// Counter file name may be in the form <filename>#<faceChar>
		// where faceChar defines the facing image in the file if more
		// than one ship counter is in a file.
		// <filename>#a denotes first ship in a file.
		// <filename>#A denotes second ship in a file.
		// Strip off the facing information when creating the
		// path.

		if (imageFilename.indexOf("#") >= 0) {
			// Example: "fed.gif#A" becomes "fed.gif".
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

				// The holder is keyed by the stripped file name, so ships from one file share one
				// loaded image.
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
			baseImage = SFBPlugin.getDefaultShipCounterImage();
		}

	}

	/**
	 * Gets the current image for the game piece. It should incorporate any face
	 * info etc.
	 */

	protected Image getCurrentImage() {

		loadBaseImage();
		// The '#' in the pattern becomes 'a', the first facing. The image is registered only when
		// that name is still free.
		if (baseImage != null) {
			String imageFilename = getImageFilename(getImagePatternName()
					.replace('#', 'a'));
			if (!getImageHolder().isImageAvailable(imageFilename)) {
				getImageHolder().addImage(baseImage, imageFilename);
			}
		} else if (getCounterFile() == null) {
			// No base image, so use the generic generated image.
			String generatedImageName = ((SFBGenericShipAttributes) attribs)
					.getGenerateImageName();
			// This branch is reached only when there is no counter file and no base image.
			if (generatedImageName != null) {
				if (getGenericImage() != null) {

					String file = getImageFilename(generatedImageName + "a");
					if (!getImageHolder().isImageAvailable(file)) {
						getImageHolder().addImage(getGenericImage(), file);
					}

				} // end of having a generated image

			} // end of had a previously created image

		}

		return super.getCurrentImage();
	}
}
