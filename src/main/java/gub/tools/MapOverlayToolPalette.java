/*
 * Shows a non-modal tool palette whose getters supply the drawing settings. These are a mode
 * (color, image or erase) chosen by three toggle buttons that behave as a radio group, a counter
 * type, a color, an image scale, a loaded counter image and border flags. Six border checkboxes
 * form a bit mask, and each change puts a sample cell with those borders on a small preview map.
 * useHexMap and useSquareMap swap the preview's map kind and show or hide the last two checkboxes.
 * Clicking the image panel opens a file chooser and loads a gif or jpg as the counter image.
 */
package gub.tools;

import gub.GUB;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.map.square.SquareMap;
import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.Base64SerializableImage;
import pd.pfranz.ui.JImagePanel;
import pd.pfranz.ui.SerializableImage;
import pd.pfranz.util.ExtensionFilter;
import pd.sgbeal.ui.ColorChoiceBox;

/**
 * This class displays the palette used to draw the counters on a map.
 */
class MapOverlayToolPalette extends JDialog implements ActionListener,ItemListener {
  public static final String COLOR_MODE="color";
  public static final String IMAGE_MODE="image";
  public static final String ERASE_MODE="erase";

  /**
   * currentMode and current are kept in step: they start at Color and are updated together in
   * actionPerformed.
   */
  String currentMode;
  JToggleButton current; // what is the current toggle that is pressed
  JToggleButton btns[];  // buttons to press
  JComboBox scale;
  JComboBox type;
  ColorChoiceBox colorSelection;
  JImagePanel image;
  SerializableImage imageFile;
  Dimension initSize;
  MouseListener clicker;
  File selectedImage;
  JTabbedPane pane;
  Vector chkBtns=new Vector();
  ColorMapComponent colorMap;

  public MapOverlayToolPalette(JFrame frame) {
    super(frame,"Tool Palette",false);
    init();
  }

