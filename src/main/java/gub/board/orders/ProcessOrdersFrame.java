/*
 * Shows loaded orders files as tabs of a table and runs their orders against the game through
 * per-type executors, looked up by order type in the plugin's executor map. Button presses arrive
 * at actionPerformed and are routed to the on-prefixed handlers. Orders can be run one at a time
 * from the selected tab, all at once across tabs, or in step up to the next sync point across the
 * tabs. currentPt holds the last sync point selected or reached, and must be set by selecting one
 * before stepping. Each executor's text output is appended to the message area, which can be saved
 * to a text file.
 */
package gub.board.orders;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;
import com.cim.util.swing.beans.GroupBox;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import pd.foam.FoamLoader;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.JFileSaver;

public class ProcessOrdersFrame extends JFrame implements ActionListener {
	private JButton processTopOrder;
	private JButton processAllOrders;
	private JButton btnClse;
	private JButton btnFileOpen;
	private JButton btnFileClose;
	private JButton btnSaveToFile;
	private JButton btnProcessToSyncPt;
	private JButton btnSelectSync;
	
	private JComboBox distanceFilter;
	private JLabel distanceLabel;

	
	private JTabbedPane orderPane;
	private JTextArea messageArea;
	private JLabel labelSyncPoint;
	
	private GroupBox filterGroup;
	
	/**
	 * Shared by every execution path; its minimum distance is reset from the combo box just before
	 * each single order or batch runs.
	 */
	MoveToOrderFilter filter = new MoveToOrderFilter();
	/**
	 * Maps an order type string to its OrderExecutor; an order whose type has no entry produces a
	 * "No Executor" message instead of running.
	 */
	HashMap executors;
	GameController gc;
	/**
	 * Starts at the working directory.
	 */
	File ordersDir = new File(".");
	/**
	 * Last sync point selected or reached; null until the user picks one, and onbtnProcessToSyncPt
	 * refuses to run while it is null.
	 */
	SyncPoint currentPt;
	

	public ProcessOrdersFrame(GameController gc, String title){
		super(title);
		
		this.gc = gc;
		executors = gc.getGamePlugin().getOrderExecutors();
	
		JPanel panel = FoamLoader.loadResource("forms/base/orders/ProcessOrders.gui_xml");
		setContentPane(panel);

		processTopOrder = (JButton)DialogResource.getComponentByName(panel, "processTopOrder");
		processAllOrders = (JButton)DialogResource.getComponentByName(panel, "processAllOrders");
		btnClse = (JButton)DialogResource.getComponentByName(panel, "btnClse");
		btnFileOpen = (JButton)DialogResource.getComponentByName(panel, "btnFileOpen");
		btnFileClose = (JButton)DialogResource.getComponentByName(panel, "btnFileClose");
		btnSaveToFile = (JButton)DialogResource.getComponentByName(panel, "btnSaveToFile");
		btnProcessToSyncPt = (JButton)DialogResource.getComponentByName(panel, "btnProcessToSyncPt");
		btnSelectSync = (JButton)DialogResource.getComponentByName(panel, "btnSelectSync");
		
		distanceFilter = (JComboBox)DialogResource.getComponentByName(panel, "distanceFilter");
		distanceLabel = (JLabel)DialogResource.getComponentByName(panel, "distanceLabel");
		messageArea = (JTextArea)DialogResource.getComponentByName(panel, "messageArea");
		orderPane = (JTabbedPane)DialogResource.getComponentByName(panel, "orderPane");
		labelSyncPoint = (JLabel)DialogResource.getComponentByName(panel, "labelSyncPoint");
		
		filterGroup = (GroupBox) DialogResource.getComponentByName(panel, "filterGroup");
		
		Vector num = new Vector();
		// Item i is the string of i, so the selected index equals the chosen distance from 0 to
		// 100, and the handlers pass getSelectedIndex straight to the filter.
		for (int i=0; i < 101; i++) {
			num.addElement("" + i);
		}
		distanceFilter.setModel(new DefaultComboBoxModel(num));
		
		processTopOrder.addActionListener(this);
		processAllOrders.addActionListener(this);
		btnClse.addActionListener(this);
		btnFileOpen.addActionListener(this);
		btnFileClose.addActionListener(this);
		btnSaveToFile.addActionListener(this);
		btnProcessToSyncPt.addActionListener(this);
		btnSelectSync.addActionListener(this);
		pack();
		
		// Default button
		getRootPane().setDefaultButton(processTopOrder);
	
		Util.restoreWindowBounds(this, "ProcessOrders");
        // The default close is disabled so that RestoreBounds can save the bounds and unregister
        // the frame from the game panel before disposing it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new RestoreBounds());
		show();		
	}
	
