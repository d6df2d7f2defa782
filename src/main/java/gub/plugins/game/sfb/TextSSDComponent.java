/*
 * Swing panel that shows an SSD in a scrollable JTable through SsdTableModel: setSSD swaps the
 * data, update refreshes the summary and repaints, and setMode switches editing on or off.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TextSSDComponent extends JPanel implements SSDModify {
    JTable ssdTable;
    SsdTableModel ssdModel;

    public TextSSDComponent(SSD ssd) {
        ssdModel = new SsdTableModel(ssd);
        ssdTable = new JTable(ssdModel);

        setLayout(new BorderLayout());
        add(new JScrollPane(ssdTable), BorderLayout.CENTER);
    }

    public void setSSD(SSD ssd) {
    	ssdModel.setSsd(ssd);
    }

	public void update() {
		ssdModel.updateSummary();
		repaint();
	}

	/**
	 * Any mode other than 1 turns editing off, and the model is left untouched when its flag
	 * already matches.
	 */
	public void setMode(int mode) {
		boolean turnOn;

		// mode 1 is edit mode
		if (mode == 1)
			turnOn = true;
		else
			turnOn = false;

		if (turnOn == ssdModel.isEditable())
			return;

		ssdModel.setEditable(turnOn);
	}
}
