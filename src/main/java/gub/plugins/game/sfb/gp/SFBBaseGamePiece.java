/*
 * Acts as the base piece for the SFB plugin, adding race, unit type, BPV and ECM/ECCM status to a
 * calculated-facing piece. All values live in the SFBBaseGamePieceAttributes built by
 * createAttributes, and the typed accessors cast attribs to that class, so an overriding
 * createAttributes must return a compatible type. The popup menu removes the size and colour items
 * and adds owner-only dialogs for editing EW and loaned EW status. createRelatedCounter finds
 * another counter whose name is this piece's race plus a given name.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class SFBBaseGamePiece extends CalcFacingGamePiece {
    public SFBBaseGamePiece(String name, String lbl) {
        super(name, lbl, 0);
    }

    public SFBBaseGamePiece(GamePieceAttributes attribs) {
        super(attribs);
    }

    public SFBBaseGamePiece() {
        super(0);
    }

    protected GamePiecePopupMenu createPopupMenu() {
        return new SFBBaseGamePieceMenu(attribs);
    }

    protected GamePieceAttributes createAttributes() {
        return new SFBBaseGamePieceAttributes(this);
    }

    /**
     * A missing race reads as an empty string, never null.
     */
    public String getRace() {
        if (attribs.getAttribute("race") == null)
            return "";

        return (String) attribs.getAttribute("race");
    }

    public void setRace(String race) {
        attribs.setAttribute("race", race);
    }

    public void setUnitType(String type) {
        ((SFBBaseGamePieceAttributes) attribs).setUnitType(type);
    }

    public String getUnitType() {
        return ((SFBBaseGamePieceAttributes) attribs).getUnitType();
    }

    /**
     * A missing BPV reads as 0; a stored BPV must be an Integer.
     */
    public int getBPV() {
        if (attribs.getAttribute("bpv") == null)
            return 0;

        return ((Integer) attribs.getAttribute("bpv")).intValue();
    }

    public void setBPV(int bpv) {
        attribs.setAttribute("bpv", new Integer(bpv));
    }

    public String getEWStatus() {
        return ((SFBBaseGamePieceAttributes) attribs).getEWStatus();
    }

    public void setEWStatus(String str) {
        ((SFBBaseGamePieceAttributes) attribs).setEWStatus(str);
    }

    public void hideEWStatus() {
        ((SFBBaseGamePieceAttributes) attribs).hideEWStatus();
    }

    public void showEWStatus() {
        ((SFBBaseGamePieceAttributes) attribs).showEWStatus();
    }

    public String getLoanedEWStatus() {
        return ((SFBBaseGamePieceAttributes) attribs).getLoanedEWStatus();
    }

    public void setLoanedEWStatus(String str) {
        ((SFBBaseGamePieceAttributes) attribs).setLoanedEWStatus(str);
    }

    // try and see if we can find something in this game that matches this name
    public GamePiece createRelatedCounter(String name) {
        // The cast relies on attribs having been built by createAttributes.
        SFBBaseGamePieceAttributes baseAttribs = (SFBBaseGamePieceAttributes) attribs;
        String prefix = baseAttribs.getRace();
        // The race and name are joined with no separator, so race "K" and name "Shuttle" look up
        // "KShuttle". The name is not trimmed here.
        GamePlugin.GamePieceDefinition def = getGamePlugin().getGamePieceDef(prefix + name);

        if (def == null) {
            // check library for a match
            SFBPlugin.LibraryGamePiece lgp = ((SFBPlugin) getGamePlugin()).findLibraryGamePiece(prefix, name.trim());

            if (lgp == null)
                return null;

            return lgp.createGamePiece();
        }

        return def.createGamePiece();
    }

    /* inner classes */
    public class SFBBaseGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu {
        JMenuItem changeEW;
        JMenuItem changeLoanedEW;

        public SFBBaseGamePieceMenu(GamePieceAttributes attribs) {
            super(attribs);

            JMenuItem menuItem = new JMenuItem("Change EW Status...");

            menuItem.addActionListener(new ChangeEWStatus());
            infoMenu.add(menuItem);
            changeEW = menuItem;
            menuItem = new JMenuItem("Change Loaned EW Status...");
            menuItem.addActionListener(new ChangeLoanedEWStatus());
            changeLoanedEW = menuItem;
            infoMenu.add(menuItem);
            // Drops the inherited size, background-colour and border-colour items, so those
            // settings cannot be changed from this menu.
            remove(menuSize);
            remove(menuBGColor);
            remove(menuBorderColor);
            menuBGColor = null;
            menuBorderColor = null;
            menuSize = null;
        }

        /**
         * Enabled state is refreshed every time the menu opens, so it follows the piece's
         * ownership at that moment.
         */
        public void show(Component invoker, int x, int y) {
            super.show(invoker, x, y);
            changeEW.setEnabled(getGamePiece().isLocalOwner());
            changeLoanedEW.setEnabled(getGamePiece().isLocalOwner());
        }
    }

    class ChangeEWStatus implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The listener checks ownership again on its own and explains the refusal instead of
            // acting.
            if (!isLocalOwner()) {
                JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry but only the owner can change the EW Status of this piece");
                return;
            }

            getGameFrame();
            // The dialog opens with the current status as its initial text. Cancelling returns
            // null and leaves the status unchanged, and any entered text is stored as is.
            String value = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Enter new ECM/ECCM status:", "EW Status", JOptionPane.WARNING_MESSAGE, null, null, ""
                    + getEWStatus());

            if (value != null)
                setEWStatus(value);
        }
    }

    class ChangeLoanedEWStatus implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Same ownership rule as for EW status, applied here to the loaned value.
            if (!isLocalOwner()) {
                JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry but only the owner can change the loaned EW Status of this piece");
                return;
            }

            getGameFrame();
            String value = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Enter new Loaned ECM/ECCM status:", "Loaned EW Status", JOptionPane.WARNING_MESSAGE, null, null,
                    "" + getLoanedEWStatus());

            // A null result means the input dialog was cancelled, so the loaned status is kept.
            if (value != null)
                setLoanedEWStatus(value);
        }
    }
}
