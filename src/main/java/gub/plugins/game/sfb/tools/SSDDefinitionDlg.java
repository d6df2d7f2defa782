/*
 * A modal Swing dialog that collects the settings for defining SSD boxes: box counts and search
 * offsets in X and Y, a designator, a firing arc, a box kind, a section and a set of hit types.
 * The constructor builds the form and shows it, and does not return until Ok or Cancel disposes
 * the dialog; the caller then reads the getters and wasCancelled(). Kind names, labels, arc codes
 * and default hit types all come from static SSD methods. The static previous* fields carry the
 * last accepted kind index, arc text, section and hit types into the next dialog, and are written
 * only when Ok passes validation.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class SSDDefinitionDlg extends JDialog implements ActionListener, ItemListener {

  static final String ACTION_HIT_ON = "ACTION_HIT_ON";
  static final String ACTION_SHOW_STRING = "ACTION_SHOW_STRING";
  static final String ACTION_CANCEL = "ACTION_CANCEL";
  static final String ACTION_OK = "ACTION_OK";
  /**
   * Index 0 is a blank entry, so getSection() maps blank to -1, Core to 0 and "1" through "6" to 1
   * through 6.
   */
  static final String[] sections =
    { "", "Core", "1", "2", "3", "4", "5", "6" };

  /**
   * Characters allowed in the designator for kinds that need a numeric one; the comma allows lists
   * such as "1,2".
   */
  static final String validNumChars = "0123456789,";

  /**
   * Shared by every instance and written only by an Ok that passes validated(), so a cancelled
   * dialog leaves them unchanged; previousHitOn stays null until the first accepted Ok, and init()
   * then falls back to the kind's default hits.
   */
  static int previousSection = 0;
  static int previousSelection = 0;
  static String previousArc;
  static int[] previousHitOn;

  JTextField numX, numY, offsetX, offsetY;
  JTextField desig, firingArc;
  JComboBox kind, section;

  boolean wasCancelled;
  /**
   * Hit types for the box being defined; reset to the kind's defaults whenever a new kind is
   * selected, and replaced by the Hit On dialog's result unless that dialog is cancelled.
   */
  int[] hitOn;

  public SSDDefinitionDlg(JFrame parent) {

    super(parent, "Search Parameters", true);

    init();

    pack();

    UIUtils.centerDialog(this);
    // The dialog is modal, so this call blocks until actionPerformed disposes it.
    show();

    return;
  }

  /**
   * Puts one component in its own row: the label then the component from left to right, or, with a
   * null label, the component alone pinned to the west edge.
   */
  protected JPanel addField(String labelText, JComponent comp) {
    JPanel panel = new JPanel();

    if (labelText == null) {
      panel.setLayout(new BorderLayout());
      panel.add(comp, BorderLayout.WEST);
    } else {
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(new JLabel(labelText));
      panel.add(comp);
    }

    return panel;
  }

  public int getNumX() {
    // Integer.valueOf throws NumberFormatException when the text is not a whole number, such as an
    // empty field; the same holds for the other three numeric getters.
    return Integer.valueOf(numX.getText()).intValue();
  }

  public int getNumY() {
    return Integer.valueOf(numY.getText()).intValue();
  }

  public int getOffsetX() {
    return Integer.valueOf(offsetX.getText()).intValue();
  }

  public int getOffsetY() {
    return Integer.valueOf(offsetY.getText()).intValue();
  }

  public String getDesignator() {
    return desig.getText();
  }

  public int getFiringArc() {
    // Trimmed and upper-cased first, so " fx " is converted as "FX".
    String arcText = firingArc.getText().trim().toUpperCase();
    return SSD.convertStringToFiringArc(arcText);
  }

  /**
   * Falls back to 0 when SSD.getKindInt returns null for the selected name.
   */
  public int getBoxType() {
    Integer intValue = SSD.getKindInt((String)kind.getSelectedItem());
    if (intValue != null) {
      return intValue.intValue();
    }
    return 0; // unknown
  }

  public int getSection() {
    return section.getSelectedIndex() - 1;
  }

  public int[] getHitTypes() {
    return hitOn;
  }

  public int[] getDefaultHitTypes() {
    int[] hits = SSD.getDefaultHits(getBoxType());
    return hits;
  }

  public boolean wasCancelled() {
    return wasCancelled;
  }

  /**
   * Only kinds 26, 22, 3 and 4 are checked: the designator must not be empty, and its trimmed text
   * may hold only digits and commas. So "1,2" passes, while "A" shows a message and keeps the
   * dialog open. Any other kind always passes.
   */
  protected boolean validated() {
    int boxType = getBoxType();

    // these box types need a numeric designator
    if( boxType == 26
    ||  boxType == 22
    ||  boxType == 3
    ||  boxType == 4
    ) {
      if (getDesignator().length() == 0) {
        JOptionPane.showMessageDialog(this, "Please specify a numeric designator for the " + kind.getSelectedItem() + " hit");
        return false;
      } else {
        StringBuffer buf = new StringBuffer(getDesignator().trim());
        for (int i=0; i < buf.length(); i++) {
          char ch = buf.charAt(i);
          if (validNumChars.indexOf(ch) < 0) {
            JOptionPane.showMessageDialog(this, "Please specify a numeric designator for the " + kind.getSelectedItem() + " hit");
            return false;
          }
        }
      }
    }
    return true;
  }

  protected void init() {

    JPanel fieldPanel = new JPanel();
    JPanel outerPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton jbtn;

    outerPanel.setLayout(new BorderLayout());

    numX = new JTextField("1");
    numY = new JTextField("1");
    offsetX = new JTextField("1");
    offsetY = new JTextField("1");
    desig   = new JTextField();
    // Starts from the arc text accepted last time.
    firingArc = new JTextField(previousArc);

    section  = new JComboBox(sections);
    section.setSelectedIndex(previousSection);

    kind    = new JComboBox();

    // Pre-selecting the text lets the first keystroke replace the default value.
    numX.selectAll();
    numY.selectAll();
    offsetX.selectAll();
    offsetY.selectAll();
    firingArc.selectAll();

    // The box is filled and given its remembered selection before the listener is attached, so
    // those selection changes do not reset hitOn.
    fillKind(kind);
    kind.addItemListener(this);

    fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));

    fieldPanel.add(addField("# of boxes in the X direction : ", numX));
    fieldPanel.add(addField("# of boxes in the Y direction : ", numY));
    fieldPanel.add(addField("X Search offset : ", offsetX));
    fieldPanel.add(addField("Y Search offset : ", offsetY));

    fieldPanel.add(addField("Designator (A,B,C or 1,2,3) : ", desig));
    fieldPanel.add(addField("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
    fieldPanel.add(addField("Kind Of Box: ", kind));
    fieldPanel.add(addField("Section: ", section));

    outerPanel.add(fieldPanel, BorderLayout.CENTER);

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());

    jbtn = new JButton("Ok");
    jbtn.setActionCommand(ACTION_OK);
    jbtn.addActionListener(this);
    // Pressing Enter in the dialog triggers Ok.
    getRootPane().setDefaultButton(jbtn);
    buttonPanel.add(jbtn);
    buttonPanel.add(Box.createHorizontalGlue());

    jbtn = new JButton("Cancel");
    jbtn.setActionCommand(ACTION_CANCEL);
    jbtn.addActionListener(this);
    buttonPanel.add(jbtn);
    buttonPanel.add(Box.createHorizontalGlue());

    jbtn = new JButton("Hit On");
    jbtn.setActionCommand(ACTION_HIT_ON);
    jbtn.addActionListener(this);
    buttonPanel.add(jbtn);
    buttonPanel.add(Box.createHorizontalGlue());

    jbtn = new JButton("Show Box Label");
    jbtn.setActionCommand(ACTION_SHOW_STRING);
    jbtn.addActionListener(this);
    buttonPanel.add(jbtn);
    buttonPanel.add(Box.createHorizontalGlue());

    outerPanel.add(buttonPanel, BorderLayout.SOUTH);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(outerPanel, BorderLayout.CENTER);

    // Done after the kind list is filled, because the default hits depend on the selected kind.
    hitOn = previousHitOn;
    if (hitOn == null) {
      hitOn = getDefaultHitTypes();
    }
    return;
  }

  protected void fillKind(JComboBox box) {

    Vector vec = SSD.getKindNames( (short) 1 );

    // If SSD gives no names, the box stays empty and no selection is restored.
    if( vec == null || vec.size() == 0 ) return;

    int i,j;
    String s1, s2;

    // the first name is added as is; the rest
    // are inserted in sorted order.
    box.addItem(vec.elementAt(0));

    // Insertion sort: each name goes before the first existing item it precedes under
    // case-sensitive String.compareTo, or else at the end. For names C, A, D: C is added, A is
    // inserted at index 0 and D is appended, giving A, C, D.
    for(i=1; i<vec.size(); i++) {
      s1 = (String) vec.elementAt(i);

      for(j=0; j < box.getItemCount(); j++) {
        s2 = (String) box.getItemAt(j);
        if (s1.compareTo(s2) < 0) {
          box.insertItemAt(s1, j);
          break;
        }
      }

      if (j >= box.getItemCount()) {
        box.addItem(s1);
      }
    }

    // previousSelection is an index into this sorted list, not a name.
    box.setSelectedIndex(previousSelection);
  }

  /**
   * Choosing a new kind discards any hit types set through the Hit On dialog in favour of that
   * kind's defaults; the DESELECTED event for the old kind is ignored.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // Then the default hit types should be set.
      hitOn = getDefaultHitTypes();
    }
  }

  public void actionPerformed(ActionEvent e) {

    if (e.getActionCommand().equals(ACTION_CANCEL)) {
      wasCancelled = true;
      dispose();
      return;
    } else if (e.getActionCommand().equals(ACTION_HIT_ON)) {
      // Opens the hit-type editor seeded with the current hits; hitOn changes only if that dialog
      // was not cancelled.
      SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg(this, hitOn, false);

      if (!dlg.wasCancelled()) {
        hitOn = dlg.getHitTypes();
      }
    } else if (e.getActionCommand().equals(ACTION_SHOW_STRING)) {
      // Builds the label from the current field values without validating them.
      String label = SSD.getLabel( getBoxType(), getDesignator(), getFiringArc() );
      JOptionPane.showMessageDialog(null, "The label will be \"" + label + "\"");
    } else if (e.getActionCommand().equals(ACTION_OK)) {
      if (!validated()) return;
      // Stores the choices for the next dialog; previousHitOn holds a reference to the same array,
      // not a copy.
      previousSelection = kind.getSelectedIndex();
      previousArc = firingArc.getText();
      previousHitOn = hitOn;
      previousSection = section.getSelectedIndex();
      dispose();
    }
  }
}
