/*
 * Builds the shuttle part of the piece's settings dialog and writes the choices back to the
 * shuttle piece on OK. The launching unit list holds pieces owned by the current user. The type
 * list is rebuilt from the selected launcher's free shuttle bay assignments whenever that
 * selection changes, and a type change shows or hides the ballistic and target fields. The
 * ballistic checkbox swaps the target unit list for a hex text field in the same panel. handleOk
 * copies target, special orders, launcher, mission, bay, squadron and launch impulse into the
 * piece before the parent's OK handling.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Prompt dialog for shuttles.
 */
public class SFBShuttlePromptDlg extends SFBMovingPromptDlg
                                 implements ItemListener
{
  
  /**
   * Mission strings compared against ShuttleType.mission; SHUTTLE_SP and SHUTTLE_SS are the two
   * that enable ballistic and target input.
   */
  public static final String SHUTTLE_SP = "Scatter Pack";
  public static final String SHUTTLE_SS = "Suicide Shuttle";
  public static final String SHUTTLE_MANNED = "Manned";
  public static final String SHUTTLE_WW = "Wild Weasel";
  

  /**
   * targetHex and targetUnit share targetPanel's center slot, and only one is attached at a time;
   * ToggleBallistic swaps them.
   */
  protected JTextField targetHex;
  protected JTextField squadron;
  protected JComboBox targetUnit;
  protected JComboBox launchingUnit;
  protected JCheckBox ballistic;
  protected JComboBox type;
  protected JTextArea special_orders;
  protected JPanel targetPanel;
  protected JPanel outerTargetPanel;
  protected JPanel ballisticPanel;


    public SFBShuttlePromptDlg(Frame frame,
                            String label,
                            GameController game,
                            GamePiece gp)
    {
        super(frame, label, game, gp);
    }
    
    /**
     * With a null title, the component is handed to addField and the returned panel stays empty;
     * with a title, the label sits west of the component, which fills the rest.
     */
    protected JPanel addFieldCenter (String title, JComponent comp) {
      JPanel panel = new JPanel();
      if (title==null) {
        addField(null,comp);
      } else {
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel(title),BorderLayout.WEST);
        panel.add(comp,BorderLayout.CENTER);
      }
      return panel;
    }
    
    /**
     * Builds the shuttle specific fields: squadron name, type, launching
     * unit, ballistic option, target and special orders.
     */
    protected JComponent getAdditionalFields()
    {
      SFBShuttleGamePiece pc = (SFBShuttleGamePiece)gp;
      
      JPanel outerPanel = new JPanel();
      JPanel bottom = new JPanel();
      JPanel panel = new JPanel();
      
      squadron = new JTextField();
      targetHex = new JTextField(4);
      targetUnit = new JComboBox();
      launchingUnit = new JComboBox();
      ballistic = new JCheckBox();
      type = new JComboBox();
      special_orders = new JTextArea();
      
      targetPanel = new JPanel();
      targetPanel.setLayout(new BorderLayout());
      targetPanel.add(targetUnit,BorderLayout.CENTER);
      
      if (pc.getSquadronName()!=null)
        squadron.setText(pc.getSquadronName());
      
      // The launching list is filled first so its preselected piece decides which types are
      // offered; with no launcher, fillTypes gets null and offers only the Manned entry.
      fillTargetUnit(targetUnit);
      fillLaunchingUnit(launchingUnit);
      if (launchingUnit.getSelectedItem() != null)
        fillTypes(type,((GamePieceListInfo)launchingUnit.getSelectedItem()).getGamePiece());
      else
        fillTypes(type,null);
      
      // Listeners are added after both lists are filled, so the initial fills do not trigger them.
      launchingUnit.addItemListener(this);
      type.addItemListener(new ToggleSeeking());
      
      ballistic.addItemListener(new ToggleBallistic());
      
      ballisticPanel = addFieldCenter("Ballistic ?  ",ballistic);
      outerTargetPanel = addField("Target :",targetPanel);
      
      // Ballistic and target fields are shown only for a Scatter Pack or Suicide Shuttle mission,
      // first for the initial selection and then whenever ToggleSeeking sees a new one.
      ShuttleType initial = (ShuttleType)type.getSelectedItem();
      boolean seeking = initial != null &&
          (SHUTTLE_SP.equals(initial.mission) || SHUTTLE_SS.equals(initial.mission));
      ballisticPanel.setVisible(seeking);
      outerTargetPanel.setVisible(seeking);
      
      outerPanel.setLayout(new BorderLayout());
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      
      panel.add(addField("Squadron Name :", squadron));
      panel.add((addField("Select type :",type)));
      panel.add(addField("Select Launching Unit :",launchingUnit));
      panel.add(ballisticPanel);
      panel.add(outerTargetPanel);
      
      outerPanel.add(panel, BorderLayout.NORTH);
      outerPanel.add(special_orders, BorderLayout.CENTER);
        
      return addSuperComponent(super.getAdditionalFields(), outerPanel);
    }

    /**
     * One entry in the type list. num is the 1-based position of the assignment in the ship's
     * list, or 0 for the placeholder and Manned entries, and handleOk stores it as the shuttle
     * bay. toString gives "#3 - Scatter Pack", or the mission alone when num is 0.
     */
    static class ShuttleType {
      public int num;
      public String mission;
      public ShuttleType(int n,String m) {
        num = n;
        mission = m;
      }
      
      public String toString() {
        if (num == 0) return mission;
        return "#" + num + " - " + mission;
      }
      
    }
   
    /**
     * Only assignments with no unit id and a mission are listed, each keeping its position as num:
     * assignments [taken, free Wild Weasel] give just "#2 - Wild Weasel". An owner that is not a
     * ship, null included, gets a single Manned entry.
     */
    void fillTypes(JComboBox box, GamePiece owner) {
      box.removeAllItems();
      if (owner instanceof SFBShipGamePiece) {
        SFBShipGamePiece ship = (SFBShipGamePiece)owner;
        Vector shuttles = ship.getShuttleBoxAssignments();
        if (shuttles==null) 
          box.addItem(new ShuttleType(0,""));
        else {
          for (int i=0;i<shuttles.size();i++) {
            ShuttleBoxAssignment shuttle = (ShuttleBoxAssignment)shuttles.elementAt(i);
            if (shuttle.getUnitId() == null && shuttle.getMission() != null) {
              box.addItem(new ShuttleType(i+1,shuttle.getMission()));
            }
          }
          if (box.getItemCount() == 0) {
            // A placeholder with bay 0 and an empty mission is added so a ShuttleType can still be
            // selected. The null case adds the same placeholder.
            box.addItem(new ShuttleType(0,""));
          }
        }
      } else {
        box.addItem(new ShuttleType(0,SHUTTLE_MANNED));
      }
      
    }
    
    void fillTargetUnit(JComboBox box) {
       // Entries are the pieces' label strings, not the pieces, and handleOk stores the chosen
       // label as the target.
       Vector gps = game.getGamePieces(true);
       if (gps==null) return;
       for (int i=0;i<gps.size();i++) {
         GamePiece gp = (GamePiece)gps.elementAt(i);
         box.addItem(gp.getLabel());
       
       }
    }
    
    void fillLaunchingUnit(JComboBox box) {
      // Pieces whose owner attribute matches the current user name. The piece whose ID equals the
      // shuttle's launch_unit_id is preselected; with several matches, the last one wins.
      Vector gps = game.findGamePieceExistsByAttribute("owner",GUB.getGUB().getUserName(),2);
      // Taken before the loop, because inside it the loop variable gp hides the dialog's gp field.
      SFBShuttleGamePiece pc = (SFBShuttleGamePiece)gp;
      int startindex = -1;
      if (gps==null) return;
      for (int i=0;i<gps.size();i++) {
        GamePiece gp = (GamePiece)gps.elementAt(i);
        if (pc.getLaunchUnitId()!=null && gp.getID().equals(pc.getLaunchUnitId()))
          startindex = i;
        box.addItem(new GamePieceListInfo(gp));
      }
      if (startindex >= 0) box.setSelectedIndex(startindex);
    }
    
    public void initSize()
    {
        setSize(200, 300);
    }

    public void itemStateChanged(ItemEvent e) {
      // The source test passes for every event from launchingUnit, so both the deselect and the
      // select of one change refill the type list.
      if (e.getSource() == launchingUnit || e.getStateChange() == ItemEvent.SELECTED) {
        fillTypes(type, ((GamePieceListInfo)launchingUnit.getSelectedItem()).getGamePiece());
      }
    }

    /**
     * User pressed the OK button.  Apply the dialog settings to the shuttle.
     */
    public void handleOk(ActionEvent evt)
    {
       SFBShuttleGamePiece pc = (SFBShuttleGamePiece)gp;
       SFBPlugin plugin = (SFBPlugin)game.getGamePlugin();

       // The target is written only for Scatter Pack and Suicide Shuttle missions; other missions
       // leave the stored target unchanged. Ballistic uses the typed hex text, otherwise the
       // selected unit label.
       ShuttleType shuttle_type = (ShuttleType)type.getSelectedItem();
       if (shuttle_type!=null) { 
         if ( SHUTTLE_SP.equals(shuttle_type.mission)||SHUTTLE_SS.equals(shuttle_type.mission) ) {
           if ( ((JToggleButton.ToggleButtonModel)(ballistic.getModel())).isSelected() )
              pc.setTarget(targetHex.getText());
           else  
	           pc.setTarget((String)targetUnit.getSelectedItem());
         }
       }
        
       try {
         // Reads the whole document; the range 0 to getLength() is always within it, so the
         // exception is not expected here.
         Document doc = special_orders.getDocument();
         pc.setSpecialOrders(doc.getText(0, doc.getLength()));
       }catch(BadLocationException e) {}
       
       if (launchingUnit.getSelectedItem()!=null) {
         GamePieceListInfo info = (GamePieceListInfo)launchingUnit.getSelectedItem();
         pc.setLaunchUnitId( info.getID() );
       }
       
       // The placeholder entry writes an empty mission and bay 0.
       if (shuttle_type!=null) {
         pc.setMission(shuttle_type.mission);
         pc.setShuttleBay(shuttle_type.num);
       }
       
       if (squadron.getText()!=null)
         pc.setSquadronName(squadron.getText());

       // Records the plugin's current turn and impulse at the moment OK is pressed, replacing the
       // ?.? default.
       SFBGameBoardAttributes.TurnImpulse impulse = plugin.getCurrentTurnImpulse();
       pc.setImpulseLaunched(impulse.toUserString());

       // Called last so the parent's OK handling runs with the shuttle values already set.
       super.handleOk(evt);
    }
    
    /**
     * Tracks the checkbox with its own flag, which starts false to match the unchecked box and
     * flips on every item event, so each toggle must deliver exactly one event.
     * targetPanel.validate is needed so the swapped-in child is laid out.
     */
    class ToggleBallistic implements ItemListener {
      boolean isBallistic;
      public void itemStateChanged (ItemEvent e) {
        isBallistic = !isBallistic;
        if (isBallistic) {
          targetPanel.remove(targetUnit);
          targetPanel.add(targetHex,BorderLayout.CENTER);
        } else {
          targetPanel.remove(targetHex);
          targetPanel.add(targetUnit,BorderLayout.CENTER);
        }
        targetPanel.validate();
        invalidate();
        repaint();
      }
    }
    class ToggleSeeking implements ItemListener {
      public void itemStateChanged (ItemEvent e) {
        // Only SELECTED events act, so the DESELECTED event for the old choice does not hide the
        // fields.
        if (e.getStateChange()==ItemEvent.SELECTED) {
          if (SHUTTLE_SP.equals(((ShuttleType)e.getItem()).mission) || 
              SHUTTLE_SS.equals(((ShuttleType)e.getItem()).mission)) {
            ballisticPanel.setVisible(true);
            outerTargetPanel.setVisible(true);
          } else {
            ballisticPanel.setVisible(false);
            outerTargetPanel.setVisible(false);
          }
        }
      }
    }
}
