/*
 * Provides a Swing editor for building a ship definition by clicking on a scanned sheet image.
 * When an image is loaded, its pixels are grabbed into a row-major int array, and a Pixelator
 * answers colour queries on that array. The mouse handler divides screen coordinates by
 * sizeMultiplier, finds the white box under the click by scanning for non-white borders, and adds
 * boxes to the SSD held by def. Three mutually exclusive modes (normal, template and selection)
 * decide whether a click opens a dialog, repeats the last box with the next designator, or drags a
 * selection rectangle. All menu commands arrive as strings in actionPerformed, which edits def and
 * repaints; mouse clicks do nothing until an image has been loaded and lookup is set.
 */
package gub.plugins.game.sfb.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb.MasterShipChartDlg;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.HashTableModel;
import pd.pfranz.util.ExtensionFilter;

/**
 * Main frame of the tool, acting as the single ActionListener for every menu item and button, with
 * each handled by matching the item's action command string.
 */
public class SSDDefinitionTool extends JFrame implements ActionListener {
    public static final String ACTION_LOAD_IMAGE = "LI";
    public static final String ACTION_LOAD_SHIP = "LS";
    public static final String ACTION_SAVE_SHIP = "SOS";
    public static final String ACTION_EXIT = "EXIT";
    public static final String ACTION_SELECT_PROPS = "SELECT_PROPS";
    public static final String ACTION_ALIGNMENT_MODE    =           "ACTION_ALIGNMENT_MODE";
    public static final String ACTION_AUTO_INC_MODE    =            "ACTION_AUTO_INC_MODE";
    public static final String ACTION_NORMAL_MODE    =              "ACTION_NORMAL_MODE";
    public static final String ACTION_SELECT_ALL        =           "ACTION_SELECT_ALL";
    public static final String ACTION_UNSELECT_ALL      =           "ACTION_UNSELECT_ALL";
    public static final String ACTION_UNDO_LAST_ADD     =           "ACTION_UNDO_LAST_ADD";
    public static final String ACTION_DELETE            =           "ACTION_DELETE";
    public static final String ACTION_COPY              =           "ACTION_COPY";
    public static final String ACTION_PASTE             =           "ACTION_PASTE";
    public static final String ACTION_EDIT              =           "ACTION_EDIT";
    public static final String ACTION_PANEL_GROUPS      =           "ACTION_PANEL_GROUPS";
    public static final String ACTION_SHOW_REFIT_LIST   =           "ACTION_SHOW_REFIT_LIST";
    /**
     * Used as a prefix: the scale items carry this string followed by the multiplier digit, and
     * actionPerformed parses that suffix.
     */
    public static final String ACTION_SCALE  =           "ACTION_SCALE";
    public static final String ACTION_LEFT_ONE          =           "ACTION_LEFT_ONE";
    public static final String ACTION_RIGHT_ONE         =           "ACTION_RIGHT_ONE";
    public static final String ACTION_UP_ONE            =           "ACTION_UP_ONE";
    public static final String ACTION_DOWN_ONE          =           "ACTION_DOWN_ONE";
    public static final String ACTION_LEFT_16           =           "ACTION_LEFT_16";
    public static final String ACTION_RIGHT_16          =           "ACTION_RIGHT_16";
    public static final String ACTION_UP_16             =           "ACTION_UP_16";
    public static final String ACTION_DOWN_16           =           "ACTION_DOWN_16";
    
    /**
     * File last chosen for loading or saving a definition; it pre-selects the file in both
     * choosers and appears in the title.
     */
    File loadedDef;
    /**
     * Holds everything that gets saved: the SSD boxes and refits, the property table, the EAF
     * definition and the encoded sheet image.
     */
    ShipDefinition def = new ShipDefinition(true, false);
    JTable propTable;
    SSDImage ssdImage;
    /**
     * Created for each image load, used once to fill pixels, then set back to null.
     */
    PixelGrabber pg;
    /**
     * Colour lookup over pixels; it stays null until an image is loaded, and the mouse handler
     * ignores releases while it is null.
     */
    Pixelator lookup;
    /**
     * Row-major ARGB values of the current sheet image, filled by pg; pixel (x,y) sits at index
     * y*width+x.
     */
    int pixels[];
    JTabbedPane tab;
    JScrollPane scroller;
    JLabel mouseLocation;
    EafLinesPanel eafLinesPanel;
    /**
     * True when run through main: closing then ends the JVM instead of disposing the frame and
     * restoring the host menu bar.
     */
    boolean startedFromMain;
    /**
     * Set by the menu item labelled Selection Mode; the move, copy, paste, delete, edit and select
     * commands act only while it is true.
     */
    boolean alignmentMode;
    /**
     * Set by Template Mode; clicks on white areas then repeat lastBox without opening the
     * definition dialog.
     */
    boolean autoIncrement;
    /**
     * Host window's menu bar, replaced by this tool's menu when the global menu is in use, and put
     * back on close.
     */
    JMenuBar savedMenuBar;
    WindowListener monitorFrame;
    /**
     * Stack of AddBoxes records, one per successful addBoxes call, popped by Undo Last Add; it is
     * emptied whenever an image or definition is loaded.
     */
    Vector adds = new Vector();
    /**
     * Boxes taken by Copy; Paste inserts them again at offset (0,0), so it stays null until the
     * first copy in selection mode.
     */
    SSD.Box[] clipboard;
    DlgRefitList refList;
    /**
     * Parameters of the last box group added, reused by template mode after its designator is
     * advanced.
     */
    BoxTypeParams lastBox = new BoxTypeParams();
    /**
     * Display zoom of 1, 2 or 4; screen coordinates are divided by it to get image pixels, and
     * image sizes are multiplied by it to get screen pixels.
     */
    int sizeMultiplier = 1;
    /**
     * Checkbox items of the Scale menu, kept so that exactly one shows as checked.
     */
    ArrayList scales = new ArrayList();
    /**
     * Checkbox items for the three modes, managed the same way as scales.
     */
    ArrayList modes = new ArrayList();
    
    /**
     * Builds the components and tabs first, then the menu bar, which goes either on this frame or
     * on the host window.
     */
    public SSDDefinitionTool(boolean startedFromMain) {
        this.startedFromMain = startedFromMain;
        initWindow();
        initMenu();
    }

