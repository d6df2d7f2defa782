/*
 * Modal dialog for defining a drone: the user enters a name, picks a base container and a speed
 * from an ExpendableType's lists, and builds a package list that must fit the container. Each
 * constructor stores its arguments and calls init, which builds the UI, preloads any given
 * ExpendableTypeDef by matching its stored names against the type's objects, and then shows the
 * dialog. Because the dialog is modal, the constructor returns only after it closes. Callers then
 * read getDefinition, which gives a newly built ExpendableTypeDef only when Ok passed validation,
 * and getName for the entered name.
 */
package gub.plugins.game.sfb.expendable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class DroneDefDlg extends JDialog implements ActionListener, ItemListener
{
	public static final String ACTION_ADD="ACTION_ADD";
	public static final String ACTION_REMOVE="ACTION_REMOVE";
  
	ExpendableType type;
	ExpendableTypeDef def;

	JComboBox droneVehicle,droneSpeed,dronePackage;
	JList selectedPackages;
	JTextField name;
  
	String droneName;

	/**
	 * Stays true unless the Ok branch completes, so closing the dialog any other way makes
	 * getDefinition return null.
	 */
	boolean wasCancelled=true;
	/**
	 * Container selected before the latest change, captured from the DESELECTED event so that an
	 * oversize choice can be reverted.
	 */
	Object prevContainer;

	public DroneDefDlg(Frame frame, String title, ExpendableType type, ExpendableTypeDef def)
	{
		super(frame,title,true);
		this.type=type;
		this.def=def;
		init();
	}

	public DroneDefDlg(Frame frame, String title, ExpendableType type, ExpendableTypeDef def, String droneName)
	{
		super(frame,title,true);
		this.type=type;
		this.def=def;
		this.droneName=droneName;
		init();
	}

	public DroneDefDlg(Dialog dlg, String title, ExpendableType type, ExpendableTypeDef def)
	{
		super(dlg,title,true);
		this.type=type;
		this.def=def;
		init();
	}

	public DroneDefDlg(Dialog dlg, String title, ExpendableType type, ExpendableTypeDef def, String droneName)
	{
		super(dlg,title,true);
		this.type=type;
		this.def=def;
		this.droneName=droneName;
		init();
	}

	protected void init()
	{
		droneSpeed = new JComboBox(type.getSpeeds());
		droneVehicle = new JComboBox(type.getContainerTypes());
		dronePackage = new JComboBox(type.getPackageTypes());
		selectedPackages = new JList(new DefaultListModel());
		name = new JTextField(25);

		// When a name is given it is shown but disabled, so an edited drone keeps its name.
		if (droneName!=null)
		{
			name.setText(droneName);
			name.setEnabled(false);
		}

		JPanel panel = new JPanel(new GridLayout(3,2));
		panel.add(new JLabel("Name:",JLabel.LEFT));
		panel.add(name);
		panel.add(new JLabel("Base Type:",JLabel.LEFT));
		panel.add(droneVehicle);
		panel.add(new JLabel("Speed :",JLabel.LEFT));
		panel.add(droneSpeed);


		JPanel packagePanel = new JPanel(new BorderLayout());
		JPanel selectPanel = new JPanel(new BorderLayout());
		JPanel listPanel = new JPanel(new BorderLayout());
		JPanel btnPanel = new JPanel(new BorderLayout());

		JButton btn = new JButton("Add");
		btn.setActionCommand(ACTION_ADD);
		btn.addActionListener(this);
		selectPanel.add(new JLabel("Package to add : "), BorderLayout.WEST);
		selectPanel.add(dronePackage, BorderLayout.CENTER);
		selectPanel.add(btn, BorderLayout.EAST);
		packagePanel.add(selectPanel, BorderLayout.NORTH);

		btn = new JButton("Remove");
		btn.setActionCommand(ACTION_REMOVE);
		btn.addActionListener(this);
		btnPanel.add(btn, BorderLayout.NORTH);

		listPanel.add(new JScrollPane(selectedPackages), BorderLayout.CENTER);
		listPanel.add(btnPanel, BorderLayout.EAST);

		packagePanel.add(listPanel, BorderLayout.CENTER);
		packagePanel.setBorder(new BevelBorder(BevelBorder.RAISED));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel,BorderLayout.NORTH);

		getContentPane().add(packagePanel,BorderLayout.CENTER);

		panel = new JPanel(new BorderLayout());
		panel.add(UIUtil.getVerticalOkCancelButtons(this,this),BorderLayout.NORTH);
		getContentPane().add(panel,BorderLayout.EAST);

		// Preloading maps the definition's stored names back to the type's objects; selectVehicle,
		// selectSpeed and selectPackage return null for a name the type does not list.
		if (def!=null)
		{
			droneVehicle.setSelectedItem( selectVehicle(def.getContainerType()) );
			droneSpeed.setSelectedItem( selectSpeed(def.getSpeedType()) );
			Vector packages = def.getPackages();
			for (int i=0; i<packages.size(); i++)
				((DefaultListModel)selectedPackages.getModel()).addElement( selectPackage((String)packages.elementAt(i)) );
		}

		// The listener is attached only after preloading, so setting the initial container does
		// not run the size check in itemStateChanged.
		droneVehicle.addItemListener(this);
		pack();
		UIUtils.centerDialog(this);
		// show blocks here because the dialog is modal, which is why each constructor returns only
		// after Ok, Cancel or closing the window.
		show();
	}

	/**
	 * Linear search of the type's speeds by exact name; the first match wins and null means no
	 * match.
	 */
	protected Object selectSpeed(String select)
	{
		Vector speeds = new Vector();
		speeds = type.getSpeeds();
		for (int i=0; i<speeds.size(); i++)
		{
			SpeedType speed = (SpeedType)speeds.elementAt(i);
			if (speed.getName().equals(select))
				return speed;
			else
				speed = null;
		}
		return null;
	}

	protected Object selectVehicle(String select)
	{
		Vector containers = new Vector();
		containers = type.getContainerTypes();
		for (int i=0; i<containers.size(); i++)
		{
			ContainerType cont = (ContainerType)containers.elementAt(i);
			if (cont.getName().equals(select))
				return cont;
			else
				cont = null;
		}
		return null;
	}

	protected Object selectPackage(String select)
	{
		Vector packages = new Vector();
		packages = type.getPackageTypes();
		for (int i=0; i<packages.size(); i++)
		{
			PackageType pack = (PackageType)packages.elementAt(i);
			if (pack.getName().equals(select))
				return pack;
			else
				pack = null;
		}
		return null;
	}

	/**
	 * A container change arrives as a DESELECTED event for the old item, stored in prevContainer,
	 * then a SELECTED event for the new one, which is checked against the summed sizes of the
	 * listed packages. For example, packages of size 1.5 and 2 total 3.5, so a container of size 3
	 * is refused and the old one reselected; a total exactly equal to the size is allowed.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange()==ItemEvent.DESELECTED)
		{
			prevContainer = e.getItem();
			return;
		}
		else if (e.getStateChange()==ItemEvent.SELECTED)
		{
			ContainerType container = (ContainerType)e.getItem();
			DefaultListModel model = (DefaultListModel)selectedPackages.getModel();
			PackageType p;
			float totalSize=0.0f;

			for (int i=0; i<model.size(); i++)
			{
				p = (PackageType)model.getElementAt(i);
				totalSize+=p.getSize();
			}

			// the new container cannot hold the chosen packages, so go back to the previous one
			if (totalSize>container.getSize())
			{
				JOptionPane.showMessageDialog(droneVehicle,"Too many packages for this container.","Container Size Limit",JOptionPane.WARNING_MESSAGE);
				droneVehicle.setSelectedItem(prevContainer);
				return;
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first failure shows a warning and adds nothing: a
	 * conflict with any listed package, then the total size including the new package, then the
	 * per-type count. samePackageType starts at 1 for the package being added and counts listed
	 * entries that are the same object. With a maximum of 2 and two copies already listed it
	 * reaches 3, so the add is refused.
	 */
	protected void addPackage(PackageType pack)
	{
		ContainerType container = (ContainerType)droneVehicle.getSelectedItem();
		DefaultListModel model = (DefaultListModel)selectedPackages.getModel();
		PackageType p;
		float totalSize=pack.getSize();

		int samePackageType=1;

		for (int i=0; i<model.size(); i++)
		{
			p = (PackageType)model.getElementAt(i);
			if (p==pack)
				samePackageType++;

			if (p.conflictsWith(pack.getName()))
			{
				JOptionPane.showMessageDialog(droneVehicle,"Package conficts with "+p.getDescription()+".","Package Conflict",JOptionPane.WARNING_MESSAGE);
				return;
			}
			totalSize+=p.getSize();
		}

		if (totalSize>container.getSize())
		{
			JOptionPane.showMessageDialog(droneVehicle,"Not enough room to add package.","Container Size Limit",JOptionPane.WARNING_MESSAGE);
			return;
		}

		if (samePackageType>pack.getMaxNumOfThisPackage())
		{
			JOptionPane.showMessageDialog(droneVehicle,"You are only allowed "+pack.getMaxNumOfThisPackage()+" package(s) of this type.","Maximum Package Limit",JOptionPane.WARNING_MESSAGE);
			return;
		}

		model.addElement(pack);
	}

	/**
	 * Reduces the current selections to names: container name, speed name and package names in
	 * list order. It replaces def with the result and leaves the object originally passed in
	 * unchanged.
	 */
	public void createExpendableTypeDef()
	{
		ContainerType container = (ContainerType)droneVehicle.getSelectedItem();
		SpeedType speed = (SpeedType)droneSpeed.getSelectedItem();
		Vector vec = new Vector();
		PackageType pack;

		for (int i=0; i< ((DefaultListModel)selectedPackages.getModel()).size(); i++)
		{
			pack = (PackageType)(((DefaultListModel)selectedPackages.getModel()).getElementAt(i));
			vec.addElement(pack.getName());
			pack = null;
		}

		def = new ExpendableTypeDef( container.getName(), speed.getName(), vec );
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(ACTION_ADD))
		{
			addPackage( (PackageType)dronePackage.getSelectedItem() );
		}
		else if (e.getActionCommand().equals(ACTION_REMOVE))
		{
			// Every selected entry is removed; removeElement drops the first equal entry in the
			// model.
			Object[] values = selectedPackages.getSelectedValues();
			if (values==null)
				return;

			for (int i=0; i<values.length; i++)
				((DefaultListModel)selectedPackages.getModel()).removeElement(values[i]);
		}
		else if (e.getActionCommand().equals("CANCEL"))
			dispose();
		else if (e.getActionCommand().equals("OK"))
		{
			// An empty name keeps the dialog open with an error; otherwise the definition is built
			// before wasCancelled is cleared and the dialog closed.
			if (name.getText().length()==0)
				JOptionPane.showMessageDialog(name,"Please enter a name","Require Field",JOptionPane.ERROR_MESSAGE);
			else
			{
				createExpendableTypeDef();
				wasCancelled=false;
				dispose();
			}
		}
	}

	public ExpendableTypeDef getDefinition()
		{ return wasCancelled?null:def; }

	/**
	 * Overrides Component.getName to return the text in the name field, not the component's own
	 * name.
	 */
	public String getName()
		{ return name.getText(); }
}
