package gub.plugins.game.sfb.gp;

import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import pd.pfranz.util.SortUtil;

/**
 * One launcher or rack row of a launch dialog: whether it launches (index is its place in the
 * launch order, -1 if not), the name of the launched piece, what it launches, facing and target.
 */
public class ShipTargetSelection {
	static final SortUtil.Compare byIndex = new SortUtil.Compare() {
		public int compare(Object a, Object b) {
			// Indexes are small (-1 upward), so the subtraction cannot overflow; rows not in the
			// launch order (-1) sort first.
			return ((ShipTargetSelection) a).getIndex() - ((ShipTargetSelection) b).getIndex();
		}
	};

	String designator;
	String name = "";
	ExpendableTypeDef def;
	/**
	 * Rows start facing D.
	 */
	String facing = "D";
	/**
	 * -1 until the row is given a place in the launch order.
	 */
	int index = -1;
	GamePieceListInfo target;
	boolean launch;

	public ShipTargetSelection(String designator) {
		this.designator = designator;
	}

	/** Sorts selections into launch order. */
	public static SortUtil.Compare getSortCompare() {
		return byIndex;
	}

	public String getDesignator() {
		return designator;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ExpendableTypeDef getExpendableTypeDef() {
		return def;
	}

	public void setExpendableTypeDef(ExpendableTypeDef def) {
		this.def = def;
	}

	/** A facing letter, A to F. */
	public String getFacing() {
		return facing;
	}

	public void setFacing(String facing) {
		this.facing = facing;
	}

	public int getNumFacing() {
		return FacingGamePieceAttributes.getFacingFromString(facing);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public GamePieceListInfo getTarget() {
		return target;
	}

	public void setTarget(GamePieceListInfo target) {
		this.target = target;
	}

	public boolean isLaunch() {
		return launch;
	}

	public void setLaunch(boolean launch) {
		this.launch = launch;
	}
}