    /**
     * Builds three tabs: the zoomable sheet with a status line, the property table, and the EAF
     * panel, all bound to the SSD and data of the initial def.
     */
    protected void initWindow() {
        JPanel panel;
        JButton btn;

        panel = new JPanel();
        // Closing does nothing by itself, so the window close button goes through the confirmation
        // in SSDDefToolFrameMonitor.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);      
        setTitle("Graphical SSD Definition Tool");
        ssdImage = new SSDImage(null, def.getSSD());
        scroller = new JScrollPane(ssdImage);
        tab      = new JTabbedPane();
        
        panel.setLayout(new BorderLayout());
        panel.add(scroller, BorderLayout.CENTER);
        mouseLocation = new JLabel("Mouse : (-1,-1) Color: ");
        panel.add(mouseLocation, BorderLayout.SOUTH);
        // One listener instance handles press, release, move and drag, so the anchor it stores on
        // press is the same one it reads on release.
        MouseClicked listener = new MouseClicked();
        ssdImage.addMouseListener(listener);
        ssdImage.addMouseMotionListener(listener);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tab, BorderLayout.CENTER);
        tab.addTab("Ship", panel);
        
        // The table model is bound to the current property map; after def gets new properties, the
        // model must be given the map again, as loading and Master Ship Chart selection do.
        propTable = new JTable(new HashTableModel(def.getProperties(),
                                                  "Property", "Value"));
        propTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(propTable), BorderLayout.CENTER);
        btn = new JButton("Select ship properties from Master Ship Chart");
        btn.setActionCommand(ACTION_SELECT_PROPS);
        btn.addActionListener(this);
        panel.add(btn, BorderLayout.SOUTH);
        tab.addTab("Properties", panel);

        eafLinesPanel = new EafLinesPanel();
        eafLinesPanel.setSSD(def.getSSD());
        eafLinesPanel.setEafDefinition(def.getEafDefinition());
        tab.addTab("Eaf", eafLinesPanel);
        monitorFrame = new SSDDefToolFrameMonitor();
        addWindowListener(monitorFrame);
        // The refit list dialog is owned by this frame and opened at once; Show Refit List reopens
        // it later.
        refList = new DlgRefitList(this);
        refList.show();
        // A missing or unreadable icon is ignored, so the tool still opens without it.
        try {
            Image img = Util.loadImage("data/sfbol/icons/shipdeficon.gif", true).getImage();
            setIconImage(img);
        } catch (Throwable t) {
        }
        
    }

    /**
     * Builds the File, Edit (with a Move submenu) and Tool menus, wiring every item to
     * actionPerformed through its action command.
     */
    protected void initMenu() {
        JMenuBar menuBar;
        JMenu menu;
        JMenuItem mi;
        // Platform menu shortcut modifier, used so that the accelerators match the usual shortcut
        // key of the operating system.
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        menuBar = new JMenuBar();

        menu = new JMenu("File");
        menu.setMnemonic('F');
        menuBar.add(menu);
        
        mi = new JMenuItem("Load Image");
        mi.setMnemonic('I');
        mi.setActionCommand(ACTION_LOAD_IMAGE);
        mi.addActionListener(this);
        // The File items pass true for onKeyRelease, so they fire when the key is released, while
        // the Edit items fire on press.
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, mask, true));
        menu.add(mi);
        
        mi = new JMenuItem("Load Ship Definition");
        mi.setMnemonic('L');
        mi.setActionCommand(ACTION_LOAD_SHIP);
        mi.addActionListener(this);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, mask, true));
        menu.add(mi);
        
        mi = new JMenuItem("Save Ship Definition");
        mi.setMnemonic('S');
        mi.setActionCommand(ACTION_SAVE_SHIP);
        mi.addActionListener(this);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, mask, true));
        menu.add(mi);
        
        // Extract Image is offered only to super users, and its command string is the literal
        // checked in actionPerformed instead of a constant.
        if (GUB.isSuperUser()) {
            mi = new JMenuItem("Extract Image");
            mi.setMnemonic('E');
            mi.setActionCommand("ACTION_EXTRACT");
            mi.addActionListener(this);
            mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, mask, true));
            menu.add(mi);
        }
        mi = new JMenuItem("Close");
        mi.setMnemonic('X');
        mi.setActionCommand(ACTION_EXIT);
        mi.addActionListener(this);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, mask, true));
        menu.add(mi);

        // ------------------ EDIT --------------------
        menu = new JMenu("Edit");
        menu.setMnemonic('E');
        menuBar.add(menu);

        mi = new JMenuItem("Undo Last Add");
        mi.setActionCommand(ACTION_UNDO_LAST_ADD);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask));
        mi.addActionListener(this);
        menu.add(mi);
        menu.add(new JSeparator());
        mi = new JMenuItem("Copy");
        mi.setMnemonic('C');
        mi.setActionCommand(ACTION_COPY);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, mask));
        mi.addActionListener(this);
        menu.add(mi);
        mi = new JMenuItem("Paste");
        mi.setMnemonic('P');
        mi.setActionCommand(ACTION_PASTE);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, mask));
        mi.addActionListener(this);
        menu.add(mi);
        mi = new JMenuItem("Delete");
        mi.setMnemonic('D');
        mi.setActionCommand(ACTION_DELETE);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        mi.addActionListener(this);
        menu.add(mi);

        menu.add(new JSeparator());
        mi = new JMenuItem("Select All");
        mi.setMnemonic('S');
        mi.setActionCommand(ACTION_SELECT_ALL);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, mask));
        mi.addActionListener(this);
        menu.add(mi);
        
        mi = new JMenuItem("Un-select");
        mi.setActionCommand(ACTION_UNSELECT_ALL);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, mask));
        mi.addActionListener(this);
        menu.add(mi);

        menu.add(new JSeparator());
        
        mi = new JMenuItem("Edit Box");
        mi.setMnemonic('E');
        mi.setActionCommand(ACTION_EDIT);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, mask));
        mi.addActionListener(this);
        menu.add(mi);

        menu.add(new JSeparator());
        // The Move submenu is nested inside Edit, so editMenu keeps a reference to Edit while menu
        // is reused for the submenu.
        JMenu editMenu = menu;
        
        menu = new JMenu("Move");
        menu.setMnemonic('M');
        editMenu.add(menu);

        mi = new JMenuItem("Left One");
        mi.setMnemonic('L');
        mi.setActionCommand(ACTION_LEFT_ONE);
        // Shift plus an arrow moves by one pixel and Alt plus an arrow by sixteen; actionPerformed
        // applies either only in selection mode.
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK));
        mi.addActionListener(this);
        menu.add(mi);

        mi = new JMenuItem("Right One");
        mi.setMnemonic('R');
        mi.setActionCommand(ACTION_RIGHT_ONE);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK));
        mi.addActionListener(this);
        menu.add(mi);
        
        mi = new JMenuItem("Up One");
        mi.setMnemonic('U');
        mi.setActionCommand(ACTION_UP_ONE);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK));
        mi.addActionListener(this);
        menu.add(mi);

        mi = new JMenuItem("Down One");
        mi.setMnemonic('D');
        mi.setActionCommand(ACTION_DOWN_ONE);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK));
        mi.addActionListener(this);
        menu.add(mi);

        mi = new JMenuItem("Left 16");
        mi.setActionCommand(ACTION_LEFT_16);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK));
        mi.addActionListener(this);
        menu.add(mi);

        mi = new JMenuItem("Right 16");
        mi.setActionCommand(ACTION_RIGHT_16);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));
        mi.addActionListener(this);
        menu.add(mi);
        
        mi = new JMenuItem("Up 16");
        mi.setActionCommand(ACTION_UP_16);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK));
        mi.addActionListener(this);
        menu.add(mi);

        mi = new JMenuItem("Down 16");
        mi.setActionCommand(ACTION_DOWN_16);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK));
        mi.addActionListener(this);
        menu.add(mi);

        // ------------------ TOOL --------------------
        JMenu menuScale;
        menu = new JMenu("Tool");
        menu.setMnemonic('T');
        menuBar.add(menu);

        menuScale = new JMenu("Scale");
        menuScale.setMnemonic('S');
        menu.add(menuScale);

        mi = new JCheckBoxMenuItem("1:1");
        mi.setMnemonic('1');
        // The command becomes "ACTION_SCALE1"; the other items give "ACTION_SCALE2" and
        // "ACTION_SCALE4".
        mi.setActionCommand(ACTION_SCALE + 1);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, mask));
        ((JCheckBoxMenuItem) mi).setState(true);
        mi.addActionListener(this);
        menuScale.add(mi);
        scales.add(mi);

        mi = new JCheckBoxMenuItem("2:1");
        mi.setMnemonic('2');
        mi.setActionCommand(ACTION_SCALE + 2);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, mask));
        mi.addActionListener(this);
        menuScale.add(mi);
        scales.add(mi);

        mi = new JCheckBoxMenuItem("4:1");
        mi.setMnemonic('4');
        mi.setActionCommand(ACTION_SCALE + 4);
        mi.addActionListener(this);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, mask));
        menuScale.add(mi);
        scales.add(mi);
        
        mi = new JMenuItem("Specify Panel Groups");
        mi.setMnemonic('P');
        mi.setActionCommand(ACTION_PANEL_GROUPS);
        mi.addActionListener(this);
        menu.add(mi);

        mi = new JMenuItem("Show Refit List");
        mi.setMnemonic('L');
        mi.setActionCommand(ACTION_SHOW_REFIT_LIST);
        mi.addActionListener(this);
        menu.add(mi);

        menu.add(new JSeparator());
        mi = new JCheckBoxMenuItem("Normal Mode");
        mi.setMnemonic('M');
        mi.setActionCommand(ACTION_NORMAL_MODE);
        ((JCheckBoxMenuItem) mi).setState(true);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, mask));
        mi.addActionListener(this);
        menu.add(mi);
        modes.add(mi);
        mi = new JCheckBoxMenuItem("Selection Mode");
        mi.setMnemonic('M');
        mi.setActionCommand(ACTION_ALIGNMENT_MODE);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, mask));
        mi.addActionListener(this);
        menu.add(mi);
        modes.add(mi);
        mi = new JCheckBoxMenuItem("Template Mode");
        mi.setMnemonic('M');
        mi.setActionCommand(ACTION_AUTO_INC_MODE);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, mask));
        mi.addActionListener(this);
        menu.add(mi);
        modes.add(mi);
        
        // A standalone run, or a host without a global menu, gets the bar on this frame; otherwise
        // the host's bar is saved and swapped out.
        if (startedFromMain || !GUBUI.globalMenu()) {
            setJMenuBar(menuBar);
        } else {
            savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
            GUB.getGUB().getUI().setJMenuBar(menuBar);
        }
    }
    
    /**
     * Drops references after the frame is closed. ssdImage.nullify also nullifies the SSD it
     * shows, which is def's SSD, so the tool cannot be used after this call.
     */
    public void nullify() {
        if (ssdImage != null) ssdImage.nullify();
        loadedDef = null;
        def = null;
        propTable = null;
        ssdImage = null;
        pg = null;
        lookup = null;
        pixels = null;
        tab = null;
        scroller = null;
        mouseLocation = null;
        eafLinesPanel = null;
        savedMenuBar = null;
        monitorFrame = null;
    }

    /**
     * Refreshes the dependent tabs after the definition changes; only the EAF box list needs
     * updating here.
     */
    protected void updatePanels() {
        updateEafPanel();
    }

    protected void updateEafPanel() {
        eafLinesPanel.updateBoxList();
    }

    /**
     * Shows the path of loadedDef in the title, or the bare title when no file is known.
     */
    protected void updateTitle() {
        if (loadedDef != null) {
             setTitle("Graphical SSD Definition Tool (" + 
                      loadedDef.getPath() + ")");
        } else     setTitle("Graphical SSD Definition Tool");
            
    }

    /**
     * Called by the refit list dialog; the repaint is needed because painting draws only the boxes
     * of the selected refit.
     */
    public void setSelectedRefit(int refit) {
        def.getSSD().setSelectedRefit((short) refit);
        ssdImage.repaint();
    }

    /**
     * Adding a refit does not repaint, since the refit shown on screen does not change.
     */
    public void addRefit(String name) {
        def.getSSD().addRefit(name);
    }

    /**
     * Repaints because boxes of the deleted refit may be on screen.
     */
    public void deleteRefit(int refit) {
        def.getSSD().deleteRefit(refit);
        ssdImage.repaint();
    }

    /**
     * Renaming changes no boxes, so no repaint follows.
     */
    public void renameRefit(String name, int refit) {
        def.getSSD().renameRefit(name, refit);
    }

    /**
     * Looks up a refit by name in the SSD for the refit list dialog.
     */
    public SSD.RefitInfo getRefitInfo(String name) {
        return def.getSSD().getRefit(name);
    }

    /**
     * Checks the chosen item and clears every other item in the group, so the group behaves like
     * radio buttons; items are compared by identity and must all be JCheckBoxMenuItem.
     */
    static void setCheckBoxMenuGroup(Object selected, List group) {
        JCheckBoxMenuItem scale;
        for (int i = 0; i < group.size(); i++) {
            scale = (JCheckBoxMenuItem) group.get(i);
            scale.setState(scale == selected);
        }
    }

    /**
     * Dispatches on the command string. The scale check comes first and matches by prefix; all
     * other commands need an exact match, and any command that matches nothing is ignored.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand().startsWith(ACTION_SCALE)) {
            try {
                // For "ACTION_SCALE4" the text after the 12-character prefix is "4", so the
                // multiplier becomes 4. If parsing throws, the multiplier, size and checkmarks are
                // left as they were.
                sizeMultiplier = Integer.parseInt(e.getActionCommand().
                                                  substring(ACTION_SCALE.length()));
                ssdImage.resize();
                ssdImage.repaint();
                setCheckBoxMenuGroup(e.getSource(), scales);
            }
            catch (Throwable t) {}
        } else if (e.getActionCommand().equals("ACTION_EXTRACT")) {
            JFileChooser fileDlg;

            // Writes the bytes of the definition's encoded image to the chosen file. If the
            // definition has no encoded image, the call throws and the same error message is
            // shown.
            fileDlg = new JFileChooser(new File(".").getPath());
            fileDlg.setFileFilter(new ExtensionFilter(new String[] {"gif",
                                                                    "jpg"},
                                                      "Graphic Image"));
            // Pre-selects "/." in the remembered image folder, or in the SFB library folder, so
            // the chooser opens in that directory.
            fileDlg.setSelectedFile(new File(GUB.getUserInfoProp(
                "SSDDefinionTool.imageDir",
                GUB.getLibraryDir("SFB")) +
                                             "/."));
            fileDlg.setDialogTitle("Select image file");
            
            if (fileDlg.showSaveDialog(scroller) ==
                JFileChooser.APPROVE_OPTION) {
                try {
                    FileOutputStream out =
                        new FileOutputStream(fileDlg.getSelectedFile());

                    out.write(def.getEncodedImage().getBytes());
                    out.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                    JOptionPane.showMessageDialog(scroller,
                          "There was a problem with extracting the image");
                }
            }
        } else if (e.getActionCommand().equals(ACTION_LOAD_IMAGE)) {
            JFileChooser fileDlg;

            fileDlg = new JFileChooser(new File(".").getPath());
            fileDlg.setFileFilter(new ExtensionFilter(new String[] {"gif",
                                                                    "jpg"},
                                                      "Graphic Image"));
            fileDlg.setSelectedFile(new File(GUB.getUserInfoProp(
                "SSDDefinionTool.imageDir",
                GUB.getLibraryDir("SFB")) +
                                             "/."));
            fileDlg.setDialogTitle("Select image file");
            
            if (fileDlg.showOpenDialog(scroller) ==
                JFileChooser.APPROVE_OPTION) {
                // A name typed for a file that does not exist is ignored without a message.
                if (fileDlg.getSelectedFile().exists()) {
                    ImageIcon img;

                    // The icon is read from the file first; the encoded copy stored in def then
                    // replaces it, so the screen and the pixel lookup use the same image that gets
                    // saved. If encoding throws, the icon read from the file is kept.
                    img = new ImageIcon(fileDlg.getSelectedFile().getPath());
                    GUB.setUserInfoProp("SSDDefinionTool.imageDir",
                                        fileDlg.getSelectedFile().getParent());

                    try {
                        Base64EncodedImage encodedImage =
                            new Base64EncodedImage(
                                fileDlg.getSelectedFile().getPath(),
                                false);
                        def.setEncodedImage(encodedImage);
                        if (img.getImage() != null) {
                            img.getImage().flush();
                        }
                        img = new ImageIcon(encodedImage.getImage());
                    } catch (Throwable f) {
                        f.printStackTrace();
                    }
                    
                    ssdImage.setImage(img);
                    def.getSSD().setImageFilename("none");
                    // The undo stack is cleared because its entries were recorded on the previous
                    // image.
                    adds = new Vector();
                    // For a 400x300 image this makes 120000 ints. With scansize equal to the
                    // width, pixel (10,2) lands at index 2*400+10 = 810, which is where
                    // Pixelator.getColor reads it.
                    pixels = new int[img.getIconWidth() * img.getIconHeight()];
                    pg = new PixelGrabber(img.getImage(), 0, 0,
                                          img.getIconWidth(), 
                                          img.getIconHeight(),
                                          pixels, 0, img.getIconWidth());
                    // The old lookup releases its array before a new one wraps the fresh array;
                    // the new lookup is built before the grab because the grab fills that same
                    // array in place.
                    if (lookup != null) {
                        lookup.nullify();
                        lookup = null;
                    }
                    lookup = new Pixelator(pixels, img.getIconWidth(),
                                           img.getIconHeight());
                    try {
                        // grabPixels blocks until the array is filled. If interrupted, unfilled
                        // entries stay 0, which Pixelator reads as black, so no boxes can be added
                        // there.
                        pg.grabPixels();
                    }
                    catch( InterruptedException ex )
                        {
                            System.out.println( "Pixel grab interrupted for some reason." );
                        }
                    pg = null;
                }
            }
        } else if (e.getActionCommand().equals(ACTION_LOAD_SHIP)) {
            JFileChooser fileDlg;

            fileDlg = new JFileChooser(new File(".").getPath());
            fileDlg.setFileFilter(new ExtensionFilter("def",
                                                      "Ship Definition"));
            fileDlg.setDialogTitle("Select ship definition file");
            // Pre-selects the last loaded or saved file; otherwise it opens in the remembered
            // definition folder, or in the SFB library folder.
            if (loadedDef != null) 
                fileDlg.setSelectedFile(loadedDef);
            else
                fileDlg.setSelectedFile(new File(GUB.getUserInfoProp(
                    "SSDDefinionTool.definitionDir",
                    GUB.getLibraryDir("SFB")) +
                                                 "/."));

            if (fileDlg.showOpenDialog(scroller) ==
                JFileChooser.APPROVE_OPTION) {
                File file = fileDlg.getSelectedFile();

                GUB.setUserInfoProp("SSDDefinionTool.definitionDir",
                                     file.getParent());
                // The file and title are set before loading, so they still point at this file if
                // the load fails; earlier undo records are discarded.
                loadedDef = file;
                adds = new Vector();
                updateTitle();
                try {
                    def.loadDefinition(file.getName(),
                                       file.getParent(),
                                       false);
                    
                    // The sheet component and the refit dialog are pointed at the SSD that def now
                    // returns.
                    ssdImage.setSSD(def.getSSD());
                    refList.setRaceBasedRefit(def.getSSD().isRaceRefit());
                    // The image and pixel lookup are rebuilt only when the definition carries an
                    // encoded image; otherwise the previous image and lookup remain in use.
                    if (def.getEncodedImage() != null) {
                        ImageIcon img;

                        img = new ImageIcon(def.getEncodedImage().getImage());
                        ssdImage.setImage(img);
                        pixels = new int[img.getIconWidth() * img.getIconHeight()];
                        pg = new PixelGrabber(img.getImage(), 0, 0,
                                              img.getIconWidth(), 
                                              img.getIconHeight(),
                                              pixels, 0, img.getIconWidth());
                        if (lookup != null) {
                            lookup.nullify();
                            lookup = null;
                        }
                        lookup = new Pixelator(pixels, img.getIconWidth(),
                                               img.getIconHeight());
                        try {
                            pg.grabPixels();
                        }
                        catch( InterruptedException ex )
                            {
                                System.out.println( "Pixel grab interrupted for some reason." );
                            }
                        pg = null;
                    }
                    // The EAF tab and the property table are bound again to whatever def now
                    // returns, so they show the loaded data.
                    eafLinesPanel.setSSD(def.getSSD());
                    eafLinesPanel.setEafDefinition(def.getEafDefinition());
                    ((HashTableModel) propTable.getModel()).
                        setHashTable(def.getProperties());
                    updatePanels();

                    // The refit dialog gets "Base" followed by the SSD's refits; refits ["A","B"]
                    // give ["Base","A","B"], and the new array is sized to hold all of them.
                    String[] list = def.getSSD().listOfRefits();
                    ArrayList names = new ArrayList();
                    names.add("Base");
                    for (int i = 0; i < list.length; i++)
                        names.add(list[i]);
                    list = new String[list.length + 1];
                    names.toArray(list);
                    refList.setListOfRefits(list);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    JOptionPane.showMessageDialog(scroller,
                        "There was a problem with loading the ship");
                }
            }
        } else if (e.getActionCommand().equals(ACTION_SAVE_SHIP)) {
            JFileChooser fileDlg;

            fileDlg = new JFileChooser(new File(".").getPath());
            fileDlg.setFileFilter(new ExtensionFilter("def",
                                                      "Ship Definition"));
            fileDlg.setDialogTitle("Save ship definition file");
            if (loadedDef != null)
                fileDlg.setSelectedFile(loadedDef);
            else
                fileDlg.setSelectedFile(new File(GUB.getUserInfoProp(
                    "SSDDefinionTool.definitionDir",
                    GUB.getLibraryDir("SFB")) +
                                                 "/."));
            if (fileDlg.showSaveDialog(scroller) ==
                JFileChooser.APPROVE_OPTION) {
                File file = fileDlg.getSelectedFile();

                // The name is forced to end in ".def" before saving.
                file = Util.enforceExtension(file, ".def");
                // The refit dialog writes its state back first, so the saved definition includes
                // the latest refit edits.
                refList.saveRefitInfo();
                try {
                    // The dac_file property is set only for EAF type 3 and is otherwise set to
                    // null.
                    if (def.getEafDefinition().getEafType() == 3)
                        def.setProperty("dac_file", "pf_dac.table");
                    else
                        def.setProperty("dac_file", null);
                    def.saveDefinition(file.getName(), file.getParent());
                    def.getSSD().setRaceRefit(refList.isRaceBasedRefit());
                    loadedDef = file;
                }
                catch (SaveFailedException ex) {
                    JOptionPane.showMessageDialog(scroller, "There was a problem with saving the ship");
                }
            }
        } else if (e.getActionCommand().equals(ACTION_EXIT)) {
            // Same confirmation and shutdown as the window close button in SSDDefToolFrameMonitor.
            int result = JOptionPane.showConfirmDialog(scroller,
                         "Are you sure you want to exit?",
                         "Confirmation",JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION) {
                // Window bounds and the refit dialog position are saved before teardown, while the
                // fields they use are still set.
                Util.saveWindowBounds(this, "SSDDefinitionToolWin");
                refList.savePosition();
                if (startedFromMain) {
                    System.exit(0);
                } else {
                    if (GUBUI.globalMenu()) 
                        GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
                    // The close listener is removed before nullify, so a later window event cannot
                    // reach the cleared fields.
                    removeWindowListener(monitorFrame);
                    nullify();
                    dispose();
                }
            }
        } else if (e.getActionCommand().equals(ACTION_LEFT_ONE)) {
            // In selection mode each arrow command calls SSD.increment with the given x and y step
            // and repaints; in other modes the arrow commands do nothing.
            if (alignmentMode) {
                def.getSSD().increment(-1, 0);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_RIGHT_ONE)) {
            if (alignmentMode) {
                def.getSSD().increment(1, 0);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_UP_ONE)) {
            if (alignmentMode) {
                def.getSSD().increment(0, -1);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_DOWN_ONE)) {
            if (alignmentMode) {
                def.getSSD().increment(0, 1);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_LEFT_16)) {
            if (alignmentMode) {
                def.getSSD().increment(-16, 0);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_RIGHT_16)) {
            if (alignmentMode) {
                def.getSSD().increment(16, 0);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_UP_16)) {
            if (alignmentMode) {
                def.getSSD().increment(0, -16);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_DOWN_16)) {
            if (alignmentMode) {
                def.getSSD().increment(0, 16);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_PANEL_GROUPS)) {
            // The dialog starts from the current pa_panels string, and its result is read right
            // after construction; a null result leaves the property unchanged.
            PanelDefDlg dlg = new PanelDefDlg(this, (String) (def.getProperties().
                                                              get("pa_panels")));
            if (dlg.getPanelGroups() != null) {
                def.getProperties().put("pa_panels", dlg.getPanelGroups());
            }
        } else if (e.getActionCommand().equals(ACTION_COPY)) {
            // Copy works only in selection mode; it replaces the clipboard with the SSD's current
            // selection.
            if (alignmentMode) clipboard = def.getSSD().copySelection();
        } else if (e.getActionCommand().equals(ACTION_PASTE)) {
            // Paste clears the current selection first, then inserts the clipboard boxes at offset
            // (0,0) from where they were copied.
            if (alignmentMode && clipboard != null) {
                def.getSSD().unSelectAll();
                def.getSSD().pasteSelection(clipboard, 0, 0);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_DELETE)) {
            if (alignmentMode) {
                // Deletion asks for confirmation; any answer other than Yes leaves the boxes in
                // place.
                int result = JOptionPane.showConfirmDialog(ssdImage,
                        "Are you sure?", "Delete Selection Confirmation",
                        JOptionPane.YES_NO_OPTION);

                if (result != JOptionPane.YES_OPTION) return;
                def.getSSD().removeSelectedBoxes();
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_SHOW_REFIT_LIST)) {
            refList.show();
        } else if (e.getActionCommand().equals(ACTION_EDIT)) {
            if (alignmentMode) {
                // The edit dialog opens only when at least one box is selected.
                SSD.Box[] boxes = def.getSSD().getSelectedBoxes();

                if (boxes.length == 0) return;
                new SSDBoxEditDlg(this, boxes);
            }
        } else if (e.getActionCommand().equals(ACTION_UNDO_LAST_ADD)) {
            // Undo removes only the most recent add, in the order the adds were made. It then
            // repaints the sheet.
            if (adds.size() > 0) {
                // The record holds the top-left corner and the counts used by addBoxes, so
                // removeBoxes can take out exactly that block; a record (12,40,3,1) removes a row
                // of three boxes starting at (12,40).
                AddBoxes add = (AddBoxes) adds.elementAt(adds.size() - 1);

                adds.removeElementAt(adds.size() - 1);
                def.getSSD().removeBoxes(add.x, add.y, add.numX, add.numY);
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_NORMAL_MODE)) {
            // Leaving selection mode clears any selection, so no highlighted boxes remain while
            // clicks add boxes.
            boolean orig = alignmentMode;
            
            autoIncrement = false;
            alignmentMode = false;
            setCheckBoxMenuGroup(e.getSource(), modes);
            if (orig) {
                def.getSSD().unSelectAll();
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_AUTO_INC_MODE)) {
            boolean orig = alignmentMode;

            autoIncrement = true;
            alignmentMode = false;
            setCheckBoxMenuGroup(e.getSource(), modes);
            if (orig) {
                def.getSSD().unSelectAll();
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_ALIGNMENT_MODE)) {
            // Entering selection mode keeps the existing selection; it is cleared only when
            // leaving.
            alignmentMode = true;
            autoIncrement = false;
            setCheckBoxMenuGroup(e.getSource(), modes);
        } else if (e.getActionCommand().equals(ACTION_SELECT_ALL)) {
            if (alignmentMode) {
                def.getSSD().selectAll();
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_UNSELECT_ALL)) {
            if (alignmentMode) {
                def.getSSD().unSelectAll();
                ssdImage.repaint();
            }
        } else if (e.getActionCommand().equals(ACTION_SELECT_PROPS)) {
            // Copies every property of the chosen chart entry into def, overwriting existing keys
            // with the same name. The table is then rebound to show them, and no change is made if
            // nothing was chosen.
            MasterShipChartDlg dlg = new MasterShipChartDlg(this, true);
            MasterShipChart.Entry entry = dlg.getSelectedEntry();

            if (entry == null) return;
            Enumeration keys = entry.getProperties().keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                
                def.setProperty(key, entry.getValue(key));
            }
            ((HashTableModel) propTable.getModel()).
                setHashTable(def.getProperties());
        }
    }

    /**
     * Turns mouse input into SSD edits. In normal and template modes a release adds or edits
     * boxes; in selection mode a press starts the anchor, movement stretches the rectangle and a
     * release selects the boxes inside it. The processing flag blocks releases that arrive while a
     * dialog from an earlier release is open.
     */
    class MouseClicked extends MouseAdapter implements MouseMotionListener {
        protected boolean processing;
        Point anchor;

        public void mouseReleased(MouseEvent e) {
            SSD ssd = def.getSSD();
            // At scale 2 a release at screen (101,57) maps to image pixel (50,28); integer
            // division drops the remainder.
            int x = e.getX() / sizeMultiplier;
            int y = e.getY() / sizeMultiplier;
            SSD.Box box = ssd.findBoxByLocation(x, y);

            // Nothing happens before an image is loaded, or while an earlier release is still
            // being handled.
            if (processing || lookup == null) return;
            // With no drag anchor and not in selection mode, a release either edits the box under
            // the cursor or starts a new box.
            if (anchor == null && !alignmentMode) {
                processing = true;
                // A release on an existing box opens the edit dialog for that box alone; if the
                // user deletes it, only the box's scaled area is repainted.
                if (box != null) {
                    SSD.Box boxes[] = new SSD.Box[1];
                    SSDBoxEditDlg dlg;

                    boxes[0] = box;
                    dlg = new SSDBoxEditDlg(SSDDefinitionTool.this, boxes);
                    processing = false;
                    if (dlg.wasCancelled()) return;
                    if (dlg.wasDeleted()) {
                        ssd.removeBox(box);
                        ssdImage.repaint(box.getX() * sizeMultiplier,
                             box.getY() * sizeMultiplier,
                             ssd.getBoxSizeX() * sizeMultiplier,
                             ssd.getBoxSizeY() * sizeMultiplier);
                    }
                    return;
                }
                // New boxes start only on a white pixel; a release on a border or on printed marks
                // does nothing.
                if (! Color.white.equals(lookup.getColor(x, y))) {
                    processing = false;
                    return;
                } else {
                    SSDDefinitionDlg dlg;

                    // Template mode repeats the last group with its designator advanced, without a
                    // dialog; until the first add, lastBox is uninitialized and the dialog is
                    // used.
                    if (autoIncrement && lastBox.isInitialized()) {
                        lastBox.increment();
                        addBoxes(x, y, lastBox.offsetX, 
                            lastBox.offsetY, lastBox.numX, 
                            lastBox.numY, lastBox.desig, 
                            lastBox.firingArc, lastBox.boxType,
                            lastBox.hitOn, lastBox.section);
                        processing = false;
                        return;
                    }
                    dlg = new SSDDefinitionDlg(SSDDefinitionTool.this);
                    if (dlg.wasCancelled()) {
                        processing = false;
                        return;
                    }

                    addBoxes(x, y, dlg.getOffsetX(), dlg.getOffsetY(),
                        dlg.getNumX(), dlg.getNumY(), dlg.getDesignator(),
                        dlg.getFiringArc(), dlg.getBoxType(), 
                        dlg.getHitTypes(),
                             dlg.getSection());
                    processing = false;
                    return;
                }
            } else {
                // The selection path adjusts the rectangle to the release point. Without Ctrl or
                // Shift the old selection is cleared, so those keys add to it.
                updateSelect(e);
                if ((e.getModifiers() & MouseEvent.CTRL_MASK) == 0 && 
                    (e.getModifiers() & MouseEvent.SHIFT_MASK) == 0)
                    def.getSSD().unSelectAll();
                Rectangle rect;
                
                // The screen rectangle is scaled down in place to image pixels: at scale 2,
                // (20,40,30,10) becomes (10,20,15,5). The rectangle is then cleared so it is no
                // longer drawn.
                rect = ssdImage.getSelectionRect();
                rect.x /= sizeMultiplier;
                rect.y /= sizeMultiplier;
                rect.width /= sizeMultiplier;
                rect.height /= sizeMultiplier;
                def.getSSD().select(rect);
                ssdImage.setSelectionRect(null);
                anchor = null;
            }
        }

        /**
         * Measures the white box around (x,y) and adds a numX by numY block of boxes from its
         * corner. Each scan stops on the first non-white pixel, and getColor returns black outside
         * the image, so every scan ends at the image edge at the latest.
         */
        protected void addBoxes(int x, int y, int offsetX, int offsetY,
                                int numX, int numY, String desig, 
                                int firingArc, int boxType, int hitOn[],
                                int section) {
            int minX = x;
            int maxX = x;
            int minY = y;
            int maxY = y;
            SSD ssd = def.getSSD();

            // minX stops on the left border pixel itself: with borders at x=10 and x=20 and a
            // click at x=15, minX ends at 10; minY is found the same way upward.
            while (Color.white.equals(lookup.getColor(minX, y)))
                minX--;
            while (Color.white.equals(lookup.getColor(x, minY)))
                minY--;
            // The right edge is scanned along row minY+offsetY and the bottom edge down column
            // minX+offsetX. Both start from the click, so when that row or column is not white at
            // the click, the scan stays at the click coordinate.
            int searchX = minX + offsetX;
            int searchY = minY + offsetY;
            while (Color.white.equals(lookup.getColor(maxX, searchY)))
                maxX++;
            while (Color.white.equals(lookup.getColor(searchX, maxY)))
                maxY++;
            // The size counts both border pixels: borders at 10 and 20 give sizeX = 20-10+1 = 11.
            int sizeX = maxX - minX + 1;
            int sizeY = maxY - minY + 1;

            // If never set the size of the default box
            // take this one since the box size 
            // is always the same
            if (ssd.getBoxSizeX() == 0 || ssd.getBoxSizeY() == 0) {
                int result = JOptionPane.
                    showConfirmDialog(scroller,
                                      "Is the box size of (" + sizeX + 
                                      "," + sizeY + ") correct?",
                                      "Right Size ?",
                                      JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) return;
                ssd.setBoxSizeX(sizeX);
                ssd.setBoxSizeY(sizeY);
            }
            // A detected size that differs from the stored box size needs the user's Yes to go
            // ahead; No returns without adding anything.
            if (ssd.getBoxSizeX() != sizeX || 
                ssd.getBoxSizeY() != sizeY) {
                int result = JOptionPane.
                    showConfirmDialog(scroller,
                                      "The SSD box size is (" + 
                                      ssd.getBoxSizeX() + "," +
                                      ssd.getBoxSizeY() + ") and the box size " +
                                      "\ndetected was (" + 
                                      (maxX - minX) + "," + 
                                      (maxY - minY) + "). " +
                                      "They do not match. \n" +
                                      "Ignore ?",
                                      "Size confirmation",
                                      JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) return;
            }
            // The block is anchored at the border corner (minX,minY). Its parameters then become
            // the template for template mode, and the same hitOn array is stored, not a copy.
            ssd.addBoxes(minX, minY, numX, numY, desig, 
                         firingArc, boxType, hitOn, section);
            lastBox.offsetX = offsetX;
            lastBox.offsetY = offsetY;
            lastBox.numX = numX;
            lastBox.numY = numY;
            lastBox.desig = desig;
            lastBox.firingArc = firingArc;
            lastBox.boxType = boxType;
            lastBox.hitOn = hitOn;
            lastBox.section = section;
            // An undo record is pushed only after a successful add, so Undo never removes a block
            // that was cancelled.
            adds.addElement(new AddBoxes(minX, minY, numX, numY));
            // Only the new block is repainted, at scale: 3 boxes of size 11 at scale 2 cover 66
            // screen pixels across.
            ssdImage.repaint(minX * sizeMultiplier, minY * sizeMultiplier,
                             numX * sizeX * sizeMultiplier, 
                             numY * sizeY * sizeMultiplier);
        }

        /**
         * In selection mode a press stores the anchor in screen coordinates and shows a 1x1
         * rectangle; the release scales it down later.
         */
        public void mousePressed(MouseEvent e) {
            if (alignmentMode) {
                anchor = new Point(e.getX(), e.getY());
                ssdImage.setSelectionRect(new Rectangle(e.getX(), e.getY(),
                                                        1, 1));
            }
        }

        public void mouseClicked(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        /**
         * Stretches the rectangle between the anchor and the current point: anchor (50,40) and
         * pointer (30,60) give x=30, y=40, width 20, height 20. It does nothing when there is no
         * anchor.
         */
        protected void updateSelect(MouseEvent e) {
            if (anchor == null) return;
            int maxX = Math.max(e.getX(), anchor.x);
            int maxY = Math.max(e.getY(), anchor.y);
            int minX = Math.min(e.getX(), anchor.x);
            int minY = Math.min(e.getY(), anchor.y);

            ssdImage.updateSelectionRect(minX, minY,
                                         maxX - minX, maxY - minY);
        }

        /**
         * Moves also update the rectangle, since no anchor exists outside a selection drag.
         */
        public void mouseMoved(MouseEvent e) {
            updateLocationInfo(e);
            updateSelect(e);
        }
        public void mouseDragged(MouseEvent e) {
            updateLocationInfo(e);
            updateSelect(e);
        }

        /**
         * The status text shows screen coordinates but the colour of the image pixel under them;
         * outside the image the colour reads as r = 0, g = 0, b = 0.
         */
        public void updateLocationInfo(MouseEvent e) {
            String text = "Mouse : (" + e.getX() + "," + e.getY() + ") Color: ";
            
            if (lookup != null) {
                Color color;
                int x = e.getX() / sizeMultiplier;
                int y = e.getY() / sizeMultiplier;
                
                color = lookup.getColor(x, y);
                text += "r = " + color.getRed() + " , " +
                        "g = " + color.getGreen() + " , " +
                        "b =" + color.getBlue();
                }
                mouseLocation.setText(text);
            }
            public void mouseExited(MouseEvent e) {
            }
    }

    /**
     * Draws the sheet image and the selected refit's boxes at the current scale, plus the cyan
     * selection rectangle; its size is pinned to the image size times sizeMultiplier.
     */
    class SSDImage extends JComponent {
        ImageIcon img;
        SSD ssd;
        Rectangle selectionRect;

        public SSDImage(ImageIcon img, SSD ssd) {
            setImage(img);
            setSSD(ssd);
            setDoubleBuffered(GUB.getGUB().getUI().getDoubleBufferImages());
        }

        public void nullify() {
            img = null;
            if (ssd != null) ssd.nullify();
        }

        public boolean hasSelectionRect() {
            return selectionRect != null;
        }

        public void setSelectionRect(Rectangle rect) {
            // Repaints only when a different rectangle object is set; in-place changes go through
            // updateSelectionRect, which repaints itself.
            boolean paint = selectionRect != rect;
            
            selectionRect = rect;
            if (paint) repaint();
        }

        public Rectangle getSelectionRect() {
            return selectionRect;
        }

        /**
         * Ignored when no rectangle exists, which is the case outside a selection drag.
         */
        public void updateSelectionRect(int x, int y, int width, int height) {
            if (selectionRect == null) return;
            selectionRect.x = x;
            selectionRect.y = y;
            selectionRect.width = width;
            selectionRect.height = height;
            repaint();
        }

        public SSD getSSD() {
            return ssd;
        }

        public ImageIcon getImage() {
            return img;
        }

        public void setSSD(SSD ssd) {
            this.ssd = ssd;
        }

        /**
         * Flushes the previous image before replacing it. A null image leaves the old size
         * unchanged; otherwise the preferred, minimum and maximum sizes are all pinned to the
         * scaled size and the frame is packed around it.
         */
        public void setImage(ImageIcon img) {
            if (this.img != null) this.img.getImage().flush();
            this.img = img;
            System.gc();
            if (img == null) return;
            Dimension dim = new Dimension();
            dim.width = img.getIconWidth() * sizeMultiplier;
            dim.height = img.getIconHeight() * sizeMultiplier;
            setSize(dim.width, dim.height);
            setPreferredSize(dim);
            setMinimumSize(dim);
            setMaximumSize(dim);
            SSDDefinitionTool.this.pack();
            invalidate();
            repaint();
        }

        /**
         * Applies a new sizeMultiplier to the component size without packing the frame; it has no
         * effect before an image is set.
         */
        public void resize() {
            if (img != null) {
                Dimension dim = new Dimension();
                dim.width = img.getIconWidth() * sizeMultiplier;
                dim.height = img.getIconHeight() * sizeMultiplier;
                setSize(dim.width, dim.height);
                setPreferredSize(dim);
                setMinimumSize(dim);
                setMaximumSize(dim);
            }
        }
        /**
         * Scales the image to fill the component, then passes the visible clip and the scale for
         * both axes to the SSD for box painting. The selection rectangle is drawn in screen
         * coordinates, the same ones the mouse handler stores.
         */
        public void paintComponent(Graphics g) {
            getLocation();
            
            super.paintComponent(g);
            if (img != null) g.drawImage(img.getImage(), 0, 0,
                 img.getIconWidth() * sizeMultiplier,
                 img.getIconHeight() * sizeMultiplier, null);
            if (ssd != null) {
                Rectangle r = g.getClipBounds();
                Dimension dim = getSize();
                Rectangle bnds = new Rectangle(0, 0, dim.width * sizeMultiplier,
                                              dim.height * sizeMultiplier);
                
                r = r.intersection(bnds);
                ssd.paintSelectedRefitBoxes(g, r, sizeMultiplier, sizeMultiplier);
                if (selectionRect != null) {
                    g.setColor(Color.cyan);
                    g.drawRect(selectionRect.x, selectionRect.y, 
                               selectionRect.width, selectionRect.height);
                }
            }
        }
    }

    /**
     * Undo record of one addBoxes call: the block's top-left image pixel and how many boxes it
     * spans in each direction.
     */
    static class AddBoxes {
        public AddBoxes(int x, int y, int numX, int numY) {
            this.x = x;
            this.y = y;
            this.numX = numX;
            this.numY = numY;
        }
        public int x, y, numX, numY;
    }
    
    /**
     * Colour lookup over a row-major pixel array. new Color(int) treats the value as opaque RGB,
     * so alpha bits never affect a comparison with Color.white.
     */
    class Pixelator {
        public Pixelator(int[] pixels, int width, int height) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
        }

        /**
         * After this, in-range lookups would fail on the missing array, so it is called only when
         * the lookup is being replaced.
         */
        public void nullify() {
            pixels = null; // Save memory
        }

        /**
         * Outside the image it answers black, which is what ends the white-pixel scans in addBoxes
         * at the image edge.
         */
        public Color getColor(int x, int y) {
            if (x >= 0 && x < width && y >= 0 && y < height)
                return new Color(pixels[y * width + x]);
            else return Color.black;
                
        }

        /**
         * Checks that every pixel in the inclusive rectangle matches color; it prints the first
         * mismatch and returns false, and a null colour also returns false.
         */
        public boolean sameColor(int minX, int maxX, int minY, int maxY,
                                 Color color) {
            if (color == null) return false;
            for (int x = minX; x <= maxX; x++)
                for (int y = minY; y <= maxY; y++) {
                    if (! color.equals(getColor(x, y))) {
                        System.out.println("Found color = " + getColor(x, y) + " at (" + x + "," + y + ")");
                        return false;
                    }
                }
            return true;
        }
        int pixels[];
        int width, height;
    }

    /**
     * Window close handler that asks for the same confirmation as the Close menu item. It removes
     * itself before clearing the frame.
     */
    class SSDDefToolFrameMonitor extends WindowAdapter {
        // close the frame
        public void windowClosing(WindowEvent e) {
            int result = JOptionPane.showConfirmDialog(scroller,
                                             "Are you sure you want to exit?",
                                             "Confirmation",
                                             JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION) {
                Util.saveWindowBounds(SSDDefinitionTool.this, "SSDDefinitionToolWin");
                refList.savePosition();
                if (startedFromMain) System.exit(0);
                else {
                    if (GUBUI.globalMenu()) 
                        GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
                    removeWindowListener(this);
                    nullify();
                    dispose();
                }
            }
        }
    }

    /**
     * Entry point used from within the host application: closing then disposes the frame instead
     * of exiting.
     */
    static public void startTool() {
        createFrame(false);
    }

    /**
     * The frame is built first, then the shared SSD name and definition tables and the master ship
     * chart are loaded; a chart that fails to load is ignored. Saved bounds are applied after
     * pack, so they override the packed size.
     */
    public static void createFrame(boolean startedFromMain) {
        JFrame w = new SSDDefinitionTool(startedFromMain);

        SSD.loadHitTypeNames("data/sfbol/hittypes.names");
        SSD.loadKindNames("data/sfbol/boxtypes.names");
        SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
        SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
        try {
            MasterShipChart.loadMasterShipChart("master_ship.chart",
                                                "data/sfbol", true);
        } catch (Throwable t) {
        }
        w.pack();
        Util.restoreWindowBounds(w, "SSDDefinitionToolWin");
        w.show();
    }

    /**
     * Standalone start: user settings are loaded first because the tool reads remembered folders
     * and window bounds from them.
     */
    public static void main(String[] args) {
        GUB.loadDefaultUserInfo();
        createFrame(true);
    }

    /**
     * Alphabet used to advance letter designators in template mode.
     */
    static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    /**
     * Template of the last added box group; template mode reuses every field and only the
     * designator changes.
     */
    static class BoxTypeParams {
        int numX, numY, offsetX, offsetY, firingArc, boxType;
        int section;
        int[] hitOn;
        String desig;

        /**
         * Only a real add sets non-zero counts, so a fresh instance reports false and the dialog
         * is used instead.
         */
        public boolean isInitialized() {
            return numX != 0 || numY != 0;
        }

        /**
         * A numeric designator goes up by one ("9" to "10", "-3" to "-2"). Otherwise its first
         * letter moves to the next letter ("b7" to "C"). "Z", a blank designator and a first
         * character that is not a letter are left unchanged.
         */
        public void increment() {
            if (desig == null || desig.trim().length() == 0) return;
            try {
                int num = Integer.valueOf(desig).intValue();
                num++;
                desig = num + "";
            } catch (Throwable t) {
                String letter;
                int index;
                
                letter = desig.substring(0, 1).toUpperCase();
                index = letters.indexOf(letter);
                if (index < 0 || index + 1 >= letters.length()) return;
                desig = letters.substring(index + 1, index + 2);
            }
        }
    }
}
