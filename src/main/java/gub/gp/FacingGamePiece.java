/*
 * Gives a board game piece a facing, meaning one of a fixed number of directions, and moves it one
 * cell at a time relative to that facing. Facing and movement state live in the shared
 * FacingGamePieceAttributes object, which most methods cast and delegate to. Menu commands, a
 * popup submenu and shift-drags reach the same helpers: calcMoveOne predicts the target cell,
 * isLegalMove vets it, saveBoardLocationInfo records the prior state, and then moveOne or
 * setFacing changes the piece. Only the local owner can act; the other players' copies return
 * early or show a message.
 */
package gub.gp;

import gub.board.GameBoard;
import gub.event.PieceEvent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.map.Map;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.GeometryUtil;

public class FacingGamePiece extends GamePiece {
  /**
   * Shared prefix of every facing command string; actionPerformed uses it to ignore commands that
   * are not facing moves after the superclass has seen them.
   */
  public static final String FACING_ACTION = "FACING_ACTION_";
  public static final String GO_FORWARD    = FACING_ACTION + "GO_FORWARD";
  public static final String TURN_LEFT     = FACING_ACTION + "TURN_LEFT";
  public static final String TURN_RIGHT    = FACING_ACTION + "TURN_RIGHT";
  public static final String SLIP_LEFT     = FACING_ACTION + "SLIP_LEFT";
  public static final String SLIP_RIGHT    = FACING_ACTION + "SLIP_RIGHT";
  public static final String ABOUT_FACE    = FACING_ACTION + "ABOUT_FACE";
  public static final String QUICK_LEFT    = FACING_ACTION + "QUICK_LEFT";
  public static final String QUICK_RIGHT   = FACING_ACTION + "QUICK_RIGHT";

  public FacingGamePiece(String name, String lbl, int facing) {
    super(name, lbl);
    ((FacingGamePieceAttributes)attribs).setFacing(facing);
  }

  public FacingGamePiece(String name, String lbl) {
    super(name, lbl);
  }

  public FacingGamePiece(GamePieceAttributes attribs) {
    super(attribs);
  }

  /**
   * No explicit super call, so the superclass no-arg constructor runs first and must have created
   * attribs before the facing is set.
   */
  public FacingGamePiece(int facing) {
    ((FacingGamePieceAttributes)attribs).setFacing(facing);
  }

  public FacingGamePiece() {
    super();
  }

  /** Moving forward or backward (when the facing is the opposite of movement)
   */
  public boolean isMovingInReverse() {
    return ((FacingGamePieceAttributes)attribs).isMovingInReverse();
  }

  /** Is this piece moving?  That is in its turn not currently moving?
   */
  public boolean isSittingStill() {
    return ((FacingGamePieceAttributes)attribs).isSittingStill();
  }

  public int getNumberOfFacings() {
    return ((FacingGamePieceAttributes)attribs).getNumberOfFacings();
  }

  protected DragPiece createDragPieceListener() {
    enableEvents(AWTEvent.KEY_EVENT_MASK);
    return new FacingDragPiece();
  }

  protected GamePieceAttributes createAttributes() {
    return new FacingGamePieceAttributes(this);
  }

  /**
   * Resolves a location string against this piece's own board map and drops a trailing facing
   * code; nothing about the piece is changed.
   */
  public BoardLocation getBoardLocationFromFullLocation(String fullLocation) {
    if (fullLocation == null || fullLocation.length() == 0)
      return null;

    // the last character may be a facing code following the location
    String facing = fullLocation.substring(fullLocation.length() - 1);
    String strLoc = fullLocation.substring(0, fullLocation.length()-1);

    System.out.println("facing = " + facing + " strLoc = " + strLoc);

    // If the last character is not a facing code, the whole string is the location. A
    // one-character string that is a facing code leaves an empty location string.
    if (!FacingGamePieceAttributes.isFacing(facing)) {
      facing = "";
      strLoc = fullLocation;
    }

    return attribs.getGameBoard().getMap().convertStringToBoardLocation(strLoc);
  }


