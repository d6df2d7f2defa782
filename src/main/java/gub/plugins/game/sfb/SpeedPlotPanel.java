/*
 * A panel for editing a single speed plot through a table of impulses. Clicking a cell or pressing
 * space on it adds a move to the plot, then the table is redrawn and the move counter refreshed.
 * Rows before the lock impulse do not accept moves. When a move cost is given, a checkbox appears
 * that decides how the energy total shown beside the move count is worked out.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.UIUtil;

public class SpeedPlotPanel extends JPanel implements ActionListener, ItemListener {
	static final String ACTION_SELECT_CELL = "SELECT_CELL";
	/** The speedplot */
	protected SpeedPlot sp;
	/** The table used for the speed plot */
	protected JTable table;
	/** A label to keep track fo the number moves */
	protected JLabel numOfMoves;
	/** a checkbox to enable/desable the using of the impulse as a movement */
	protected JCheckBox useImpulse;
	/** A panel to hold the num of moves and a potential other information */
	protected JPanel labelPanel;
	/** The impulse at wich is is possible to move */
	protected int lockImpulse;
	/** The cost for one move */
	protected double moveCost;

	public SpeedPlotPanel(String speedPlot) {
		this(speedPlot, 0, 0, false);
	}

	public SpeedPlotPanel(String speedPlot, int lockImpulse, double moveCost, 
		boolean impulseUsed)
	{
		this.lockImpulse = lockImpulse;
		this.moveCost = moveCost;
		sp = new SpeedPlot(speedPlot);
		init(impulseUsed);
	}

	protected void init(boolean impulseUsed) {
        // Cell-only selection lets getSelectedRow and getSelectedColumn give the single cell that
        // the space key acts on.
        table = new JTable(new ImpulseChartTableModel(32, true));
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(true);
        
        TableCellRenderer cellRenderer = getTableCellRenderer();
        table.addMouseListener(new SpeedPlotMouse());
        Toolkit tk = Toolkit.getDefaultToolkit();
        // On screens narrower than 800 pixels, the table and header use an 8-point monospaced font
        // so the table fits.
        if (tk.getScreenSize().width < 800) {
        	table.setFont(new Font("Monospaced", 0, 8));
        	table.getTableHeader().setFont(new Font("Monospaced", 0, 8));
        }
        // Each column gets the same renderer, which draws the cells from the plot held in sp.
        for (int i = 0; i < table.getColumnCount(); i++) {
        	TableColumn col = table.getTableHeader().getColumnModel().getColumn(i);
        	col.setCellRenderer(cellRenderer);
        }
        
        labelPanel = new JPanel(new BorderLayout());
        useImpulse = new JCheckBox("Use Impulse for Movement", impulseUsed);
        JPanel impPanel = new JPanel();
        impPanel.setLayout(new BoxLayout(impPanel, BoxLayout.X_AXIS));
        impPanel.add(Box.createHorizontalGlue());
        impPanel.add(useImpulse);
        impPanel.add(Box.createHorizontalGlue());
        useImpulse.addItemListener(this);
        numOfMoves = new JLabel("Num Of Moves : 0");
        labelPanel.add(numOfMoves, BorderLayout.WEST);
        // The impulse checkbox appears only when moves cost energy, because otherwise it would not
        // change the displayed text.
        if (moveCost > 0)
        	labelPanel.add(impPanel, BorderLayout.CENTER);
        
        // Space is bound on key release and only while the table has focus, and it sends
        // ACTION_SELECT_CELL to actionPerformed.
        table.registerKeyboardAction(this, ACTION_SELECT_CELL, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
                0, true), WHEN_FOCUSED); 

        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(labelPanel, BorderLayout.SOUTH);
	}
	
	public void minimizeTable() {
		// Sets the viewport to the table's full preferred size so the scroll pane needs no
		// scrolling.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		UIUtil.optimizeTable(table);
	}
	
	protected TableCellRenderer getTableCellRenderer() {
		MultiSpeedPlotCellRenderer.SpeedPlotColor[] plots = new MultiSpeedPlotCellRenderer.SpeedPlotColor[1];
		plots[0] = new MultiSpeedPlotCellRenderer.SpeedPlotColor(sp, Color.white, Color.blue);
		return new MultiSpeedPlotCellRenderer(plots);
	}
	
	public String getSpeedPlot() {
		return sp.toString();
	}
	
	public boolean useImpulseForMovement() {
		return useImpulse.isSelected();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(ACTION_SELECT_CELL)) {
			// The keyboard path ignores rows at or below lockImpulse.
			if (table.getSelectedRow() <= lockImpulse) {
				// No movement possible
				return;
			}
			// Columns are mirrored and rows become 1-based: with 4 columns, selecting column 0 and
			// row 5 calls sp.add(3, 6).
			sp.add(table.getColumnCount()-(table.getSelectedColumn()+1), 
                   table.getSelectedRow()+1);
 			((AbstractTableModel)table.getModel()).fireTableDataChanged();
			updateNumOfMoves();
		}
	}
	
	protected void updateNumOfMoves() {
		// With no move cost, only the count is shown. Otherwise the energy passes through
		// Util.round with 3.
		if (moveCost <= 0)
			numOfMoves.setText("Num Of Moves : " + sp.numOfMoves());
		else {
			double cost = 0;
			// With moveCost 0.5 and 4 moves, the impulse option gives (4-1)*0.5+1 = 2.5; without
			// it, the cost is 4*0.5 = 2.0.
			if (useImpulse.isSelected())
				cost = Util.round(((sp.numOfMoves()-1) * moveCost) + 1, 3);
			else
				cost = Util.round(sp.numOfMoves() * moveCost, 3);
			numOfMoves.setText("Num Of Moves : " + sp.numOfMoves() + " (Energy = " +
				cost + ")");
		}
		numOfMoves.repaint();
	}
	
	/**
	 * Toggling the impulse checkbox only changes the energy figure, so the label is recomputed.
	 */
	public void itemStateChanged(ItemEvent e) {
		updateNumOfMoves();
	}
	
	class SpeedPlotMouse extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			int row = table.rowAtPoint(e.getPoint());
			int col = table.columnAtPoint(e.getPoint());
			// The mouse path ignores rows below lockImpulse. It maps the cell the same way as the
			// space key.
			if (row < lockImpulse) {
				return;
			}
			sp.add(table.getColumnCount()-(col+1), 
                   row+1);
 			((AbstractTableModel)table.getModel()).fireTableDataChanged();
			updateNumOfMoves();	
		}
	}
}
