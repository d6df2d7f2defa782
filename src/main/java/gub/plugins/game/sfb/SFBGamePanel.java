/*
 * Keeps the game's per-player side panels in step with the board for one game room, and echoes
 * piece activity to the room as text. The controller from initGameBoardController reports piece
 * and board changes to pieceEvent and boardEvent. Those handlers call show*, remove* and rename*
 * for four kinds of panel: SSDs, EAFs, expendables and fighter squadrons. Each of these calls
 * showPanel, removeTab or renameTab with one of four maps from owner name to that owner's shared
 * container. Whether a kind opens as a popup window or as a tab comes from the board attributes,
 * and the convert* methods move existing containers between the two forms. postInit must run
 * before any event arrives, because the handlers use the weapon status panel and the impulse chart
 * that it creates.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GamePanel;
import gub.Util;
import gub.board.NamedTabFrame;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePiece;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.expendable.MultishipExpendPanel;
import gub.plugins.game.sfb.gp.SFBBaseGamePiece;
import gub.plugins.game.sfb.gp.SFBMiscGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;

/**
 * Acts as both PieceListener and BoardListener for the controller it builds itself, so every
 * update it shows arrives through the two event methods below.
 */
public class SFBGamePanel extends GamePanel implements PieceListener, BoardListener {

    /**
     * Each of these four maps goes from an owner name ("" when a piece has no owner) to one
     * TabWindow that is also a MultiPiecePanel and holds every piece of that owner. showPanel adds
     * entries on demand, and removeTab drops an entry once its panel holds no pieces.
     */
    HashMap eafs = new HashMap();
    HashMap ssds = new HashMap();
    HashMap expendables = new HashMap();
    HashMap squadrons = new HashMap();
    /**
     * Created in postInit. Its container is swapped by convertImpChart, while the chart itself is
     * kept.
     */
    SFBImpulseChart impChart;
    TabWindow impChartContainer;
    /**
     * Created in postInit. It lists only locally owned moving pieces; the Loaded, PcAdded and
     * PcReAdded board events fill it.
     */
    SystemBoxStatusPanel weaponStatusPanel;
    TabWindow weaponStatusContainer;

    /**
     * Window icons for the popup frames, shared by all panels. If loading fails, they stay null.
     */
    static Image eafImage;
    static Image swImage;
    static Image shipImage;
    static Image squadImage;

