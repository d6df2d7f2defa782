package gub.board;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.LegendEntryTable;
import pd.pfranz.map.LegendEntryTableModel;
import pd.pfranz.map.MapOverlay;

/**
 * Floating window listing the legend of the board's map overlay: what each colour and image on the
 * map stands for. Closing only hides it; GameBoard shows it again with the current overlay.
 */
public class MapOverlayLegend extends JDialog implements RestoreSavePosition, ActionListener {
	LegendEntryTable table;

	public MapOverlayLegend(JFrame frame, String title, MapOverlay overlay) {
		super(frame, title, false);
		// A null overlay is replaced by an empty one, so the table model always has an overlay to
		// list.
		table = new LegendEntryTable(new LegendEntryTableModel(overlay == null ? new MapOverlay() : overlay));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton close = new JButton("Close");
		close.addActionListener(this);
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public void setMapOverlay(MapOverlay overlay) {
		// Same null rule as in the constructor.
		table.setMapOverlay(overlay == null ? new MapOverlay() : overlay);
	}

	public String getWindowName() {
		// Key for the saved bounds; a new name would not find bounds saved under this one.
		return "MapOverlayLegend";
	}

	public void actionPerformed(ActionEvent e) {
		// The Close button is the only action source. Hiding keeps the window for reuse.
		hide();
	}
}
