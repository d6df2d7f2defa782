/*
 * A modal Swing dialog that collects the number of text-based SSD boxes to add, along with their
 * designator, firing arc, box kind and section. The constructor builds the form and shows it, and
 * does not return until Ok or Cancel disposes the dialog; the caller then reads the getters and
 * wasCancelled(). Kind names, labels, arc codes and hit types come from static SSD methods. Hit
 * types cannot be edited here and are always the defaults for the selected kind. The static
 * previous* fields remember the last accepted kind index, arc text and section, and change only
 * when Ok passes validation.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class TextSSDDefinitionDlg extends JDialog implements ActionListener {

  static final String  ACTION_SHOW_STRING = "ACTION_SHOW_STRING";
  static final String ACTION_CANCEL = "ACTION_CANCEL";
  static final String ACTION_OK = "ACTION_OK";
  /**
   * The blank first entry makes getSection() return -1; Core gives 0 and "1" through "6" give 1
   * through 6.
   */
  static final String[] sections =
    { "", "Core", "1", "2", "3", "4", "5", "6" };

  /**
   * Shared across instances and written only by an Ok that passes validated().
   */
  static int previousSection = 0;
  static int previousSelection = 0;
  static String previousArc;

  JTextField numOfBoxes;
  JTextField desig, firingArc;
  JComboBox  kind, section;

  boolean wasCancelled;

  public TextSSDDefinitionDlg(JFrame parent) {

    super(parent, "Add Text-based SSD boxes", true);

    init();

    pack();

    UIUtils.centerDialog(this);
    // The dialog is modal, so this call blocks until actionPerformed disposes it.
    show();

    return;
  }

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

  public int getNumOfBoxes() {
    // Integer.valueOf throws NumberFormatException for text that is not a whole number, including
    // an empty field.
    return Integer.valueOf(numOfBoxes.getText()).intValue();
  }

  public String getDesignator() {
    return desig.getText();
  }

  public int getFiringArc() {

    // Trimmed and upper-cased first, so " rx " is converted as "RX".
    String arcText = firingArc.getText().trim().toUpperCase();
    return SSD.convertStringToFiringArc(arcText);
  }

  public int getSection() {

    return section.getSelectedIndex() - 1;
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

  /**
   * Computed from the selected kind on each call, so the result always matches the kind currently
   * shown.
   */
  public int[] getHitTypes() {
    int[] hits = SSD.getDefaultHits(getBoxType());
    return hits;
  }

  public boolean wasCancelled() {
    return wasCancelled;
  }

  protected void init() {

    JPanel fieldPanel = new JPanel();
    JPanel outerPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton jbtn;

    outerPanel.setLayout(new BorderLayout());

    numOfBoxes = new JTextField("1");
    desig   = new JTextField();
    // Starts from the arc text accepted last time.
    firingArc = new JTextField(previousArc);

    kind    = new JComboBox();
    section  = new JComboBox(sections);
    section.setSelectedIndex(previousSection);

    // Pre-selecting the text lets the first keystroke replace the default value.
    numOfBoxes.selectAll();
    firingArc.selectAll();

    fillKind(kind);

    fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));

    fieldPanel.add(addField("Number Of Boxes: ", numOfBoxes));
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

    jbtn = new JButton("Show Box Label");
    jbtn.setActionCommand(ACTION_SHOW_STRING);
    jbtn.addActionListener(this);
    buttonPanel.add(jbtn);
    buttonPanel.add(Box.createHorizontalGlue());

    outerPanel.add(buttonPanel, BorderLayout.SOUTH);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(outerPanel, BorderLayout.CENTER);

    return;
  }


  /**
   * For kinds 26, 22, 3 and 4 the designator must not be empty and must parse as a single integer
   * with Integer.valueOf. So "12" passes, while "1,2", "A" and " 12" fail, and the message appears
   * over the designator field. Other kinds always pass.
   */
  protected boolean validated() {

    int boxType = getBoxType();

    // these box types need a numeric designator
    if( boxType == 26
    ||  boxType == 22
    ||  boxType == 3
    ||  boxType == 4
    ) {
      if( getDesignator().length() == 0 ) {
        JOptionPane.showMessageDialog(desig, "Please specify a numeric designator for the " + kind.getSelectedItem() + " hit");
        return false;
      } else {
        try {
          Integer.valueOf(getDesignator()).intValue();
        } catch( Throwable doh ) {
          JOptionPane.showMessageDialog(desig, "Please specify a numeric designator for the " + kind.getSelectedItem() + " hit");
          return false;
        }
      }
    }

    return true;
  }

  protected void fillKind(JComboBox box) {
    Vector vec = SSD.getKindNames((short) 1);

    // If SSD gives no names, the box stays empty and no selection is restored.
    if( vec == null || vec.size() == 0 ) return;

    int i,j;
    String s1, s2;

    // the first name is added as is; the rest
    // are inserted in sorted order.
    box.addItem(vec.elementAt(0));

    // Insertion sort by case-sensitive String.compareTo: each name goes before the first item it
    // precedes, or at the end; C, A, D ends up as A, C, D.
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

  public void actionPerformed(ActionEvent e) {

    if (e.getActionCommand().equals(ACTION_CANCEL)) {
      wasCancelled = true;
      dispose();
      return;

    } else if (e.getActionCommand().equals(ACTION_SHOW_STRING)) {
      // Builds the label from the current values without validating them and shows it over the
      // designator field.
      String label = SSD.getLabel( getBoxType(), getDesignator(), getFiringArc() );
      JOptionPane.showMessageDialog(desig, "The label will be \"" + label + "\"");
    } else if (e.getActionCommand().equals(ACTION_OK)) {
      if (!validated()) return;
      // Only an Ok that passes validation gets here, so Cancel leaves the previous* fields as they
      // were.
      previousSelection = kind.getSelectedIndex();
      previousArc = firingArc.getText();
      previousSection = section.getSelectedIndex();
      dispose();
    }
  }

}
