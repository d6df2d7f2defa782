/*
 * Shows a modal dialog for a ship's PA panels. The user picks a panel level (Off, Standard or
 * Reinforced), switches each panel group on or off, and edits each group's panels in a table. The
 * constructor reads the SSD and the attributes, init builds one table and model per panel group,
 * and then reset loads the stored state. A level or status change gives every model a cap and
 * calls releaseEnergy, which trims energy above the cap and adds any overflow to the Energy
 * Released field. OK commits pending cell edits, then DisposeWindow runs later to write panel
 * degradation into the SSD, store the level and groups, send messages and fire change events.
 * Cancel only disposes the dialog.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
   Panel Management dialog box.
*/
public class PanelManagementDlg extends JDialog implements ActionListener, TableModelListener
{
  /**
   * Action command of the Reset button; actionPerformed compares against it to call reset.
   */
  public static final String ACTION_RESET = "ACTION_RESET";

  // our result -- did they cancel or not?
  private boolean cancelled = true;

  // the ship's SSD and attributes
  SSD ssd;
  /**
   * Every use casts this to SFBShipGamePieceAttributes, and the constructor requires an "SSD"
   * attribute holding an SSD.
   */
  GamePieceAttributes attribs;

  // current panel level: 0 (Off), 6 (Standard) or 10 (Reinforced)
  int currentLevel = 0;

  // the various "switches"
  JComboBox panelLevel;

  // are we processing a reset?
  boolean processReset = false;

  /**
   * Working array from getPanelGroupsCopy; entry i belongs to groups element i. OnOffSwitch
   * changes statuses here, and DisposeWindow stores it back through setPanelGroups.
   */
  PaPanelUtil.PanelGroup[] panelGroups;
  /**
   * Bundles one group's name, table, on/off combo, panel group and damage model. It is built once
   * in init and re-pointed at a new panel group on each reset.
   */
  class PanelGroup
  {
    public String name;
    public JTable table;
    public JComboBox onOff;
    PaPanelUtil.PanelGroup panelGroup;
    public PaPanelDamageModel model;
  }

  // the panel groups shown in the dialog
  Vector groups = new Vector();

  // total energy released text field
  JTextField energyReleased = new JTextField(5);

  // our plugin
  SFBPlugin plugin;

