/*
 * Holds a fighter's SSD: a list of rectangular boxes placed on an image, each with a position,
 * kind, weapon number, firing arc and state, all sharing one box size. loadFighter and saveFighter
 * use a line format in which every relevant line starts with SSD=: first the image filename, then
 * the box size, then one line per box. Damage is kept in boxes of kind 150, which setDamage marks
 * and clears one at a time in a fixed positional order. The inner Box class reads the outer box
 * size, selection, definition mode and change buffer, and paintBoxes scales each box onto the
 * display.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.gp.ImageFileDefinition;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import pd.pfranz.util.ReaderUtil;

public class FighterSSD implements Serializable, SSDUserInterface {
	static final long serialVersionUID = -3333793595291505893L;

	/**
	 * Box states; a box built with the no-argument constructor stays Undefined until processLine
	 * sets it to Undamaged, and paint skips Undefined boxes.
	 */
	public static final short SSDBox_Undefined = -1;

	public static final short SSDBox_Undamaged = 1;

	public static final short SSDBox_Destroyed = 2;

	public static final short SSDBox_RepairedAs = 3;

	public static final short SSDBox_Selected = 4;

	private static final String prefixSSD = "SSD=";

	private static final String delimiter = ",";

	/**
	 * Width shared by every box; together with sizeY it gives each box's extent from its x,y
	 * corner.
	 */
	short sizeX;

	short sizeY;

	/**
	 * Each real state change appends the box's status line taken before the new state is stored,
	 * so it records the old state: a box at 10,20 going from undamaged to destroyed adds 10,20,1
	 * followed by a bar.
	 */
	StringBuffer changeBuffer = new StringBuffer();

	/**
	 * Non-static so each box reaches its owning SSD's box size, selected box, definition mode and
	 * change buffer.
	 */
	public class Box implements java.io.Serializable {
		static final long serialVersionUID = 6903942676740790780L;

		public Box() {
		}

		public Box(short x, short y, short state, int firingArc,
				short kind, short weaponNum) {
			this.x = x;
			this.y = y;
			this.state = state;
			this.firingArc = firingArc;
			this.kind = kind;
			this.weaponNum = weaponNum;
		}

		/**
		 * The copy belongs to the same outer FighterSSD, since the inner constructor binds to it.
		 */
		public Object clone() {
			return new Box(x, y, state, firingArc, kind, weaponNum);
		}

		public FighterSSD getFighterSSD() {
			return FighterSSD.this;
		}

		public void setX(short newX) {
			x = newX;
		}

		public void setY(short newY) {
			y = newY;
		}

		/**
		 * Setting the same state again adds nothing to the change buffer.
		 */
		public void setState(short newState) {
			if (state != newState && changeBuffer != null) {
				changeBuffer.append(getStatusLine());
				changeBuffer.append('|');
			}
			state = newState;
		}

		public short getX() {
			return x;
		}

		public short getY() {
			return y;
		}

		public short getState() {
			return state;
		}

		public void setKind(short k) {
			kind = k;
		}

		public int getKind() {
			return kind;
		}

		public int getWeaponNum() {
			return weaponNum;
		}

		public void setWeaponNum(short num) {
			weaponNum = num;
		}

		public String getKindName() {
			return SSD.getKindName(kind);
		}

		/**
		 * Names the SSD lookup does not know leave the kind unchanged.
		 */
		public void setKindName(String kindName) {
			Integer k = SSD.getKindInt(kindName);
			if (k != null) {
				kind = k.shortValue();
			}
		}

		/**
		 * A negative weapon number means no number, so the label is built with null instead of the
		 * digits.
		 */
		public String getLabel() {
			if (weaponNum < 0) {
				return SSD.getLabel(kind, null, firingArc);
			} else {
				return SSD.getLabel(kind, "" + weaponNum, firingArc);
			}
		}

		public void setFiringArc(int arc) {
			firingArc = arc;
		}

		public int getFiringArc() {
			return firingArc;
		}

		/**
		 * The comparisons are strict, so edges don't count: with x=10 and box width 20, only 11 to
		 * 29 hit. Negative points never hit.
		 */
		public boolean hit(int x, int y) {
			short internalX = (short) x;
			short internalY = (short) y;
			if (x < 0 || y < 0) {
				return false;
			}
			if (internalX > this.x && internalX < (this.x + getBoxSizeX())) {
				if (internalY > this.y
						&& internalY < (this.y + getBoxSizeY())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Only Undamaged and RepairedAs boxes can take a hit; destroyed, selected and undefined
		 * ones cannot.
		 */
		public boolean canBeDestroyed() {
			if (getState() == FighterSSD.SSDBox_Undamaged
					|| getState() == FighterSSD.SSDBox_RepairedAs) {
				return true;
			} else {
				return false;
			}
		}
		public boolean canBeEditted() {
			return true;
		}

		public void markDestroyed() {
			setState(FighterSSD.SSDBox_Destroyed);
		}

		/**
		 * Fields come in the order x, y, kind, weapon number, firing arc, with an optional leading
		 * $ removed; tokens past the fifth are ignored and missing ones keep their current values.
		 * For example 5,7,150,-1,0 gives a damage box at 5,7 with no weapon number. A non-numeric
		 * token throws NumberFormatException. The state is reset to Undamaged on every call.
		 */
		public void processLine(String line) {
			StringTokenizer tokenizer = new StringTokenizer(line, delimiter);
			int i = 0;
			int value;
			String num;
			while (tokenizer.hasMoreTokens()) {
				num = tokenizer.nextToken();
				if (num.length() == 0) {
					value = -1;
				} else {
					if (num.startsWith("$")) {
						value = Integer.parseInt(num.substring(1));
					} else {
						value = Integer.parseInt(num);
					}
				}
				switch (i) {
				default:
					break;
				case 0:
					x = (short) value;
					break;
				case 1:
					y = (short) value;
					break;
				case 2:
					kind = (short) value;
					break;
				case 3:
					weaponNum = (short) value;
					break;
				case 4:
					firingArc = value;
					break;
				}
				i++;
			}
			state = SSDBox_Undamaged;
		}

		/**
		 * Same field order that processLine reads, so the line can be parsed back.
		 */
		public String createLine() {
			String output = "" + x + delimiter + y + delimiter + kind + delimiter
					+ weaponNum + delimiter + firingArc;
			return output;
		}

		/**
		 * Only position and state, the form stored in the change buffer.
		 */
		public String getStatusLine() {
			return "" + x + delimiter + y + delimiter + state;
		}

		/**
		 * The selected box is drawn red whatever its state; undamaged boxes appear only in
		 * definition mode, and undefined or unknown states are not drawn.
		 */
		public void paint(Graphics g, double scaleX, double scaleY) {
			if (x < 0 || y < 0) {
				return;
			}
			if (selectedBox == this) {
				g.setColor(Color.red);
			} else {
				if (state == SSDBox_Undamaged) {
					if (!getDefinitionMode()) {
						// don't display them
						return;
					}
					g.setColor(Color.blue);
				} else if (state == SSDBox_Destroyed
						|| state == SSDBox_Selected) {
					g.setColor(Color.red);
				} else if (state == SSDBox_RepairedAs) {
					g.setColor(Color.yellow);
				} else {
					// don't display them
					return;
				}
			}

			// try to adjust to the current display
			int startX = (int) Math.ceil((x + 1) * scaleX);
			int startY = (int) Math.ceil((y + 1) * scaleY);

			// The box is inset by one unit on each side before scaling: x=10, width 20 and scale 2
			// give start ceil(22)=22 and end ceil(58)=58, a 36-pixel fill.
			int endX = (int) Math.ceil((x + getBoxSizeX() - 1) * scaleX);
			int endY = (int) Math.ceil((y + getBoxSizeY() - 1) * scaleY);

			g.fillRect(startX, startY, endX - startX, endY - startY);
		}

		public Rectangle getBoundRectangle() {
			return new Rectangle(x, y, getBoxSizeX(), getBoxSizeY());
		}

		/**
		 * Builds the same scaled rectangle as paint, and a null clip means draw everything. State
		 * is not checked here, so paint may still draw nothing.
		 */
		public boolean needToDraw(Rectangle clipRect, double scaleX,
				double scaleY) {
			if (x < 0 || y < 0) {
				return false;
			}
			if (clipRect == null) {
				return true;
			}

			int startX = (int) Math.ceil((x + 1) * scaleX);
			int startY = (int) Math.ceil((y + 1) * scaleY);

			int endX = (int) Math.ceil((x + getBoxSizeX() - 1) * scaleX);
			int endY = (int) Math.ceil((y + getBoxSizeY() - 1) * scaleY);
			Rectangle rect = new Rectangle(startX, startY, endX - startX, endY
					- startY);

			if (SwingUtilities.isRectangleContainingRectangle(clipRect, rect)) {
				return true;
			}
			if (clipRect.intersects(rect)) {
				return true;
			}
			return false;
		}

		// Attributes
		private short x = -1;

		/**
		 * A negative x or y marks a box as off the image: paint and needToDraw skip it, and
		 * findOffImageBoxes and removeOffImageBoxes select it.
		 */
		private short y = -1;

		private short state = -1;
		private short kind = -1;
		private int firingArc;
		private short weaponNum;


		/**
		 * Writes the same fields as createLine after the prefix; state is not saved, so a reload
		 * starts every box Undamaged.
		 */
		private void save(String prefix, PrintWriter output) {
			output.print(prefix);
			output.print(x);
			output.print(delimiter);
			output.print(y);
			output.print(delimiter);
			output.print(kind);
			output.print(delimiter);
			output.print(weaponNum);
			output.print(delimiter);
			output.print(firingArc);
			output.println();
		}

	}

	/**
	 * null when there are no boxes; removing boxes one by one can also leave a zero-length array.
	 */
	Box[] boxes;

	ImageFileDefinition fileDef;

	String fileName;

	String imageFilename;

	/**
	 * Transient fields come back as false and null when a serialized SSD is read.
	 */
	transient boolean definitionMode = false;

	transient Box selectedBox;

	public FighterSSD() {
		super();
	}

	public FighterSSD(String fileName, String baseDir, boolean loadAsResource)
			throws IOException {
		super();
		loadFighter(fileName, baseDir, loadAsResource);
	}

	public short getBoxSizeX() {
		return sizeX;
	}

	public short getBoxSizeY() {
		return sizeY;
	}

	public void setSelectedBox(Box box) {
		selectedBox = box;
	}

	public Box getSelectedBox() {
		return selectedBox;
	}

	public void setDefinitionMode(boolean mode) {
		this.definitionMode = mode;
	}

	public boolean getDefinitionMode() {
		return definitionMode;
	}

	public void setBoxSizeX(short newSizeX) {
		sizeX = newSizeX;
	}

	public void setBoxSizeY(short newSizeY) {
		sizeY = newSizeY;
	}

	public boolean isBoxTypeAvailable(int type) {
		return isBoxTypeAvailable(type, true);
	}

	/**
	 * True as soon as one box has a kind that matches any box definition for the type; with
	 * canBeHit only Undamaged or RepairedAs boxes are considered.
	 */
	public boolean isBoxTypeAvailable(int type, boolean canBeHit) {
		if (boxes == null) {
			return false;
		}
		Vector vec = SSD.getBoxDefinitions(type);
		for (int i = 0; i < boxes.length; i++) {
			int state = boxes[i].getState();
			if (canBeHit && !boxes[i].canBeDestroyed()) {
				continue;
			}
			for (int j = 0; j < vec.size(); j++) {
				SSD.BoxDefinition def = (SSD.BoxDefinition) vec.elementAt(j);
				if (boxes[i].getKind() == def.getKindOfBox()) {
					return true;
				}
				def = null;
			}
		}
		return false;
	}

	/**
	 * Matches the top-left corner exactly and returns the first match in array order;
	 * findBoxByLocation below tests the interior instead.
	 */
	public Box findBoxByExactLocation(int x, int y) {
		if (boxes == null) {
			return null;
		}
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].getX() == x && boxes[i].getY() == y) {
				return boxes[i];
			}
		}
		return null;
	}

	public Box findBoxByLocation(int x, int y) {
		if (boxes == null) {
			return null;
		}
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].hit(x, y)) {
				return boxes[i];
			}
		}
		return null;
	}

	/**
	 * Returns an empty array when no box is off the image, and null only when there are no boxes
	 * at all.
	 */
	public Box[] findOffImageBoxes() {
		if (boxes == null) {
			return null;
		}
		ArrayList list = new ArrayList();
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].getX() < 0 || boxes[i].getY() < 0) {
				list.add(boxes[i]);
			}
		}
		Box[] result = new Box[list.size()];
		list.toArray(result);
		return result;
	}

	/**
	 * A box counts as a weapon when its kind has a box definition whose type is in the weapon type
	 * list; kinds without a definition are skipped. Unlike findOffImageBoxes, an empty result
	 * comes back as null.
	 */
	public Box[] getWeaponBoxes(boolean canBeHit) {
		int[] weaponBoxTypes = SSD.getWeaponBoxTypes();
		if (boxes == null) {
			return null;
		}
		ArrayList vec = new ArrayList();
		for (int i = 0; i < boxes.length; i++) {
			if (canBeHit && !boxes[i].canBeDestroyed()) {
				continue;
			}
			SSD.BoxDefinition boxDef = SSD.getBoxDefinition(boxes[i].getKind());
			if (boxDef == null) {
				continue;
			}
			boolean match = false;
			for (int j = 0; j < weaponBoxTypes.length; j++) {
				if (weaponBoxTypes[j] == boxDef.getTypeOfBox()) {
					match = true;
					break;
				}
			}
			if (match) {
				vec.add(boxes[i]);
			}
		}
		if (vec.size() == 0) {
			return null;
		}
		else {
			Box[] result = new Box[vec.size()];
			vec.toArray(result);
			return result;
		}
	}

	/**
	 * The inner break adds each box at most once even when several definitions share its kind; an
	 * empty result is null.
	 */
	public Box[] findBoxByType(short type, boolean canBeHit) {
		if (boxes == null) {
			return null;
		}
		ArrayList vec = new ArrayList();
		Vector types = SSD.getBoxDefinitions(type);
		for (int i = 0; i < boxes.length; i++) {
			if (canBeHit && !boxes[i].canBeDestroyed()) {
				continue;
			}
			for (int j = 0; j < types.size(); j++) {
				SSD.BoxDefinition def = (SSD.BoxDefinition) types.elementAt(j);
				if (boxes[i].getKind() == def.getKindOfBox()) {
					vec.add(boxes[i]);
					break;
				}
				def = null;
			}
		}
		if (vec.size() == 0) {
			return null;
		}
		else {
			Box[] result = new Box[vec.size()];
			vec.toArray(result);
			return result;
		}
	}

	/**
	 * The array grows by one per call, copying all earlier boxes; new boxes start Undamaged.
	 */
	public void addBox(int x, int y, int firingArc, short boxType, short weaponNum) {
		int startIndex;
		if (boxes == null) {
			boxes = new Box[1];
			startIndex = 0;
		} else {
			startIndex = boxes.length;
			Box[] newBoxes = new Box[boxes.length + 1];
			System.arraycopy(boxes, 0, newBoxes, 0, boxes.length);
			boxes = newBoxes;
		}
		boxes[startIndex] = new Box((short) x, (short) y,
				SSDBox_Undamaged, firingArc, boxType, weaponNum);
	}

	public void removeBox(Box box) {
		removeBox(box.getX(), box.getY());
	}

	/**
	 * Only the first box at that corner is removed.
	 */
	public void removeBox(int x, int y) {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].getX() == x && boxes[i].getY() == y) {
				removeBox(i);
				return;
			}
		}
	}

	public void removeOffImageBoxes() {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].getX() < 0 || boxes[i].getY() < 0) {
				removeBox(i);
				// Step back because the removal shifts the next box into index i.
				i--;
			}
		}
	}
	/**
	 * Indices at or past the end are ignored; the remaining boxes keep their order.
	 */
	protected void removeBox(int boxNum) {
		if (boxes == null || boxNum >= boxes.length) {
			return;
		}
		Box[] newBoxes = new Box[boxes.length - 1];
		int y = 0;
		for (int x = 0; x < boxes.length; x++) {
			if (x != boxNum) {
				newBoxes[y++] = boxes[x];
			}
		}
		boxes = newBoxes;
	}

	/**
	 * Negative targets count as zero. Damage moves one box at a time: going from 2 to 5 runs
	 * allocateDamagePoint three times. Returns false when nothing changes or there are no boxes;
	 * asking for more than getTotalBoxes still returns true, but damage stops once no damage box
	 * is left to mark.
	 */
	public boolean setDamage(int numOfDamage) {
		if (numOfDamage < 0) {
			numOfDamage = 0;
		}
		int currentDamage = getDamage();
		if (currentDamage == numOfDamage || boxes == null) {
			return false;
		}
		if (currentDamage < numOfDamage) {
			for (int i = currentDamage; i < numOfDamage; i++) {
				allocateDamagePoint();
			}
		} else {
			for (int i = numOfDamage; i < currentDamage; i++) {
				deallocateDamagePoint();
			}
		}
		return true;
	}

	// kind 150 marks a damage box
	public int getDamage() {
		// Counts only damage boxes that are Destroyed.
		int numOfDamage = 0;
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].getState() == SSDBox_Destroyed
					&& boxes[i].getKind() == 150) {
				numOfDamage++;
			}
		}
		return numOfDamage;
	}

	public int getTotalBoxes() {
		// All damage boxes, whatever their state.
		int numOfBoxes = 0;
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].getKind() == 150) {
				numOfBoxes++;
			}
		}
		return numOfBoxes;
	}

	/**
	 * Among damage boxes not yet destroyed, a box with a smaller y, or the same y and a smaller x,
	 * replaces the candidate, so the top row fills first, left to right. The caller has to make
	 * sure boxes is not null.
	 */
	protected void allocateDamagePoint() {
		Box currentHit = null;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].getState() == SSDBox_Destroyed
					|| boxes[i].getKind() != 150) {
				continue;
			}
			if (currentHit == null) {
				currentHit = boxes[i];
			}
			if (boxes[i].getX() < currentHit.getX()
					&& boxes[i].getY() <= currentHit.getY()) {
				currentHit = boxes[i];
				continue;
			}
			if (boxes[i].getY() < currentHit.getY()) {
				currentHit = boxes[i];
				continue;
			}
		}
		if (currentHit != null) {
			currentHit.setState(SSDBox_Destroyed);
		}
	}

	/**
	 * Among destroyed damage boxes, any box whose y is at least the candidate's replaces it, so
	 * the last box in array order within the lowest row is cleared first. It returns to Undamaged
	 * even if it was RepairedAs before being destroyed.
	 */
	protected void deallocateDamagePoint() {
		Box currentHit = null;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].getState() != SSDBox_Destroyed
					|| boxes[i].getKind() != 150) {
				continue;
			}
			if (currentHit == null) {
				currentHit = boxes[i];
			}
			if (boxes[i].getX() >= currentHit.getX()
					&& boxes[i].getY() > currentHit.getY()) {
				currentHit = boxes[i];
				continue;
			}
			if (boxes[i].getY() >= currentHit.getY()) {
				currentHit = boxes[i];
				continue;
			}
		}
		if (currentHit != null) {
			currentHit.setState(SSDBox_Undamaged);
		}
	}

	/**
	 * Boxes outside the clip are skipped before paint applies its own state rules.
	 */
	public void paintBoxes(Graphics g, Rectangle clipRect, double scaleX,
			double scaleY) {
		if (boxes == null) {
			return;
		}
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].needToDraw(clipRect, scaleX, scaleY)) {
				boxes[i].paint(g, scaleX, scaleY);
			}
		}
	}

	public String getFilename() {
		return fileName;
	}

	public ImageFileDefinition getImageFileDefinition() {
		return fileDef;
	}

	public void setImageFileDefinition(ImageFileDefinition file) {
		fileDef = file;
	}

	public String getImageFilename() {
		return imageFilename;
	}
	public void setImageFilename(String file) {
		imageFilename = file;
	}

	/**
	 * Returns null, after logging, when the image file can't be found.
	 */
	public JComponent createUI(String pluginId, String baseDir, boolean loadAsResource) {
		try {
			// load the image first so a missing file is reported here
			getImageFileDefinition().getImage(baseDir, loadAsResource);
			return new FighterSSDComponent(this, baseDir, loadAsResource);
		} catch (FileNotFoundException e) {
			Util.debug("Image " + getImageFileDefinition().getFullPath(baseDir, loadAsResource)
					+ " not found");
		}
		return null;
	}

	 /**
	  * Only lines starting with SSD= count: the first gives the image filename, or none for no
	  * image, the second the box width and height, and each later one a box. For example
	  * SSD=f.gif, SSD=20,20 and SSD=5,7,150,-1,0 load one damage box. fileName is stored before
	  * reading, and the box array is replaced only after the whole file is read; a file with no
	  * box lines leaves boxes null.
	  */
	 public void loadFighter(String fileName, String baseDir, boolean loadAsResource)
	 throws IOException {
		 BufferedReader reader = null;
		 int i = 0;
		 String num;
		 int value;
		 ArrayList vec = new ArrayList();

		 this.fileName = fileName;
		 try {
			 reader = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDir, fileName, loadAsResource), loadAsResource));
			 String line;
			 while ((line = reader.readLine()) != null) {
				 if (line.startsWith(prefixSSD)) {
					 line = line.substring(prefixSSD.length());
					 if (i == 0) {
						 imageFilename = line;
						 if ("none".equals(imageFilename)) {
							 imageFilename = null;
							 fileDef = null;
						 } else {
							 fileDef = new ImageFileDefinition(
									 imageFilename);
						 }
					 } else if (i == 1) {
						 StringTokenizer tokenizer = new StringTokenizer(
								 line, delimiter);
						 int j = 0;
						 while (tokenizer.hasMoreTokens()) {
							 num = tokenizer.nextToken();
							 if (num.length() == 0) {
								 value = -1;
							 } else {
								 value = Integer.parseInt(num);
							 }
							 switch (j) {
							 default:
								 break;
							 case 0:
								 sizeX = (short) value;
								 break;
							 case 1:
								 sizeY = (short) value;
								 break;

							 }
							 // Reads only the first two values of the size line.
							 if (++j > 1) {
								 break;
							 }
						 }
					 } else {
						 Box box = new Box();
						 box.processLine(line);
						 vec.add(box);
					 }
					 i++;
				 }
			 }
		 } finally {
			 if (reader != null) {
				 try {
					 reader.close();
				 } catch (Exception e2) {
				 }
			 }
		 }

		 if (vec.size() == 0) {
			 boxes = null;
		 } else {
			 System.out.println("Num of Boxes loaded = " + vec.size());
			 boxes = new Box[vec.size()];
			 vec.toArray(boxes);
		 }
	 }

	 /**
	  * Writes only the SSD lines to a file of their own; write errors surface through checkError
	  * as SaveFailedException.
	  */
	 public void saveShip(String fileName, String baseDir)
	 throws SaveFailedException {
		 PrintWriter output = null;
		 try {
			 output = new PrintWriter(new FileOutputStream(Util.getFullPath(baseDir, fileName, false)));
			 saveFighter(output);
			 if (output.checkError())
				 throw new IOException("Error writing " + fileName);
		 } catch (Exception e) {
			 throw new SaveFailedException(
					 "Attempt at saving SSD data to baseDir: " + baseDir
					 + " file: " + fileName + " failed.", e);
		 } finally {
			 if (output != null) {
				 try {
					 output.close();
				 } catch (Exception e2) {
				 }
			 }
		 }
	 }

	 /**
	  * Writes the lines in the order loadFighter reads them: image filename, box size, then one
	  * line per box.
	  */
	 public void saveFighter(PrintWriter output)
	 throws IOException {

		 output.print(prefixSSD);
		 output.println(imageFilename);
		 output.print(prefixSSD);
		 output.print(sizeX);
		 output.print(delimiter);
		 output.println(sizeY);
		 saveFighterBoxes(boxes, prefixSSD, output);
	 }

	 protected void saveFighterBoxes(Box[] boxes, String prefix, PrintWriter output)
	 throws IOException {
		 if (boxes == null) {
			 return;
		 }
		 for (int x = 0; x < boxes.length; x++) {
			 boxes[x].save(prefix, output);
		 }
	 }

	 /**
	  * Clears the file references and boxes; box size, selection, definition mode and change
	  * buffer are kept.
	  */
	 public void nullify() {
		 imageFilename = null;
		 fileName = null;
		 fileDef = null;
		 boxes = null;
	 }

}
