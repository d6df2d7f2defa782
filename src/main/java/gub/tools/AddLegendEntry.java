package gub.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.ColorChoiceBox;

/**
 * This class displays the dialog to add a Legend entry.
 */
public class AddLegendEntry extends JDialog implements ActionListener {
  MapOverlay overlay;
  JTextField desc;
  JComboBox images;
  ColorChoiceBox colors;
  boolean wasCancelled=true;
  static ImageIcon blank=null;

  /** Construct the new dialog with parent frame, title and map overlay */
  public AddLegendEntry(Frame frame,String title,MapOverlay over) {
    super(frame,title,true);
    overlay=over;
    init();
  }

  /** Construct the new dialog with parent dialog, title and map overlay */
  public AddLegendEntry(Dialog dlg,String title,MapOverlay over) {
    super(dlg,title,true);
    overlay=over;
    init();
  }

  /** Initialize the dialog */
  protected void init() {
    getContentPane().setLayout(new BorderLayout());
    desc=new JTextField(10);
    JPanel fieldPanel=new JPanel(new GridLayout(3,2));
    fieldPanel.add(new JLabel("Description:"));
    fieldPanel.add(desc);
    Vector vec=new Vector();
    // The blank icon is built once and shared by every dialog, since the field is static.
    if(blank == null) {
      // A 1x1 image of a single zero pixel, scaled to 15x15 below to match the overlay icons.
      Image blankImage=Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(1,1,new int[1],0,1));
      UIUtil.waitToBeLoaded(blankImage);
      blank=new ImageIcon(blankImage.getScaledInstance(15,15,Image.SCALE_DEFAULT));
    }
    // The blank icon always sits at index 0, so overlay image i appears at combo index i+1.
    vec.addElement(blank);
    for(int i=0;i<overlay.getNumOfImages();i++)
      vec.addElement(new ImageIcon(overlay.getImage(i).getScaledInstance(15,15,Image.SCALE_DEFAULT)));
    images=new JComboBox(vec);
    fieldPanel.add(new JLabel("Image:"));
    fieldPanel.add(images);
    colors=new ColorChoiceBox(true);
    fieldPanel.add(new JLabel("Color:"));
    fieldPanel.add(colors);
    getContentPane().add(fieldPanel,BorderLayout.CENTER);
    getContentPane().add(UIUtil.getOkCancelButtons(this,this),BorderLayout.SOUTH);
    pack();
    // The dialog is modal, so show() blocks until OK or Cancel disposes it; callers read the
    // results after the constructor returns.
    show();
  }

  /** Was the cancel or ok button clicked */
  public boolean wasCancelled() { return(wasCancelled); }

  /** Returns the selected color */
  public Color getColor() { return(colors.getSelectedColor()); }

  /** Returns the selected image index */
  public int getImageIndex() { return(images.getSelectedIndex()-1); }

  /** Return the string description */
  public String getDescription() { return(desc.getText()); }

  /** Handle ok and cancel button click */
  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals("OK")) {
      // Only OK clears the flag; closing the window any other way leaves wasCancelled true.
      wasCancelled=false;
      dispose();
    } else if(e.getActionCommand().equals("CANCEL")) {
      dispose();
    }
  }
}