  /**
   * Parses the same "location plus optional facing" form as getBoardLocationFromFullLocation, but
   * applies it to the piece using the map that is passed in. An unknown location throws before any
   * state changes. The prior state is saved before the facing and then the location are updated.
   */
  public void setFullLocationString(Map map, String fullLocation, boolean saveBoardLoc) throws IllegalLocationException {
    if (fullLocation == null || fullLocation.length() == 0)
      return;

    // the last character may be a facing code following the location
    String facing = fullLocation.substring(fullLocation.length() - 1);
    String strLoc = fullLocation.substring(0, fullLocation.length()-1);

      if (!FacingGamePieceAttributes.isFacing(facing)) {
        facing = "";
        strLoc = fullLocation;
      }

    BoardLocation loc = map.convertStringToBoardLocation(strLoc);
    if (loc == null)
      throw new IllegalLocationException("Bad location specified.");

    if (loc != null) {
      if (saveBoardLoc)
        saveBoardLocationInfo();

      if (!"".equals(facing)) {
        setFacing(FacingGamePieceAttributes.getFacingFromString(facing));
      }

      setBoardLocation(loc);
    }
  }

  /**
   * Pieces drawn at a right angle (0, 90, 180 or 270 degrees) are scaled to 75% of the component
   * size, using integer maths, so a width of 40 gives 40*75/100 = 30. Other angles use the full
   * width. The cast truncates the angle, so only exact whole angles match.
   */
  public int getImageWidth() {
    int angle = (int)getAngleBasedOnFacing(getFacing());

    if (angle == 0 || angle == 180 || angle == 270 || angle == 90)
      return (getWidth() * 75/100);
    else
      return getWidth();
  }

  public int getImageHeight() {
    int angle = (int)getAngleBasedOnFacing(getFacing());
    if (angle == 0 || angle == 180 || angle == 270 || angle == 90)
      return (getHeight() * 75/100);
    else
      return getHeight();
  }

  public int getSavedFacing() {
    return ((FacingGamePieceAttributes)attribs).getSavedFacing();
  }

  public String getCurrentFacingString() {
    return FacingGamePieceAttributes.getFacingString(((FacingGamePieceAttributes)attribs).getFacing());
  }

  public int getFacing() {
    return ((FacingGamePieceAttributes)attribs).getFacing();
  }

  public void setFacing(int facing) {
    ((FacingGamePieceAttributes)attribs).setFacing(facing);
  }

  public void changePiece(PieceEvent pe) {
    super.changePiece(pe);
    if ("facing".equals(pe.getAttribute())) {
      repaint();
    }
  }

  public String getImageName() {
    // Registers the image name with the piece each time it is asked for, so the image for the
    // current facing is available for drawing.
    String imageName = ((FacingGamePieceAttributes)attribs).getImageName();
    addImage(imageName);
    return imageName;
  }

  public String getImagePatternName() {
    return ((FacingGamePieceAttributes)attribs).getImagePatternName();
  }

  public void setImagePatternName(String name) {
    ((FacingGamePieceAttributes)attribs).setImagePatternName(name);
  }

  public int getFacingBasedOnAngle(double angle) {
    return ((FacingGamePieceAttributes)attribs).getFacingBasedOnAngle(angle);
  }

  /**
   * The step distance is two cell sizes, so with a cell size of 20 the new point is 40 pixels from
   * the start along the angle. That is enough for calcBoardLocation to land in the neighbouring
   * cell.
   */
  public Point getNewPoint(Point pt1, double angle, boolean adjustForWindow) {
    return GeometryUtil.getNewPoint(pt1
                                    , angle
                                    , ((double)getGameBoard().getCellSize())*2.0
                                    , adjustForWindow);
  }

  public double getAngleBasedOnFacing(int facing) {
    return getAngleBasedOnFacing(facing, false);
  }

  public double getAngleBasedOnFacing(int facing, boolean useMoveInReverse) {
    return ((FacingGamePieceAttributes)attribs).getAngleBasedOnFacing(facing, useMoveInReverse);
  }

