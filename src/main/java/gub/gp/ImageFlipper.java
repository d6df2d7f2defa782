/*
 * Holds an ordered list of ImageIcons for one piece and a current index that can be stepped
 * forward and backward with wraparound. The image list is read from and written back to a string
 * of file names joined by "&", optionally followed by "#" and the current index. A static
 * Hashtable, shared by all instances, maps each icon's description to its icon, so flippers that
 * load the same image share one ImageIcon. The whole cache is cleared once it grows past
 * CACHE_SIZE.
 */
package gub.gp;

import gub.GUBProperties;
import gub.Util;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ImageFlipper implements Serializable, GUBProperties {
	static final long serialVersionUID = -5553537801661138405L;

	Vector vec;
	int ndx = 0;
	/**
	 * Separator between file names in the encoded image string.
	 */
	public static String DELIMITER = "&";
	private String path = "";
	private String strImageEncoded = "";
	
	/**
	 * Static, shared by every ImageFlipper and created by the first constructor call.
	 */
	private static Hashtable cache;	
	/**
	 * Read from the "image.cache" property only by the constructor that creates the cache; other
	 * instances keep this initial value.
	 */
	int CACHE_SIZE = 100;
	boolean loadAsResource;
	
	public ImageFlipper() {
		this(null, false);
	}
	
	public ImageFlipper(String images, boolean loadAsResource) {
		this.loadAsResource = loadAsResource;
		vec = new Vector();
		setImages(images);
		if(cache == null) {
			cache = new Hashtable();
			try {
				CACHE_SIZE = Integer.parseInt(Util.getProperty("image.cache", "105"));
			} catch (Exception e) {
				CACHE_SIZE = 99;
			}
			Util.console("Setting game piece image cache to "+CACHE_SIZE);
		}
		
	}
	
	public void clear() {
		vec = new Vector();
		ndx = 0;
	}
	
	public void setPath(String newPath) {
		path = newPath;
	}
	
	/**
	 * Appends to the existing list rather than replacing it. For example, "a.png&b.png#1" loads
	 * a.png and b.png and selects index 1. Without a "#" part, or when the index fails to parse,
	 * the previous index is kept.
	 */
	public ImageIcon setImages(String images) {			
		if(images == null)
			return null;
		int tmpndx = ndx;
		StringTokenizer stndx = new StringTokenizer(images, "#");
		if(stndx.countTokens() == 2) {
			try {
				images = (String)stndx.nextElement();
				tmpndx = Integer.parseInt((String)stndx.nextElement());
			} catch (Exception e){
				tmpndx = ndx;
				Util.console("Error in game piece image list format. Line was: "+images);						
			}
		}				
		strImageEncoded  = images;
		try {
			StringTokenizer st = new StringTokenizer(images, DELIMITER);
			while(st.hasMoreElements()) {
				addImage((String)st.nextElement());
			}				
		}catch (Exception e) {
			Util.console("Error in game piece image list format. Line was: "+images);						
		}		
		// Applied after loading, so the index is checked against the final list size.
		setIndex(tmpndx);
		return current();
	}
	
	public int setIndex(int index) {
		// Only indexes from 1 to size-1 are kept; anything else, including 0, sets the index to 0.
		if(index < vec.size() && index >= 1) {
			ndx = index;
		} else {
			ndx = 0;
		}
		return ndx;
	}
	
	public int getIndex() {
		return ndx;
	}
	
	public int countImages() {
		return vec.size();
	}
	
	public void addImage(ImageIcon icon) {
		if(icon == null) {
			Util.console("Error: ImageFlipper.addImage() got a null.");
			return;
		}
		// Clears the whole cache rather than evicting single entries once it holds more than
		// CACHE_SIZE icons.
		if(cache.size() > CACHE_SIZE) {
			cache.clear();
		}
		if(cache.get(icon.getDescription()) != null) {
			icon = (ImageIcon)cache.get(icon.getDescription());
		} else {
			cache.put(icon.getDescription(), icon);
		}
		vec.addElement(icon);
	}
	
	public void addImage(String fileName) {
		addImage(fileName, fileName);
	}
	
	
	public void addImage(String fileName, String description) {      
	 	try  { 	 	
			// The path prefix is prepended to the file name. A missing file is swallowed, so
			// nothing is added and the index range shrinks.
			ImageIcon  image = Util.loadImage(path+fileName, description, loadAsResource);
	 		addImage(image);
	 	} catch(FileNotFoundException e) {}		 			 
	}
	
	public ImageIcon next() {
		if(vec.size() == 0)
			return null;		
		// Wraps around: with 3 images, index 2 moves to 0.
		if (ndx < vec.size()-1) {
			ndx++;
		} else {
			ndx = 0;
		}
		try {
			ImageIcon ig = (ImageIcon)vec.elementAt(ndx);
			return ig;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public ImageIcon prev(){
		if(vec.size() == 0)
			return null;		
		// Wraps backward: with 3 images, index 0 moves to 2.
		if (ndx == 0) 
			ndx = vec.size();
		ndx--;
		return (ImageIcon)vec.elementAt(ndx);
	}
	
	public ImageIcon current(){
		return getImageAt(ndx);		
	}
	
	public ImageIcon getImageAt(int n){
		try {
			return (ImageIcon)vec.elementAt(n);
		} catch (Exception e) {
			e.printStackTrace();
			if(vec.size() == 0)
				return null;
			// An invalid n falls back to the current image when the list is not empty.
			return  (ImageIcon)vec.elementAt(ndx);
		}
	}
	
	public String getImageString() {
		// Produces the same "names#index" form that setImages parses.
		return strImageEncoded+"#"+ndx;
	}
}
