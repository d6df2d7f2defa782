/*
 * Hashtable that maps string keys to ImageIcons, with an optional parent holder that lookups fall
 * back to. Images are added either as icons or by loading a file whose name, or a separate
 * description, becomes the key. The first icon stored under a key is kept, and a file name of "-"
 * is never loaded. getImage can load a missing key on demand. cleanUp flushes and clears only this
 * holder, never its parent.
 */
package gub.gp;

import gub.Util;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class ImageHolder extends Hashtable {
	static final long serialVersionUID = 4952168196405485074L;
	boolean loadAsResource;
	ImageHolder parent;
	
	public ImageHolder(ImageHolder parent, boolean loadAsResource) {
		this.loadAsResource = loadAsResource;
		this.parent = parent;
	}
	
	public ImageHolder(boolean loadAsResource) {
		this.loadAsResource = loadAsResource;
	}
	
	public void addImage(Image image, String key) {
		addImage(new ImageIcon(image), key);
	}
	
	public void addImage(ImageIcon icon, String key) {
		key.replace('\\', '/');
		// The first icon stored for a key wins; later adds under the same key are ignored.
		if(icon == null || key == null || get(key) != null)
			return;
		put(key, icon);		
	}
	
	public boolean isImageAvailable(String key) {
		// Checks only the key itself here and then walks up the parent chain.
		if(!containsKey(key)) {
			if(parent != null) 
				return parent.isImageAvailable(key);			
			return false;
		}
		return true;		
	}
	
	public void addImage(String fileName) {
		if(fileName == null || get(fileName) != null)
			return;
		if(fileName.equals("-"))
			return;
		addImage(fileName, fileName);
	}
	
	public void addImage(String fileName, String desc) {
		if(fileName == null || desc == null || get(desc) != null)
			return;
		if(fileName.equals("-"))
			return;
		try {
			// A missing file is swallowed, so nothing is stored under desc.
			ImageIcon image = Util.loadImage(fileName, desc, loadAsResource);
			addImage(image,desc);
		} catch (FileNotFoundException e) {
			
		}
	}
	
	protected ImageIcon getInternalImageIcon(String key) {
		ImageIcon img = (ImageIcon)get(key);
		if(img != null)
			return img;
		if(parent != null)
			return parent.getInternalImageIcon(key);
		return null;	
	}
	
	public ImageIcon getImageIcon(String key) {
		return getInternalImageIcon(key);			
	}
	

	public Image getImage(String key) {
		return getImage(key, false);
	}
	
	public Image getImage(String key, boolean loadIfNotFound) {
		if(key == "-")
			return null;
		// Looks through this holder and its parents first. When loading is allowed, the key is
		// treated as a file name, and null is returned if loading still yields nothing.
		if(getInternalImageIcon(key) == null)  {
			if(!loadIfNotFound)
				return null;
			addImage(key);
			if(getInternalImageIcon(key) == null)
				return null;
		}
		return getInternalImageIcon(key).getImage();		
	}
	
	public void cleanUp() {
		Enumeration e = keys();
		Object key;
		int numOfImages = 0;
		while(e.hasMoreElements()) {
			key = e.nextElement();
			ImageIcon icon = (ImageIcon)get(key);
			if(icon != null) {
				// Flushes each image's resources and drops its observer before the entries are
				// removed.
				if(icon.getImage()!= null)
					icon.getImage().flush();
				icon.setImageObserver(null);
			}
			numOfImages++;
		}
		System.out.println("Images Cleared = " + numOfImages);
		clear();
	}
}
