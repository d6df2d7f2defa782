package gub.plugins.game.sfb.expendable;

import java.io.Serializable;
import java.util.Vector;

/**
 * One shuttle or fighter bay box of a ship: what sits in it (kind: "Shuttle", "Fighter", a
 * shuttle or fighter type, or "" when empty), its mission, its scatter-pack drone load and, once
 * launched, the id of the unit that holds the bay.
 */
public class ShuttleBoxAssignment implements Serializable {
	static final long serialVersionUID = 4471803956618320173L;

	static final String DEFAULT_MISSION = "Manned";

	int bayNum;
	String type;
	String kind;
	String mission = DEFAULT_MISSION;
	/**
	 * The load starts empty, not null; setLoad can still set null, which the table model handles.
	 */
	Vector load = new Vector();
	String unitId;

	/** bayNum counts from 1; type is "Shuttle" or "Fighter", the bay's first kind. */
	public ShuttleBoxAssignment(int bayNum, String type) {
		this.bayNum = bayNum;
		this.type = type;
		// kind starts as the bay type and may later name a shuttle or fighter type.
		kind = type;
	}

	public int getBayNum() {
		return bayNum;
	}

	/** "Shuttle" or "Fighter". */
	public String getType() {
		return type;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getMission() {
		return mission;
	}

	public void setMission(String mission) {
		this.mission = mission;
	}

	/** The drones (ExpendableTypeDef) of a scatter pack. */
	public Vector getLoad() {
		return load;
	}

	public void setLoad(Vector load) {
		this.load = load;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	/** Frees the bay: no unit, no load, the default mission. */
	public void reset() {
		unitId = null;
		load = new Vector();
		mission = DEFAULT_MISSION;
	}
}
