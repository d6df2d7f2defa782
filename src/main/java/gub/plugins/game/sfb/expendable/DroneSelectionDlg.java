/*
 * Modal dialog that lists drone type definitions, lets the user pick one or more, and exposes the
 * picks once it closes. The constructor packs, centres and shows the dialog. Because it is modal,
 * the constructor returns only after OK, Cancel or a double-click has disposed it, and the getters
 * are read afterwards.
 */
package gub.plugins.game.sfb.expendable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class DroneSelectionDlg extends JDialog implements ActionListener {
	JList dronesList;
	/**
	 * Both stay null unless OK is chosen; selection is the first selected entry and selections
	 * holds every selected one.
	 */
	ExpendableTypeDef selection;
	ExpendableTypeDef[] selections;
	
	public DroneSelectionDlg(Frame frame, String title, Vector drones) {
		super(frame, title, true);
		init(drones);
	}
	
	protected void init(Vector drones) {
		JPanel panel = new JPanel(new BorderLayout());
		getContentPane().setLayout(new BorderLayout());
		dronesList = new JList(drones);
		dronesList.addMouseListener(new MouseHandler());
		getContentPane().add(new JScrollPane(dronesList), BorderLayout.CENTER);
		panel.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.EAST);
		pack();
		UIUtils.centerDialog(this);
		this.show();
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("OK")) {
			selection = (ExpendableTypeDef) dronesList.getSelectedValue();
			Object[] result = dronesList.getSelectedValues();
			if(result != null) {
				selections = new ExpendableTypeDef [ result.length ];
				// Copies into a typed array, so every list entry must be an ExpendableTypeDef.
				System.arraycopy(result, 0, selections, 0, result.length);
			}
			dispose();
		} else if(e.getActionCommand().equals("CANCEL")) {
			dispose();
		}
	}
	
	public ExpendableTypeDef[] getDefinitions() { return selections; }
	public ExpendableTypeDef getDefinition() { return selection; }
	
	class MouseHandler extends MouseAdapter {
	
		public void mouseClicked(MouseEvent me) {
			// A double-click in the list acts as OK with the current selection.
			if(me.getSource() == dronesList && me.getClickCount() > 1) {
				actionPerformed(new ActionEvent(dronesList, ActionEvent.ACTION_PERFORMED, "OK"));
			}
		}
	
	}
}
