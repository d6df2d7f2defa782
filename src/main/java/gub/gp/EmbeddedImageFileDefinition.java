package gub.gp;

import java.io.FileNotFoundException;

import javax.swing.ImageIcon;

import pd.pfranz.ui.Base64EncodedImage;

/**
 * Defines an image that is embedded inside a definition file as a
 * base64 encoded property.
 */
public class EmbeddedImageFileDefinition
    extends ImageFileDefinition {
  static final long serialVersionUID = -695166437761267984L;

  protected String property;

  /**
   * Creates a new definition that might be loaded from a plugin.
   *
   * @param pluginId The pluginId.
   * @param filename The file holding the embedded image.
   * @param property The property name holding the encoded image.
   */
  public EmbeddedImageFileDefinition(String pluginId, String filename, String property) {
    super (pluginId, filename);
    this.property = property;
  }

  /**
   * Contructs a simple image definition without using the plugin.
   *
   * @param filename The file holding the embedded image.
   * @param property The property name holding the encoded image.
   */
  public EmbeddedImageFileDefinition(String filename, String property) {
    super (filename);
    this.property = property;
  }

  /**
   * Retrieves an image that is embedded inside a file as a
   * base64 encoded property.
   *
   * @param baseDir Used if file is an external file.
   * @param loadAsResource From a previous def that might set the
   * resource flag.  On any NULL baseDir or false loadAsResource, this
   * will check the static default for this type of def.
   * @throws FileNotFoundException The property was not found.
   */
      
  public ImageIcon getImage(String baseDir, boolean loadAsResource) throws FileNotFoundException
  {
    // A null directory or a false flag falls back to the static default for this type of
    // definition.
    baseDir = getBaseDir (baseDir);
    loadAsResource = getLoadAsResource (loadAsResource);
    SimpleDefinition def = new SimpleDefinition (this.filename, baseDir, loadAsResource);
    // A missing property is reported as FileNotFoundException, so callers treat it the same as a
    // missing file.
    if (def.getProperty (property) == null)
      throw new FileNotFoundException ("Property not not");

    // The property is read a second time instead of reusing the value checked above.
    Base64EncodedImage file = new Base64EncodedImage (def.getProperty (property));
    def = null;
    return new ImageIcon (file.getImage ());
  }
}