    static {
        // Any failure here is swallowed, and the images after the failing load are never assigned.
        // For example, if loading the second icon throws, swImage, shipImage and squadImage all
        // remain null.
        try {
            eafImage = Util.loadImage("data/sfbol/icons/eaicon.gif", true).getImage();
            swImage = Util.loadImage("data/sfbol/icons/swicon.gif", true).getImage();
            shipImage = Util.loadImage("data/sfbol/icons/shipicon.gif", true).getImage();
            squadImage = Util.loadImage("data/sfbol/icons/squadicon.gif", true).getImage();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Does no setup of its own. The SFB panels and charts are built later in postInit.
     */
    public SFBGamePanel(ChatFrame container, GamePanel.Configuration conf) {
        super(container, conf);
    }

    /**
     * Registers this panel for both event streams straight away, so the handlers below see every
     * piece and board change the controller publishes.
     */
    public void initGameBoardController(GamePlugin plugin) {
        controller = new SFBGameBoardController(null, GUB.getGUB().getProperties(), plugin);
        controller.addPieceListener(this);
        controller.addBoardListener(this);
    }

    /**
     * Runs the base setup first so that getTabsMain and the game plugin exist. It then builds the
     * impulse chart and weapon status panel, each in a popup or a tab depending on the board
     * attributes. The plugin must be an SFBPlugin, or the cast fails.
     */
    protected void postInit() {
        super.postInit();
        impChart = new SFBImpulseChart((SFBPlugin) getGamePlugin());
        if (getSFBGameAttributes().isImpChartWindowPopup()) {
            impChartContainer = new NamedTabFrame("Impulse Chart", impChart, "ImpulseChart");
        } else {
            impChartContainer = new WindowTab(getTabsMain(), "Impulse Chart", impChart);
        }
        // Only Window containers are registered as floating windows. The convert methods later
        // unregister them before they replace the container.
        impChartContainer.makeVisible();
        if (impChartContainer instanceof Window) {
            addFloatingWindow((Window) impChartContainer);
        }
        weaponStatusPanel = new SystemBoxStatusPanel(getGameController());
        if (getSFBGameAttributes().isWeaponStatusWindowPopup()) {
            weaponStatusContainer = new NamedTabFrame("Weapon Status", weaponStatusPanel, "WeaponStatus");
        } else {
            weaponStatusContainer = new WindowTab(getTabsMain(), "Weapon Status", weaponStatusPanel);
        }
        weaponStatusContainer.makeVisible();
        if (weaponStatusContainer instanceof Window) {
            addFloatingWindow((Window) weaponStatusContainer);
        }
    }

    /**
     * After the base class drops the user, any pending plugin action is cancelled, but only if the
     * departing user owns at least one game piece.
     */
    public void removeNick(String nick) {
        super.removeNick(nick);
        // if the player has any game pieces,
        // cancel any current actions that they might be doing
        if (getGameController().doesUserHaveAnyGamePieces(nick)) {
            ((SFBPlugin) getGamePlugin()).cancelAction();
        }
    }

    /**
     * Dispatches on the event type and then on the changed attribute name. The piece is looked up
     * again by id, and the event is ignored if the controller no longer has it. The old and new
     * values have a different type for each attribute: attributes, owner or label strings, or
     * board locations.
     */
    public void pieceEvent(PieceEvent pe) {
        if (PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType())) {
            GameController gc = getGameController();
            GamePiece gp = gc.getGamePiece(pe.getId());
            if (gp == null) {
                return;
            }
            GamePieceAttributes attribs = gp.getAttributeObject();
            // For a full update, the old value is the whole previous attribute object. Its owner
            // tells which owner's panels still hold the piece.
            GamePieceAttributes oldAttr = (GamePieceAttributes) pe.getOldValue();
            String owner = oldAttr.getOwner();
            // Removing before showing moves the piece when its owner changed. If the owner is the
            // same and this was the owner's only piece, the removal closes that panel and the show
            // below recreates it.
            removeSsd(attribs, owner);
            removeEaf(attribs, owner);
            removeExpendable(attribs, owner);
            removeSquadron(attribs, owner);
            // Neither selecting nor raising, so a full update refreshes panels quietly. A panel
            // that has to be newly created is still made visible by showPanel.
            showSsd(attribs, false, false);
            showEaf(attribs, false, false);
            showExpendable(attribs, false, false);
            showSquadron(attribs, false, false);
            attribs = null;
            oldAttr = null;
        } else if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) || PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
            GameController gc = getGameController();
            GamePiece gp = gc.getGamePiece(pe.getId());
            if (gp == null) {
                return;
            }
            // The old value is the previous owner's name. The piece is removed from that owner's
            // panels and shown under its current owner.
            if ("owner".equals(pe.getAttribute())) {
                GamePieceAttributes attribs = gp.getAttributeObject();
                removeSsd(attribs, (String) pe.getOldValue());
                removeEaf(attribs, (String) pe.getOldValue());
                removeExpendable(attribs, (String) pe.getOldValue());
                removeSquadron(attribs, (String) pe.getOldValue());
                showSsd(attribs, false, false);
                showEaf(attribs, false, false);
                showExpendable(attribs, false, false);
                showSquadron(attribs, false, false);
                attribs = null;
            } else if ("Label".equals(pe.getAttribute())) {
                // Label changes are forwarded as an old and new name pair to all four kinds. Each
                // rename is looked up under the piece's current owner.
                GamePieceAttributes attribs = gp.getAttributeObject();
                renameSsd(attribs, (String) pe.getOldValue(), (String) pe.getNewValue());
                renameEaf(attribs, (String) pe.getOldValue(), (String) pe.getNewValue());
                renameExpendable(attribs, (String) pe.getOldValue(), (String) pe.getNewValue());
                renameSquadron(attribs, (String) pe.getOldValue(), (String) pe.getNewValue());
            } else if ("hidden".equals(pe.getAttribute())) {
                // Shows and selects the EAF only when the old hidden value contained "Eaf" and the
                // new one does not. Any exception, such as from a null old value, is swallowed and
                // nothing is shown.
                try {
                    if (((String) pe.getOldValue()).indexOf("Eaf") >= 0 && ((String) pe.getNewValue()).indexOf("Eaf") < 0) {
                        showEaf(gp.getAttributeObject(), true, false);
                    }
                } catch (Throwable e) {
                }
            } else if ("hidden_user_exemptions".equals(pe.getAttribute())) {
                try {
                    GamePieceAttributes.HiddenExemptions hide = new GamePieceAttributes.HiddenExemptions("Eaf");
                    System.out.println("Hidden Exemptions old = <" + pe.getOldValue() + "> new = <" + pe.getNewValue() + ">");
                    Vector oldExemp = GamePieceAttributes.createHiddenExemptionsFromString((String) pe.getOldValue());
                    Vector newExemp = GamePieceAttributes.createHiddenExemptionsFromString((String) pe.getNewValue());
                    // Non-null after these checks means the EAF counts as hidden for the local
                    // user in that list: either there is no Eaf entry, or the entry hides it from
                    // this user. For example, an old list without an Eaf entry and a new list
                    // whose Eaf entry does not hide it from this user gives eafOld non-null and
                    // eafNew null, so the EAF is shown.
                    int index = newExemp.indexOf(hide);
                    GamePieceAttributes.HiddenExemptions eafOld = null;
                    GamePieceAttributes.HiddenExemptions eafNew = null;
                    if (index >= 0) {
                        eafNew = (GamePieceAttributes.HiddenExemptions) newExemp.get(index);
                        if (!eafNew.isHidden(GUB.getGUB().getUserName())) {
                            eafNew = null;
                        }
                    } else {
                        eafNew = hide;
                    }
                    index = oldExemp.indexOf(hide);
                    if (index >= 0) {
                        eafOld = (GamePieceAttributes.HiddenExemptions) oldExemp.get(index);
                        if (!eafOld.isHidden(GUB.getGUB().getUserName())) {
                            eafOld = null;
                        }
                    } else {
                        eafOld = hide;
                    }
                    // Acts only on the change from hidden to visible. Going from visible to hidden
                    // leaves the panel as it is.
                    if (eafOld != null && eafNew == null) {
                        showEaf(gp.getAttributeObject(), true, false);
                    }
                } catch (Throwable e) {
                }
            } else if ("SSD".equals(pe.getAttribute())) {
                showSsd(gp.getAttributeObject(), false, false);
            } else if ("fighter_ssd".equals(pe.getAttribute())) {
                showSquadron(gp.getAttributeObject(), false, false);
            } else if ("squadron_name".equals(pe.getAttribute())) {
                showSquadron(gp.getAttributeObject(), false, false);
            } else if ("system_box_status".equals(pe.getAttribute())) {
                // Refreshes that piece's row by id. The weapon status panel decides what to do if
                // the piece is not listed.
                weaponStatusPanel.updatePiece(gp.getID());
            } else if ("Eaf".equals(pe.getAttribute())) {
                showEaf(gp.getAttributeObject(), false, false);
            } else if ("current_speed".equals(pe.getAttribute())) {
                // The cast assumes only moving pieces carry current_speed.
                message(gp.getLabel() + " changed speed to " + ((SFBMovingGamePiece) gp).getCurrentSpeed(), "Speed Announcements");
            } else if ("facing".equals(pe.getAttribute())) {
                // Facing changes matter only for ships. A locally owned ship that is sitting still
                // is told about the turn with a null argument.
                if (gp instanceof SFBShipGamePiece) {
                    if (gp.isLocalOwner() && ((SFBShipGamePiece) gp).isSittingStill()) {
                        ((SFBShipGamePiece) gp).notifyTurn(null);
                    }
                    // Only the owner's client, and never on undo, announces the facing together
                    // with the moves made since the last announced change. The counter then goes
                    // back to zero, so the next announcement counts from this turn.
                    if (gp instanceof SFBMovingGamePiece && !pe.isUndo() && gp.isLocalOwner()) {
                        getGamePlugin().sendMessage(gp.getLabel() + " has changed to facing " + gp.getAttributeObject().getFormattedAttribute("facing") + " after " + ((SFBMovingGamePiece) gp).getNumOfMoves() + " move(s)", "Movement Count Announcements");
                        ((SFBMovingGamePiece) gp).setNumOfMoves(0);
                    }
                }
            } else if ("boardLocation".equals(pe.getAttribute())) {
                // A step counts as a side-slip when SFBPlugin.isSideSlip judges the old and new
                // locations against the piece's current facing.
                boolean sideSlip = false;
                boolean echoMovement = !((SFBGameBoard) getGameBoard()).isSuppressMovementEcho();
                // do not do anything if the piece is not shown
                if (gp.isShown()) {
                    if (gp instanceof FacingGamePiece) {
                        FacingGamePiece facingPiece = (FacingGamePiece) gp;
                        if (SFBPlugin.isSideSlip((BoardLocation) pe.getOldValue(), (BoardLocation) pe.getNewValue(), facingPiece.getFacing())) {
                            sideSlip = true;
                        }
                        facingPiece = null;
                    }
                    // When the board suppresses movement echo, nothing is announced, although the
                    // side-slip test above still runs.
                    if (echoMovement) {
                        if (gp instanceof SFBMiscGamePiece) {
                            SFBMiscGamePiece misc = (SFBMiscGamePiece) gp;
                            // Slip and turn marker pieces are placed as part of movement, and
                            // their placement is never announced.
                            if ("Point of Slip".equals(misc.getType())) {
                                return;
                            } else if ("Point of Turn".equals(misc.getType())) {
                                return;
                            }
                        }
                        // we are echoing movement to the room
                        if (pe.isUndo()) {
                            message(gp.getLabel() + " has taken back move to " + gp.getAttributeObject().getFormattedAttribute("boardLocation") + gp.getAttributeObject().getFormattedAttribute("facing"), "Movement Announcements");
                            return;
                        }
                        if (sideSlip) {
                            message(gp.getLabel() + " has side-slipped to " + gp.getAttributeObject().getFormattedAttribute("boardLocation") + gp.getAttributeObject().getFormattedAttribute("facing"), "Movement Announcements");
                        } else {
                            // The cast requires every announced, non-marker piece to be an
                            // SFBBaseGamePiece. A saved facing that differs from the current
                            // facing means the step included a turn.
                            SFBBaseGamePiece base = (SFBBaseGamePiece) gp;
                            if (base.getSavedFacing() != base.getFacing()) {
                                message(gp.getLabel() + " has turned to " + gp.getAttributeObject().getFormattedAttribute("boardLocation") + gp.getAttributeObject().getFormattedAttribute("facing"), "Movement Announcements");
                            } else {
                                message(gp.getLabel() + " has moved to " + gp.getAttributeObject().getFormattedAttribute("boardLocation") + gp.getAttributeObject().getFormattedAttribute("facing"), "Movement Announcements");
                            }
                            base = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles board messages by their type string. Added and removed pieces arrive as their
     * attribute objects, while the auxiliary select message carries a piece id.
     */
    public void boardEvent(BoardEvent e) {
        // Selects a ship's SSD, EAF and expendables without raising their panels. Squadrons are
        // not part of this.
        if ("MsgBoardAuxilaryPieceSelect".equals(e.getType())) {
            String id = (String) e.getObject();
            GamePiece gp = getGameController().getGamePiece(id);
            if (gp == null) {
                return;
            }
            GamePieceAttributes attribs = gp.getAttributeObject();
            if (attribs instanceof SFBShipGamePieceAttributes) {
                showSsd(attribs, true, false);
                showEaf(attribs, true, false);
                showExpendable(attribs, true, false);
            }
        } else if ("MsgBoardPcAdded".equals(e.getType())) {
            // A newly added piece goes into every panel kind that applies; each show method
            // filters by piece type itself. Locally owned moving pieces also get a weapon status
            // row.
            GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
            showSsd(attribs, false, false);
            showEaf(attribs, false, false);
            showExpendable(attribs, false, false);
            showSquadron(attribs, false, false);
            if (attribs instanceof SFBMovingGamePieceAttributes && attribs.isLocal()) {
                weaponStatusPanel.addPiece((SFBMovingGamePieceAttributes) attribs);
            }

            // Only shown pieces are announced. For example, a moving piece yields "Label
            // (Type:Name) has been added at <location>, direction <facing>, speed 12". Shuttles
            // and seeking weapons whose launching unit still exists get " was launched by <label>"
            // appended.
            if (attribs != null && attribs.isShown()) {
                if (attribs instanceof SFBMovingGamePieceAttributes) {
                    SFBMovingGamePieceAttributes moving = (SFBMovingGamePieceAttributes) attribs;
                    StringBuffer buf = new StringBuffer(attribs.getLabel());
                    buf.append(" (Type:");
                    buf.append(attribs.getName());
                    buf.append(") has been added at ");
                    buf.append(attribs.getFormattedAttribute("boardLocation"));
                    buf.append(", direction ");
                    buf.append(FacingGamePieceAttributes.getFacingString(moving.getFacing()));
                    buf.append(", speed ");
                    buf.append(moving.getCurrentSpeed());
                    if (attribs instanceof SFBShuttleGamePieceAttributes) {
                        SFBShuttleGamePieceAttributes shuttle = (SFBShuttleGamePieceAttributes) attribs;
                        GamePiece gp = getGameController().getGamePiece(shuttle.getLaunchUnitId());
                        if (gp != null) {
                            buf.append(" was launched by ");
                            buf.append(gp.getLabel());
                        }
                    }
                    if (attribs instanceof SFBSeekingWeaponGamePieceAttributes) {
                        SFBSeekingWeaponGamePieceAttributes sw = (SFBSeekingWeaponGamePieceAttributes) attribs;
                        GamePiece gp = getGameController().getGamePiece(sw.getLaunchUnitId());
                        if (gp != null) {
                            buf.append(" was launched by ");
                            buf.append(gp.getLabel());
                        }
                    }
                    message(buf.toString(), "Game Piece Announcements");
                } else {
                    message(attribs.getLabel() + " (Type:" + attribs.getName() + ") has been added at " + attribs.getFormattedAttribute("boardLocation"), "Game Piece Announcements");
                }
            }
        } else if ("MsgBoardPcReAdded".equals(e.getType()) && !e.isLocal()) {
            GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
            showSsd(attribs, false, false);
            showEaf(attribs, false, false);
            showExpendable(attribs, false, false);
            showSquadron(attribs, false, false);
            if (attribs instanceof SFBMovingGamePieceAttributes && !weaponStatusPanel.isPieceListed(attribs.getID()) && attribs.isLocal()) {
                weaponStatusPanel.addPiece((SFBMovingGamePieceAttributes) attribs);
            }
        } else if ("MsgBoardPcRemoved".equals(e.getType())) {
            // Clears the piece from all four kinds and from the weapon status panel, using its
            // current owner. Panels left empty are closed by removeTab.
            GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
            removeSsd(attribs);
            removeEaf(attribs);
            removeExpendable(attribs);
            removeSquadron(attribs);
            weaponStatusPanel.removePiece(attribs.getID());
            if (attribs != null && attribs.isShown()) {
                // An old value of Boolean.TRUE marks a discard rather than a plain removal. A null
                // old value reads as a removal.
                if (e.getOldValue() != null && ((Boolean) e.getOldValue()).booleanValue()) {
                    message(attribs.getLabel() + " has been discarded", "Game Piece Announcements");
                } else {
                    message(attribs.getLabel() + " has been removed", "Game Piece Announcements");
                }
            }
        } else if ("MsgBoardLoaded".equals(e.getType()) && e.isLocal()) {
            // After a local load, every on-board piece is pushed into its panels, and local moving
            // pieces into the weapon status panel.
            Vector vec = controller.getGamePieces(true);
            if (vec != null) {
                for (int i = 0; i < vec.size(); ++i) {
                    GamePiece pc = (GamePiece) vec.elementAt(i);
                    GamePieceAttributes attribs = pc.getAttributeObject();
                    showSsd(pc.getAttributeObject(), false, false);
                    showEaf(pc.getAttributeObject(), false, false);
                    showExpendable(pc.getAttributeObject(), false, false);
                    showSquadron(pc.getAttributeObject(), false, false);
                    if (attribs instanceof SFBMovingGamePieceAttributes && attribs.isLocal()) {
                        weaponStatusPanel.addPiece((SFBMovingGamePieceAttributes) attribs);
                    }
                }
            }
            // Off-board pieces get panels but no weapon status rows.
            vec = controller.getOffBoardGamePieces(true);
            if (vec != null) {
                for (int i = 0; i < vec.size(); ++i) {
                    GamePiece pc = (GamePiece) vec.elementAt(i);
                    showSsd(pc.getAttributeObject(), false, false);
                    showEaf(pc.getAttributeObject(), false, false);
                    showExpendable(pc.getAttributeObject(), false, false);
                    showSquadron(pc.getAttributeObject(), false, false);
                }
            }
            // The loaded board attributes may choose popup or tab differently from those seen in
            // postInit, so both containers are converted to match.
            convertImpChart(getSFBGameAttributes().isImpChartWindowPopup());
            convertWeaponStatus(getSFBGameAttributes().isWeaponStatusWindowPopup());
        }
    }

    /**
     * Resolves popup window names: 1 = SSDs, 2 = EAFs, 3 = expendables, 4 = squadrons.
     */
    class SFBWindowNameResolver implements GamePanel.WindowNameResolver {

        /**
         * Chooses the window name prefix; any value outside 1 to 4 falls back to "OopMisc" plus
         * the raw owner name.
         */
        int which;

        public SFBWindowNameResolver(int which) {
            this.which = which;
        }

        /**
         * Builds the same names that the EAF, SSD and expendable dialogs use for opponents: a
         * prefix plus the number the board gives that owner.
         */
        @Override
        public String getName(String owner) {
            switch (which) {
                case 1:
                    return "OppSsd" + ((SFBGameBoard) getGameBoard()).getOpponentSsdNumber(owner);
                case 2:
                    return "OppEaf" + ((SFBGameBoard) getGameBoard()).getOpponentEafNumber(owner);
                case 3:
                    return "OppExp" + ((SFBGameBoard) getGameBoard()).getOpponentExpNumber(owner);
                case 4:
                    return "OppSquad" + ((SFBGameBoard) getGameBoard()).getOpponentSquadronNumber(owner);
                default:
                    return "OopMisc" + owner;
            }
        }
    }

    /**
     * The old container is unregistered first because convertPopup may return a different object.
     * The result is registered again only if it is a Window. The title is kept the same in both
     * directions.
     */
    public void convertWeaponStatus(boolean toPopup) {
        if (weaponStatusContainer instanceof Window) {
            removeFloatingWindow((Window) weaponStatusContainer);
        }
        weaponStatusContainer = convertPopup(toPopup, weaponStatusContainer,
                new ConvertPanel() {

                    public String convertTitle(String oldTitle, boolean toPopup) {
                        return oldTitle;
                    }
                }, "WeaponStatus");
        if (weaponStatusContainer instanceof Window) {
            addFloatingWindow((Window) weaponStatusContainer);
        }
    }

    /**
     * Same replacement steps as convertWeaponStatus, applied to the impulse chart container under
     * the name "ImpulseChart".
     */
    public void convertImpChart(boolean toPopup) {
        if (impChartContainer instanceof Window) {
            removeFloatingWindow((Window) impChartContainer);
        }
        impChartContainer = convertPopup(toPopup, impChartContainer,
                new ConvertPanel() {

                    public String convertTitle(String oldTitle, boolean toPopup) {
                        return oldTitle;
                    }
                }, "ImpulseChart");
        if (impChartContainer instanceof Window) {
            addFloatingWindow((Window) impChartContainer);
        }
    }

    /**
     * Converts every owner's SSD container in ssds. On the way to a popup, " - <channel>" is
     * appended to the title. On the way back, the title is cut one character before its first
     * hyphen, so "My SSDs (bob) - room" becomes "My SSDs (bob)". The cut happens at the first
     * hyphen anywhere in the title.
     */
    public void convertSsd(boolean toPopup) {
        convertPopup(toPopup, ssds,
                new ConvertMultiPiecePanel() {

                    public String convertTitle(String oldTitle, boolean toPopup) {
                        if (toPopup) {
                            return oldTitle + " - " + SFBGamePanel.this.getChannelName();
                        } else {
                            int index = oldTitle.indexOf("-");
                            if (index < 0) {
                                return oldTitle;
                            } else {
                                return oldTitle.substring(0, index - 1);
                            }
                        }
                    }

                    public Image getIconImage() {
                        return shipImage;
                    }
                },
                new SFBWindowNameResolver(1));
    }

    /**
     * Same conversion for every squadron container, with the squadron icon and resolver 4.
     */
    public void convertSquadrons(boolean toPopup) {
        convertPopup(toPopup, squadrons,
                new ConvertMultiPiecePanel() {

                    public String convertTitle(String oldTitle, boolean toPopup) {
                        if (toPopup) {
                            return oldTitle + " - " + SFBGamePanel.this.getChannelName();
                        } else {
                            int index = oldTitle.indexOf("-");
                            if (index < 0) {
                                return oldTitle;
                            } else {
                                return oldTitle.substring(0, index - 1);
                            }
                        }
                    }

                    public Image getIconImage() {
                        return squadImage;
                    }
                },
                new SFBWindowNameResolver(4));
    }

    /**
     * Same conversion for every EAF container, with the EAF icon and resolver 2.
     */
    public void convertEaf(boolean toPopup) {
        convertPopup(toPopup, eafs,
                new ConvertMultiPiecePanel() {

                    public String convertTitle(String oldTitle, boolean toPopup) {
                        if (toPopup) {
                            return oldTitle + " - " + SFBGamePanel.this.getChannelName();
                        } else {
                            int index = oldTitle.indexOf("-");
                            if (index < 0) {
                                return oldTitle;
                            } else {
                                return oldTitle.substring(0, index - 1);
                            }
                        }
                    }

                    public Image getIconImage() {
                        return eafImage;
                    }
                },
                new SFBWindowNameResolver(2));
    }

    /**
     * Same conversion for every expendables container, with the seeking weapon icon and resolver
     * 3.
     */
    public void convertExpendables(boolean toPopup) {
        convertPopup(toPopup, expendables,
                new ConvertMultiPiecePanel() {

                    public String convertTitle(String oldTitle, boolean toPopup) {
                        if (toPopup) {
                            return oldTitle + " - " + SFBGamePanel.this.getChannelName();
                        } else {
                            int index = oldTitle.indexOf("-");
                            if (index < 0) {
                                return oldTitle;
                            } else {
                                return oldTitle.substring(0, index - 1);
                            }
                        }
                    }

                    public Image getIconImage() {
                        return swImage;
                    }
                },
                new SFBWindowNameResolver(3));
    }

    /**
     * Needs the board to exist and to carry SFBGameBoardAttributes. Every show* dispatcher calls
     * this to pick popup or tab.
     */
    public SFBGameBoardAttributes getSFBGameAttributes() {
        SFBGameBoard board = (SFBGameBoard) getGameBoard();
        return (SFBGameBoardAttributes) board.getBoardAttributeObject();
    }

    /**
     * The chart counts impulses from 1 while the board counts from 0, so board impulse 0 is shown
     * as impulse 1. Nothing happens before a board exists.
     */
    public void updateImpulseTurn() {
        SFBGameBoard board = (SFBGameBoard) getGameBoard();
        if (board != null) {
            impChart.setImpulse(board.getCurrentImpulse() + 1);
            impChart.setSpeeds(board.getCurrentSpeeds());
        }
    }

    /**
     * Default entry point: selects the piece and raises its EAF panel.
     */
    public void showEaf(GamePieceAttributes attribs) {
        showEaf(attribs, false, true);
    }

    /**
     * Acts on any shown piece that has an "Eaf" attribute, without checking its type. The board
     * setting picks a popup or a tab.
     */
    public void showEaf(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        if (attribs == null || attribs.getAttribute("Eaf") == null || !attribs.isShown()) {
            return;
        }
        if (getSFBGameAttributes().isEafWindowPopup()) {
            showEafDialog(attribs, selectOnly, bringToFront);
        } else {
            showEafTab(attribs, selectOnly, bringToFront);
        }
    }

    /**
     * Show the EAF of a piece in its owner's tab.
     */
    protected void showEafTab(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // A null window name is passed because tabs live in the main tab set rather than in a
        // named window.
        showPanel(attribs, selectOnly, bringToFront, new PanelAction(null) {

            public String getTitle(String owner) {
                if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My EAFs (" + owner + ")";
                } else {
                    return "Opponent EAFs (" + owner + ")";
                }
            }

            public JComponent createComponent(GamePlugin plugin, boolean local) {
                return new MultishipEafPanel((SFBPlugin) plugin, local);
            }

            public TabWindow createContainer(String title, JComponent comp) {
                return new GamePanel.MultishipJPanel(
                        SFBGamePanel.this.getTabsMain(), title, comp);
            }

            public HashMap getHash() {
                return eafs;
            }
        });
    }

    /**
     * Show the EAF of a piece in its owner's popup window.
     */
    protected void showEafDialog(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // The local user's EAFs share one window named "MyEaf". Each opponent gets a numbered
        // window whose name matches SFBWindowNameResolver(2).
        String windowName;
        if (attribs.isLocal()) {
            windowName = "MyEaf";
        } else {
            windowName = "OppEaf" + ((SFBGameBoard) getGameBoard()).getOpponentEafNumber(attribs.getOwner());
        }
        showPanel(attribs, selectOnly, bringToFront, new PanelAction(windowName) {

            public String getTitle(String owner) {
                if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My EAFs (" + owner + ") - " + SFBGamePanel.this.getChannelName();
                } else {
                    return "Opponent EAFs (" + owner + ") - " + SFBGamePanel.this.getChannelName();
                }
            }

            public JComponent createComponent(GamePlugin plugin, boolean local) {
                return new MultishipEafPanel((SFBPlugin) plugin, local);
            }

            public TabWindow createContainer(String title, JComponent comp) {
                GamePanel.MultiPiecePanelFrame win = new GamePanel.MultiPiecePanelFrame(
                        title, comp, name);
                win.setIconImage(eafImage);
                return win;
            }

            public HashMap getHash() {
                return eafs;
            }
        });
    }

    /**
     * Remove the EAF of a piece from the owner's panel.
     */
    public void removeEaf(GamePieceAttributes attribs, String owner) {
        // The explicit owner names the panel that still holds the piece when its current owner
        // differs, as after an owner change.
        removeTab(attribs, eafs, owner);
    }

    /**
     * Remove the EAF of a piece from the owner's panel.
     */
    public void removeEaf(GamePieceAttributes attribs) {
        removeTab(attribs, eafs);
    }

    /**
     * Rename a piece in the owner's EAF panel.
     */
    public void renameEaf(GamePieceAttributes attribs, String fromName, String toName, String owner) {
        renameTab(attribs, eafs, fromName, toName, owner);
    }

    /**
     * Rename a piece in the owner's EAF panel.
     */
    public void renameEaf(GamePieceAttributes attribs, String fromName, String toName) {
        renameTab(attribs, eafs, fromName, toName);
    }

    /**
     * Show the SSD of a ship and bring it to front.
     */
    public void showSsd(GamePieceAttributes attribs) {
        showSsd(attribs, false, true);
    }

    /**
     * Show the SSD of a ship.
     */
    public void showSsd(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // SSDs are shown only for shown ships. Off-board ships of other players are skipped, so
        // only the owner sees their off-board SSDs.
        GameController gc = getGameController();
        if (attribs == null || attribs.getLabel() == null || !attribs.isShown()) {
            return;
        }
        if (gc != null && gc.isOffBoard(attribs.getID()) && !attribs.isLocal()) {
            return;
        }
        if (!(attribs instanceof SFBShipGamePieceAttributes)) {
            return;
        }
        if (getSFBGameAttributes().isSsdWindowPopup()) {
            showSsdDialog(attribs, selectOnly, bringToFront);
        } else {
            showSsdTab(attribs, selectOnly, bringToFront);
        }
    }

    /**
     * Show the SSD of a ship in its owner's tab.
     */
    protected void showSsdTab(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // Tab form: one tab per owner in the main tab set, titled by whether the owner is the
        // logged-in user.
        showPanel(attribs, selectOnly, bringToFront, new PanelAction(null) {

            public String getTitle(String owner) {
                if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My SSDs (" + owner + ")";
                } else {
                    return "Opponent SSDs (" + owner + ")";
                }
            }

            public JComponent createComponent(GamePlugin plugin, boolean local) {
                return new MultishipSSDPanel((SFBPlugin) plugin, local);
            }

            public TabWindow createContainer(String title, JComponent comp) {
                return new GamePanel.MultishipJPanel(
                        SFBGamePanel.this.getTabsMain(), title, comp);
            }

            public HashMap getHash() {
                return ssds;
            }
        });
    }

    /**
     * Popup form: "MySsd" for local ships, otherwise "OppSsd" plus the board's number for that
     * opponent, the same name SFBWindowNameResolver(1) builds.
     */
    protected void showSsdDialog(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        String windowName;
        if (attribs.isLocal()) {
            windowName = "MySsd";
        } else {
            windowName = "OppSsd" + ((SFBGameBoard) getGameBoard()).getOpponentSsdNumber(attribs.getOwner());
        }
        showPanel(attribs, selectOnly, bringToFront, new PanelAction(windowName) {

            public String getTitle(String owner) {
                if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My SSDs (" + owner + ") - " + SFBGamePanel.this.getChannelName();
                } else {
                    return "Opponent SSDs (" + owner + ") - " + SFBGamePanel.this.getChannelName();
                }
            }

            public JComponent createComponent(GamePlugin plugin, boolean local) {
                return new MultishipSSDPanel((SFBPlugin) plugin, local);
            }

            public TabWindow createContainer(String title, JComponent comp) {
                GamePanel.MultiPiecePanelFrame win = new GamePanel.MultiPiecePanelFrame(
                        title, comp, name);
                win.setIconImage(shipImage);
                return win;
            }

            public HashMap getHash() {
                return ssds;
            }
        });
    }

    /**
     * Remove a ssd from the tab hash
     */
    public void removeSsd(GamePieceAttributes attribs, String owner) {
        // The owner overload lets owner-change handling remove from the previous owner's SSD
        // panel.
        removeTab(attribs, ssds, owner);
    }

    /**
     * Remove a ssd from the tab hash
     */
    public void removeSsd(GamePieceAttributes attribs) {
        removeTab(attribs, ssds);
    }

    /**
     * Renames by label inside the given owner's SSD panel. This is a no-op when that owner has
     * none.
     */
    public void renameSsd(GamePieceAttributes attribs, String fromName, String toName, String owner) {
        renameTab(attribs, ssds, fromName, toName, owner);
    }

    public void renameSsd(GamePieceAttributes attribs, String fromName, String toName) {
        renameTab(attribs, ssds, fromName, toName);
    }

    /**
     * Show the fighter squadron of a shuttle and bring it to front.
     */
    public void showSquadron(GamePieceAttributes attribs) {
        showSquadron(attribs, false, true);
    }

    /**
     * Show the fighter squadron of a shuttle.
     */
    public void showSquadron(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // Only shown shuttles that carry a fighter SSD get a squadron panel. Other shuttles are
        // ignored.
        if (attribs == null || attribs.getLabel() == null || !attribs.isShown()) {
            return;
        }
        if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
            return;
        }
        if (((SFBShuttleGamePieceAttributes) attribs).getFighterSSD() == null) {
            return;
        }
        if (getSFBGameAttributes().isSquadronWindowPopup()) {
            showSquadronDialog(attribs, selectOnly, bringToFront);
        } else {
            showSquadronTab(attribs, selectOnly, bringToFront);
        }
    }

