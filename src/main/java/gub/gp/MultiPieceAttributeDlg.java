/*
 * Shows several pieces' attributes in one table, one row per piece, inside a dialog whose base
 * class supplies the table, the closing buttons and the action handling. The constructors end in
 * init, which builds the table model from the given array and columns and then shows the dialog,
 * so with modal true a constructor returns only once the dialog is closed. Two extra buttons act
 * on every selected row: one opens an info dialog for each piece, and the other tells each
 * matching live game piece to reveal its information.
 */
package gub.gp;

import gub.GameController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import pd.sgbeal.ui.UIUtils;

/**
 * A dialog that is displayed when multiple pieces are displayed with different attributes.
 * For instance, if you want to see all pieces in your hand.
 */
public class MultiPieceAttributeDlg extends AttributeDlg implements ActionListener {
	public static String ACTION_REVEAL_INFO="ACTION_REVEAL_INFO";
	public static String ACTION_VIEW_INFO="ACTION_VIEW_INFO";
	protected GameController gc;
	public MultiPieceAttributeDlg(Frame frame, GameController gc, GamePieceAttributes[] gpa, String[] attributes, String title, boolean modal) {
	 	super(frame,title,modal);
		this.gc=gc;
		init(gpa,attributes);
	}
	public MultiPieceAttributeDlg(GameController gc, GamePieceAttributes[] gpa, String[] attributes, String title, boolean modal) {
		this(gc.getGamePanel().getFrame(),gc, gpa, attributes, title, modal);
	}
	public MultiPieceAttributeDlg(GameController gc, GamePieceAttributes[] gpa, String[] attributes, String title) {
		this(gc,gpa,attributes,title,true);
	}
	/**
	 * Multiple-interval selection lets both buttons act on several pieces at once.
	 */
	protected void init(GamePieceAttributes[] gpa, String[] attributes) {
		init(new MultiGamePieceAttributeTableModel(gc, gpa, attributes));
		getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		pack();
		UIUtils.centerDialog(this);
		show();
	}
	/**
	 * The two info buttons are added before calling the base class, so they come ahead of the base
	 * class's own buttons in the panel.
	 */
	public void addButtons(JPanel panel) {
		JButton btn=new JButton("Reveal Info...");
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_REVEAL_INFO);
		panel.add(btn);
		btn=new JButton("View Info...");
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_VIEW_INFO);
		panel.add(btn);
		super.addButtons(panel);
	}
	public void actionPerformed(ActionEvent ae) {
		// The base class handles its own commands first, and neither branch below matches those
		// commands.
		super.actionPerformed(ae);
		if(ae.getActionCommand().equals(ACTION_VIEW_INFO)) {
			JTable table=getTable();
			int[] rows=table.getSelectedRows();
			if((rows==null)||(rows.length==0)) return;
			for(int i=0; i<rows.length; ++i) {
				// Row indices are used straight as indices into the model's piece array, and
				// getGamePieces builds a fresh array on every call.
				GamePieceAttributes attribs=((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
				if(attribs!=null)
					new SinglePieceAttributeDlg(gc, attribs, attribs.getInfoColumnsArray(),
						attribs.getName()+" Info", false);
			}
		} else if(ae.getActionCommand().equals(ACTION_REVEAL_INFO)) {
			JTable table=getTable();
			GamePieceAttributes attribs=null;
			int[] rows=table.getSelectedRows();
			if((rows==null)||(rows.length==0)) return;
			for(int i=0; i<rows.length; ++i) {
				attribs=((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
				if(attribs==null) continue;
				// The table holds attribute records, so the live piece is looked up by ID, and
				// pieces the controller no longer knows are skipped.
				GamePiece gp=gc.getGamePiece(attribs.getID());
				if(gp==null) continue;
				gp.revealInfo();
			}
		}
	}
}