  /**
   * Moves sideways one cell in the direction numOfFacings steps to the left of the current facing,
   * without turning. The move only happens while the piece is moving, and only if that cell is
   * legal.
   */
  public void slipLeft(int numOfFacings) {
    if (!isLocalOwner()) return;
    if (!isSittingStill()) {
      FacingGamePieceAttributes facingAttribs = (FacingGamePieceAttributes)attribs;
      facingAttribs.saveBoardLocationInfo();

      BoardLocation newLoc = calcMoveOne(facingAttribs.getLeftFacing(numOfFacings));
      if (!isLegalMove(getBoardLocation(), newLoc))
        return;

      moveOne(facingAttribs.getLeftFacing(numOfFacings), false);
    }
  }

  /**
   * This is the right-hand counterpart of slipLeft, with the steps in a different order. Legality
   * is checked before the moving-state test, and the saved state is recorded only when the piece
   * is moving.
   */
  public void slipRight(int numOfFacings) {
    if (!isLocalOwner()) return;
    FacingGamePieceAttributes facingAttribs = (FacingGamePieceAttributes)attribs;

    BoardLocation newLoc = calcMoveOne(facingAttribs.getRightFacing(numOfFacings));
    if (!isLegalMove(getBoardLocation(), newLoc))
      return;

    if (!isSittingStill()) {
      facingAttribs.saveBoardLocationInfo();
      moveOne(facingAttribs.getRightFacing(numOfFacings), false);
    }
  }

  /**
   * The legality check uses the cell ahead in the new facing. If the piece cannot go that way, the
   * turn is refused, even for a piece that is sitting still.
   */
  public void turnRight(int numOfFacings) {
    if (!isLocalOwner()) return;
    FacingGamePieceAttributes facingAttribs = (FacingGamePieceAttributes)attribs;

    BoardLocation newLoc = calcMoveOne(facingAttribs.getRightFacing(numOfFacings));
    if (!isLegalMove(getBoardLocation(), newLoc))
      return;

    // State is saved before the facing changes, so the recorded facing is the one before the turn.
    facingAttribs.saveBoardLocationInfo();
    facingAttribs.setFacing(facingAttribs.getRightFacing(numOfFacings));

    // A moving piece steps forward after turning. The cell was already checked above, so
    // goStraight skips the check.
    if (goStraightOnTurn(numOfFacings))
      goStraight(false);
  }

  public void turnLeft(int numOfFacings) {
    if (!isLocalOwner()) return;
    FacingGamePieceAttributes facingAttribs = (FacingGamePieceAttributes)attribs;

    BoardLocation newLoc = calcMoveOne(facingAttribs.getLeftFacing(numOfFacings));
    if (!isLegalMove(getBoardLocation(), newLoc))
      return;

    facingAttribs.saveBoardLocationInfo();
    facingAttribs.setFacing(facingAttribs.getLeftFacing(numOfFacings));

    if (goStraightOnTurn(numOfFacings))
      goStraight(false);
  }

  public void moveStraight() {
    if (!isLocalOwner()) return;
    ((FacingGamePieceAttributes)attribs).saveBoardLocationInfo();
    goStraight(true);
  }

  /**
   * When checkMove is false, the caller must already have checked the target cell with
   * isLegalMove.
   */
  protected void goStraight(boolean checkMove) {
    if (checkMove) {
      BoardLocation newLoc = calcMoveOne(((FacingGamePieceAttributes)attribs).getFacing());
      if (!isLegalMove(getBoardLocation(), newLoc))
        return;
    }

    moveOne(((FacingGamePieceAttributes)attribs).getFacing(), false);
  }

