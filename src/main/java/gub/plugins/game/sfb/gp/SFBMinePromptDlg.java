/*
 * Builds the mine settings form and writes it back to the piece. getAdditionalFields creates the
 * controls, prefills them from the SFBMineGamePiece being edited and nests them beside the base
 * dialog's fields. handleOk then reads those same fields, so it needs getAdditionalFields to have
 * run first. Radius and skip count are written as combo indexes, and size classes as a
 * comma-separated list of the checked numbers.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class SFBMinePromptDlg extends GamePiecePromptDlg {

	JTextField type;
	JComboBox radius;
	JComboBox skipCount;
	protected JCheckBox pseudo;
	protected JCheckBox hidden;
	/**
	 * Holds the seven size JCheckBoxes in label order, so position i stands for size class i+1.
	 */
	protected Vector sizes;

	public SFBMinePromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
		super(frame, title, game, gp);
	}

	protected JComponent getAdditionalFields() {
		JPanel p=new JPanel();
		JPanel panel=new JPanel();
		JPanel panel2=new JPanel();
		SFBMineGamePiece pc=(SFBMineGamePiece)gp;
		// Each combo's items are the numbers from 0 upward in order, so a selected index equals
		// its value, which is why handleOk stores the index.
		String [] skipCounts = new String[] {"0","1","2","3","4","5","6"};
		String [] sizeClasses = new String[] {"1","2","3","4","5","6","7"};
		String [] radiusSizes = new String[] {"0","1"};

		type = new JTextField(10);
		radius = new JComboBox(radiusSizes);
		pseudo = new JCheckBox("Dummy ?", false);
		hidden = new JCheckBox("Hidden ?", false);
		skipCount = new JComboBox(skipCounts);
		type.setText(pc.getType());
		// Prefills by matching the stored number as text, for example radius 1 selects item "1"; a
		// stored number with no matching item does not change the selection.
		radius.setSelectedItem(""+pc.getActivationRadius());
		((JToggleButton.ToggleButtonModel)pseudo.getModel()).setSelected(pc.getPseudo());
		((JToggleButton.ToggleButtonModel)hidden.getModel()).setSelected(pc.isHidden());
		skipCount.setSelectedItem(""+pc.getSkipCount());
		p.setLayout(new BorderLayout());
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Enter type of mine : "));
		panel.add(type);
		p.add(panel, BorderLayout.NORTH);
		JPanel listPanel = new JPanel();
		JPanel chkPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		chkPanel.setLayout(new BoxLayout(chkPanel, BoxLayout.X_AXIS));
		chkPanel.add(pseudo);
		chkPanel.add(hidden);
		listPanel.add(chkPanel);

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Enter activation radius : "));
		panel.add(radius);

		panel2.setLayout(new BorderLayout());
		panel2.add(panel, BorderLayout.NORTH);
		panel2.add(listPanel, BorderLayout.CENTER);

		p.add(panel2,BorderLayout.CENTER);
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Select skip count : "));
		panel.add(skipCount);
		listPanel.add(panel);

		JPanel sizePanel = new JPanel();

		sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.X_AXIS));
		sizes = new Vector();
		JButton jbtn = new JButton("All");
		jbtn.setMargin(new Insets(0,0,0,0));
		sizePanel.add(jbtn);
		// The listener reads sizes when clicked rather than now, so it reaches the size boxes
		// added further down.
		jbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i=0; i<sizes.size(); i++)
					((JCheckBox)sizes.elementAt(i)).setSelected(true);
			}
		});

		jbtn = new JButton("None");
		jbtn.setMargin(new Insets(0,0,0,0));
		sizePanel.add(jbtn);
		jbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i=0; i<sizes.size(); i++)
					((JCheckBox)sizes.elementAt(i)).setSelected(false);
			}
		});


		// Size boxes start checked for the size classes already stored on the piece.
		for (int i=0; i<sizeClasses.length; i++){
			JCheckBox size = new JCheckBox(sizeClasses[i]);
			// Wrapping both sides in commas makes only whole entries match: stored "1,3" becomes
			// ",1,3,", which contains ",3," but would not yield a partial hit inside a longer
			// entry such as "13"; an absent value becomes ",null," and checks nothing.
			size.setSelected((","+pc.getSizeClasses()+",").indexOf(","+sizeClasses[i]+",") >= 0);
			sizes.addElement(size);
			sizePanel.add(size);
		}
		JPanel labelPanel = new JPanel(new BorderLayout());
		labelPanel.add(new JLabel("Size Classes:"), BorderLayout.WEST);

		listPanel.add(labelPanel);
		listPanel.add(sizePanel);
		// Merges this panel with the base dialog's own additional fields.
		return addSuperComponent(super.getAdditionalFields(), p);
	}


	public void handleOk(ActionEvent e) {
		SFBMineGamePiece pc=(SFBMineGamePiece)gp;
		SFBPlugin plugin=(SFBPlugin)game.getGamePlugin();
		pc.setType(type.getText());
		pc.setActivationRadius(radius.getSelectedIndex());
		SFBGameBoardAttributes.TurnImpulse impulse = plugin.getCurrentTurnImpulse();
		// Records the plugin's current turn impulse each time the dialog is confirmed, replacing
		// any earlier launch impulse.
		pc.setImpulseLaunched(impulse.toUserString());
		pc.setPseudo(((JToggleButton.ToggleButtonModel)pseudo.getModel()).isSelected());
		pc.setHidden(((JToggleButton.ToggleButtonModel)hidden.getModel()).isSelected());
		pc.setSkipCount(skipCount.getSelectedIndex());
		StringBuffer buf = new StringBuffer();

		for (int i=0; i<sizes.size(); i++){
			if (((JToggleButton.ToggleButtonModel)((JCheckBox)sizes.elementAt(i)).getModel()).isSelected()){
				// Writes i+1 to match the "1".."7" labels, so checking the first, third and fourth
				// boxes yields "1,3,4," before the trailing comma is trimmed.
				buf.append(i+1);
				buf.append(",");
			}
		}
		// With nothing checked the buffer stays empty and size_classes becomes the empty string.
		if (buf.length() > 0)
			buf.setLength(buf.length()-1); // strip trailing ","
		pc.setSizeClasses(buf.toString());

		// Runs only after every mine attribute has been written.
		super.handleOk(e);
	}
}
