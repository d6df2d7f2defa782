package gub.plugins.game.sfb.expendable;

import java.io.Serializable;

/**
 * A speed module of an expendable type (the SPEED records of its data file): name and speed.
 */
public class SpeedType implements Serializable {
	/**
	 * Part of the serialized form of its expendable type; changing this id breaks reading of data
	 * stored before.
	 */
	static final long serialVersionUID = -3512285468712465339L;

	String name;
	int speed;

	public SpeedType(String name, int speed) {
		this.name = name;
		this.speed = speed;
	}

	public String getName() {
		return name;
	}

	public int getSpeed() {
		return speed;
	}

	/** The text that lists of speed modules show. */
	public String toString() {
		return name + " (" + speed + ")";
	}
}