    /**
     * Show the fighter squadron of a shuttle in its owner's tab.
     */
    protected void showSquadronTab(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // One squadron tab per owner in the main tab set, created on the first squadron and shared
        // by later ones.
        showPanel(attribs, selectOnly, bringToFront, new PanelAction(null) {

            public String getTitle(String owner) {
                if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My Fighter Squadrons (" + owner + ")";
                } else {
                    return "Opponent Fighter Squadrons (" + owner + ")";
                }
            }

            public JComponent createComponent(GamePlugin plugin, boolean local) {
                return new MultiSquadronPanel((SFBPlugin) plugin, local);
            }

            public TabWindow createContainer(String title, JComponent comp) {
                return new GamePanel.MultishipJPanel(
                        SFBGamePanel.this.getTabsMain(), title, comp);
            }

            public HashMap getHash() {
                return squadrons;
            }
        });
    }

    /**
     * Show the fighter squadron of a shuttle in its owner's popup window.
     */
    protected void showSquadronDialog(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // The local window is "MySquadrons"; opponents get "OppSquadrons" plus the board's
        // squadron number for that owner.
        String windowName;
        if (attribs.isLocal()) {
            windowName = "MySquadrons";
        } else {
            windowName = "OppSquadrons" + ((SFBGameBoard) getGameBoard()).getOpponentSquadronNumber(attribs.getOwner());
        }
        showPanel(attribs, selectOnly, bringToFront, new PanelAction(windowName) {

            public String getTitle(String owner) {
                if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My Fighter Squadrons (" + owner + ") - " + SFBGamePanel.this.getChannelName();
                } else {
                    return "Opponent Fighter Squadrons (" + owner + ") - " + SFBGamePanel.this.getChannelName();
                }
            }

            public JComponent createComponent(GamePlugin plugin, boolean local) {
                return new MultiSquadronPanel((SFBPlugin) plugin, local);
            }

            public TabWindow createContainer(String title, JComponent comp) {
                GamePanel.MultiPiecePanelFrame win = new GamePanel.MultiPiecePanelFrame(
                        title, comp, name);
                win.setIconImage(squadImage);
                return win;
            }

            public HashMap getHash() {
                return squadrons;
            }
        });
    }

    /**
     * Remove a shuttle from the tab hash
     */
    public void removeSquadron(GamePieceAttributes attribs, String owner) {
        // Removes the shuttle from the named owner's squadron panel, closing the panel if it
        // becomes empty.
        removeTab(attribs, squadrons, owner);
    }

    /**
     * Remove a shuttle from the tab hash
     */
    public void removeSquadron(GamePieceAttributes attribs) {
        removeTab(attribs, squadrons);
    }

    /**
     * Squadron panels are renamed by label, just like SSD panels.
     */
    public void renameSquadron(GamePieceAttributes attribs, String fromName, String toName, String owner) {
        renameTab(attribs, squadrons, fromName, toName, owner);
    }

    public void renameSquadron(GamePieceAttributes attribs, String fromName, String toName) {
        renameTab(attribs, squadrons, fromName, toName);
    }

    /**
     * Show the expendables of a ship and bring them to front.
     */
    public void showExpendable(GamePieceAttributes attribs) {
        showExpendable(attribs, false, true);
    }

    /**
     * Show the expendables of a locally owned ship.
     */
    public void showExpendable(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // Filters on isLocal, not isShown, so only the local user's ships ever get an expendables
        // panel.
        if (attribs == null || attribs.getLabel() == null || !attribs.isLocal()) {
            return;
        }
        if (!(attribs instanceof SFBShipGamePieceAttributes)) {
            return;
        }
        if (getSFBGameAttributes().isExpendableWindowPopup()) {
            showExpendableDialog(attribs, selectOnly, bringToFront);
        } else {
            showExpendableTab(attribs, selectOnly, bringToFront);
        }
    }

    /**
     * Show the expendables of a ship in its owner's tab.
     */
    protected void showExpendableTab(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        // Tab form for expendables, one per owner, using MultishipExpendPanel.
        showPanel(attribs, selectOnly, bringToFront, new PanelAction(null) {

            public String getTitle(String owner) {
                if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My Expendables (" + owner + ")";
                } else {
                    return "Opponent Expendables (" + owner + ")";
                }
            }

            public JComponent createComponent(GamePlugin plugin, boolean local) {
                return new MultishipExpendPanel((SFBPlugin) plugin, local);
            }

            public TabWindow createContainer(String title, JComponent comp) {
                return new GamePanel.MultishipJPanel(
                        SFBGamePanel.this.getTabsMain(), title, comp);
            }

            public HashMap getHash() {
                return expendables;
            }
        });
    }

    /**
     * Popup form: "MyExp" locally, otherwise "OppExp" plus the board's expendable number for that
     * owner.
     */
    protected void showExpendableDialog(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
        String windowName;
        if (attribs.isLocal()) {
            windowName = "MyExp";
        } else {
            windowName = "OppExp" + ((SFBGameBoard) getGameBoard()).getOpponentExpNumber(attribs.getOwner());
        }
        showPanel(attribs, selectOnly, bringToFront, new PanelAction(windowName) {

            public String getTitle(String owner) {
                if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My Expendables (" + owner + ") - " + SFBGamePanel.this.getChannelName();
                } else {
                    return "Opponent Expendables (" + owner + ") - " + SFBGamePanel.this.getChannelName();
                }
            }

            public JComponent createComponent(GamePlugin plugin, boolean local) {
                return new MultishipExpendPanel((SFBPlugin) plugin, local);
            }

            public TabWindow createContainer(String title, JComponent comp) {
                GamePanel.MultiPiecePanelFrame win = new GamePanel.MultiPiecePanelFrame(
                        title, comp, name);
                win.setIconImage(swImage);
                return win;
            }

            public HashMap getHash() {
                return expendables;
            }
        });
    }

    /**
     * Rename a piece in the owner's expendables panel.
     */
    public void renameExpendable(GamePieceAttributes attribs, String fromName, String toFrom, String owner) {
        // The third argument is the new name, handed on unchanged to renameTab.
        renameTab(attribs, expendables, fromName, toFrom, owner);
    }

    /**
     * Rename a piece in the owner's expendables panel.
     */
    public void renameExpendable(GamePieceAttributes attribs, String fromName, String toFrom) {
        renameTab(attribs, expendables, fromName, toFrom);
    }

    /**
     * Remove the expendables of a piece from the owner's panel.
     */
    public void removeExpendable(GamePieceAttributes attribs, String owner) {
        // Removing the last piece closes the owner's expendables container and forgets it.
        removeTab(attribs, expendables, owner);
    }

    /**
     * Remove the expendables of a piece from the owner's panel.
     */
    public void removeExpendable(GamePieceAttributes attribs) {
        removeTab(attribs, expendables);
    }

    /**
     * Show a piece in its owner's panel, creating and registering the panel if needed.
     */
    protected void showPanel(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront, PanelAction action) {
        // Looks up the owner's container in the action's map, or creates one. For example, the
        // first EAF shown for owner "bob" creates a container, stores it under "bob" and makes it
        // visible. A second ship of bob's then only updates that same container. A null owner is
        // stored under "".
        int i = 0;
        boolean makeVisible = bringToFront;
        String owner = attribs.getOwner();
        String shipName = attribs.getLabel();
        if (shipName == null || attribs == null) {
            return;
        }
        if (owner == null) {
            owner = "";
        }

        TabWindow panel = null;
        try {
            // If the lookup throws, the stack trace is printed and the piece is not shown.
            panel = (TabWindow) action.getHash().get(owner);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        if (panel == null) {
            String title = action.getTitle(owner);
            boolean local;
            // The component is built as local only when the owner name equals the logged-in user,
            // whatever attribs.isLocal reports.
            if (owner.equals(GUB.getGUB().getUserName())) {
                local = true;
            } else {
                local = false;
            }
            panel = action.createContainer(title,
                    action.createComponent((SFBPlugin) getGamePlugin(), local));
            if (panel instanceof Window) {
                addFloatingWindow((Window) panel);
            }

            action.getHash().put(owner, panel);
            // A newly created container is always made visible, even when the caller asked neither
            // to select nor to raise.
            makeVisible = true;
        }
        if (makeVisible) {
            panel.makeVisible();
        }
        ((MultiPiecePanel) panel).updatePiece(attribs);
        if (bringToFront) {
            ((MultiPiecePanel) panel).selectPiece(attribs);
            panel.bringToFront();
        } else if (selectOnly) {
            ((MultiPiecePanel) panel).selectPiece(attribs);
        }
        // Invalidate and repaint make the updated piece appear in the container even when it was
        // not raised.
        panel.getComponent().invalidate();
        panel.getComponent().repaint();
    }

    /**
     * Remove a tab for a named object
     */
    public void removeTab(GamePieceAttributes attribs, HashMap hash) {
        // Uses the piece's current owner to find the panel.
        removeTab(attribs, hash, null);
    }

    /**
     * Remove a tab for a named object
     */
    public void removeTab(GamePieceAttributes attribs, HashMap hash, String owner) {
        // A null owner argument means the piece's current owner, and a null owner of either kind
        // maps to the "" key, as in showPanel.
        if (owner == null) {
            owner = attribs.getOwner();
        }
        String shipName = attribs.getLabel();
        if (shipName == null || attribs == null) {
            return;
        }
        if (owner == null) {
            owner = "";
        }
        MultiPiecePanel panel = (MultiPiecePanel) hash.get(owner);
        if (panel != null) {
            panel.removePiece(attribs);
            // Once the last piece is gone, the container is closed and its map entry deleted, so
            // the next showPanel for that owner builds a fresh one.
            if (panel.getNumOfPieces() == 0) {
                if (panel instanceof GamePanel.MultiPiecePanelFrame) {
                    ((GamePanel.MultiPiecePanelFrame) panel).remove();
                }
                if (panel instanceof GamePanel.MultishipJPanel) {
                    ((GamePanel.MultishipJPanel) panel).remove();
                }
                hash.remove(owner);
            }
        }
    }

    /**
     * Rename a tab for a named object
     */
    public void renameTab(GamePieceAttributes attribs, HashMap hash, String fromName, String toName) {
        // Uses the piece's current owner to find the panel.
        renameTab(attribs, hash, fromName, toName, null);
    }

    /**
     * Rename a tab for a named object
     */
    public void renameTab(GamePieceAttributes attribs, HashMap hash, String fromName, String toName, String owner) {
        // Owner resolution is the same as in removeTab. The rename works on the old and new names
        // only, and it is a no-op when that owner has no panel of this kind.
        if (owner == null) {
            owner = attribs.getOwner();
        }
        String shipName = attribs.getLabel();
        if (shipName == null || attribs == null) {
            return;
        }
        if (owner == null) {
            owner = "";
        }
        MultiPiecePanel panel = (MultiPiecePanel) hash.get(owner);
        if (panel != null) {
            panel.renamePiece(fromName, toName);
        }
    }
}
