/*
 * Wraps a form loaded from a resource that asks for a range slot, chosen from a combo box listing
 * "Range #1" to "Range #n", and a number typed into a text field. Callers read the zero-based slot
 * from getRangeNum and the parsed number from getRange.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;

import java.awt.BorderLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class RangePanel extends JPanel
{
   private JComboBox ranges;
   private JTextField  range;
   
   public RangePanel(int numOfRanges)
   {
      init(numOfRanges);
   }

   protected void init(int numOfRanges)
   {
      JPanel panel = (JPanel)FoamLoader.loadResource("forms/sfb_campaign/RangeAction.gui_xml");
      ranges = (JComboBox)DialogResource.getComponentByName(panel,"ranges");
      range = (JTextField)DialogResource.getComponentByName(panel,"range");

      String[] rangeNames = new String[numOfRanges];
      for (int i=0; i<numOfRanges; ++i)
         rangeNames[i] = "Range #" + (i+1);
      
      ranges.setModel(new DefaultComboBoxModel(rangeNames));
      setLayout(new BorderLayout());
      add(panel,BorderLayout.CENTER);
   }
   
   public int getRangeNum()
   {
      // Zero-based, so "Range #1" is 0.
      return ranges.getSelectedIndex();
   }
   
   public int getRange() 
      throws IllegalArgumentException
   {
      try
      {
         // Empty or non-numeric text makes Integer.valueOf throw; any failure is reported as
         // IllegalArgumentException.
         return Integer.valueOf(range.getText()).intValue();
      }
      catch (Throwable t) 
      {
         throw new IllegalArgumentException("Invalid Number Format");
      }
   }
}
