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
 * This class is for handling generic Mines. The counter image comes either
 * from a counter file in the library or from a generated image stored with
 * the game.
 */
public class SFBGenericMine extends SFBMineGamePiece implements SFBGenericUnit
{
  /**
   * Being transient, this is not serialized, so a deserialized piece reloads it on its first
   * getCurrentImage.
   */
  transient Image      baseImage;  // when we load the file store the base image so
                                   // we don't need to continously reload it

  /**
   * Construct a generic mine game piece
   */
  public SFBGenericMine(String name, String lbl)
  {
    super(name, lbl);
  }

  /**
   * Construct a generic mine piece
   */
  public SFBGenericMine(GamePieceAttributes attribs)
  {
    super(attribs);
  }

   /**
    * Default constructor for deserialization
    */
  public SFBGenericMine() { }

   /**
    * Create a set of attributes for the game piece
    * @return the attributes for the game piece
    */
  protected GamePieceAttributes createAttributes()
  {
    return new SFBGenericMineAttributes(this);
  }

  /**
   * Get the generic image if this was a serialized generic unit. Otherwise
   * null is returned.
   */
  public Image getGenericImage()
  {
    SerializableImage img;

    img = ((SFBGenericMineAttributes)attribs).getGenericImage();
    if (img == null)
      return null;
    
    return img.getImage();
  }

  /**
   * Set counter file
   */
  public void setCounterFile(String file)
  {
    attribs.setAttribute("counter_file", file);
  }

  public String getCounterFile()
  {
    return (String)attribs.getAttribute("counter_file");
  }

  /**
   * Get the name of the image including turning prefix
   */
  public String getImageFilename()
  {
    return getCounterFile()+getFacing();
  }

  /**
   * Load the base counter image 
   */
  protected void loadBaseImage()
  {
    // Loads at most once per instance. While baseImage is set, a changed counter file keeps
    // showing the earlier image.
    String imageFilename = getCounterFile();
    String pluginId = null;

    if (imageFilename == null)
      return;

    if (baseImage != null)  // only load if not already loaded
      return;
    
    // Only the text before the first "#" names the file, so "mines/m#x" loads "mines/m". That
    // stripped name is also the image holder key.
    if (imageFilename.indexOf("#") >= 0)
      imageFilename = imageFilename.substring(0,imageFilename.indexOf("#"));

    // Without a game plugin the SFB library directory is used.
    if (getGamePlugin() == null)
      pluginId = "SFB";
    else
      pluginId = getGamePlugin().getPluginId();

    String dir = GUB.getLibraryDir(pluginId);
    String path = Util.getFullPath(dir, imageFilename, false);
    File file = new File(path);

    // we may or may not have the counter image. If we don't have it we fall
    // back to the default mine counter image below.
    if (file.exists())
    {
      try
      {
        //
        // we will store the base image name, not the actual
        // system generated image (with turning prefix character)
        //
        baseImage = getImageHolder().getImage(imageFilename);
        // On a cache miss, load from disk and register under the stripped name so other pieces
        // reuse it. Any failure is printed and falls through to the default image.
        if (baseImage == null)
        {
          baseImage = Util.loadImage(path, false).getImage();
          getImageHolder().addImage(baseImage, imageFilename);
        }
      }
      catch(Throwable t) { t.printStackTrace(); }
    }
    
    if (baseImage == null) // fake it, grab a counter image
    {
      baseImage = SFBPlugin.getDefaultMineCounterImage();
    }
  }

  /**
   * Load up a stored counter image or generated image in order to make the generic piece work better
   */
  protected Image getCurrentImage()
  {
    // Each branch only adds a holder entry that is missing and never replaces an existing one,
    // then delegates to super.getCurrentImage.
    loadBaseImage();
    
    if (baseImage != null)
    {
      //
      // we force an "a" in the name so the base image is picked up
      // for display
      //
      String imageFilename = getImageFilename(getImagePatternName().replace('#', 'a'));
    
      if (getImageHolder().isImageAvailable(imageFilename) == false)
        getImageHolder().addImage(baseImage, imageFilename);
    }
    else if (getCounterFile() == null)
    {
        //
        // check to see if we have a generated image name. We will assume we need to
        // add the "a".
        //
        // The reason we check that getCounterFile is null is because there is a chance that
        // a user may chose to override the counter file at some point
        //
        String generatedImageName = ((SFBGenericMineAttributes)attribs).getGenerateImageName();

        // Both the name and the image must be present. Otherwise nothing is registered and super
        // alone picks the image.
        if (generatedImageName != null &&
            getGenericImage() != null)
        {
          //
          // we force an "a" in the name so the generated image is picked up
          // for display
          //
          String imageFilename = getImageFilename(generatedImageName+"a");
            
          // only a single generated image is registered; other facings are
          // left to the game piece image handling
          if (getImageHolder().isImageAvailable(imageFilename) == false)
          {
            getImageHolder().addImage(getGenericImage(), imageFilename);
          }
        }
    }
    
    return super.getCurrentImage();
  }

  protected GamePiecePromptDlg getPromptDlg(Frame frame,
                                            GameController gc)
  {
    return new SFBGenericMinePromptDlg(frame, "Mine. Piece", gc, this);
  }
}