  /**
   * Computes the target cell in the same way as calcMoveOne. The true flag asks for the angle
   * adjusted for reverse movement. A piece that is sitting still is not moved.
   */
  protected void moveOne(int directionMoving, boolean checkMove) {
    BoardLocation current = getBoardLocation();
    Point currentPt = getGameBoard().getCenterOfBoardLocation(current.x, current.y);

    Point newPoint = getNewPoint(currentPt
                                  , getAngleBasedOnFacing(directionMoving, true)
                                  , false);
    BoardLocation newLoc = getGameBoard().calcBoardLocation(newPoint.x, newPoint.y);

    if (checkMove) {
      if (!isLegalMove(getBoardLocation(), newLoc))
        return;
    }

    if (!isSittingStill()) {
      setBoardLocation(newLoc);
      // The pixel position is recomputed from the new cell. Grouped pieces then shift by the same
      // offset, from the old cell centre to the computed point.
      calcPositionFromBoardLocation();
      moveGroupedPieces(currentPt, newPoint);
    }
  }

  protected boolean goStraightOnTurn(int numOfFacings) {
    if (!isSittingStill())
      return true;
    return false;
  }

  /**
   * Has no side effects, so callers can test a move with isLegalMove before committing. It must
   * stay in step with the calculation in moveOne.
   */
  protected BoardLocation calcMoveOne(int directionMoving) {
    BoardLocation current = getBoardLocation();
    Point currentPt = getGameBoard().getCenterOfBoardLocation(current.x, current.y);

    Point newPoint = getNewPoint(currentPt
                                 , getAngleBasedOnFacing(directionMoving, true)
                                 , false);
    return  getGameBoard().calcBoardLocation(newPoint.x, newPoint.y);
  }

  public void actionPerformed(ActionEvent ae) {
    super.actionPerformed(ae);
    if (!ae.getActionCommand().startsWith(FACING_ACTION))
      return;

    FacingGamePieceAttributes facingAttribs = (FacingGamePieceAttributes)attribs;
    if (ae.getActionCommand().equals(GO_FORWARD)) {
      moveStraight();
    } else if (ae.getActionCommand().equals(TURN_LEFT)) {
      turnLeft(1);
    } else if (ae.getActionCommand().equals(TURN_RIGHT)) {
      turnRight(1);
    } else if (ae.getActionCommand().equals(SLIP_LEFT)) {
      slipLeft(1);
    } else if (ae.getActionCommand().equals(SLIP_RIGHT)) {
      slipRight(1);
    } else if (ae.getActionCommand().equals(ABOUT_FACE)) {
      // With 6 facings, ABOUT_FACE turns left 3 steps to the opposite facing, and QUICK_LEFT or
      // QUICK_RIGHT turn 2 steps. With 8 facings they turn 4 and 3 steps.
      turnLeft(facingAttribs.getNumberOfFacings()/2);
    } else if (ae.getActionCommand().equals(QUICK_LEFT)) {
      turnLeft((facingAttribs.getNumberOfFacings()/2)-1);
    } else if (ae.getActionCommand().equals(QUICK_RIGHT)) {
      turnRight((facingAttribs.getNumberOfFacings()/2)-1);
    }
    return;
  }

  protected GamePiecePopupMenu createPopupMenu() {
    return new FacingGamePieceMenu(attribs);
  }

  /**
   * Adds a "Change Facing" submenu to the standard popup, with one item for each facing index.
   */
  public static class FacingGamePieceMenu extends StandardGamePiecePopupMenu
  {
    protected JMenu menuFacing = new JMenu("Change Facing");

    public FacingGamePieceMenu(GamePieceAttributes attribs) {
      // This command string lets SetState find the submenu again with UIUtil.findActionItem.
      menuFacing.setActionCommand("CHANGE_FACING");
      for (int i = 0; i < ((FacingGamePieceAttributes)attribs).getNumberOfFacings(); i++) {
        FacingGamePieceAttributes attributes = (FacingGamePieceAttributes)attribs;
        JMenuItem item = new JMenuItem(FacingGamePieceAttributes.getFacingString(i));
        menuFacing.add(item);
        // The facing index is encoded in the command; actionPerformed parses it back after the
        // prefix, so "CHANGE_FACING_3" sets facing 3.
        item.setActionCommand("CHANGE_FACING_" + i);
        item.addActionListener(this);
      }

      moveMenu.add(menuFacing);
    }

