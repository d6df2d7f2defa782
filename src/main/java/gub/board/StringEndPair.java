package gub.board;

import java.awt.Color;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * A line-of-sight string: two StringEnds joined by a wide line that the board draws. While an end
 * is dragged the line is drawn in XOR mode. The text form is
 * "x1,y1,x2,y2,dotSize,stringColor,dotColor", with the ends' top-left corners and the colours as
 * hex RGB.
 */
public class StringEndPair implements Serializable {
	StringEnd[] ends = new StringEnd[2];
	Color stringColor;
	Color dotColor;
	int dotSize;
	boolean painting = true;
	boolean xor;

	public StringEndPair(int dotSize, Color stringColor, Color dotColor) {
		this.dotSize = dotSize;
		this.stringColor = stringColor;
		this.dotColor = dotColor;
		// Both ends share the pair's dot colour and size.
		ends[0] = new StringEnd(this, dotColor, dotSize);
		ends[1] = new StringEnd(this, dotColor, dotSize);
		// Each end needs its partner to work out its paint area.
		ends[0].partner = ends[1];
		ends[1].partner = ends[0];
	}

	public StringEnd[] getStringEnds() {
		return ends;
	}

	/**
	 * While painting is set the board leaves the line out.
	 */
	public void setPainting(boolean painting) {
		this.painting = painting;
	}

	public boolean isPainting() {
		return painting;
	}

	public boolean isXOR() {
		return xor;
	}

	/**
	 * The line from the centre of one end to the centre of the other: x1, y1, x2, y2.
	 */
	public int[] getLine() {
		int[] line = new int[4];
		for (int i = 0; i < 2; i++) {
			// Centre is the top-left corner plus half the size. An end at 100,50 with size 12
			// gives 106,56.
			line[i * 2] = ends[i].getX() + ends[i].getWidth() / 2;
			line[i * 2 + 1] = ends[i].getY() + ends[i].getHeight() / 2;
		}
		return line;
	}

	public Color getStringColor() {
		return stringColor;
	}

	public int getStringWidth() {
		// A third of the dot size, at least 1: size 12 gives 4, size 2 gives 1.
		return Math.max(1, dotSize / 3);
	}

	public void setDotSize(int size) {
		dotSize = size;
		ends[0].setDotSize(size);
		ends[1].setDotSize(size);
	}

	public String toString() {
		// Top-left corners are written, not centres, because fromString places the ends with
		// setLocation. The mask drops alpha; red is written as ff0000, pure blue as just ff.
		return ends[0].getX() + "," + ends[0].getY() + "," + ends[1].getX() + "," + ends[1].getY()
			+ "," + dotSize + "," + Integer.toHexString(stringColor.getRGB() & 0xffffff)
			+ "," + Integer.toHexString(dotColor.getRGB() & 0xffffff);
	}

	/**
	 * Builds a pair from the text of toString; returns null when the text is not in that form.
	 */
	public static StringEndPair fromString(String s) {
		if (s == null) return null;
		StringTokenizer st = new StringTokenizer(s.trim(), ",");
		// Exactly seven fields are required. StringTokenizer skips empty fields, so "1,,2" counts
		// as two tokens.
		if (st.countTokens() != 7) return null;
		try {
			int[] pos = new int[5];
			for (int i = 0; i < pos.length; i++) {
				pos[i] = Integer.parseInt(st.nextToken().trim());
			}
			// Colours come back opaque, since alpha was dropped when written.
			Color stringColor = new Color(Integer.parseInt(st.nextToken().trim(), 16));
			Color dotColor = new Color(Integer.parseInt(st.nextToken().trim(), 16));
			// Built at the saved dot size first, then the ends are moved to the saved corners.
			StringEndPair pair = new StringEndPair(pos[4], stringColor, dotColor);
			pair.ends[0].setLocation(pos[0], pos[1]);
			pair.ends[1].setLocation(pos[2], pos[3]);
			return pair;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
