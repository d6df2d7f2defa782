package gub.board;

import gub.GUB;
import gub.GUBProperties;
import gub.gp.GamePiece;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.JPEGEncoder;

/**
 * The board on which a game is played.
 */
public class BaseGameBoard extends JLayeredPane implements GamePanelConsts,
         Serializable, Scrollable, Printable, GUBProperties {
   public static final String ACTION_COPY = "ACTION_COPY";
   public static final String ACTION_PASTE = "ACTION_PASTE";
   private Map map;
   private MapOverlay mapOverlay;
   public static final short NO_CAPTURE = 0;
   public static final short CAPTURE_IMAGE = 1;
   public static final short CAPTURE_SVG = 2;
   public static final short CAPTURE_PRINT = 3;
   private short captureBoardType;
   private BoardLocation boardSize;
   private int cellSize;
   private Color lineColor = Color.black;
   private Color textColor = Color.black;
   private Color boardColor = Color.white;
   private boolean showLabels;
   private Rectangle selectionRect;
   private boolean cleanedUp;
   private boolean dirtyMap;
   private Image mapImage;
   private ArrayList vecStringEnds = new ArrayList();
   private Image printMapImage;

   public BaseGameBoard() {
   }

   /**
    * set the map to draw as the background.
    */
   public void setMap(Map map) {
      this.map = map;
   }

   /**
    * get the map being drawn as the background.
    */
   public Map getMap() {
      return map;
   }

   /**
    * set the overlay to draw on top of the map, and under the pieces.
    */
   public void setMapOverlay(MapOverlay overlay) {
      // Clearing an overlay that is already absent does nothing.
      if (overlay == null && getMapOverlay() == null) {
         return;
      }

      // reset the image if the overlay is a different size than the
      // map overlay
      if (overlay != null && (overlay.getMapSize() == null
               || overlay.getMapSize().equals(getBoardSize()))) {
         dirtyMap = true; // just to be sure
      }
      else {
         resetMapImage();
      }

      System.out.println("setMapOverlay: attrib.setMapOverlay");
      // The map must already be set; a null map fails here after the image has been reset.
      map.setMapOverlay(overlay);

      mapOverlay = overlay;
      invalidate();
      repaint();
   }

   /**
    * get the overlay to draw on top of the map, and under the pieces.
    */
   public MapOverlay getMapOverlay() {
      return mapOverlay;
   }

   // Scrolling support
   public boolean getScrollableTracksViewportWidth() {
      // The board stretches to fill the viewport only when the viewport is wider than the board;
      // otherwise it scrolls.
      if (getParent() instanceof JViewport) {
         return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
      }
      return false;
   }

   public boolean getScrollableTracksViewportHeight() {
      if (getParent() instanceof JViewport) {
         return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
      }
      return false;
   }

   public Dimension getPreferredScrollableViewportSize() {
      if (getParent() instanceof JViewport) {
         return ((JViewport) getParent()).getViewSize();
      }
      return getPreferredSize();
   }

   public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction) {
      // Scrolling moves by one cell at a time, both by unit and by block.
      return map.getCellSize();
   }

   public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction) {
      return map.getCellSize();
   }

   /**
    * utility functions to handle printing the board.
    */
   public void startPrint() {
      printMapImage = null;
   }

   public void endPrint() {
      if (printMapImage != null) {
         printMapImage.flush();
      }
      printMapImage = null;
   }

   public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
      return printMultiPage(graphics, pageFormat, pageIndex);
   }

   public int printMultiPage(Graphics graphics, PageFormat pageFormat,
            int pageIndex) throws PrinterException {
      Point pages = calcPrintPages(pageFormat.getImageableWidth(),
               pageFormat.getImageableHeight());
      // Pages are numbered row by row. With a 2 by 3 page grid, index 4 gives pageX 0 and pageY 2,
      // and index 6 or higher reports no such page.
      if (pageIndex >= pages.x * pages.y) {
         return Printable.NO_SUCH_PAGE;
      }

      int pageX = pageIndex % pages.x;
      int pageY = pageIndex / pages.x;

      double offsetX = pageFormat.getImageableWidth() * pageX;
      double offsetY = pageFormat.getImageableHeight() * pageY;

      System.out.println("PageIndex = " + pageIndex);
      System.out.println("Pages = (" + pages.x + "," + pages.y + ")");
      System.out.println("Offset = (" + offsetX + "," + offsetY + ")");

      System.out.println("pageFormat.orientation = "
               + pageFormat.getOrientation());
      System.out.println("pageFormat.imageX = "
               + pageFormat.getImageableX());
      System.out.println("pageFormat.imageY = "
               + pageFormat.getImageableY());
      System.out.println("pageFormat.width = "
               + pageFormat.getImageableWidth());
      System.out.println("pageFormat.height = "
               + pageFormat.getImageableHeight());
      Graphics2D g2d = (Graphics2D) graphics;
      // Shifting by minus the page offset brings the board tile for this page into the imageable
      // area; whatever falls outside is clipped by the printer graphics.
      g2d
               .translate(pageFormat.getImageableX() - offsetX,
                        pageFormat.getImageableY() - offsetY);
      // The capture type stays at CAPTURE_PRINT only while printAll runs, so paintComponent skips
      // its own map drawing and printComponent draws it instead; if printAll throws, the type is
      // not reset.
      captureBoardType = CAPTURE_PRINT;
      printAll(graphics);
      captureBoardType = NO_CAPTURE;
      return Printable.PAGE_EXISTS;
   }

   public int printSinglePage(Graphics graphics, PageFormat pageFormat,
            int pageIndex) throws PrinterException {
      if (pageIndex >= 1) {
         return Printable.NO_SUCH_PAGE;
      }

      // scale the board to the paper size
      // lock the size ratio
      Point pt = calcBoardSize();
      Dimension dim = new Dimension(pt.x, pt.y);
      double ratio = (double) pt.y / pt.x;
      double calcWidth = pageFormat.getImageableHeight() / ratio;
      double calcHeight = pageFormat.getImageableWidth() * ratio;
      // The smaller fit wins. For a 1000 by 500 board on a 600 by 800 area the ratio is 0.5,
      // calcHeight becomes 300, which is under 800, so the width is fitted to 600 and the scale is
      // 300/500, or 0.6.
      if (calcHeight < pageFormat.getImageableHeight()) {
         calcWidth = pageFormat.getImageableWidth();
      }
      else {
         calcHeight = pageFormat.getImageableHeight();
      }

      // The scale comes from the fitted height, so width and height are scaled by the same factor
      // and the board keeps its shape.
      ratio = calcHeight / pt.y;

      Graphics2D g2d = (Graphics2D) graphics;
      g2d
               .translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      g2d.scale(ratio, ratio);
      captureBoardType = CAPTURE_PRINT;
      printAll(graphics);
      captureBoardType = NO_CAPTURE;
      return Printable.PAGE_EXISTS;
   }

   /**
    * handles the actual printing.
    */
   public void printPage(Graphics g) {
      Map newMap = map.cloneMap();
      newMap.setDrawLabels(getShowMapLabels());
      newMap.setLineColor(getMapLineColor());
      newMap.setTextColor(getMapTextColor());
      Point pt = calcBoardSize();
      Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
      g.setColor(getBoardColor());
      g.fillRect(0, 0, bndRect.width, bndRect.height);
      System.out.println("map rect = " + bndRect);
      newMap.draw(g, bndRect, this);

      // paint each component with the graphics translated, then
      // restore the translation
      Graphics2D g2d = (Graphics2D) g;
      // Each child is painted with the graphics moved by its own location.
      for (int i = 0; i < getComponentCount(); i++) {
         Point loc = getComponent(i).getLocation();
         g2d.translate(loc.x, loc.y);
         getComponent(i).paintAll(g);
         g2d.translate(-loc.x, -loc.y);
      }
   }

   /**
    * returns a list of how many pages x and y it takes to print one board.
    */
   public Point calcPrintPages(double imageableWidth, double imageableHeight) {
      Point pt = calcBoardSize();
      Point pages = new Point();
      // Pages are rounded up. A 1000 pixel board on a 450 pixel wide area needs 2 full pages plus
      // a remainder, so 3 across. An imageable size below 1 pixel truncates to 0 and the division
      // throws.
      pages.x = pt.x / (int) imageableWidth;
      if (pt.x % (int) imageableWidth > 0) {
         pages.x++;
      }
      pages.y = pt.y / (int) imageableHeight;
      if (pt.y % (int) imageableHeight > 0) {
         pages.y++;
      }
      return pages;
   }

   /**
    * return the board location in 'board' format.
    */
   public String formatBoardLocation(BoardLocation loc) {
      return map.formatBoardLocation(loc);
   }

   /**
    * translate the actual coordinates on the board to the rows and columns.
    */
   public BoardLocation calcBoardLocation(int x, int y) {
      return map.getLocation(new Point(x, y));
   }

   /**
    * get the image coordinates (upper left corner) that the location would
    * occupy.
    */
   public Point getImageLocationFromBoardLocation(int row, int col) {
      return map.getImagePosition(new BoardLocation(row, col));
   }

   /**
    * get the center of a board location.
    */
   public Point getCenterOfBoardLocation(int row, int col) {
      return getCenterOfBoardLocation(new BoardLocation(row, col));
   }

   /**
    * Gets the center of a location on the board.
    */
   public Point getCenterOfBoardLocation(BoardLocation loc) {
      return map.getCenterOfBoardLocation(loc);
   }

   /**
    * get the size of the image (uncropped) map.
    */
   public Point getImageSize() {
      return map.getImageSize();
   }

   /**
    * get the image offset to apply for locations measured in layers. This
    * board has none and returns null.
    */
   public Point getImageDepthOffset() {
      // Callers must accept null here.
      return null;
   }

   /**
    * set the size of the game board based on size of board and size of each
    * square.
    */
   public void setSizeBasedOnBoard() {
      Point pt = calcBoardSize();
      System.out.println("boardsize = " + pt.x + "," + pt.y);
      setSize(pt.x, pt.y);
   }

   /**
    * returns the raw board size in pixels.
    */
   public Point calcBoardSize() {
      return map.getBoardSize();
   }

   /**
    * Get the map size.
    */
   public BoardLocation getBoardSize() {
      return boardSize;
   }

   /**
    * set the size of the game board (in squares) and update the map background.
    */
   public void setBoardSize(BoardLocation size) {
      BoardLocation old = getBoardSize();
      // Setting the same size again is ignored so the map image is not rebuilt needlessly; a null
      // size is always applied.
      if (old != null && old.equals(size)) {
         return;
      }

      System.out.println("new board size = " + size);
      boardSize = size;
      map.setMapSize(size);
      setSizeBasedOnBoard();
      // A new size means a new image size, so the cached image must be thrown away rather than
      // redrawn in place.
      repaintBoard(true);
   }

   /**
    * Gets the rectangle drawn to show the current selection.
    */
   public Rectangle getSelectionRect() {
      return selectionRect;
   }

   /**
    * sets the rectangle drawn to show the current selection.
    */
   public void setSelectionRect(Rectangle rect) {
      selectionRect = rect;
   }

   /**
    * update the selection rectangle seen on the board.
    */
   public void updateSelectionRect(int x, int y, int width, int height) {
      // With no selection set this does nothing; the existing rectangle object is changed in
      // place, so anyone holding it sees the new values.
      if (getSelectionRect() == null) {
         return;
      }

      selectionRect.x = x;
      selectionRect.y = y;
      selectionRect.width = width;
      selectionRect.height = height;
      repaint();
   }

   /**
    * Gets the cell size, the physical size of each square on the board.
    */
   public int getCellSize() {
      return cellSize;
   }

   /**
    * Sets the cell size, the physical size of each square on the board, and
    * updates the image used as the map.
    */
   public void setCellSize(int size) {
      int old = getCellSize();
      // The same value is ignored; a changed cell size alters the board size in pixels, so the
      // cached image is rebuilt.
      if (old == size) {
         return;
      }

      System.out.println("cellsize = " + size);
      cellSize = size;
      map.setCellSize(size);
      setSizeBasedOnBoard();
      repaintBoard(true);
   }

   /**
    * indicate if the map should have grid labels.
    */
   public boolean getShowMapLabels() {
      return showLabels;
   }

   /**
    * indicate if the map should display grid labels.
    */
   public void setShowMapLabels(boolean show) {
      boolean old = getShowMapLabels();
      showLabels = show;
      if (old != show) {
         repaintBoard(false);
      }
   }

   /**
    * get the color used to draw the board grid lines.
    */
   public Color getMapLineColor() {
      return lineColor;
   }

   /**
    * Sets the color used to draw the board grid lines.
    */
   public void setMapLineColor(Color clr) {
      Color old = getMapLineColor();
      lineColor = clr;
      if (old == null || !old.equals(clr)) {
         repaintBoard(false);
      }
   }

   /**
    * get the color used for text when drawing the board.
    */
   public Color getMapTextColor() {
      return textColor;
   }

   /**
    * set the color used to draw the board labels
    */
   public void setMapTextColor(Color clr) {
      Color old = getMapTextColor();
      textColor = clr;
      // Text color only matters when labels are shown, so other changes do not trigger a repaint;
      // the new color is still stored and used the next time labels are drawn.
      if ((old == null || !old.equals(clr)) && getShowMapLabels()) {
         repaintBoard(false);
      }
   }

   /**
    * get the background color for the board.
    */
   public Color getBoardColor() {
      return boardColor;
   }

   /**
    * set the background color for the board.
    */
   public void setBoardColor(Color clr) {
      Color old = getBoardColor();
      boardColor = clr;
      setBackground(clr);
      // Color changes keep the image size, so the cached image is only marked dirty and redrawn in
      // place.
      if (old == null || !old.equals(clr)) {
         repaintBoard(false);
      }
   }

   /**
    * add a pair of string ends, with default positions. do not use this method
    * if wanting to add a string at a given position.
    */
   public void addStringEndPair(StringEndPair sep, int x, int y) {
      // The second end is placed 20 pixels right and 20 pixels down from the first.
      addStringEndPair(sep, x, y, x + 20, y + 20);
   }

   /**
    * add a pair of string ends at the given positions.
    */
   public void addStringEndPair(StringEndPair sep, int x, int y, int x2, int y2) {
      StringEnd sea[] = sep.getStringEnds();
      sea[0].setLocation(x, y);
      sea[1].setLocation(x2, y2);

      addStringEndPair(sep);
   }

   /**
    * add the pair of dots to represent a string.
    */
   public void addStringEndPair(StringEndPair sep) {
      // The string's line shows while it is still being built.
      sep.setPainting(false); // show as I build the string
      vecStringEnds.add(sep);
      StringEnd sea[] = sep.getStringEnds();
      add(sea[0]);
      add(sea[1]);
      repaint();
   }

   /**
    * get the list of strings for the board.
    */
   public List getStringEndPairs() {
      return vecStringEnds;
   }

   /**
    * updated the drawn size of all the string end pieces.
    */
   protected void resizeStringEndPairs(int size) {
      for (int i=0;i<vecStringEnds.size();i++) {
         StringEndPair sep = (StringEndPair) vecStringEnds.get(i);
         sep.setDotSize(size);
      }
   }

   /**
    * Remove all string end pair pieces.
    */
   public void removeAllPieces() {
      // walk backwards, since removing an end also drops its pair from the list
      for (int i=vecStringEnds.size()-1;i>=0;i--) {
         StringEndPair sep = (StringEndPair) vecStringEnds.get(i);
         // Removing one end takes its pair out of the list, which is why the loop counts down from
         // the end of the list.
         remove(sep.getStringEnds()[0]);
      }
   }

   /**
    * must overwrite since string ends will disappear and might not update.
    */
   public void remove(Component c) {
      // Since a string end knows about its partner, remove both ends
      // for the string
      if (c instanceof StringEnd) {
         // When the component is found, both ends are removed and the pair is dropped from the
         // list, so removing either end removes the whole string.
         synchronized (c) {
            for (int i = 0; i < vecStringEnds.size(); i++) {
               StringEndPair sep = (StringEndPair) vecStringEnds.get(i);
               StringEnd sea[] = sep.getStringEnds();
               for (int e = 0; e < sea.length; e++) {
                  if (c == sea[e]) {
                     vecStringEnds.remove(sep);
                     super.remove(c);
                     super.remove(sea[e].getPartner());
                     repaint();
                     return;
                  }
               }
            }
         }
      }

      super.remove(c);
      repaint();
   }

   /**
    * repaint the board, recreating images as indicated.
    */
   protected void repaintBoard(boolean resetImage) {
      if (resetImage) {
         resetMapImage();
      }
      else {
         dirtyMap = true;
      }

      invalidate();
      repaint();
   }

   /**
    * clean up the game board for removal.
    */
   public void cleanUp() {
      // Clean up runs only once; after it, paint no longer changes buffering and paintComponent
      // draws nothing of its own.
      if (cleanedUp) {
         return;
      }

      cleanedUp = true;
      resetMapImage();
   }

   /**
    * clean up the current map image, and free memory.
    */
   public void resetMapImage() {
      if (mapImage != null) {
         mapImage.flush();
      }
      mapImage = null;
   }

   /**
    * capture the board to an image.
    */
   public Image captureBoard() {
      Dimension dim = getSize();
      // createImage returns null when the component is not displayable, and getGraphics then
      // throws.
      Image img = createImage(dim.width, dim.height);

      Graphics g = img.getGraphics();

      // make sure clipping is set properly so calculations won't be
      // wrong if clipping is used for optimization.
      g.setClip(0, 0, dim.width, dim.height);
      try {
         captureBoardType = CAPTURE_IMAGE;
         paintAll(g);
         // The type is not reset if paintAll throws.
         captureBoardType = NO_CAPTURE;

         return img;
      }
      finally {
         g.dispose();
      }
   }

   /**
    * capture the board into the SVG format.
    */
   public StringBuffer captureBoardAsSVGDocument() {
      Point pt = calcBoardSize();
      Dimension dim = new Dimension(pt.x,pt.y);
      DOMImplementation domImpl = GenericDOMImplementation
               .getDOMImplementation();

      // Create an instance of org.w3c.dom.Document.
      Document document = domImpl.createDocument(null, "svg", null);

      // Create an instance of the SVG Generator.
      SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

      // The canvas and clip are set to the full board size so the whole map is written to the SVG,
      // not just the visible part.
      captureBoardType = CAPTURE_SVG;
      svgGenerator.setSVGCanvasSize(dim);
      svgGenerator.setClip(0, 0, pt.x, pt.y);
      paintAll(svgGenerator);
      captureBoardType = NO_CAPTURE;

      boolean useCSS = true; // we want to use CSS style attribute
      StringWriter out = new StringWriter();
      try {
         svgGenerator.stream(out, useCSS);
      }
      catch (SVGGraphics2DIOException exc) {
         // A stream error is only logged, and whatever has already been written to the buffer is
         // returned.
         exc.printStackTrace();
      }

      return out.getBuffer();
   }

   /**
    * indicate if the board is currently capturing its image for another
    * Graphics object.
    */
   public boolean isCapturingBoard() {
      return captureBoardType != NO_CAPTURE;
   }

   /**
    * get the type of capture that is going on, or NO_CAPTURE.
    */
   public short getCaptureType() {
      return captureBoardType;
   }

   /**
    * set the capture type for the board.
    */
   public void setCaptureType(short type) {
      captureBoardType = type;
   }

   /**
    * draw the backing map for the board.
    */
   final protected void drawMap(Graphics g) {
      Point pt = calcBoardSize();
      Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);

      map.setDrawLabels(getShowMapLabels());
      map.setLineColor(getMapLineColor());
      map.setTextColor(getMapTextColor());
      g.setColor(getBoardColor());
      g.fillRect(0, 0, pt.x, pt.y);
      System.out.println("mapImage size: x = " + pt.x + " y = "
               + pt.y);
      map.draw(g, bndRect, this);
      bndRect = null;
   }

   /**
    * return an image cached of the base map.
    */
   public Image getCurrentMapImage() {
      // A new image is drawn in full when it is created, so it is not dirty.
      if (mapImage == null) {
         mapImage = createMapImage();
         dirtyMap = false;
      }

      if (dirtyMap) {
         System.out.println("getCurrentMapImage: updateImage");
         updateImage(mapImage);
         dirtyMap = false;
      }

      return mapImage;
   }

   protected void updateImage(Image img) {
      Point pt = calcBoardSize();
      Graphics g = img.getGraphics();
      try {
         g.setClip(0, 0, pt.x, pt.y);
         drawMap(g);
      }
      finally {
         g.dispose();
      }
      g = null;
   }
   
   static int pictNum = 1;
   protected void snapImage(Image img) {
      // need to convert to a Buffered java image for it to save in a file
      try {
         
         BufferedOutputStream  buf = 
            new BufferedOutputStream(new FileOutputStream("C:/snap" + pictNum + ".jpg"));
         // save in jpeg format.
         pictNum++;

         Graphics2D g2d = (Graphics2D)img.getGraphics();
         BufferedImage bufImage = 
            g2d.getDeviceConfiguration().createCompatibleImage(img.getWidth(GUB.getGUB().getUI()), img.getHeight(GUB.getGUB().getUI()));
                     
         g2d.dispose();
         
         Graphics g = bufImage.getGraphics();
         g.drawImage(img, 0, 0, GUB.getGUB().getUI());
         
         g.dispose();
         JPEGEncoder encoder = new JPEGEncoder(bufImage);
         encoder.writeFile(buf, 1.0); // max quality
      }
      catch (FileNotFoundException fnf) {
         fnf.printStackTrace();
      }
      catch (IOException ioe) {
         ioe.printStackTrace();
      }      
   }
   /**
    * create the base map image.
    */
   public Image createMapImage() {
      Point pt = calcBoardSize();
      System.out.println("createMapImage: x = " + pt.x + " y = "
               + pt.y);
      Image img = createImage(pt.x, pt.y);

      updateImage(img);
      return img;
   }

   /**
    * get the base map image used when printing.
    */
   public Image createPrintImage(Graphics2D g2d) {
      Point pt = calcBoardSize();
      Image img = g2d.getDeviceConfiguration().createCompatibleImage(pt.x,
               pt.y);

      Graphics g = img.getGraphics();
      try {
         g.setClip(0, 0, pt.x, pt.y);
         drawMap(g);
      }
      finally {
         g.dispose();
      }
      g = null;
      return img;
   }

   /**
    * Overwrite to set the double buffer option depending on the options.
    */
   public void paint(Graphics g) {
      if (!cleanedUp) {
         // Buffering is chosen on every paint from the current UI options, so changing the options
         // takes effect on the next repaint.
         if (GUB.getGUB().getUI().getBoardAsImage()) {
            setDoubleBuffered(GUB.getGUB().getUI().getDoubleBufferImages());
         }
         else {
            setDoubleBuffered(GUB.getGUB().getUI().getDoubleBuffer());
         }
      }
      super.paint(g);
   }

   /**
    * Overwrite to set the double buffer option depending on the options.
    */
   public void print(Graphics g) {
      if (GUB.getGUB().getUI().getBoardAsImage()) {
         setDoubleBuffered(GUB.getGUB().getUI().getDoubleBufferImages());
      }
      else {
         setDoubleBuffered(GUB.getGUB().getUI().getDoubleBuffer());
      }
      super.print(g);
   }

   /**
    * Overwrite to draw the map when printing.
    */
   public void printComponent(Graphics g) {
      super.printComponent(g);

      if (GUB.getGUB().getUI().getBoardAsImage()) {
         // The print image is built once per print job and reused for every page; startPrint and
         // endPrint clear it.
         if (printMapImage == null) {
            printMapImage = createPrintImage((Graphics2D) g);
         }

         // The map image is drawn at the origin, with the graphics already translated or scaled by
         // the print methods.
         calcBoardSize();
         g.drawImage(printMapImage, 0, 0, this);
         return;
      }

      map.setDrawLabels(getShowMapLabels());
      map.setLineColor(getMapLineColor());
      map.setTextColor(getMapTextColor());
      Point pt = calcBoardSize();
      Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
      g.setColor(getBoardColor());
      g.fillRect(0, 0, bndRect.width, bndRect.height);
      map.draw(g, bndRect, this);
   }

   /**
    * paint the board to the screen.
    */
   public void paintComponent(Graphics g) {
      super.paintComponent(g);

      if (cleanedUp) {
         System.out.println("paintComponent: cleanedUp");
         return;
      }

      // when printing, the map is drawn by printComponent
      if (getCaptureType() == CAPTURE_PRINT) {
         return;
      }

      // paint map into the graphics of the image to capture it
      if (getCaptureType() == CAPTURE_SVG
               || getCaptureType() == CAPTURE_PRINT) {
         map.setDrawLabels(getShowMapLabels());
         map.setLineColor(getMapLineColor());
         map.setTextColor(getMapTextColor());
         Point pt = calcBoardSize();
         Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
         g.setColor(getBoardColor());
         g.fillRect(0, 0, bndRect.width, bndRect.height);
         map.draw(g, bndRect, this);
      }
      else {
         if (GUB.getGUB().getUI().getBoardAsImage()) {
            g.drawImage(getCurrentMapImage(), 0, 0, null);
         }
         else {
            // Drawing straight from the map leaves any cached image stale, so it is dropped here;
            // switching back to image mode then rebuilds it from the current settings.
            resetMapImage();

            // draw only the clipped part of the map
            Rectangle clipRect = g.getClipBounds();
            map.setDrawLabels(getShowMapLabels());
            map.setLineColor(getMapLineColor());
            map.setTextColor(getMapTextColor());
            Point pt = calcBoardSize();
            Rectangle bndRect = new Rectangle(0,0,pt.x,pt.y);
            getBounds();
            // Clipping to the board bounds keeps the fill and map draw from touching area outside
            // the map when the clip is larger than the board, such as inside a wider viewport.
            clipRect = clipRect.intersection(bndRect);
            g.setColor(getBoardColor());
            g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

            getBoardSize();
            map.draw(g, clipRect, this);
         }
      }

      // draw some selection stuff
      if (getSelectionRect() != null) {
         Rectangle selectionRect = getSelectionRect();
         if (Color.black.equals(getBoardColor())) {
            g.setColor(Color.white);
         }
         else {
            g.setColor(Color.black);
         }
         g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width,
                  selectionRect.height);
      }

      Graphics2D g2 = (Graphics2D) g;

      // draw the movement paths of the pieces
      StringStroke stroke = new StringStroke();
      Stroke savedStroke = g2.getStroke();
      // The path width follows the cell size, so a cell size of 30 gives a 10 pixel line.
      float lineWidth = getCellSize() / 3.0f;
      stroke.setLineWidth(lineWidth);
      g2.setStroke(stroke);
      g2.setColor(getMapLineColor());
      stroke = null;
      for (int i = 0; i < getComponentCount(); i++) {
         if (getComponent(i) instanceof GamePiece) {
            ((GamePiece) getComponent(i)).renderMovementPath(g);
         }
      }
      // The saved stroke is put back so the string lines and child components do not inherit the
      // wide path stroke.
      g2.setStroke(savedStroke);

      // String lines are left out of every capture and are only drawn on screen; with no pairs
      // there is nothing more to do.
      if (vecStringEnds.size() == 0 || isCapturingBoard()) {
         // we're done unless we have string end pairs
         return;
      }

      try {
         int i;
         Stroke old = g2.getStroke();
         // A pair still marked as painting is skipped; addStringEndPair sets painting to false so
         // a newly added string shows at once.
         for (i = 0; i < vecStringEnds.size(); i++) {
            StringEndPair sep = (StringEndPair) vecStringEnds.get(i);
            if (!sep.isPainting()) {
               if (sep.isXOR()) {
                  g2.setXORMode(Color.green);
               }
               int line[] = sep.getLine();
               g2.setColor(sep.getStringColor());
               UIUtil
                        .drawWideLine(g, line[0], line[1], line[2], line[3], sep
                                 .getStringWidth());
            }
         }
         // The stroke and paint mode are restored after the loop because setXORMode applies to the
         // shared Graphics; if it were left on, later painting of children would XOR too.
         g2.setStroke(old);
         g2.setPaintMode();
      }
      catch (Throwable e) {
      }
   }

   /**
    * return the minimum size required by the board. we do not support
    * components smaller than the natual size.
    */
   public Dimension getMinimumSize() {
      return getPreferredSize();
   }

   /**
    * return the maximum size required by the board. we do not support
    * components bigger than the natual size.
    */
   public Dimension getMaximumSize() {
      return getPreferredSize();
   }

   /**
    * return the size of the board based on the map.
    */
   public Dimension getPreferredSize() {
      // Minimum, maximum and preferred sizes all equal the map's pixel size, so layouts cannot
      // stretch or shrink the board.
      Point pt = calcBoardSize();
      Dimension dim = new Dimension(pt.x,pt.y);
      return dim;
   }

   /**
    * class to render a BasicStroke as needed for the piece.
    */
   private class StringStroke extends BasicStroke implements Serializable {
      /**
       * The width given to the constructor is fixed at 3, while getLineWidth reports the value set
       * here; this is the width the stroke reports, not necessarily the width drawn.
       */
      float w = 3.0f;

      public StringStroke() {
         super(3.0f, CAP_BUTT, JOIN_ROUND);
      }

      public void setLineWidth(float width) {
         w = width;
      }

      public float getLineWidth() {
         return w;
      }
   }
}