    public void actionPerformed(ActionEvent ae) {
      if (ae.getActionCommand().startsWith("CHANGE_FACING_")) {
        String numFacing = ae.getActionCommand().substring("CHANGE_FACING_".length());
        // The submenu is also disabled for non-owners, but the owner is checked again here before
        // the facing is set.
        if (!getGamePiece().isLocalOwner()) {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent()
                                        , "Sorry only the owner can change the facing this piece");
          return;
        }
        ((FacingGamePiece)getGamePiece()).setFacing(Integer.valueOf(numFacing).intValue());
      } else {
        super.actionPerformed(ae);
      }
    }

    public void show(Component invoker, int x, int y) {
      super.show(invoker, x, y);
      menuFacing.setEnabled(gpSelected.isLocalOwner());
    }

    public MenuListener createMenuListener(JMenu menu) {
      return new SetState(menu, gpSelected);
    }

    /**
     * Re-enables or disables the facing submenu each time its parent menu opens, based on
     * ownership of the selected piece.
     */
    public class SetState extends StandardGamePiecePopupMenu.SetState {
      protected JMenu menuFacing;

      public SetState(JMenu menu, GamePiece gp) {
        super(menu, gp);
        menuFacing = (JMenu)UIUtil.findActionItem(menu.getMenuComponents(), "CHANGE_FACING");
      }

      public void menuSelected(MenuEvent e) {
        super.menuSelected(e);
        menuFacing.setEnabled(gpSelected.isLocalOwner());
      }
    }
  }

  class FacingDragPiece extends DragPiece {
    /**
     * The cell where the current drag began. Shift-drags use it to work out a direction.
     */
    BoardLocation initialLocation;

    public FacingDragPiece() {
      super(false);
    }

    public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      initialLocation = getBoardLocation();
    }

    public void mouseReleased(MouseEvent e) {
      
      // Finds the cell under the release point. Dropping back on the current cell cancels, as do
      // drops by a non-owner or illegal moves.
      Point pt = getAdjustedPosition(e.getX(), e.getY());
      BoardLocation current = calcBoardLocation(pt.x, pt.y);
      
      if (gp == null) return;
      
      if (current != null && current.equals(getBoardLocation())) {
        cancelMove();
        return;
      }
      
      if (!isLocalOwner()) {
        JOptionPane.showMessageDialog(notifyParentComponent()
                                      , "Sorry only the owner can move this piece");
        cancelMove();
        return;
      }

      if (!isLegalMove(getBoardLocation(), current)) {
        cancelMove();
        return;
      }

      // shift-drag turns the piece toward the direction it was dragged
      if (e.isShiftDown() && initialLocation != null && isLocalOwner()) {
        GameBoard gb = getGameBoard();
        Point currentPt = gb.getCenterOfBoardLocation(current.x, current.y);
        Point initialPt = gb.getCenterOfBoardLocation(initialLocation.x, initialLocation.y);
        
        // The direction runs from the centre of the starting cell to the centre of the drop cell,
        // and is turned into the nearest facing.
        double angle = GeometryUtil.getAngle(initialPt, currentPt, false);
        int numFacings = ((FacingGamePieceAttributes)attribs).getNumberOfFacings();
        int newFacing = getFacingBasedOnAngle(angle);
        
        // A piece moving in reverse faces away from its travel, so the facing is turned by half a
        // circle. With 6 facings, facing 1 becomes (1+3)%6 = 4.
        if (((FacingGamePieceAttributes)attribs).isMovingInReverse()) {
          ((FacingGamePieceAttributes)attribs).setFacing((newFacing + numFacings/2) % numFacings);
        } else {
          ((FacingGamePieceAttributes)attribs).setFacing(newFacing);
        }
      }
      // The superclass finishes the drag after any facing change has been applied.
      super.mouseReleased(e);
    }
  }
}