	/** Handles button presses. This method calls onXXX method where XXX is based on the
	 *  command of the action event. If the command is done, then it will
	 *  have a method onDone();
	 */
	public void actionPerformed ( ActionEvent e ) {
		DlgUtils.invokeHandler(this, e);
	}
	
	public void onprocessTopOrder() {
		// Works only on the selected tab; the top order is removed only after its executor
		// returns, so if execute throws, the catch leaves that order in place.
		int index = orderPane.getSelectedIndex();
		JTable orders = ((OrderWrapperPanel)orderPane.getComponentAt(index)).getTable();
				
		Order order = ((OrderTableModel)orders.getModel()).getTopOrder();
		if (order != null) {
			filter.setMinimumDistance(distanceFilter.getSelectedIndex());
			
			try {
				OrderExecutor exec = (OrderExecutor)executors.get(order.getOrderType());
				String msg = null;
				// A missing executor still removes the order, after its message is logged.
				if (exec == null) {
					msg = "No Executor for Order " + order.getOrderType();
				}
				else {
					msg = exec.execute(gc, order, filter);
				}
				((OrderTableModel)orders.getModel()).deleteTopOrder();
				
				if (msg.length() > 0) {
					messageArea.getDocument().insertString(messageArea.getDocument().getLength(), msg + "\n", null);	
				}	
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onprocessAllOrders() {
		try { // We can't throw exceptions, so we catch all Throwables
			// Tabs run in order, each fully executed and then cleared; a throw ends the loop, so
			// the failing tab and every later tab keep their orders, including any already
			// executed in the failing tab.
			for (int i=0; i < orderPane.getTabCount(); i++) {
				JTable orders = ((OrderWrapperPanel)orderPane.getComponentAt(i)).getTable();		
				List listOfOrders = ((OrderTableModel)orders.getModel()).getOrders();
				processAllOrders(listOfOrders);
				((OrderTableModel)orders.getModel()).clearOrders();
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Runs every order in the list in order without removing any, so the caller must clear the
	 * list afterwards; the first exception from an executor or from the document insert stops the
	 * run and reaches the caller.
	 */
	public void processAllOrders(List listOfOrders) throws Exception {
			System.out.println("num of orders = " + listOfOrders.size());
			if (listOfOrders != null && listOfOrders.size() > 0) {
				filter.setMinimumDistance(distanceFilter.getSelectedIndex());
				
				for (int i=0; i < listOfOrders.size(); i++) {
					Order order = (Order)listOfOrders.get(i);
									
					OrderExecutor exec = (OrderExecutor)executors.get(order.getOrderType());
					String msg = null;
					if (exec == null) {
						msg = "No Executor for Order " + order.getOrderType();
					}
					else {
						msg = exec.execute(gc, order, filter);						
					}
					
					if (msg.length() > 0) {
						messageArea.getDocument().insertString(messageArea.getDocument().getLength(), msg + "\n", null);	
					}	
				}	
			}
	}
	
	/**
	 * Executes the orders in listOfOrders until we hit the SyncPoint
	 * order matching pt. If we hit that order, we return its index.
	 * Otherwise, we return the size of the list.
	 */
	public int processOrdersToSynchPoint(List listOfOrders, SyncPoint pt) throws Exception {
		System.out.println("num of orders = " + listOfOrders.size());
		if (listOfOrders != null && listOfOrders.size() > 0) {
			filter.setMinimumDistance(distanceFilter.getSelectedIndex());
			
			for (int i=0; i < listOfOrders.size(); i++) {
				Order order = (Order)listOfOrders.get(i);
				// A sync point matches when its unit name equals pt's name and its first parameter
				// equals pt's value; non-matching sync points are skipped, not executed. Example:
				// for [Move, SyncPoint A 1, Move, SyncPoint B 2] and pt B 2, both moves run and 3
				// is returned.
				if ("SyncPoint".equals(order.getOrderType())) {
					if (pt.getName().equals(order.getUnitName()) && pt.getValue().equals(order.getParameters()[0])) {
						return i;
					}
				}				
								
				else {
					OrderExecutor exec = (OrderExecutor)executors.get(order.getOrderType());
					String msg = null;
					if (exec == null) {
						msg = "No Executor for Order " + order.getOrderType();
					}
					else {
						msg = exec.execute(gc, order, filter);						
					}
					
					if (msg.length() > 0) {
						messageArea.getDocument().insertString(messageArea.getDocument().getLength(), msg + "\n", null);	
					}	
				}				
			}	
		}
		
		// Reached when no matching sync point exists or the list is empty.
		return listOfOrders.size();
	}


	
	public void onbtnClse() {
		// Same steps as RestoreBounds.windowClosing; gc is cleared here, so no handler can run
		// after the frame is closed.
		Util.saveWindowBounds(this, "ProcessOrders");
		gc.getGamePanel().removeFloatingWindow(this);
		gc = null;
		this.dispose();
	}
	
	public void onbtnFileOpen() {
		
		// So the user will see the last directory the next time he comes
		// to this dialog
		JFileChooser fileDlg = new JFileChooser(ordersDir.getPath());
		fileDlg.setFileFilter(new ExtensionFilter("orders", "Orders File"));
		fileDlg.setDialogTitle("Select orders file");
		
		if (fileDlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fileDlg.getSelectedFile();
			try {
				List orders = Order.loadOrders(file.getPath());
				String name = file.getName();
				// Only the last extension is stripped for the tab title: "turn3.orders" becomes
				// "turn3", and a name without a dot is kept whole.
				int index = name.lastIndexOf(".");
				if (index >= 0) {
					name = name.substring(0, index);
				}
				orderPane.addTab(name, new OrderWrapperPanel(orders));
				ordersDir = new File(file.getParent() + File.separator + ".");
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(orderPane, "Problem loading file. Error:" + ioe.getMessage(), 
					"Loading Orders Errors", JOptionPane.ERROR_MESSAGE);
			}
		}
		
	}
	
	public void onbtnFileClose() {
		// Drops the selected tab and its unprocessed orders without running them.
		orderPane.remove(orderPane.getSelectedIndex());
	}
	
	public void onbtnSaveToFile() {
		JFileSaver jfs = new JFileSaver();
		jfs.setTextToSave(messageArea.getText());
		jfs.setFileFilter(new ExtensionFilter("txt", "Text File"));
		jfs.setExtension("txt");
		jfs.showSaveDialog(this);
	}
	
	protected void updateSyncPoint() {
		if (currentPt == null) {
			labelSyncPoint.setText("");
		}
		else {
			labelSyncPoint.setText(currentPt.toString());
		}
	}
	
	public void onbtnProcessToSyncPt() {
		if (currentPt == null) {
			JOptionPane.showMessageDialog(orderPane, "Please select a starting Synch Point",
				"No Synch Point selected", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The target is the plugin's sync point after currentPt, not a point read from the lists.
		SyncPoint next = gc.getGamePlugin().nextSyncPoint(currentPt);
		int choice = 0;
		String[] choices = {"Process the Rest of the Orders", "Skip the orders list", "Skip to the Next Synch Point", "Cancel Processing"};
		
		// Repeats until every tab holds next or the user settles on an action: choice 2 advances
		// next and checks again, choice 0 or 1 leaves the loop with next unchanged, and choice 3
		// or closing the dialog returns without changing anything.
		while (true) {
			boolean exists = true;
			for (int i=0; i < orderPane.getTabCount(); i++) {
				boolean result = ((OrderWrapperPanel)orderPane.getComponentAt(i)).syncPtExists(next.getName(), next.getValue());
				if (!result) {
					exists = false;
					break;
				}
			}
			
			if (exists) {
				break;
			}
			else {
				String strChoice = (String)JOptionPane.showInputDialog(orderPane, "One or more order list missing sync point " + next.toString() + ". Action: ",
					"Missing Synch Point", JOptionPane.WARNING_MESSAGE, null, choices, null);
					
				if (strChoice == null) {
					return;
				}
				else {
					for (int i=0; i < choices.length; i++) {
						if (strChoice.equals(choices[i])) {
							choice = i;
							break;
						}
					}
					
					if (choice == 3) {
						return;
					}
					else if (choice == 2) {
						next = gc.getGamePlugin().nextSyncPoint(next);
					}
					else {
						break;
					}
				}
			}
		}

		// A tab lacking next has all its orders run and cleared under choice 0, but left untouched
		// under choice 1; other tabs run up to next and then drop the orders before it. choice
		// stays 0 when no prompt was shown, which does not matter since every tab then holds next.
		for (int i=0; i < orderPane.getTabCount(); i++) {
			OrderWrapperPanel panel = (OrderWrapperPanel) orderPane.getComponentAt(i);
			
			boolean exists = panel.syncPtExists(next.getName(), next.getValue());
			if (!exists) {
				if (choice != 1) {
					try {
						List listOfOrders = panel.getOrders();
						processAllOrders(listOfOrders);		
						panel.clearOrders();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				continue;
			}
			
			try {
				List listOfOrders = panel.getOrders();
				processOrdersToSynchPoint(listOfOrders, next);
				panel.removeUpToSyncPt(next.getName(), next.getValue());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// currentPt advances even when some tabs lacked next and were handled by the chosen
		// action.
		currentPt = next;
		updateSyncPoint();
	}
	
	public void onbtnSelectSync() {
		ArrayList selection = new ArrayList();
		HashMap map = new HashMap();
		
		// Keys join the unit name and the first parameter with a space; the first occurrence wins,
		// so a point present in several tabs is offered once.
		for(int i=0; i < orderPane.getTabCount(); i++){
			List orders = ((OrderWrapperPanel)orderPane.getComponentAt(i)).getOrders();
			for(int j=0; j < orders.size(); j++){
				Order order = (Order) orders.get(j);
				if ("SyncPoint".equals(order.getOrderType())){
					String syncPt = order.getUnitName() + " " + order.getParameters()[0];
					if(! selection.contains(syncPt)){
						SyncPoint pt = new SyncPoint(order.getUnitName(), order.getParameters()[0]);
						selection.add(syncPt);
						map.put(syncPt,pt);
					}
				}
			}
		}
		
		SortUtil.bubbleSort(selection, SortUtil.stringCompare);
		
		String sels[] = new String[selection.size()];
		String initialSelect = null;
		selection.toArray(sels);
		
		// Preselects the current point, if any, as the dialog's initial value.
		if (currentPt != null) {
			initialSelect = currentPt.toString();
		}
		
		String result = (String) JOptionPane.showInputDialog(orderPane,
				"Select Synch Point:",
				"Synch Point",
				JOptionPane.WARNING_MESSAGE,

				null, // Icon
				sels,         // Array
				initialSelect);
		
		if(result == null) return;
		
		// Choosing a point calls removeUpToSyncPt on every tab without running any orders, so it
		// repositions the lists rather than processing them.
		SyncPoint pt = (SyncPoint) map.get(result);
		for(int i=0; i < orderPane.getTabCount(); i++){
			((OrderWrapperPanel)orderPane.getComponentAt(i)).removeUpToSyncPt(pt.getName(), pt.getValue());
		}
		
		currentPt = pt;
		updateSyncPoint();
	}

    /**
     * Handles the window close button, which does nothing by default here, with the same steps as
     * onbtnClse.
     */
    class RestoreBounds extends WindowAdapter {
        public void windowClosing( WindowEvent e ) {
			Util.saveWindowBounds(ProcessOrdersFrame.this, "ProcessOrders");
			gc.getGamePanel().removeFloatingWindow(ProcessOrdersFrame.this);
			gc = null;
			ProcessOrdersFrame.this.dispose();
        }

    }     
		
	/**
	 * Holds one loaded orders list; its OrderTableModel is the only store of that tab's orders,
	 * and each method here delegates to it.
	 */
	static class OrderWrapperPanel extends JPanel {
		JTable table;
		
		public OrderWrapperPanel(List orders) {
			init(orders);
		}
		
		protected void init(List orders) {
			table = new JTable();
			table.setModel(new OrderTableModel(orders));
			this.setLayout(new BorderLayout());
			add(new JScrollPane(table), BorderLayout.CENTER);			
		}
		
		public JTable getTable() {
			return table;
		}
		
		public List getOrders() {
			return ((OrderTableModel)table.getModel()).getOrders();
		}
		
		public void clearOrders() {
			((OrderTableModel)table.getModel()).clearOrders();	
		}
		
		public void removeUpToSyncPt(String type, String num) {
			((OrderTableModel)table.getModel()).removeUpToSyncPt(type, num);
		}
		
		public boolean syncPtExists(String type, String num) {
			return ((OrderTableModel)table.getModel()).syncPtExists(type, num);
		}
	}
}
