/*
 * Holds the attribute set for SFB base pieces. It gives race, unit type, BPV and both EW strings
 * default values, adds them to the info columns, derives a combined total_ew display value, and
 * extends decoding to read race and BPV appended as the last two '|'-separated fields. EWStatus
 * parses the "ecm/eccm" strings that total_ew adds together.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.awt.Color;
import java.util.Vector;

import pd.pfranz.util.ValueUtil;

public class SFBBaseGamePieceAttributes extends CalcFacingGamePieceAttributes {
    static final long serialVersionUID = 4737124289659158250L;

    public SFBBaseGamePieceAttributes(GamePiece gp) {
        super(gp);
    }

    /**
     * Strings default to "" and BPV to 0, so the getters return non-null values unless something
     * later sets null.
     */
    protected void initAttributes() {
        super.initAttributes();
        setAttribute("ew_status", "");
        setAttribute("loaned_ew", "");
        setAttribute("race", "");
        setAttribute("unit_type", "");
        setAttribute("bpv", new Integer(0));
    }

    /**
     * BPV is not among the info columns; the other four new attributes are.
     */
    public Vector getInfoColumns() {
        Vector vec = super.getInfoColumns();

        vec.addElement("race");
        vec.addElement("unit_type");
        vec.addElement("ew_status");
        vec.addElement("loaned_ew");
        return vec;
    }

    /**
     * Returns the ID itself when there is no controller or no such piece, and an empty string when
     * the piece exists but has no label.
     */
    public String getUnitLabel(String id) {
        GameController gc = getGameController();

        if (gc == null)
            return id;

        GamePiece gp = gc.getGamePiece(id);

        if (gp != null) {
            if (gp.getLabel() != null)
                return gp.getLabel();

            return "";
        }

        return id;
    }

    public Color getRotateBackground() {
        return new Color(252, 252, 252);
    }

    public void setUnitType(String type) {
        setAttribute("unit_type", type);
    }

    public String getUnitType() {
        return (String) getAttribute("unit_type");
    }

    public String getRace() {
        return (String) getAttribute("race");
    }

    public String getEWStatus() {
        return (String) getAttribute("ew_status");
    }

    public void setEWStatus(String str) {
        setAttribute("ew_status", str);
    }

    public void hideEWStatus() {
        addHiddenAttribute("ew_status");
    }

    public void showEWStatus() {
        removeHiddenAttribute("ew_status");
    }

    public String getLoanedEWStatus() {
        return (String) getAttribute("loaned_ew");
    }

    public void setLoanedEWStatus(String str) {
        setAttribute("loaned_ew", str);
    }

    /**
     * ECM/ECCM pair parsed from an "ecm/eccm" string.
     */
    public static class EWStatus {
        private int ecm;
        private int eccm;

        public EWStatus() {
        }

        /**
         * Null or "" leaves both values at 0. Without a slash the whole string is ECM, so "3/2"
         * gives 3 and 2, while "4" gives 4 and 0.
         */
        public EWStatus(String ew) {
            if (ew != null) {
                if ("".equals(ew))
                    return;

                int index = ew.indexOf('/');

                if (index < 0) {
                    ecm = ValueUtil.getIntValue(ew);
                } else {
                    ecm = ValueUtil.getIntValue(ew.substring(0, index));
                    eccm = ValueUtil.getIntValue(ew.substring(index + 1));
                }
            }
        }

        public int getEcm() {
            return ecm;
        }

        public void setEcm(int ecm) {
            this.ecm = ecm;
        }

        public int getEccm() {
            return eccm;
        }

        public void setEccm(int eccm) {
            this.eccm = eccm;
        }

        public String toString() {
            return "" + ecm + "/" + eccm;
        }
    }

    public String getFormattedAttribute(String name) {
        // Adds own and loaned values field by field. For example, "3/1" plus "2" gives "5/1".
        if ("total_ew".equals(name)) {
            EWStatus ew = new EWStatus(getEWStatus());
            EWStatus loanedEw = new EWStatus(getLoanedEWStatus());

            return "" + (ew.getEcm() + loanedEw.getEcm()) + "/" + (ew.getEccm() + loanedEw.getEccm());
        }

        return super.getFormattedAttribute(name);
    }

    /**
     * Needs at least two '|' separators: the last field is BPV, the one before it is race, and the
     * rest goes to the base decoder. "base|R|120" gives BPV 120, race "R" and base text "base". A
     * non-numeric BPV makes Integer.valueOf throw NumberFormatException.
     */
    public boolean decode(String s, String pluginId) {
        if (s.indexOf("|") < 0)
            return false;

        // bpv and race are appended after the base encoding
        String bpv = s.substring(s.lastIndexOf("|") + 1);
        s = s.substring(0, s.lastIndexOf("|"));

        String race = s.substring(s.lastIndexOf("|") + 1);

        s = s.substring(0, s.lastIndexOf("|"));

        boolean ret = super.decode(s, pluginId);

        // Race and BPV are set after the base decode, so they replace any values the base decoder
        // may have set.
        setAttribute("race", race);
        setAttribute("bpv", Integer.valueOf(bpv));
        return ret;
    }
}