  /**
   * attribs, ssd and plugin must be set before init, because init and reset read them.
   */
  public PanelManagementDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin)
  {
    super(frame, "PA Panel Management", true);
    ssd = (SSD) attribs.getAttribute("SSD");
    this.attribs = attribs;
    this.plugin = plugin;
    init();
  }

  /**
   * Sets processReset first, because the setSelectedIndex calls below fire item events, and those
   * would otherwise run releaseEnergy and change the energy total while the state is loading.
   */
  protected void reset()
  {
    processReset = true;

    // load the stored panel level and panel groups
    int levelNum = ((SFBShipGamePieceAttributes) attribs).getPanelLevel();
    int lev = 0;
    panelGroups = ((SFBShipGamePieceAttributes) attribs).getPanelGroupsCopy();
    currentLevel = 0;
    // Stored level 1 gives cap 6 and index 1, and 2 gives cap 10 and index 2. Any other stored
    // value leaves cap 0 and selects Off.
    if (levelNum == 1)
    {
      currentLevel = 6;
      lev = 1;
    }
    else if (levelNum == 2)
    {
      currentLevel = 10;
      lev = 2;
    }
    panelLevel.setSelectedIndex(lev);

    // reset the damage table
    for (int i = 0; i < groups.size(); i++)
    {
      PanelGroup group = (PanelGroup) groups.elementAt(i);
      // Assumes the new array has the same length and order as the one init built the groups from;
      // a shorter array would throw here.
      group.panelGroup = panelGroups[i];
      group.model.reset();
      group.onOff.setSelectedIndex(group.panelGroup.getStatus() == 0 ? 0 : 1);
      int level = currentLevel;
      group.table.clearSelection();
      if (group.panelGroup.getStatus() == 0) level = 0;
      group.model.setCurrentLevel(level);
    }
    // A reset also discards all energy released so far.
    energyReleased.setText("0");

    processReset = false;

  }

  /**
   * Builds one column per panel group side by side, then the level combo, the energy field and the
   * buttons underneath. It must run before reset, because reset indexes the groups vector that is
   * filled here.
   */
  public void init()
  {
    // setup our content pane
    JPanel panel;
    JPanel outerPanel;
    JPanel tempPanel;

    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    String[] switchStr = {"Off", "On"};
    String[] panelLevels = {"Off", "Standard", "Reinforced"};

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);

    // copy the panel groups
    panelGroups = ((SFBShipGamePieceAttributes) attribs).getPanelGroupsCopy();

    // setup the text fields and combo boxes
    panelLevel = new JComboBox(panelLevels);
    // The listener is attached before reset is called, which is why reset and the listener use the
    // processReset guard.
    panelLevel.addItemListener(new PanelLevelSwitch());
    Dimension panelSize = null;
    for (int i = 0; i < panelGroups.length; i++)
    {
      JPanel groupPanel = new JPanel(new BorderLayout());
      JPanel groupTop = new JPanel(new BorderLayout());
      PanelGroup pg = new PanelGroup();
      pg.panelGroup = panelGroups[i];
      // Each model covers the SSD panels from the group's start panel to its end panel.
      pg.model = new PaPanelDamageModel(ssd, panelGroups[i].getStartPanel(), panelGroups[i].getEndPanel());
      pg.table = new PaPanelTable(pg.model);
      JScrollPane jsp = new JScrollPane(pg.table);
      // The viewport takes the table's preferred size so the whole table shows without scrolling;
      // it is set again once the group panel is built.
      panelSize = pg.table.getPreferredSize();
      pg.table.setPreferredScrollableViewportSize(panelSize);
      pg.onOff = new JComboBox(switchStr);
      pg.onOff.addItemListener(new OnOffSwitch(pg));
      pg.name = panelGroups[i].getName();

     // build the components
      JPanel temp3 = new JPanel(new BorderLayout());
      JPanel temp2 = new JPanel(new BorderLayout());
      JPanel temp1 = new JPanel(new BorderLayout());
      temp1.add(new JLabel("Panel Status:", SwingConstants.LEFT), BorderLayout.WEST);
      temp1.add(pg.onOff, BorderLayout.CENTER);
      temp3.add(new JLabel(pg.name, SwingConstants.LEFT), BorderLayout.WEST);
      temp2.add(temp3, BorderLayout.WEST);
      temp2.add(temp1, BorderLayout.EAST);
      groupTop.add(temp2, BorderLayout.CENTER);
      groupPanel.add(jsp, BorderLayout.CENTER);
      groupPanel.add(groupTop, BorderLayout.NORTH);

      // and add the listener
      pg.model.addTableModelListener(this);

      // add this group panel to our main panel
      panel.add(groupPanel);

      // resize the table
      panelSize = pg.table.getPreferredSize();
      pg.table.setPreferredScrollableViewportSize(panelSize);

      // add the group to our list
      groups.addElement(pg);
    }

    // add our main panel level
    outerPanel = new JPanel();
    outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
    panel = new JPanel(new BorderLayout());
    tempPanel = new JPanel(new BorderLayout());
    panel.add(panelLevel, BorderLayout.WEST);
    tempPanel.add(new JLabel("Panel Level : ", SwingConstants.LEFT), BorderLayout.WEST);
    tempPanel.add(panel, BorderLayout.CENTER);
    outerPanel.add(tempPanel);

    // and energy released
    panel = new JPanel(new BorderLayout());
    tempPanel = new JPanel(new BorderLayout());
    panel.add(energyReleased, BorderLayout.WEST);
    tempPanel.add(new JLabel("Energy Released : ", SwingConstants.LEFT), BorderLayout.WEST);
    tempPanel.add(panel, BorderLayout.CENTER);
    outerPanel.add(tempPanel);

    // add the OK, Reset and Cancel buttons
    panel = new JPanel();
    JButton button;
    button = new JButton("OK");
    button.setActionCommand("OK");
    button.addActionListener(this);
    button.setDefaultCapable(true);
    getRootPane().setDefaultButton(button);
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(Box.createHorizontalGlue());
    panel.add(button);

    panel.add(Box.createHorizontalGlue());
    button = new JButton("Reset");
    button.setActionCommand(ACTION_RESET);
    button.addActionListener(this);
    panel.add(button);

    panel.add(Box.createHorizontalGlue());
    button = new JButton("Cancel");
    button.setActionCommand("CANCEL");
    button.addActionListener(this);
    panel.add(button);
    panel.add(Box.createHorizontalGlue());
    outerPanel.add(panel);
    getContentPane().add(outerPanel, BorderLayout.SOUTH);

    // reset
    reset();

    // and display
    setSize(300, 200);
  }

  /**
   * On a navigation key or Enter, starts editing the selected cell and selects the editor's text,
   * so typing replaces the old value.
   */
  class FieldSelect extends KeyAdapter
  {
    JTable table;

    public FieldSelect(JTable table)
    {
      this.table = table;
    }

    public void keyReleased(KeyEvent keyEvent)
    {
      if ((keyEvent.getKeyCode() == KeyEvent.VK_UP) ||
          (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) ||
          (keyEvent.getKeyCode() == KeyEvent.VK_LEFT) ||
          (keyEvent.getKeyCode() == KeyEvent.VK_RIGHT) ||
          (keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP) ||
          (keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
          (keyEvent.getKeyCode() == KeyEvent.VK_ENTER))
      {
        // make sure it's editable
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());

        // select the text
        JTextField f = (JTextField)table.getEditorComponent();
        if (f != null)
          f.selectAll();
      }
    }
  }

  /**
   * Read by the caller after the modal dialog returns.
   */
  public boolean wasCancelled()
  {
    return cancelled;
  }

  public void actionPerformed(ActionEvent ae)
  {
    if (ae.getActionCommand().equals("OK"))
    {
      // take all pending values from the table editors, firing one last table change event
      for (int i = 0; i < groups.size(); i++)
      {
        PanelGroup group = (PanelGroup) groups.elementAt(i);
        JTextField f = (JTextField)group.table.getEditorComponent();
        if (f != null)
          group.table.getModel().setValueAt(f.getText(), group.table.getSelectedRow(), group.table.getSelectedColumn());
        group = null;
      }

      // we're not cancelled
      cancelled = false;

      // apply the changes and close once pending events are handled
      SwingUtilities.invokeLater(new DisposeWindow());
    }
    else if (ae.getActionCommand().equals("CANCEL"))
      dispose();
    else if (ae.getActionCommand().equals(ACTION_RESET))
      reset();
  }

  /**
   * Each group gets a cap: currentLevel, or 0 if the group is off. First, any panel whose
   * degradation plus energy exceeds the cap loses energy: all of it if degradation alone reaches
   * the cap, otherwise enough to bring the total down to the cap. The released units then go one
   * at a time into panels below the cap, with an empty panel taking priority and otherwise the
   * lowest total. Units with no room left are summed over all groups and returned. Example, cap 6:
   * panels (deg 2, e 7) and (deg 0, e 1) become e 4 and e 4, returning 0.
   */
  protected int releaseEnergy()
  {
    int energyReleased = 0;
    for (int i = 0; i < groups.size(); i++)
    {
      PanelGroup group = (PanelGroup) groups.elementAt(i);
      PaPanelUtil.Panel[] panels = group.model.getPanelAllocation();

      // get the correct level
      int level = currentLevel;
      int groupReleased = 0;
      group.table.clearSelection();
      if (group.panelGroup.getStatus() == 0) level = 0;
      for (int j = 0; j < panels.length; j++)
        if ((panels[j].getDegradation() + panels[j].getEnergy()) > level)
          if (panels[j].getDegradation() >= level)
          {
            groupReleased += panels[j].getEnergy();
            panels[j].setEnergy(0);
          }
          else
          {
            // reduce down to the level
            int newEnergy = panels[j].getDegradation() + panels[j].getEnergy() - level;
            groupReleased += newEnergy;
            panels[j].setEnergy(panels[j].getEnergy() - newEnergy);
          }

      // now place into bins lower than this level
      while (groupReleased > 0)
      {
        int minimum = -1;
        int min_i = -1;
        for (int j = 0; j < panels.length; j++)
          if ((panels[j].getDegradation() + panels[j].getEnergy()) < level)
            if (panels[j].getDegradation() + panels[j].getEnergy() == 0)
            {
              // empty panels are our best target, add there first
              min_i = j;
              break;
            }
            else if ((minimum == -1) || ((panels[j].getDegradation() + panels[j].getEnergy()) < minimum))
            {
              // otherwise, just find the lowest filled bin
              minimum = panels[j].getDegradation() + panels[j].getEnergy();
              min_i = j;
            }

        // no room left?
        if (min_i == -1) break;

        // increment and try again
        panels[min_i].incrementEnergy();
        groupReleased -= 1;
        // Fired once per unit moved, so the table shows each step.
        group.model.fireTableDataChanged();
      }
      energyReleased += groupReleased;
    }

    invalidate();
    repaint();

    return energyReleased;
  }

  /**
   * Text that fails to parse, such as an empty or hand-typed value, counts as 0. Example: "3" plus
   * 2 gives "5", while "abc" plus 2 gives "2".
   */
  public void addReleasedEnergy(int add)
  {
    int start = 0;
    try
    {
      start = Integer.valueOf((String) energyReleased.getText()).intValue();
    }
    catch (Throwable t)
    {
    }
    start += add;
    energyReleased.setText("" + start);
  }

  /**
   * Applies the dialog on the event thread, then closes it. It stores the combo's level and sends
   * the old and new level names, which are left empty if the stored level is outside 0 to 2. For
   * each group it writes degradation into the SSD and sends "Before" and "After" lines with energy
   * and degradation totals, such as "= 7e/2d". Then it sends the released energy, stores the panel
   * groups and fires change events.
   */
  class DisposeWindow implements Runnable
  {
    public DisposeWindow()
    {
    }

    public void run()
    {
      boolean changed = false;

      String prevStatus = "";
      if (((SFBShipGamePieceAttributes) attribs).getPanelLevel() == 0)
        prevStatus = "Off";
      else if (((SFBShipGamePieceAttributes) attribs).getPanelLevel() == 1)
        prevStatus = "Standard";
      else if (((SFBShipGamePieceAttributes) attribs).getPanelLevel() == 2)
        prevStatus = "Reinforced";
      if (panelLevel.getSelectedIndex() == 0)
      {
        ((SFBShipGamePieceAttributes) attribs).setPanelLevel(0);
        plugin.sendMessage("PA Panel Level = Off (was " + prevStatus + ")", "Damage Allocation");
      }
      else if (panelLevel.getSelectedIndex() == 1)
      {
        ((SFBShipGamePieceAttributes) attribs).setPanelLevel(1);
        plugin.sendMessage("PA Panel Level = Standard (was " + prevStatus + ")", "Damage Allocation");
      }
      else if (panelLevel.getSelectedIndex() == 2)
      {
        ((SFBShipGamePieceAttributes) attribs).setPanelLevel(2);
        plugin.sendMessage("PA Panel Level = Reinforced (was " + prevStatus + ")", "Damage Allocation");
      }
      for (int i = 0; i < groups.size(); i++)
      {
        PanelGroup group = (PanelGroup) groups.elementAt(i);

        // messages
        StringBuffer before = new StringBuffer();
        StringBuffer after = new StringBuffer();
        int beforeEnergy = 0;
        int beforeDeg = 0;
        int afterEnergy = 0;
        int afterDeg = 0;
        // Status 1 is reported as On; any other value is reported as Off.
        plugin.sendMessage(group.name + " Panels (Status = " + (group.panelGroup.getStatus() == 1 ? "On" : "Off") + ") : ", "Damage Allocation");

        PaPanelUtil.Panel[] panels = group.model.getPanelAllocation();
        for (int j = 0; j < panels.length; j++)
        {
          if (j != 0)
          {
            before.append(",");
            after.append(",");
          }
          before.append(panels[j].getStartingString());
          after.append(panels[j].toString());
          beforeEnergy += panels[j].getStartingEnergy();
          beforeDeg += panels[j].getStartingDegradation();
          afterEnergy += panels[j].getEnergy();
          afterDeg += panels[j].getDegradation();
        }
        // Results are ORed across groups, so a change reported by any group makes the single "SSD"
        // change event below fire.
        boolean result = PaPanelUtil.setPanelDegradation(ssd, group.model.getStartPanel(), panels);
        changed = result || changed;

        // messages
        plugin.sendMessage("Before " + before.toString() + " = " + beforeEnergy + "e/" + beforeDeg + "d", "Damage Allocation");
        plugin.sendMessage("After " + after.toString() + " = " + afterEnergy + "e/" + afterDeg + "d", "Damage Allocation");
        group = null;
      }
      plugin.sendMessage("Energy Released = " + energyReleased.getText(), "Damage Allocation");

      // if changed, do a piece change notice
      if (changed)
        attribs.firePieceChangeEvent("SSD");

      // store the new panel groups
      ((SFBShipGamePieceAttributes) attribs).setPanelGroups(panelGroups);

      // piece change to refresh the SSD display
      attribs.firePieceChangeEvent("pa_panel");
      dispose();
    }
  }

  public void tableChanged(TableModelEvent e)
  {
  }

  /**
   * Acts only on SELECTED events, because a combo also fires DESELECTED for the old item, and does
   * nothing during reset. It turns the index into a cap, passes each group its cap and adds the
   * energy freed by the new cap to the running total. For example, going from Reinforced to
   * Standard lowers the cap from 10 to 6.
   */
  class PanelLevelSwitch implements ItemListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        if (processReset) return;
        int value = ((JComboBox) e.getSource()).getSelectedIndex();
        if (value == 0)
          currentLevel = 0;
        else if (value == 1)
          currentLevel = 6;
        else if (value == 2)
          currentLevel = 10;

        // set the new levels
        for (int i = 0; i < groups.size(); i++)
        {
          PanelGroup group = (PanelGroup) groups.elementAt(i);
          int level = currentLevel;
          group.table.clearSelection();
          if (group.panelGroup.getStatus() == 0) level = 0;
          group.model.setCurrentLevel(level);
        }
        System.out.println("currentLevel = " + currentLevel);

        // and release energy
        addReleasedEnergy(releaseEnergy());
      }
    }
  }

  /**
   * Index 0 ("Off") gives status 0, and any other index gives status 1. Turning a group off sets
   * its cap to 0, so releaseEnergy strips all of that group's energy and counts it as released.
   */
  class OnOffSwitch implements ItemListener
  {
    PanelGroup group;

    public OnOffSwitch(PanelGroup group)
    {
      this.group = group;
    }

    public void itemStateChanged(ItemEvent e)
    {
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        if (processReset) return;
        int status = ((JComboBox) e.getSource()).getSelectedIndex() == 0 ? 0 : 1;

        // set the status and adjust the group's panel level
        group.panelGroup.setStatus(status);
        group.model.setCurrentLevel(group.panelGroup.getStatus() == 1 ? currentLevel : 0);
        System.out.println("switch = " + ((JComboBox) e.getSource()).getSelectedIndex());

        // and release energy
        addReleasedEnergy(releaseEnergy());
      }
    }
  }

  /**
   * Starts editing whichever cell becomes selected and selects its text, so the user can type
   * straight over the value.
   */
  class PaPanelTable extends JTable
  {

    public PaPanelTable(TableModel model)
    {
      super(model);
      setCellEditor();
    }

    public void setCellEditor()
    {
      // Attaches the inner FieldSelect; unlike the outer class of that name, it does not react to
      // Enter.
      addKeyListener(new FieldSelect());
    }

    /**
     * Called when the selection changes; super runs first so the selection model is up to date
     * before editing starts.
     */
    public void valueChanged(ListSelectionEvent e)
    {
      super.valueChanged(e);

      // make sure it's editable
      editCellAt(getSelectedRow(), getSelectedColumn());

      // select the text
      JTextField f = (JTextField)getEditorComponent();
      if (f != null)
        f.selectAll();
    }

    /**
     * Same navigation-key handling as the outer FieldSelect, but it reads the selected cell from
     * the enclosing table and leaves out Enter.
     */
    class FieldSelect extends KeyAdapter
    {
      public void keyReleased(KeyEvent keyEvent)
      {
        if ((keyEvent.getKeyCode() == KeyEvent.VK_UP) ||
            (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) ||
            (keyEvent.getKeyCode() == KeyEvent.VK_RIGHT) ||
            (keyEvent.getKeyCode() == KeyEvent.VK_LEFT) ||
            (keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP) ||
            (keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN))
        {
          // make sure it's editable
          PaPanelTable.this.editCellAt(getSelectedRow(), getSelectedColumn());

          // select the text
          JTextField f = (JTextField)getEditorComponent();
          if (f != null)
            f.selectAll();
        }
      }
    }
  }
}
