/*
 * Builds a damage dialog for a ship's PA panels, with one editable table per panel group read from
 * the "pa_panels" attribute. Pressing a group's Apply Damage button splits a damage figure into
 * panel degradation and stored energy, and whatever the panels cannot absorb shows as internals. A
 * per-group change to the table model refreshes the shared total-internals field. On OK the dialog
 * commits any open cell edit, then writes each group's panels back to the SSD under a change
 * buffer that becomes the ship's undo record, and posts a summary message.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PanelReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
   /**
    * Capacity limit per panel, compared against degradation plus energy; init sets it to 6 for
    * panel level 1 and 10 for level 2, and it stays 1 for any other level.
    */
   int		      currentLevel = 1;
   /**
    * Only created at panel level 1, so it stays null at other levels and init adds it to the
    * dialog only when present.
    */
   JButton            reinforceBtn;


   /**
    * Per-group widgets and model, kept in groups so allocateDamage and updateTotalInternals can
    * walk every group in the order init built them.
    */
   class PanelGroup
   {
      public String     name;
      public JTextField internals;
      public JTextField appliedDamage;
      public JTable     table;
      public PaPanelDamageModel model;
   };

   Vector groups = new Vector();

   public PanelReinforcementDlg(Frame frame,GamePieceAttributes attribs,SFBPlugin plugin)
     {
	super(frame,attribs,plugin);
	init();
     }

   /**
    * Runs from the constructor after the DamageDlg constructor, so attribs, ssd and totalInternals
    * are already set. Each group gets its own model, table and Apply Damage listener bound to that
    * group's fields.
    */
   public void init()
     {
	JPanel panelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	PaPanelUtil.PanelGroup[]  panelGroups = (PaPanelUtil.PanelGroup[])attribs.getAttribute("pa_panels");
	int levelNum = ((SFBShipGamePieceAttributes)attribs).getPanelLevel();

	if (levelNum == 1)
	  {
	     currentLevel = 6;
	     reinforceBtn =new JButton("Switch to Reinforced");
	     reinforceBtn.setActionCommand("Reinforce");
	     reinforceBtn.addActionListener(this);
	  }
	else
	if (levelNum == 2)
	  {
	     currentLevel = 10;
	  }

	for (int i = 0; i < panelGroups.length; i++)
	  {
	     JPanel innerPanel  = new JPanel(new BorderLayout());
	     JPanel actionPanel = new JPanel(new BorderLayout());

	     PanelGroup group = new PanelGroup();

	     group.model =  new PaPanelDamageModel(ssd,panelGroups[i].getStartPanel(),panelGroups[i].getEndPanel());
	     // The model needs the level before it is first shown; a later Reinforce switch pushes 10
	     // into every model again.
	     group.model.setCurrentLevel(currentLevel);
	     group.table = new PaPanelTable(group.model);
	     JScrollPane scroller = new JScrollPane (group.table);
	     group.table.setPreferredScrollableViewportSize(group.table.getPreferredSize());
	     group.appliedDamage = new JTextField(5);
	     group.internals = new JTextField(5);
	     group.name	     = panelGroups[i].getName();

	     JPanel damagePanel = new JPanel(new BorderLayout());
	     JPanel wrapAction  = new JPanel(new BorderLayout());
	     JPanel wrapped 	= new JPanel(new BorderLayout());

	     wrapped.add(new JLabel("Internals :",JLabel.LEFT),BorderLayout.WEST);
	     wrapped.add(group.internals,BorderLayout.CENTER);
	     damagePanel.add(new JLabel(group.name,JLabel.LEFT),BorderLayout.WEST);
	     damagePanel.add(group.appliedDamage,BorderLayout.CENTER);
	     wrapAction.add(damagePanel,BorderLayout.WEST);
	     wrapAction.add(wrapped,BorderLayout.EAST);
	     actionPanel.add(wrapAction,BorderLayout.CENTER);

	     JButton btn = new JButton("Apply Damage");
	     actionPanel.add(btn,BorderLayout.EAST);
	     btn.addActionListener(new ApplyDamage(group.model,group.appliedDamage,group.internals));

	     innerPanel.add(actionPanel,BorderLayout.NORTH);
	     groups.addElement(group);

	     // Lets edits typed directly into a group's table update the total-internals field through
	     // tableChanged.
	     group.model.addTableModelListener(this);

	     innerPanel.add(scroller,BorderLayout.CENTER);
	     panelPanel.add(innerPanel);
	  }

	JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BoxLayout(outerPanel,BoxLayout.Y_AXIS));
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
	panel.add(new JLabel("Total Internals:"));
	panel.add(totalInternals);
	panel.add(Box.createHorizontalGlue());
	outerPanel.add(panel);

	panel = new JPanel();
	JButton btn = new JButton("OK");
	btn.setActionCommand("OK");
	btn.addActionListener(this);
	btn.setDefaultCapable(true);
	getRootPane().setDefaultButton(btn);

	panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
	panel.add(Box.createHorizontalGlue());
	panel.add(btn);
	panel.add(Box.createHorizontalGlue());

	btn = new JButton("Cancel");
	btn.setActionCommand("CANCEL");
	btn.addActionListener(this);
	panel.add(btn);
	panel.add(Box.createHorizontalGlue());
	outerPanel.add(panel);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(panelPanel,BorderLayout.CENTER);
	getContentPane().add(outerPanel,BorderLayout.SOUTH);
	if (reinforceBtn!=null)
	   getContentPane().add(reinforceBtn,BorderLayout.NORTH);
	setSize(300,200);
     }

   /**
    * Adds a listener that drains a PA panel's energy whenever the allocator hits one of its boxes.
    */
   public DACAllocator createDACAllocator()
     {
	DACAllocator dac = super.createDACAllocator();
	dac.addDamageListener(new PanelDegradationDamage(ssd,plugin));
	return dac;
     }

   /**
    * Tracks energy released by PA panel hits over one allocation run; startDamage zeroes the total
    * and endDamage reports it.
    */
   public static class PanelDegradationDamage implements DamageListener
     {
	   int totalEnergy;
	   SSD ssd;
	   SFBPlugin plugin;

	   public PanelDegradationDamage(SSD ssd,SFBPlugin plugin)
	     {
		this.ssd = ssd;
		this.plugin = plugin;
	     }

	   public void startDamage()
	     {
		totalEnergy = 0;
	     }

	   public void endDamage()
	     {
		plugin.sendMessage("Total Energy Released = " + totalEnergy,"Damage Allocation");
	     }

	   public void hitAllocated(DamageEvent e)
	     {
		// Only PA panel boxes are handled; hits on any other box kind are ignored here.
		SSD.Box box = e.getBox();

		// 52 is the PA panel box kind
		if (box.getKind() == 52)
		  {
		     int panelNo = 0;
		     try
		       {
			  // The box designation holds the panel number; a non-numeric designation falls back
			  // to panel 0.
			  panelNo = Integer.valueOf(box.getDesignation()).intValue();
		       }
		     catch (Throwable t)
		       {
			  t.printStackTrace();
			  panelNo = 0;
		       }
		     	  
		     // Asks for the single panel numbered panelNo; if none is found the hit releases
		     // nothing.
		     PaPanelUtil.Panel[] panel = PaPanelUtil.getPanels(ssd,panelNo,panelNo);
		     if (panel == null || panel.length == 0)
			return;
		     int energy = panel[0].getEnergy();
		     // A hit panel gives up all its energy and is driven to maximum degradation, and the
		     // change is written back to the SSD.
		     panel[0].setEnergy(0);
		     panel[0].setDegradation(panel[0].getMaxDegradation());
		     totalEnergy += energy;
		     plugin.sendMessage("PA Panel #" + panelNo + " releases " + energy + " point(s) of energy","Damage Allocation");
		     PaPanelUtil.setPanelDegradation(ssd,panelNo,panel);
		  }
	     }
     }

   class FieldSelect extends KeyAdapter
        {
	   JTable table;
	   
	   public FieldSelect(JTable table)
	     {
		this.table = table;
	     }
	   
           public void keyReleased(KeyEvent keyEvent)
             {
                if ((keyEvent.getKeyCode() == keyEvent.VK_UP) ||
                    (keyEvent.getKeyCode() == keyEvent.VK_DOWN) ||
                    (keyEvent.getKeyCode() == keyEvent.VK_LEFT) ||
                    (keyEvent.getKeyCode() == keyEvent.VK_RIGHT) ||
                    (keyEvent.getKeyCode() == keyEvent.VK_PAGE_UP) ||
                    (keyEvent.getKeyCode() == keyEvent.VK_PAGE_DOWN) ||
                    (keyEvent.getKeyCode() == keyEvent.VK_ENTER))
                  {
                     table.editCellAt(table.getSelectedRow(),table.getSelectedColumn());
                     JTextField jt = (JTextField)table.getEditorComponent();
                     if (jt != null)
                        jt.selectAll();
                  }
             }
        }

   /**
    * Records changes in a fresh SSD change buffer so the whole write-back can be stored as one
    * undo record. Each group is written starting at its model's start panel, and the message lists
    * every panel as degradation "d/" energy "e", for example "2d/3e,0d/6e".
    */
   protected void allocateDamage()
     {
	StringBuffer panelBuffer = new StringBuffer();
	int totalDamage = 0;

	ssd.setChangeBuffer(new StringBuffer());
	for (int i = 0; i < groups.size(); i++)
	  {
	     PanelGroup group = (PanelGroup)groups.elementAt(i);

	     panelBuffer.append(group.name+" Panel : ");

	     PaPanelUtil.Panel[] panels = group.model.getPanelAllocation();
	     for (int j = 0; j < panels.length; j++)
	       {
		  panelBuffer.append(""+panels[j].getDegradation());
		  panelBuffer.append("d/");
		  panelBuffer.append(""+panels[j].getEnergy());
		  panelBuffer.append("e");
		  if (j+1 < panels.length)
		     panelBuffer.append(",");
	       }
	     PaPanelUtil.setPanelDegradation(ssd,group.model.getStartPanel(),panels);
	     int total = 0;

	     try
	       {
		  // An internals field that is empty or not a number counts as 0.
		  total = Integer.valueOf(group.internals.getText()).intValue();
	       }
	     catch (Throwable t)
	       {
	       }
	     panelBuffer.append("\nInternals through ");
	     panelBuffer.append(group.name);
	     panelBuffer.append(" Panel = ");
	     panelBuffer.append(""+total);
	     panelBuffer.append("\n\n");
	     totalDamage += total;
	  }
	panelBuffer.append("Total Internals = "); 
	panelBuffer.append(""+totalDamage);

	((SFBShipGamePieceAttributes)attribs).setUndoDamage(ssd.getChangeBuffer());
	// Clears the change buffer after it has been handed to the ship attributes, so later SSD
	// changes are not recorded into this undo record.
	ssd.setChangeBuffer(null);
	plugin.sendMessage(panelBuffer.toString(),"Damage Allocation");
     }

   public void actionPerformed(ActionEvent e)
     {
	if (e.getActionCommand().equals("OK"))
	  {
	     // Before closing, the text of any cell editor still open is pushed into the model so the
	     // last typed value is not lost.
	     choosePriority();
	     for (int i = 0; i < groups.size(); i ++)
	       {
		  PanelGroup group = (PanelGroup)groups.elementAt(i);
		  JTextField jt = (JTextField)group.table.getEditorComponent();
		  if (jt != null)
		    {
		       group.table.getModel().setValueAt(jt.getText(),group.table.getSelectedRow(),group.table.getSelectedColumn());
		    }
		}
	     totalInternals.requestFocus();
	     cancelled = false;
	     // Allocation and dispose run on a later event-queue turn, after this click has been fully
	     // handled.
	     SwingUtilities.invokeLater(new DisposeWindow());
	  }
	else
	if (e.getActionCommand().equals("Reinforce"))
	  {
	     // The switch is one-way: the button is unhooked and disabled, the ship is stored as panel
	     // level 2, and every group's model is raised to level 10.
	     reinforceBtn.removeActionListener(this);
	     reinforceBtn.setEnabled(false);
	     currentLevel = 10;
	     ((SFBShipGamePieceAttributes)attribs).setPanelLevel(2);
	     for (int i = 0; i < groups.size(); i ++)
	       {
		  PanelGroup group = (PanelGroup)groups.elementAt(i);
		  group.model.setCurrentLevel(10);
	       }
	  }
	else
	  {
	     dispose();
	  }
     }

   /**
    * Recomputes one group's panels from their starting values for a new damage figure and puts
    * what is left over into that group's internals field.
    */
   class ApplyDamage implements ActionListener
     {
	PaPanelDamageModel model;
	JTextField damageText;
	JTextField internals;

	public ApplyDamage (PaPanelDamageModel model,JTextField damage,JTextField internals)
	  {
	     this.model = model;
	     this.damageText = damage;
	     this.internals = internals;
	  }

	public void actionPerformed(ActionEvent e)
          {
	     int damage;
	     try
	       {
		  damage = Integer.valueOf(damageText.getText()).intValue();
	       }
	     catch (Throwable t) 
	       {
		  // Non-numeric damage leaves the panels and the internals field unchanged.
		  return;
	       }

	     int i = 0;
	     // About a fifth of the damage, rounded half up, becomes degradation and the rest becomes
	     // energy; for 12 damage, 12 * 0.2 + 0.5 = 2.9 gives 2 degradation and 10 energy.
	     int damageDeg    = (int)(damage*.20+.5);
	     int damageEnergy = damage - damageDeg;
	     int totalEnergy = 0;
	     int releasedEnergy = 0;
	     int mindeg  = -1;
	     int minenrg = -1;
	     int	 select = -1;
	     PaPanelUtil.Panel[] panels = model.getPanelAllocation();

	     // Resets to starting values, so pressing the button again replaces the earlier result
	     // instead of adding to it.
	     for (i = 0; i < panels.length; i++)
	       {
		  panels[i].setEnergy(panels[i].getStartingEnergy());
		  panels[i].setDegradation(panels[i].getStartingDegradation());
	       }
	
	     // Each degradation point goes to the first panel with no degradation, or else to the
	     // panel with the lowest degradation below its maximum, taking the first one on ties. If
	     // this pushes degradation plus energy over currentLevel, one energy point is pushed out
	     // and counted as released. Points left over once every panel is at maximum degradation
	     // are dropped.
	     while (damageDeg > 0)
	       {
		  mindeg = -1;
		  select = -1;
		  for (i = 0; i < panels.length; i++)
		    {
		       if (panels[i].getDegradation() == panels[i].getMaxDegradation())
			 continue;

		       if (panels[i].getDegradation() != 0)
			 {
			    if (select == -1 || panels[i].getDegradation() < mindeg)
			      {
				 mindeg = panels[i].getDegradation();
				 select = i;
			      }
			 }
		       else
			 {
			    select = i;
			    break;
			 }
		    }
		  if (select == -1)
		    break;
                  panels[select].incrementDegradation();
		  if (panels[select].getDegradation() + panels[select].getEnergy() > currentLevel)
		    {
                       panels[select].decrementEnergy();
		       releasedEnergy++;
		    }
                  damageDeg--;
	       }
	     System.out.println("Released Energy = " + releasedEnergy);

	     totalEnergy = releasedEnergy + damageEnergy;

	     // The released energy and the energy share are placed one point at a time, first into an
	     // empty panel, otherwise into the panel with the lowest degradation plus energy below
	     // currentLevel. The loop stops once every panel has reached currentLevel.
	     while (totalEnergy > 0)
	       {
		  minenrg = -1;
		  select = -1;
		  for (i = 0; i < panels.length; i++)
		    {
		       if (panels[i].getDegradation() + panels[i].getEnergy() >= currentLevel)
			 continue;

		       if (panels[i].getDegradation() + panels[i].getEnergy() != 0)
			 {
			    if (select == -1 || panels[i].getDegradation() + panels[i].getEnergy() < minenrg)
			      {
				 minenrg = panels[i].getDegradation() + panels[i].getEnergy();
				 select = i;
			      }
			 }
		       else
			 {
			    select = i;
			    break;
			 }
		    }
		  if (select == -1)
		    break;
                  panels[select].incrementEnergy();
                  totalEnergy--;
	       }
	     model.setPanelAllocation(panels);
	     // When the energy left over is smaller than the energy released by degradation, internals
	     // are reported as 0; with 3 left over and 5 released the field shows 0, while with 7 left
	     // over and 2 released it shows 7.
	     if (totalEnergy < releasedEnergy)
	       {
		  releasedEnergy = totalEnergy;
		  totalEnergy = 0;
	       }
	     System.out.println("Released Energy = " + releasedEnergy);
	     internals.setText(""+totalEnergy);
	     updateTotalInternals();
	  }
     }

   /**
    * Sums every group's internals field and skips any field that does not parse as a number.
    */
   protected void updateTotalInternals()
     {
	int total = 0;
	for (int i = 0; i < groups.size(); i++)
	  {
	     try
	       {
		  total += Integer.valueOf(((PanelGroup)groups.elementAt(i)).internals.getText()).intValue();
	       }
	     catch (Throwable t)
	       {
	       }
	  }
	totalInternals.setText(""+total);
     }

   class DisposeWindow implements Runnable
     {
	public void run()
	  {
	     allocateDamage();
	     dispose();
	  }
     }

   /**
    * Only UPDATE events refresh the total; inserts and deletes are ignored.
    */
   public void tableChanged(TableModelEvent e)
     {
	if (e.getType() == e.UPDATE)
	  {
	     updateTotalInternals();
	  }
     }

   /**
    * Table that opens the editor on the selected cell and selects its text on every selection
    * change, so typing replaces the old value.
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
	     // Uses this table's own nested FieldSelect, which acts on arrow and page keys but not
	     // Enter.
	     addKeyListener(new FieldSelect());
	  }

	public void valueChanged(ListSelectionEvent e)
	  {
	     super.valueChanged(e);
	     editCellAt(getSelectedRow(),getSelectedColumn());
	     // The cast assumes the cell editor component is a JTextField.
	     JTextField jt = (JTextField)getEditorComponent();
	     if (jt != null)
	       jt.selectAll();
	  }

	class FieldSelect extends KeyAdapter
	  {
	     public void keyReleased(KeyEvent keyEvent)
	       {
		  if ((keyEvent.getKeyCode() == keyEvent.VK_UP) ||
		      (keyEvent.getKeyCode() == keyEvent.VK_DOWN) ||
		      (keyEvent.getKeyCode() == keyEvent.VK_RIGHT) ||
		      (keyEvent.getKeyCode() == keyEvent.VK_LEFT) ||
		      (keyEvent.getKeyCode() == keyEvent.VK_PAGE_UP) ||
		      (keyEvent.getKeyCode() == keyEvent.VK_PAGE_DOWN))
		    {
		       editCellAt(getSelectedRow(),getSelectedColumn());
		       JTextField jt = (JTextField)getEditorComponent();
		       if (jt != null)
			 jt.selectAll();
		    }
	       }
	  }
     }

};
