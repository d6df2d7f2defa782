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

/**
 * ShipDefinition -- Defines a ship.
 */
public class ShipDefinition extends SimpleDefinition {
	static final long serialVersionUID = 2121006532747636956L;
    
    // Properties
    public static final String defaultProperties = "default.ship_properties";

    // Definition
    SSD             ssd;
    Eaf             eaf;
    EafDefinition   eafDef;
    
    Base64EncodedImage image;
    
    boolean definitionMode;
    
    /**
     * Property keys listed here are returned by getExcludedProperties and are shared by every
     * instance.
     */
    static Vector excludedProps = new Vector();
    
    static {
        excludedProps.addElement("SSD");
        excludedProps.addElement("REFIT_SETTINGS");
        excludedProps.addElement("REFIT_NAME");
        excludedProps.addElement("REFIT");
        excludedProps.addElement("TextSSD");
        excludedProps.addElement("EAF");
    }
    
    /**
     * Builds an empty definition; in definition mode it holds an EafDefinition, otherwise an Eaf,
     * never both.
     */
    public ShipDefinition(boolean definitionMode, boolean textBased) {
        super();
        
        setDefinitionMode(definitionMode);
        
        if(textBased)
            ssd=new TextSSD(true);
        else
            ssd=new SSD(true);
        
        if(definitionMode) eafDef = new EafDefinition();
        else               eaf    = new Eaf();
    }
    
    /**
     * Load errors are only printed, so the object may come back without an SSD or EAF.
     */
    public ShipDefinition(String filename, String path, boolean atResource) {
        super();
        try {
            loadDefinition(filename, path, atResource);
        } catch(LoadFailedException e) {e.printStackTrace();}
    }
    
    public void setDefinitionMode(boolean mode) { definitionMode = mode; }
    public boolean isInDefinitionMode() { return definitionMode; }
    
    protected Vector getExcludedProperties() { return excludedProps; }
    
    /** 
     * Return the EAF for this ship definition, which only 
     * exists if the definition has been loaded
     */
    public Eaf getEaf() { return eaf; }
    
    /** 
     * Return the EAFDefinition for this ship definition, which only 
     * exists if the definition is in definition mode
     */
    public EafDefinition getEafDefinition() { return eafDef; }
    
    /**
     * Return the SSD for this ship
     **/
    public SSD getSSD() { return ssd; }
    
    public void setEncodedImage(Base64EncodedImage image) {
        // The previous image is nullified before being replaced, so it must not be in use
        // elsewhere.
        if(this.image!=null) this.image.nullify();
        this.image = image;
    }
    
    public Base64EncodedImage getEncodedImage() { return image;      }
    
    public ImageFileDefinition getImageFileDefinition(boolean combinedPath)
    {
        ImageFileDefinition ret=null;
        
        // With no embedded image the SSD's own image file is used; with one, the image is read
        // from the "ssd_image" entry of this definition file.
        if(image==null) 
        {
            if(ssd==null)
                return null;
            
            if(combinedPath)
                ret = new ImageFileDefinition("SFB", ssd.getImageFilename());
            else
                ret = new ImageFileDefinition(ssd.getImageFilename());
        } 
        else
        {
            if(combinedPath)
                ret = new EmbeddedImageFileDefinition("SFB",getFilename(),"ssd_image");
            else 
                ret = new EmbeddedImageFileDefinition(getFilename(),"ssd_image");
        }
        
        return ret;
    }
    
    public boolean isTextBased() { 
        // Before an SSD exists the "text_based" property decides, where only "1" means text based.
        if(ssd==null) {
            if(getProperty("text_based")==null) return false;
            if("1".equals(getProperty("text_based"))) return true;
            return false;
        } else {
            if(ssd instanceof TextSSD) return true;
            return false;
        }
    }
    
    // loading/saving
    
    /**
     * Loads default ship properties
     */
    public void loadDefaults() throws LoadFailedException {
        readProperties(defaultProperties, "data/sfbol", true);
    }
    
    /**
     * Loads properties from ship file.  The file must contain sections that
     * contain appropriate headers.
     *
     * @param filename Filename to load ship properties from
     * @param path Default Path to search for the ship given the filename
     *    is relative
     * @param atResource Should the filename be check as a Resource (true) or a file(false)
     */
    public void loadDefinition(String filename, String path, boolean atResource) throws LoadFailedException {
       super.loadDefinition(filename, path, atResource);
       
       // The old SSD is dropped first so isTextBased reads the loaded "text_based" property.
       ssd = null;
       if(isInDefinitionMode()) {
           if(isTextBased())
               ssd  = new TextSSD(true);
           else
               ssd  = new SSD(true);
           
           ssd.loadShip(filename, path, atResource);
           
           eafDef= new EafDefinition(filename, path, atResource);
           eaf   = null;
       } else {
           if(isTextBased())
               ssd = new TextSSD(filename, path, atResource);
           else
               ssd = new SSD(filename, path, atResource);
           
           eaf   = new Eaf(filename, path, atResource);
           eafDef= null;
       }

       // The embedded image comes from the "ssd_image" property, held in Base64.
       if(getProperty("ssd_image")!=null) {
           image = new Base64EncodedImage(getProperty("ssd_image"));       
       } else {
           image = null;
       }
       
       // get rid of the text based property
       setProperty("text_based",null);
    }
    
    /**
     * Saves the ship definition to the filename at the specified path.
     * 
     * @param filename Filename to save the ship definition to.
     * @param path Path to save the ship definition to
     */
    public void saveDefinition(String filename, String path) throws SaveFailedException {
        PrintWriter output = null;
        try {    
            output = new PrintWriter(new FileOutputStream(Util.getFullPath(path, filename,false)));
            
            // SSD
            output.println("###################");
            output.println("# Ship Definition" );
            output.println("###################");
            // ssd must be set here; a null SSD fails the save and becomes a SaveFailedException.
            ssd.saveShip(output);
            
            if(null!=image) {
                output.println("");
                output.println("###################");
                output.println("# SSD Image" );
                output.println("###################");
                output.println("ssd_image="+image.encode());
            }
            
            // Eaf Definition
            output.println("");
            output.println("###################");
            output.println("# EAF Definition" );
            output.println("###################");
            if ( eafDef != null )
                eafDef.saveDefinition(output);
            
            // Ship Properties
            output.println("");
            output.println("###################");
            output.println("# Ship Properties" );
            output.println("###################");
            // Written before the other properties so a later load can pick the SSD type.
            output.println("text_based="+(isTextBased()?"1":"0"));
            Enumeration enumKeys = getProperties().keys();
            while(enumKeys.hasMoreElements()) {
                String key = (String)enumKeys.nextElement();
                // Skipped because the image was already written in its own section above.
                if(key.equals("ssd_image")) continue;
                output.println(key + "=" + getProperty(key));
            }
            if(output.checkError())
                throw new IOException("Error writing ship definition");
        
        } catch(Exception e)    {
            e.printStackTrace();
            throw new SaveFailedException("Attempt at saving Ship Definition data " 
                                           + "to baseDir: " + path 
                                           + " file: " + filename 
                                           + " failed.", e);
        } finally {
           if(null!=output)
               try { output.close(); } catch(Throwable t) {}
        }    
   }
}
