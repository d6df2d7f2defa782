/*
 * Edits the position of each piece for each pulse, in a table backed by a MovesTableModel built
 * from the pieces and pulse count. Save writes a text orders file as one "SyncPoint,Pulse,n" line
 * per pulse, each followed by a "MoveTo,label,position" line for every piece that has a move in
 * that pulse. Load reads such a file back through Order.loadOrders, tracking the current pulse as
 * it goes. The trailing or leading radio choice is passed to updatePath whenever rows are
 * refreshed, and edits in the table trigger tableChanged for the same refresh. The close button
 * and the window close box, relayed by EnterMovesDlg's window listener, both reset positions and
 * dispose the window, so moves survive only if saved.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.Util;
import gub.board.orders.Order;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.ExtensionFilter;

/**
 * Panel that allows a user to edit moves for launch ships per pulse.
 */
public class EnterMovesPanel extends JPanel implements ActionListener,TableModelListener,WindowListener {
	private JButton btnSave,btnLoad,btnClear,btnClose;
	private JRadioButton radioTraling,radioLeading;
	private JTable tableMoves;
	private ButtonGroup group;
	
	/**
	 * Bounds the pulse loops in save and load; pulses are stored 0-based but written 1-based.
	 */
	private int numOfPulses;
	
	
	public EnterMovesPanel(Vector pieces, int numOfPulses) {
		JPanel panel = (JPanel) FoamLoader.loadResource("forms/sfb_campaign/EnterMoves.gui_xml");
		setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
		
		btnSave = (JButton) DialogResource.getComponentByName(panel,"btnSave");
		btnLoad = (JButton) DialogResource.getComponentByName(panel,"btnLoad");
		btnClear = (JButton) DialogResource.getComponentByName(panel,"btnClear");
		btnClose = (JButton) DialogResource.getComponentByName(panel,"btnClose");
		
		radioTraling = (JRadioButton) DialogResource.getComponentByName(panel,"radioTraling");
		radioLeading = (JRadioButton) DialogResource.getComponentByName(panel,"radioLeading");
		
		tableMoves = (JTable) DialogResource.getComponentByName(panel,"tableMoves");
		
		group = new ButtonGroup();
		group.add(radioTraling);
		group.add(radioLeading);
		radioTraling.setSelected(true);
		
		// The listener is added after the model is set, so it watches this model and not the
		// table's initial one.
		tableMoves.setModel(new MovesTableModel(pieces,numOfPulses));
		tableMoves.getModel().addTableModelListener(this);
		this.numOfPulses = numOfPulses;
		
		btnSave.addActionListener(this);
		btnLoad.addActionListener(this);
		btnClear.addActionListener(this);
		btnClose.addActionListener(this);
		radioTraling.addActionListener(this);
		radioLeading.addActionListener(this);

		// add keyListener to start editing the newly selected cell after navigation keys
		tableMoves.addKeyListener(new FieldSelect(tableMoves));
		
		
	}


	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}
	
	public void onbtnSave() {
		JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
		fileDlg.setFileFilter(new ExtensionFilter("orders", "Orders File"));
		fileDlg.setDialogTitle("Select orders file");
	
		// open dialog
		if (fileDlg.showSaveDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION) {
			// Adds ".orders" to the chosen name if it lacks it.
			File file = Util.enforceExtension(fileDlg.getSelectedFile(),".orders");

			// open orders file
			PrintStream out = null;
		   	MovesTableModel.PieceMoves[] moves = ((MovesTableModel) tableMoves.getModel()).getMoves();
		   	// Commits a cell still being typed in, so that its value is in the model before
		   	// writing.
		   	if (tableMoves.isEditing()) {
		   		tableMoves.getCellEditor().stopCellEditing();
		   	}

			try {
				out = new PrintStream(new FileOutputStream(file));

				// loop over pulses
				for(int pulse=0;pulse<numOfPulses;pulse++) {
					// With numOfPulses 2 and a single piece "A" that moves only in pulse 2, the
					// file holds "SyncPoint,Pulse,1", "SyncPoint,Pulse,2" and then "MoveTo,A,"
					// followed by the formatted position.
					out.println("SyncPoint,Pulse,"+(pulse+1));
					
					// loop over units
					for(int i=0;i<moves.length;i++) {
						BoardLocation[] pieceMoves = moves[i].getMoves();
						// A null entry means no move for that piece in this pulse, and no line is
						// written.
						if (pieceMoves[pulse]!=null) {
							out.print("MoveTo,");
							out.print(moves[i].getLabel());
							out.print(",");
							out.println(moves[i].getFormattedPosition(pieceMoves[pulse]));
						}
					}
				}
			}
			catch (Throwable t) {
				// A failure is only printed to the error stream; the user sees no message and the
				// file may be partly written.
				t.printStackTrace();
			}
			finally {
				if (out!=null) {
					try {
						out.close();
					}
					catch (Throwable t) {
						// ignore
					}
				}
			}
		}
	}
	
	public void onbtnLoad() {
		JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
		fileDlg.setFileFilter(new ExtensionFilter("orders", "Orders File"));
		fileDlg.setDialogTitle("Select orders file");
		
		// open dialog
		if (fileDlg.showOpenDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION) {
			File file = fileDlg.getSelectedFile();

			// open orders file
		   	MovesTableModel.PieceMoves[] moves = ((MovesTableModel) tableMoves.getModel()).getMoves();
		   	
		   	// clear current moves
		   	for(int j=0;j<moves.length;j++) {
		   		// Existing moves are wiped before the file is read, so a failed load leaves the
		   		// table empty rather than as it was.
		   		moves[j].clearMoves();
		   	}
		   	if (tableMoves.isEditing()) {
		   		tableMoves.getCellEditor().stopCellEditing();
		   	}

			try {
				List orders = Order.loadOrders(file.getPath());

				// loop over orders
				int pulse=-1;
				for(int i=0;i<orders.size();i++) {
					Order order = (Order) orders.get(i);
					
					// check to see if it is a pulse synchronization point
					if ("SyncPoint".equals(order.getOrderType())&&
					    "Pulse".equals(order.getUnitName())) {
						try {
							// A SyncPoint parameter of "3" gives pulse index 2. If parsing fails,
							// the previous pulse stays in force.
							pulse = Integer.valueOf(order.getParameters()[0]).intValue()-1;
						}
						catch(Throwable t) {
							System.err.println("Problem reading pulse number");
							t.printStackTrace();
						}
					}
					// check for move order while we know what pulse we are on
					else if ("MoveTo".equals(order.getOrderType())&&
						pulse>=0&&pulse<numOfPulses) {
						
						// look for proper launch ship name
						for(int j=0;j<moves.length;j++) {
							// The label must match exactly, and every piece whose label matches
							// gets the move.
							if (moves[j].getLabel().equals(order.getUnitName()))
								moves[j].getMoves()[pulse] = moves[j].getBoardLocation(order.getParameters()[0]);
						}
					}
				}
				// Refreshes the paths only after all orders are applied.
				updateAllRows();
			}
			catch (Throwable t) {
		    	t.printStackTrace();
			}
		}
	}
	
	public void onbtnClear() {
		// Anything other than OK, including closing the prompt, leaves the moves untouched.
		int result = JOptionPane.showConfirmDialog(this,"Are you sure you want to clear all the moves?","Confirmation",JOptionPane.OK_CANCEL_OPTION);
		if (result!=JOptionPane.OK_OPTION)
			return;
		
		MovesTableModel.PieceMoves[] moves = ((MovesTableModel) tableMoves.getModel()).getMoves();
		for(int j=0;j<moves.length;j++) {
			moves[j].clearMoves();
		}
		updateAllRows();
	}
	
	public void onbtnClose() {
		// clear any changes to the moves made...
		// using the close button should
		// require the user to use save to keep an order list
		resetPositions();

		SwingUtilities.getWindowAncestor(this).dispose();		
	}

	public void onradioTraling() {
		updateAllRows();
	}
	
	
	public void onradioLeading() {
		updateAllRows();
	}
	
	
	/**
	 * Recomputes each row's path with the current trailing choice; the third argument is true only
	 * for the last row.
	 */
	protected void updateAllRows() {
		// loop over launch ships updating moves
		for(int i=0;i<tableMoves.getRowCount();i++) {
			((MovesTableModel) tableMoves.getModel()).updatePath(i,radioTraling.isSelected(),i+1==tableMoves.getRowCount());

		}
		
	}
	
	
	public void resetPositions() {
		((MovesTableModel) tableMoves.getModel()).resetPositions();
	}
	
	
	/**
	 * Only UPDATE events are handled. Row inserts or deletes cause no path refresh, and each row
	 * from first to last inclusive is recomputed.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getType()==TableModelEvent.UPDATE) {
			for(int i=e.getFirstRow();i<=e.getLastRow();i++) {
				((MovesTableModel) tableMoves.getModel()).updatePath(i,radioTraling.isSelected());
			}
		}
	}
	
	
	
	
	
	public void windowOpened(WindowEvent e) {
		// ignore
	}
	
	/**
	 * The dialog is set to do nothing on close, so this is the only route by which the close box
	 * shuts it.
	 */
	public void windowClosing(WindowEvent e) {
		// handle close click
		onbtnClose();
	}
	
	public void windowClosed(WindowEvent e) {
		// ignore
	}
	
	public void windowIconified(WindowEvent e) {
		// ignore
	}
	
	public void windowDeiconified(WindowEvent e) {
		// ignore
	}
	
	public void windowActivated(WindowEvent e) {
		// ignore
	}
	
	public void windowDeactivated(WindowEvent e) {
		// ignore
	}

	/**
	 * Key Adapter that starts editing the selected table cell after
	 * navigation or return keys.
	 */
	static class FieldSelect extends KeyAdapter {
		JTable table;
		
		public FieldSelect(JTable table) {
			this.table = table;
		}
		
		/**
		 * Edits the selected cell and selects its text.
		 */
		public void keyReleased(KeyEvent keyEvent) {
			// Runs on key release, after the table has already moved the selection, so the newly
			// selected cell is the one edited.
			if (keyEvent.getKeyCode()==KeyEvent.VK_UP||
				keyEvent.getKeyCode()==KeyEvent.VK_DOWN||
				keyEvent.getKeyCode()==KeyEvent.VK_PAGE_UP||
				keyEvent.getKeyCode()==KeyEvent.VK_PAGE_DOWN||
				keyEvent.getKeyCode()==KeyEvent.VK_ENTER) {
				table.editCellAt(table.getSelectedRow(),table.getSelectedColumn());
				
				// The editor component is null when editCellAt did not start editing, which the
				// check below covers.
				JTextField jt = (JTextField) table.getEditorComponent();
				if (jt!=null)
					jt.selectAll();
			}
		}
	}
}
