/*
 * Adapts the generic game board to the SFB plugin. Most methods cast the inherited attribs to
 * SFBGameBoardAttributes and forward to it, so the turn and impulse position, last segment, action
 * and window flags all live in that one object. Each change of turn or impulse goes through the
 * attributes, usually clears the last segment, and then calls updateTurnImpulse. That pushes the
 * new 1-based position and the current speed list to the impulse panels, the popup menu and the
 * game panel. Movement queries scan the board's pieces for SFBMovingGamePiece instances and use
 * SFBPlugin.doesSpeedMoveThisImpulse; takeSnapshot saves the board image as a numbered GIF file.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import pd.adoppelt.GIFEncoder;

public class SFBGameBoard extends GameBoard {
    /**
     * Filter values for the nimbleTest argument of getCurrentSpeeds: keep only nimble units, only
     * non-nimble units, or ignore nimbleness.
     */
    public static final int NIMBLE_ONLY = 1;
    public static final int NON_NIMBLE_ONLY = 2;
    public static final int IGNORE_NIMBLE_ONLY = 3;

    /**
     * Constructor for the SFBGameBoard object.
     *
     */
    public SFBGameBoard(GameController gc) {
        super(gc);
    }

    /**
     *  Creates the attributes for the board.
     *
     *@return    the attributes for the board.
     */
    @Override
    public GameBoardAttributes createAttributes() {
        // The attributes are keyed by the plugin definition's id.
        return new SFBGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
    }

    /**
     *  Sets the attributes for the Board.
     *
     *@param  obj  the new board attribute object
     */
    @Override
    public void setBoardAttributeObject(GameBoardAttributes obj) {
        super.setBoardAttributeObject(obj);
        // Refreshes the panels, menu and game panel so they show the turn and impulse held by the
        // newly installed attributes.
        updateTurnImpulse();
    }

    @Override
    public GameBoardPopupMenu createPopupMenu() {
        return new SFBGameBoardPopupMenu(this);
    }

    public JComponent createActionBar(boolean onPiecesDlg) {
        // The flag passed to the panel is the inverse of onPiecesDlg. The new panel starts at the
        // 1-based turn and impulse taken from the 0-based stored values.
        SFBImpulsePanel impPanel = new SFBImpulsePanel((SFBPlugin) getGamePlugin(), this, !onPiecesDlg);
        impPanel.setCurrentTurn(getCurrentTurn() + 1);
        impPanel.setCurrentImpulse(getCurrentImpulse() + 1);
        return impPanel;
    }

    public int getOpponentEafNumber(String name) {
        return ((SFBGameBoardAttributes) attribs).getOpponentEafNumber(name);
    }

    public int getOpponentSsdNumber(String name) {
        return ((SFBGameBoardAttributes) attribs).getOpponentSsdNumber(name);
    }

    public int getOpponentExpNumber(String name) {
        return ((SFBGameBoardAttributes) attribs).getOpponentExpNumber(name);
    }

    public int getOpponentSquadronNumber(String name) {
        return ((SFBGameBoardAttributes) attribs).getOpponentSquadronNumber(name);
    }

    public int getCurrentImpulse() {
        return ((SFBGameBoardAttributes) attribs).getCurrentImpulse();
    }

    public int getCurrentTurn() {
        return ((SFBGameBoardAttributes) attribs).getCurrentTurn();
    }

    public SFBGameBoardAttributes.TurnImpulse getCurrentTurnImpulse() {
        return ((SFBGameBoardAttributes) attribs).getCurrentTurnImpulse();
    }

    public String getLastSegment() {
        return ((SFBGameBoardAttributes) attribs).getLastSegment();
    }

    public void setLastSegment(String segment) {
        ((SFBGameBoardAttributes) attribs).setLastSegment(segment);
    }

    public ImpulseAction getMyImpulseAction() {
        return ((SFBGameBoardAttributes) attribs).getMyImpulseAction();
    }

    public void setMyImpulseAction(ImpulseAction action) {
        ((SFBGameBoardAttributes) attribs).setMyImpulseAction(action);
    }

    public void addPiece() {
        super.addPiece();
        // Focus moves to the frame's container first and then to the command line, only when the
        // plugin's auto-focus option is on.
        if (((SFBPlugin) getGamePlugin()).isAutoFocusCommandLine()) {
            getGameFrame().getContainer().requestFocus();
            getGameFrame().getGamePanel().requestFocusForCommandLine();
        }
    }

    public void updateActionBar() {
        // Player mode enables the activity fire buttons and observer mode disables them, on both
        // the main action bar and the piece dialog's bar when each exists; any other mode leaves
        // them unchanged.
        if (getGamePlugin().isPlayerMode(getCurrentMode())) {
            SFBImpulsePanel panel = (SFBImpulsePanel) getActionBar();
            if (panel != null) {
                panel.enableActivityFireButtons();
            }
            if (getPieceDlg() != null) {
                panel = (SFBImpulsePanel) getPieceDlg().getActionBar();
            } else {
                panel = null;
            }
            if (panel != null) {
                panel.enableActivityFireButtons();
            }
        } else if (getGamePlugin().isObserverMode(getCurrentMode())) {
            SFBImpulsePanel panel = (SFBImpulsePanel) getActionBar();
            if (panel != null) {
                panel.disableActivityFireButtons();
            }
            if (getPieceDlg() != null) {
                panel = (SFBImpulsePanel) getPieceDlg().getActionBar();
            } else {
                panel = null;
            }
            if (panel != null) {
                panel.disableActivityFireButtons();
            }
        }
    }

    public void setCurrentTurnImpulse(SFBGameBoardAttributes.TurnImpulse ti) {
        setCurrentTurnImpulse(ti, false);
    }

    public void setCurrentTurnImpulse(SFBGameBoardAttributes.TurnImpulse ti, boolean updateOnly) {
        // A null value is ignored, so the stored position and the displays stay as they were.
        if (ti == null) return;
        ((SFBGameBoardAttributes) attribs).setCurrentTurnImpulse(ti);
        // With updateOnly true the last segment is kept and only the displays are refreshed; the
        // public one-argument form passes false and so clears it.
        if (!updateOnly) setLastSegment(null);
        updateTurnImpulse();
    }

    public void setCurrentImpulse(int impulse) {
        ((SFBGameBoardAttributes) attribs).setCurrentImpulse(impulse);
        // Moving to another impulse invalidates the recorded last segment, so it is cleared before
        // the displays refresh.
        setLastSegment(null);
        updateTurnImpulse();
    }

    public void setCurrentTurn(int turn) {
        ((SFBGameBoardAttributes) attribs).setCurrentTurn(turn);
        setLastSegment(null);
        updateTurnImpulse();
    }

    public List  getCurrentSpeeds() {
        return getCurrentSpeeds(false);
    }

    public List getCurrentSpeeds(boolean movingThisImpulseOnly) {
        // No unit type filter and no nimble filter.
        return getCurrentSpeeds(movingThisImpulseOnly, null, IGNORE_NIMBLE_ONLY);
    }


    /**
     * Returns the distinct non-zero current speeds of the matching moving pieces in ascending
     * order. It returns null when the board has no piece list and an empty list when nothing
     * matches. unitType "Seeking Weapon" matches Drone and Plasma, "Shuttle" matches Shuttle and
     * Fighter, and any other value must equal the piece's unit type. A null unitType skips that
     * filter.
     */
    public List getCurrentSpeeds(boolean movingThisImpulseOnly, String unitType, int nimbleTest) {
        ArrayList vecSpeeds = new ArrayList();

        // get the list of game pieces depending on the right settings
        Vector vecGamePieces = getGamePieces(true);
        if(vecGamePieces==null)
            return null;

        // iterate the game pieces to find the speeds
        for (int i = 0; i < vecGamePieces.size(); i++) {
            if (vecGamePieces.elementAt(i) instanceof SFBMovingGamePiece) {
                SFBMovingGamePiece gp = (SFBMovingGamePiece) vecGamePieces.elementAt(i);
                // Pieces with speed 0 are left out entirely, so a stationary unit never adds a 0
                // to the list.
                if (gp.getCurrentSpeed() != 0) {
                    if (unitType != null) {
                        boolean match = false;
                        if ("Seeking Weapon".equals(unitType)) {
                            if ("Drone".equals(gp.getUnitType()) ||
                                "Plasma".equals(gp.getUnitType()))
                                match = true;
                        } else if ("Shuttle".equals(unitType)) {
                            if ("Shuttle".equals(gp.getUnitType()) ||
                                "Fighter".equals(gp.getUnitType()))
                                match = true;
                        } else if (unitType.equals(gp.getUnitType())) {
                            match = true;
                        }
                        if (!match)
                            continue;
                    }
                    if (nimbleTest == NIMBLE_ONLY) {
                        if (!gp.isNimble())
                            continue;
                    } else if (nimbleTest == NON_NIMBLE_ONLY) {
                        if (gp.isNimble())
                            continue;
                    }
                    if (movingThisImpulseOnly) {
                        // The stored impulse is 0-based, so one is added before asking the plugin
                        // whether this speed moves on it.
                        if (!SFBPlugin.doesSpeedMoveThisImpulse(gp.getCurrentSpeed(),getCurrentImpulse() + 1))
                            continue;
                    }
                    Integer speed = new Integer(gp.getCurrentSpeed());
                    // Boxed speeds compare by value here, so each speed is added once whatever the
                    // number of pieces at that speed.
                    if (vecSpeeds.indexOf(speed) < 0)
                        vecSpeeds.add(speed);
                }
            }
        }

        // At this point the speeds are in some more or less any order,
        // now sort the speeds 
        if (vecSpeeds.size() > 0) {
            // Insertion sort into a new list. For collected speeds 12, 4, 20, 8 it builds 12, then
            // 4 12, then 4 12 20 (nothing larger, so appended), then 4 8 12 20 (8 is inserted
            // before 12 at index 1).
            ArrayList vec = new ArrayList();

            // the first element goes in no matter what
            vec.add(vecSpeeds.get(0)); 

            // now iterate the others and find a place
            for (int i = 1; i < vecSpeeds.size(); i++) {
                int j;
                Integer num = (Integer) vecSpeeds.get(i);
                for (j = 0; j < vec.size(); j++) {
                    Integer num2 = (Integer) vec.get(j);
                    if (num.intValue() < num2.intValue()) // insert before this one 
                        break;
                }
                // Reaching the end of the list means the speed is larger than every sorted speed,
                // so it goes last.
                if (j >= vec.size())
                    vec.add(num);
                else
                    vec.add(j, num);
            }
            vecSpeeds = vec;
        }

        return vecSpeeds;
    }

    public void disableActivityFireButtons() {
        ((SFBImpulsePanel) getActionBar()).disableActivityFireButtons();
        // The piece dialog is optional; its bar is updated only when the dialog exists.
        if (getPieceDlg() != null)
            ((SFBImpulsePanel) getPieceDlg().getActionBar()).disableActivityFireButtons();
    }

    public void enableActivityFireButtons() {
        ((SFBImpulsePanel) getActionBar()).enableActivityFireButtons();
        if (getPieceDlg() != null)
            ((SFBImpulsePanel) getPieceDlg().getActionBar()).enableActivityFireButtons();
    }

    public boolean isSuppressMovementEcho() {
        return ((SFBGameBoardAttributes) attribs).isSuppressMovementEcho();
    }

    public boolean isSuppressWaiting() {
        return ((SFBGameBoardAttributes) attribs).isSuppressWaiting();
    }

    public boolean isSsdWindowPopup() {
        return ((SFBGameBoardAttributes) attribs).isSsdWindowPopup();
    }

    public boolean isEafWindowPopup() {
        return ((SFBGameBoardAttributes) attribs).isEafWindowPopup();
    }

    public boolean isExpendableWindowPopup() {
        return ((SFBGameBoardAttributes) attribs).isExpendableWindowPopup();
    }

    public boolean isSquadronWindowPopup() {
        return ((SFBGameBoardAttributes) attribs).isSquadronWindowPopup();
    }

    public boolean isImpChartWindowPopup() {
        return ((SFBGameBoardAttributes) attribs).isImpChartWindowPopup();
    }

    public boolean isWeaponStatusWindowPopup() {
        return ((SFBGameBoardAttributes) attribs).isWeaponStatusWindowPopup();
    }

    public boolean autoLogActivityFire() {
        return ((SFBGameBoardAttributes) attribs).autoLogActivityFire();
    }

    public void setAutoLogActivityFire(boolean b) {
        ((SFBGameBoardAttributes) attribs).setAutoLogActivityFire(b);
    }

    public void setSuppressWaiting(boolean b) {
        ((SFBGameBoardAttributes) attribs).setSuppressWaiting(b);
    }

    public void setSuppressMovementEcho(boolean b) {
        ((SFBGameBoardAttributes) attribs).setSuppressMovementEcho(b);
    }

    /**
     * Each window popup setter stores the flag and then passes it to the game panel's matching
     * convert method, so the shown view follows the new setting.
     */
    public void setSsdWindowPopup(boolean b) {
        ((SFBGameBoardAttributes) attribs).setSsdWindowPopup(b);
        SFBGamePanel frame = (SFBGamePanel) getGamePanel();
        frame.convertSsd(b);
    }

    public void setEafWindowPopup(boolean b) {
        ((SFBGameBoardAttributes) attribs).setEafWindowPopup(b);
        SFBGamePanel frame = (SFBGamePanel) getGamePanel();
        frame.convertEaf(b);
    }

    public void setExpendableWindowPopup(boolean b) {
        ((SFBGameBoardAttributes) attribs).setExpendableWindowPopup(b);
        SFBGamePanel frame = (SFBGamePanel) getGamePanel();
        frame.convertExpendables(b);
    }

    public void setSquadronWindowPopup(boolean b) {
        ((SFBGameBoardAttributes) attribs).setSquadronWindowPopup(b);
        SFBGamePanel frame = (SFBGamePanel) getGamePanel();
        frame.convertSquadrons(b);
    }

    public void setImpChartWindowPopup(boolean b) {
        ((SFBGameBoardAttributes) attribs).setImpChartWindowPopup(b);
        SFBGamePanel frame = (SFBGamePanel) getGamePanel();
        frame.convertImpChart(b);
    }

    public void setWeaponStatusWindowPopup(boolean b) {
        ((SFBGameBoardAttributes) attribs).setWeaponStatusWindowPopup(b);
        SFBGamePanel panel = (SFBGamePanel) getGamePanel();
        panel.convertWeaponStatus(b);
    }

    /**
     * The main action bar is always refreshed, the piece dialog's bar only when that dialog
     * exists, and then the game panel.
     */
    protected void updateTurnImpulse() {
        updateTurnImpulse((SFBImpulsePanel) getActionBar());
        if(getPieceDlg()!=null)
            updateTurnImpulse((SFBImpulsePanel) getPieceDlg().getActionBar());
        
        SFBGamePanel frame = (SFBGamePanel) getGamePanel();
        frame.updateImpulseTurn();
    }

    protected void updateTurnImpulse(SFBImpulsePanel impPanel) {
        impPanel.setCurrentTurn(getCurrentTurn() + 1);
        impPanel.setCurrentImpulse(getCurrentImpulse() + 1);
        // The speed list shown is the unfiltered one, covering every moving piece with a non-zero
        // speed.
        impPanel.setCurrentSpeeds(getCurrentSpeeds());

        // The turn label and impulse labels are considered to be 1-based
        SFBGameBoardPopupMenu menu = (SFBGameBoardPopupMenu) getPopupMenu();
        menu.setCurrentTurn(getCurrentTurn() + 1);
        menu.setCurrentImpulse(getCurrentImpulse() + 1);

        // Runs once for each panel refreshed, so the personal log's lock key is set again from the
        // plugin's current lock event key.
        getGameController().getPersonalLog().setLockKey(getGamePlugin().getLockEventKey());
    }

    /**
     * Path prefix for snapshots, without extension. It is chosen once through a file dialog and
     * reused for later snapshots of this board.
     */
    String snapshotFilename;

    public void takeSnapshot() {
        if (snapshotFilename == null) {
            JFileChooser fileDlg = new JFileChooser();
            fileDlg.setDialogTitle("Select Directory/File Prefix");

            if (fileDlg.showSaveDialog(getFrame()) != JFileChooser.APPROVE_OPTION)
                return;

            // The chosen name is given the .gif extension. Dropping the last four characters, the
            // length of ".gif", leaves the prefix, and a path of four characters or fewer is
            // rejected.
            File file = Util.enforceExtension(fileDlg.getSelectedFile(), ".gif");
            String path = file.getPath();
            if (path.length() <= 4)
                return;

            snapshotFilename = path.substring(0, path.length() - 4);
        }

        if (snapshotFilename != null) {
            // File names use the 1-based turn and impulse. With prefix /tmp/board at stored turn 2
            // and impulse 5 the file is /tmp/board_3_6.gif; if that exists, /tmp/board_3_6_1.gif,
            // then _2 and so on until a free name is found.
            int turn = ((SFBGameBoardAttributes) attribs).getCurrentTurnImpulse().turn + 1;
            int impulse = ((SFBGameBoardAttributes) attribs).getCurrentTurnImpulse().impulse + 1;
            File file = new File(snapshotFilename + "_" + turn + "_" + impulse + ".gif");
            for (int i = 1; file.exists(); i++)
                file = new File(snapshotFilename + "_" + turn + "_" + impulse + "_" + i + ".gif");

            BufferedOutputStream buf = null;
            try {
                GIFEncoder encoder;
                Image img = captureBoard();
                encoder = new GIFEncoder(img);
                buf = new BufferedOutputStream(new FileOutputStream(file));
                encoder.Write(buf);
            } catch (Throwable t) {
                t.printStackTrace();
                JOptionPane.showMessageDialog(
                                              this,
                                              "Problem saving the image (" + t + ")",
                                              "Save Error", JOptionPane.ERROR_MESSAGE);
            } finally {
                // The stream is closed whether or not the write succeeded; an error on close is
                // ignored.
                if (buf != null)
                    try {
                        buf.close();
                    } catch (IOException e) {
                        // don't care ;-)
                    }
            }
        }
    }

    /**
     * True when no piece due to move this impulse is still unmoved; also true when the board has
     * no piece list. A due piece counts as unmoved if its moved flag is clear and it either has a
     * positive movement cost or has no tractor attached, so a tractored piece with zero cost does
     * not hold up the impulse.
     */
    public boolean haveAllUnitsMoved() {
        Vector vecGamePieces = getGamePieces(true);
        if(vecGamePieces==null) return true;
        for (int i = 0; i < vecGamePieces.size(); i++) {
            if (vecGamePieces.elementAt(i) instanceof SFBMovingGamePiece) {
                SFBMovingGamePiece gp = (SFBMovingGamePiece) vecGamePieces.elementAt(i);
                if (SFBPlugin.doesSpeedMoveThisImpulse(gp.getCurrentSpeed(), getCurrentImpulse() + 1)) {
                    if (!gp.getMovedThisTurn() && (gp.getMovementCost() > 0 || !gp.isTractorAttached())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Gets a list of Units that are unmoved in the current Impulse. Excluded from the list are Units
     * that are not moving this impulse. Also excluded would be Tractored Units (\might not be a good idea)
     * Also excluded are Units that have moved.
     *
     *@return    The unmovedUnits value
     */
    public Vector getUnmovedUnits() {
        // Uses the same due-and-unmoved test as haveAllUnitsMoved, so the list is empty exactly
        // when that method returns true.
        ArrayList list = new ArrayList();

        Vector vecGamePieces = getGamePieces(true);
        // With no piece list an empty Vector is returned, so callers never get null.
        if(vecGamePieces==null) return new Vector();

        for (int i = 0; i < vecGamePieces.size(); i++) {
            if (vecGamePieces.elementAt(i) instanceof SFBMovingGamePiece) {
                SFBMovingGamePiece gp = (SFBMovingGamePiece) vecGamePieces.elementAt(i);
                if (SFBPlugin.doesSpeedMoveThisImpulse(gp.getCurrentSpeed(), getCurrentImpulse() + 1)) {
                    if (!gp.getMovedThisTurn() && (gp.getMovementCost() > 0 || !gp.isTractorAttached())) {
                        list.add(gp);
                    }
                }
            }
        }
        Vector vec = new Vector();
        vec.addAll(list);
        return vec;
    }

    /**
     * Clear the moved flags for all Units in the current impulse
     *
     */
    public void clearMovedFlag() {
        // The moved flag is cleared for every moving piece, whether or not it moves this impulse.
        // Status "N" is set only on pieces due this impulse that the unmoved test would count; all
        // others get an empty status.
        Vector vec = new Vector();
        Vector vecGamePieces = getGamePieces(true);
        if(vecGamePieces==null) return;

        for (int i = 0; i < vecGamePieces.size(); i++) {
            if (vecGamePieces.elementAt(i) instanceof SFBMovingGamePiece) {
                SFBMovingGamePiece gp = (SFBMovingGamePiece) vecGamePieces.elementAt(i);
                gp.setMovedThisTurn(false);
                if (SFBPlugin.doesSpeedMoveThisImpulse(gp.getCurrentSpeed(), getCurrentImpulse() + 1)) {
                    if (gp.getMovementCost() > 0 || !gp.isTractorAttached())
                        gp.setMovementStatus("N");
                    else
                        gp.setMovementStatus("");
                } else {
                    gp.setMovementStatus("");
                }
            }
        }
    }

    public void nextImpulse() {
        ((SFBGameBoardAttributes) attribs).nextImpulse();
        setLastSegment(null);
        updateTurnImpulse();
    }

    public void previousImpulse() {
        ((SFBGameBoardAttributes) attribs).previousImpulse();
        setLastSegment(null);
        updateTurnImpulse();
    }

    public boolean isFirstImpulse() {
        // Answered entirely by the attributes' own position.
        return ((SFBGameBoardAttributes) attribs).isFirstImpulse();
    }
}
