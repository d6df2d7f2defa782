/*
 * Modal dialog that asks for a game piece's label and writes it back to the piece when OK is
 * pressed. It has two layouts. By default it shows a single text field prefilled from the piece,
 * with optional extra fields below it. When useAttributeTable returns true, it instead shows a
 * GamePieceEditTable built from the plugin's column descriptions. Subclasses customise it through
 * useAttributeTable, getAdditionalFields and getTableAttributes. Because these overrides run from
 * the constructor, they execute before a subclass's own field initialisers.
 */
package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class GamePiecePromptDlg extends JDialog implements ActionListener {
	/**
	 * Label input, used only in text-field mode.
	 */
	JTextField label = new JTextField(10);
	

	
	/**
	 * Created only in table mode, so the attribute getters and setters need useAttributeTable to
	 * return true.
	 */
	GamePieceEditTable editTable;
		
	/**
	 * Stays true unless OK is pressed with a label, so closing the window counts as cancelled.
	 */
	protected boolean cancelled = true;
	protected GameController game;
	protected GamePiece gp;
	
	public GamePiecePromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
		// The third argument makes the dialog modal.
		super(frame, title, true);
		this.game = game;
		this.gp = gp;
		initDialog();
	}
	
	protected JPanel addField(String title, JComponent field) {
		return UIUtil.addField(title, field);
	}
	
	public String getLabel() {
		if(useAttributeTable()) {
			// In table mode the label comes from the "Label" attribute cell rather than the text
			// field.
			return (String)getAttributeValue("Label");
		}
		return label.getText();
	}
	
	/**
	 * Subclasses override this to return true to switch to the attribute table layout.
	 */
	protected boolean useAttributeTable() {
		return false;
	}
	
	protected void initDialog() {
		if(useAttributeTable()) {
			// Runs inside the constructor, so any fields an override uses must not depend on
			// subclass field initialisers.
			initTable();
		} else {
			init();
		}
	}
	
	protected void init() {
		JPanel labelPanel = new JPanel();
		JComponent comp = getAdditionalFields();		
		labelPanel.setLayout(new BoxLayout(labelPanel,BoxLayout.X_AXIS));
		labelPanel.add(new JLabel("Enter label of piece: "));
		labelPanel.add(label);
		label.setText(gp.getLabel());
		getContentPane().setLayout(new BorderLayout());
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout());
		outerPanel.add(labelPanel, BorderLayout.NORTH);
		if(comp != null)
			outerPanel.add(comp, BorderLayout.CENTER);	
		getContentPane().add(outerPanel,BorderLayout.CENTER);		
		JPanel buttonPanel = UIUtil.getOkCancelButtons(this, this);
		if(buttonPanel != null) {
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		}
		initSize();
	}
	
	protected void initTable() {
		getContentPane().setLayout(new BorderLayout());
		editTable = new GamePieceEditTable(game, getTableAttributes());
		getContentPane().add(new JScrollPane(editTable), BorderLayout.CENTER);		
		JPanel buttonPanel = UIUtil.getOkCancelButtons(this, this);
		if(buttonPanel != null) {
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		}
		initSize();
	}
	
	protected List getTableAttributes() {
		ArrayList list = new ArrayList();
		addTableAttribute(list, "Label");
		return list;
	}
	
	protected void addTableAttribute(List list, String attribute) {
		// Looks up the column by name in the game plugin's column list. An unknown name adds no
		// editor and is skipped silently.
		GamePlugin.ColumnDescription desc = game.getGamePlugin().getColumnsList().findColumn(attribute);		
		if(desc != null) {
			list.add(GamePieceAttributeEditor.createEditor(desc));
		}
	}
	
	public Object getAttributeValue(String attribute) {
		return editTable.getAttributeValue(attribute);
	}
	
	public String getStringAttributeValue(String attribute) {
		return (String)getAttributeValue(attribute);
	}
	
	public int getIntAttributeValue(String attribute) {
		Object obj = getAttributeValue(attribute);
		// A missing value reads as 0; any non-null value must be an Integer or the cast fails.
		if(obj == null)
			return 0;
		return ((Integer)obj).intValue();
	}
	
	public double getDoubleAttributeValue(String attribute) {
		Object obj = getAttributeValue(attribute);
		if(obj == null)
			return 0;
		return ((Double)obj).doubleValue();
	}
	
	public void setAttributeValue(String attribute, Object value) {
		editTable.setAttributeValue(attribute, value);
	}
	
	protected void initSize() {
		pack();
		UIUtils.centerDialog(this);
	}
	
	protected JComponent getAdditionalFields() {		
		return null;
	}
	
	/**
	 * Lets a subclass place its superclass's extra fields (superComp) above its own. With no
	 * superclass component, currentComp is returned as is.
	 */
	protected JComponent addSuperComponent(JComponent superComp, JComponent currentComp) {
		if(superComp != null) {
			JPanel superOuter = new JPanel();
			superOuter.setLayout(new BorderLayout());
			superOuter.add(superComp, BorderLayout.NORTH);
			superOuter.add(currentComp, BorderLayout.CENTER);
			currentComp = superOuter;
		}
		return currentComp;
	}
	
	public boolean wasCancelled() {
		return cancelled;
	}
	
	public void handleOk(ActionEvent e) {
		String label = getLabel().trim();
		// A blank or whitespace-only label shows a message and leaves the dialog open and
		// cancelled.
		if(label.length() == 0) {
			JOptionPane.showMessageDialog(this, "Sorry, but you need to enter a label for your piece");
			return;
		}
		cancelled = false;
		// Stores getLabel() again rather than the trimmed local, so surrounding spaces are kept.
		gp.setLabel(getLabel());	
		dispose();
	}
	
	public void handleCancel(ActionEvent e) {
		dispose();
	}
	
	public void actionPerformed(ActionEvent e) {
		// Any action command other than "OK" or "CANCEL" is ignored.
		if(e.getActionCommand().equals("OK"))
			handleOk(e);
		else if(e.getActionCommand().equals("CANCEL"))
			handleCancel(e);		
	}

}
