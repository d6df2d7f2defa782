package gub.gp;

import java.io.Serializable;

/**
 * A game piece as listed for selection: its id and label. Two
 * entries are equal when their ids are equal; the list shows the label.
 */
public class GamePieceSelectInfo implements Serializable {
	static final long serialVersionUID = 3318150461223589214L;

	String id;
	String label;

	public GamePieceSelectInfo(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Changing the label leaves equality and hash alone, since both use the id only.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof GamePieceSelectInfo))
			return false;
		String other = ((GamePieceSelectInfo) obj).id;
		// Two entries with null ids are equal.
		return (id == null) ? other == null : id.equals(other);
	}

	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	public String toString() {
		return label;
	}
}