  protected void init() {
    JPanel wrapperPanel=new JPanel(new GridLayout(2,1));
    JPanel btnPanel=new JPanel();
    Vector scaled=new Vector();
    scaled.addElement("None");
    // Index 0 is "None" and index i is "x"+i for 1 to 20, so the selected index itself is the
    // radius returned by getScalingRadius; the default index 1 is "x1".
    for(int i=1;i<21;i++) scaled.addElement("x"+i);
    scale=new JComboBox(scaled);
    scale.setSelectedIndex(1);
    setResizable(false);
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    clicker=new MouseClicker();
    String text[]={"Color","Image","Erase"};
    String action[]={COLOR_MODE,IMAGE_MODE,ERASE_MODE};
    btns=new JToggleButton[text.length];
    btnPanel.setLayout(new GridLayout(1,text.length));
    wrapperPanel.add(btnPanel);
    for(int i=0;i<text.length;i++) {
      btns[i]=new JToggleButton(text[i]);
      btns[i].setActionCommand(action[i]);
      btns[i].addActionListener(this);
      btns[i].setMargin(new Insets(1,1,1,1));
      btnPanel.add(btns[i]);
    }
    currentMode=action[0];
    current=btns[0];
    btns[0].setSelected(true);
    // Scale only applies in image mode; actionPerformed enables it only when Image is pressed.
    scale.setEnabled(false); // start out in color mode
    type=new JComboBox();
    JPanel typePanel=new JPanel(new BorderLayout());
    JLabel label=new JLabel("Type:");
    label.setLabelFor(type);
    typePanel.add(label,BorderLayout.WEST);
    typePanel.add(type,BorderLayout.CENTER);
    wrapperPanel.add(typePanel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(wrapperPanel,BorderLayout.NORTH);
    JPanel panel=new JPanel(new BorderLayout());
    image=new JImagePanel();
    image.setStyle(2);
    image.addMouseListener(clicker);
    image.setLayout(new FlowLayout(FlowLayout.CENTER));
    image.add(new JLabel("Click on the area to load image"));
    // color choice
    JPanel comboPanel=new JPanel(new BorderLayout());
    colorSelection=new ColorChoiceBox(true);
    comboPanel.add(colorSelection,BorderLayout.CENTER);
    comboPanel.add(scale,BorderLayout.EAST);
    // border panel
    JPanel borderPanel=new JPanel();
    borderPanel.setLayout(new BorderLayout());
    JPanel selectionPanel=new JPanel();
    selectionPanel.setLayout(new BoxLayout(selectionPanel,BoxLayout.X_AXIS));
    // Six checkboxes labelled 1 to 6; the order they are added to chkBtns sets which bit each
    // controls in getBorderFlags.
    for(int i=0;i<6;i++) {
      JCheckBox chkBtn=new JCheckBox(""+(i+1));
      chkBtn.setMargin(new Insets(0,0,0,0));
      selectionPanel.add(chkBtn);
      chkBtns.addElement(chkBtn);
      chkBtn.addItemListener(this);
    }
    borderPanel.add(selectionPanel,BorderLayout.NORTH);
    // border selection
    colorMap=new ColorMapComponent(new HexMap(20));
    colorMap.getMap().setMapSize(new BoardLocation(3,3));
    JPanel colorMapPanel=new JPanel();
    colorMapPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    colorMapPanel.add(colorMap);
    borderPanel.add(colorMapPanel,BorderLayout.CENTER);
    // tabbed pane
    pane=new JTabbedPane();
    pane.addTab("Image",image);
    pane.addTab("Border",borderPanel);
    panel.add(comboPanel,BorderLayout.NORTH);
    panel.add(pane,BorderLayout.CENTER);
    getContentPane().add(panel,BorderLayout.CENTER);
    pack();
    // The position falls back to the packed location when no property is saved; only x and y are
    // kept because the dialog is not resizable.
    int x=GUB.getUserInfoPropInt("MapOverlayToolPaletteWindowX",getLocation().x);
    int y=GUB.getUserInfoPropInt("MapOverlayToolPaletteWindowY",getLocation().y);
    setLocation(x,y);
    show();
  }

  /** Return the index of the counter type to draw */
  public int getCellType() { return(type.getSelectedIndex()); }

  /** Sets the counter types, keeping the current selection if possible */
  public void setCellTypes(String values[]) {
    // The old selection is read before the model is replaced. If that value is not in the new
    // list, the combo box ignores it and the new model's first item stays selected.
    String value=(String)type.getSelectedItem();
    type.setModel(new DefaultComboBoxModel(values));
    if(value!=null) type.setSelectedItem(value);
  }

  /** Save the location of the dialog */
  public void saveLocation() {
    GUB.setUserInfoProp("MapOverlayToolPaletteWindowX",getLocation().x);
    GUB.setUserInfoProp("MapOverlayToolPaletteWindowY",getLocation().y);
  }

  /** Returns the selected color */
  public Color getCurrentColor() { return(colorSelection.getSelectedColor()); }

  /** Returns which of the color, image or erase buttons are pressed */
  public String getCurrentMode() { return(currentMode); }

  /** Return the selected scale radius - 0 means do not draw an image */
  public int getScalingRadius() { return(scale.getSelectedIndex()); }

  public short getBorderFlags() {
    // Checkbox i sets bit i; for example, boxes 1 and 3 checked give 1|4 = 5. Six shifts keep flag
    // well within a short.
    short flag=1,result=0;
    for(int i=0;i<chkBtns.size();i++) {
      JCheckBox box=(JCheckBox)chkBtns.elementAt(i);
      if(box.isSelected()) result|=flag;
      flag<<=1;
    }
    return(result);
  }

  public void useHexMap() {
    // Indexes 4 and 5 are checkboxes 5 and 6, shown here and hidden in useSquareMap; hidden boxes
    // keep their selected state and still count in getBorderFlags.
    for(int i=4;i<6;i++) {
      JCheckBox chkBtn=(JCheckBox)chkBtns.elementAt(i);
      chkBtn.setVisible(true);
    }
    Map map=colorMap.getMap();
    // The new map of the other kind takes over the old cell size, overlay and map size, so the
    // sample cell carries over the switch.
    Map newMap=new HexMap(map.getCellSize());
    newMap.setMapOverlay(map.getMapOverlay());
    newMap.setMapSize(map.getMapSize());
    colorMap.setMap(newMap);
  }

  public void useSquareMap() {
    for(int i=4;i<6;i++) {
      JCheckBox chkBtn=(JCheckBox)chkBtns.elementAt(i);
      chkBtn.setVisible(false);
    }
    Map map=colorMap.getMap();
    Map newMap=new SquareMap(map.getCellSize());
    newMap.setMapOverlay(map.getMapOverlay());
    newMap.setMapSize(map.getMapSize());
    colorMap.setMap(newMap);
  }

  public SerializableImage getSerializableImage() { return(imageFile); }

  public void itemStateChanged(ItemEvent e) {
    // The preview map may have no overlay yet, so one is created on the first checkbox change.
    if(colorMap.getMap().getMapOverlay()==null) colorMap.getMap().setMapOverlay(new MapOverlay());
    // Each change puts a cell at (2,2) using the preview's background color and the current border
    // flags, then repaints it.
    colorMap.getMap().getMapOverlay().addCellOverlay(new BoardLocation(2,2),colorMap.getBackground(),null,
                                                     0,getBorderFlags(),(short)0,null);
    colorMap.invalidate();
    colorMap.repaint();
  }

  public void actionPerformed(ActionEvent e) {
    // Clicking the pressed toggle would unpress it; selecting it again keeps one mode chosen.
    if(current==e.getSource()) current.setSelected(true);
    else {
      // The previous toggle is unpressed before the mode and current button switch to the clicked
      // one.
      if(currentMode!=null) current.setSelected(false);
      currentMode=e.getActionCommand();
      current=(JToggleButton)e.getSource();
      if(currentMode.equals(IMAGE_MODE)) scale.setEnabled(true);
      else scale.setEnabled(false);
    }
  }

  class MouseClicker extends MouseAdapter {
    public void mouseReleased(MouseEvent e) {
      // The chooser starts in the working directory, or at the last loaded file if there is one.
      JFileChooser fileDlg=new JFileChooser(new File(".").getPath());
      fileDlg.setFileFilter(new ExtensionFilter(new String[]{"gif","jpg"},"Graphic Image"));
      fileDlg.setDialogTitle("Select image file");
      if(selectedImage!=null) fileDlg.setSelectedFile(selectedImage);
      // A file is loaded only when the choice is approved and the file exists.
      if(fileDlg.showOpenDialog(image)==JFileChooser.APPROVE_OPTION && fileDlg.getSelectedFile().exists()) {
        try {
          Base64EncodedImage newIcon=new Base64EncodedImage(fileDlg.getSelectedFile().getPath(),false);
          image.setImage(newIcon.getImage());
          // imageFile and selectedImage change only after the image loads; a failure leaves the
          // previous image and shows a message.
          imageFile=new Base64SerializableImage(newIcon,image);
          selectedImage=fileDlg.getSelectedFile();
        } catch(Throwable t) {
          JOptionPane.showMessageDialog(image,"Problem loading counter image.");
        }
      }
    }
  }
}
