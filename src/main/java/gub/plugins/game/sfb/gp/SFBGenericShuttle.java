/*
 * A shuttle game piece whose counter image comes either from a library image file or from an image
 * embedded in its attributes. getCurrentImage loads a base image (from the holder cache, from
 * disk, or the plugin default) and registers it under the name the superclass expects before
 * delegating. When there is no counter file, it registers the embedded image under its generated
 * name instead.
 */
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

/**
 * GamePiece for a SFB Shuttle without a standard counter. It is defined using a shuttle definition file.
 */
public class SFBGenericShuttle extends SFBShuttleGamePiece implements SFBGenericUnit {

    /**
     * Not serialized. Once set, loadBaseImage returns immediately, so the image is resolved at
     * most once per instance.
     */
    transient Image baseImage;

    public SFBGenericShuttle(String name, String lbl) {
        super(name, lbl);
    }

    public SFBGenericShuttle(GamePieceAttributes attribs) {
        super(attribs);
    }

    public SFBGenericShuttle() {
    }

    protected GamePieceAttributes createAttributes() {
        return new SFBGenericShuttleAttributes(this);
    }

    public Image getGenericImage() {
        SerializableImage image = ((SFBGenericShuttleAttributes) attribs).getGenericImage();
        if (image == null) {
            return null;
        }
        return image.getImage();
    }

    /**
     * The pattern is the file name plus "#". getCurrentImage replaces the "#" with "a" to form the
     * name the image is registered under.
     */
    public void setCounterFile(String file) {
        attribs.setAttribute("counter_file", file);
        setImagePatternName(file + "#");
    }

    public String getCounterFile() {
        return (String) attribs.getAttribute("counter_file");
    }

    public String getImageFilename() {
        return getCounterFile() + getFacing();
    }

    /**
     * Strips anything from "#" onward, then resolves the name against the library directory of the
     * piece's plugin, or "SFB" when there is no plugin. The image holder cache is keyed by the
     * relative name and is checked before reading from disk. A missing file or a load failure
     * falls back to the plugin's default shuttle counter.
     */
    protected void loadBaseImage() {
        String imageFilename = getCounterFile();
        String pluginId = null;
        if (imageFilename == null) {
            return;
        }
        if (baseImage != null) {
            return;
        }
        if (imageFilename.indexOf("#") >= 0) {
            imageFilename = imageFilename.substring(0, imageFilename.indexOf("#"));
        }
        if (getGamePlugin() == null) {
            pluginId = "SFB";
        } else {
            pluginId = getGamePlugin().getPluginId();
        }
        String dir = GUB.getLibraryDir(pluginId);
        String path = Util.getFullPath(dir, imageFilename, false);
        File file = new File(path);
        if (file.exists()) {
            try {
                baseImage = getImageHolder().getImage(imageFilename);
                if (baseImage == null) {
                    baseImage = Util.loadImage(path, false).getImage();
                    getImageHolder().addImage(baseImage, imageFilename);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (baseImage == null) {
            baseImage = SFBPlugin.getDefaultShuttleCounterImage();
        }
    }

    /**
     * loadBaseImage returns early without a counter file, so the embedded-image branch serves only
     * pieces that have no counter file. The image is registered only if the holder does not
     * already have that name.
     */
    protected Image getCurrentImage() {
        loadBaseImage();
        if (baseImage != null) {
            String imageFilename = getImageFilename(getImagePatternName().replace('#', 'a'));
            if (!getImageHolder().isImageAvailable(imageFilename)) {
                getImageHolder().addImage(baseImage, imageFilename);
            }
        } else if (getCounterFile() == null) {
            String generatedImageName = ((SFBGenericShuttleAttributes) attribs).getGenerateImageName();
            if (generatedImageName != null && getGenericImage() != null) {
                String file = getImageFilename(generatedImageName + "a");
                if (!getImageHolder().isImageAvailable(file)) {
                    getImageHolder().addImage(getGenericImage(), file);
                }
            }
        }
        return super.getCurrentImage();
    }

    protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
        return new SFBGenericShuttlePromptDlg(frame, "Shuttle/Fighter Settings", gc, this);
    }
}
