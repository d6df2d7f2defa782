/*
 * Panel for choosing a comparison and one or two values for an alarm's criteria, loaded from a
 * form resource. The combo box index and a numeric type code are mapped both ways by
 * getCompareType, setCompareType and the static getCompareStringForType, which must stay in step
 * with the order of compareValues and compareValuesAbbrev. Choosing either of the last two entries
 * shows the second value field, and only then does getValue2 return its text.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

/**
Panel used to display criteria
*/
public class CriteriaPanel extends JPanel implements ItemListener{
  /**
   * Order matters: the index here is the combo position, and the two arrays must line up entry for
   * entry.
   */
  public static final String [] compareValues={
    "Equal To",
    "Less Than",
    "Less Than Or Equal To",
    "Greater Than",
    "Greater Than or Equal To",
    "Not Equal To",
    "Between",
    "Not Between",
  };
  public static final String [] compareValuesAbbrev={
    "=",
    "<",
    "<=",
    ">",
    "=>",
    "<>",
    "Between",
    "Not Between",
  };
  // Maps a comparison type code to its index in compareValues
  public static String getCompareStringForType(short type,boolean abbreviation){
    // Unknown codes return an empty string rather than an index; e.g. type 9 gives index 5, "Not
    // Equal To", or "<>" when abbreviated.
    int index=0;
    switch(type){
      case 1:
        index=0;
        break;
      case 2:
        index=1;
        break;
      case 3:
        index=2;
        break;
      case 4:
        index=3;
        break;
      case 5:
        index=4;
        break;
      case 9:
        index=5;
        break;
      case 16:
        index=6;
        break;
      case 24:
        index=7;
        break;
      default:
        return "";
    }
    if(abbreviation){
      return compareValuesAbbrev[index];
    }
    return compareValues[index];
  }
  private JComboBox compare;
  private JLabel valueText;
  private JTextField value1;
  private JTextField value2;
  public CriteriaPanel(){
    init();
  }
  protected void init(){
  JPanel panel = FoamLoader.loadResource("forms/base/alarm/CriteriaPanel.gui_xml");
  compare=(JComboBox)DialogResource.getComponentByName(panel,"compare");
  valueText=(JLabel)DialogResource.getComponentByName(panel,"valueText");
  value1=(JTextField)DialogResource.getComponentByName(panel,"value1");
  value2=(JTextField)DialogResource.getComponentByName(panel,"value2");

  // Hidden at first because the combo starts on the first entry, which takes a single value.
  value2.setVisible(false);
  compare.setModel(new DefaultComboBoxModel(compareValues));
  compare.addItemListener(this);
  setLayout(new BorderLayout());
  add(panel,BorderLayout.CENTER);
  }
  public short getCompareType(){
    switch(compare.getSelectedIndex()){
      case 0:
        return 1;
      case 1:
        return 2;
      case 2:
        return 3;
      case 3:
        return 4;
      case 4:
        return 5;
      case 5:
        return 9;
      case 6:
        return 16;
      case 7:
        return 24;
    }
    // Reached only with no selection (index -1); the panel then reports code 0.
    return 0;
  }
  public void setCompareType(short type){
    int index=0;
    switch(type){
      case 1:
        index=0;
        break;
      case 2:
        index=1;
        break;
      case 3:
        index=2;
        break;
      case 4:
        index=3;
        break;
      case 5:
        index=4;
        break;
      case 9:
        index=5;
        break;
      case 16:
        index=6;
        break;
      case 24:
        index=7;
        break;
    }
    // An unknown code leaves index at 0, so the first entry is selected.
    compare.setSelectedIndex(index);
  }
  public String getValue1(){
    return value1.getText();
  }
  public int getValueNumber1() throws NumberFormatException{
    // Throws NumberFormatException for empty or non-numeric text; callers choose the fallback.
    return Integer.valueOf(value1.getText());
  }
  public void setValue1(String value){
    if(value==null){
      value1.setText("");
    }
    else{
      value1.setText(value);
    }
  }
  public boolean isTwoValuedCriteria(){
    // Indexes 6 and 7 are the "Between" and "Not Between" entries.
    return compare.getSelectedIndex()==6||compare.getSelectedIndex()==7;
  }
  public String getValue2(){
    if(isTwoValuedCriteria()){
      return value2.getText();
    }
    // Null for single-valued comparisons, even if the hidden field still holds text.
    return null;
  }
  public int getValueNumber2() throws NumberFormatException{
    return Integer.valueOf(value2.getText());
  }
  public void setValue2(String value){
    if(value==null){
      value2.setText("");
    }
    else{
      value2.setText(value);
    }
  }
  /**
   * Keeps the second field's visibility in step with isTwoValuedCriteria on every selection
   * change.
   */
  public void itemStateChanged(ItemEvent e){
    if(compare.getSelectedIndex()==6||compare.getSelectedIndex()==7){
      value2.setVisible(true);
    }
    else{
      value2.setVisible(false);
    }
  }
}
