/*
 * Modal dialog for choosing which other game pieces are attached to one piece. The constructor
 * builds the window and fills the left list with every on-board and off-board piece that is
 * neither already attached nor the piece itself. It fills the right list with the attached entries
 * and then shows itself; because the dialog is modal, the constructor returns only after it
 * closes. The Add and Remove buttons move the selected entries between the two list models. The
 * caller then reads wasCancelled() and getAttached() to learn the result.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AttachToDlg extends JDialog implements ActionListener {
	static final String ACTION_ADD = "ACTION_ADD";
	static final String ACTION_REMOVE = "ACTION_REMOVE";
	GameController gc;
	/**
	 * Starts true, so closing the window by any route other than OK reports a cancel.
	 */
	boolean wasCancelled = true;
	JList availList;
	JList attachedList;
	/**
	 * The piece being edited; its ID keeps it out of its own available list.
	 */
	GamePiece gp;
	
	public AttachToDlg(Frame frame, String title, GameController gc, Vector attached, GamePiece gp) {
		super(frame, title, true);
		this.gc = gc;
		this.gp = gp;
		init(attached);
	}
	
	/**
	 * Must run after gc and gp are set, because both list fillers read them; it ends by showing
	 * the modal dialog.
	 */
	protected void init(Vector attached) {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		JPanel insidePanel = new JPanel(new BorderLayout());
		// Two rows: Add goes in first and Remove is added later, so Add sits above Remove.
		JPanel btnPanel = new JPanel(new GridLayout(2,1));
		JButton btn = new JButton("Add >>");
		btn.setActionCommand(ACTION_ADD);
		btn.addActionListener(this);
		btn.setMnemonic('A');
		btnPanel.add(btn);
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.X_AXIS));
		availList = new JList(new DefaultListModel());
		attachedList = new JList(new DefaultListModel());
		fillAvailList(availList, attached);
		fillAttachedList(attachedList, attached);
		
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JLabel("Available Pieces:"), BorderLayout.NORTH);
		listPanel.add(new JScrollPane(availList), BorderLayout.CENTER);
		insidePanel.add(btnPanel, BorderLayout.NORTH);
		// Left to right, the row holds the available list, then the button column, then the
		// attached list.
		outerPanel.add(listPanel);
		outerPanel.add(insidePanel);
		listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JLabel("Attached Pieces:"), BorderLayout.NORTH);
		listPanel.add(new JScrollPane(attachedList), BorderLayout.CENTER);
		outerPanel.add(listPanel);

		btn = new JButton("<< Remove");
		btn.setActionCommand(ACTION_REMOVE);
		btn.addActionListener(this);
		btn.setMnemonic('R');
		btnPanel.add(btn);

		getContentPane().add(outerPanel, BorderLayout.CENTER);
		pack();
		UIUtils.centerDialog(this);
		show();
	}
	
	protected void fillAvailList(JList list, Vector exclude) {
		Vector vec = gc.getGamePieces(true);
		DefaultListModel model = (DefaultListModel) list.getModel();
		
		if (vec != null) {
			for (int i=0; i < vec.size(); i++) {
				GamePiece gp = (GamePiece) vec.elementAt(i);
				GamePieceSelectInfo info = new GamePieceSelectInfo(gp.getID(), gp.getLabel());
				// A fresh info is built for each piece, so the exclude test compares it through
				// contains, which uses equals, against the caller's entries.
				if (this.gp.getID().equals(gp.getID())) continue;
				if ((exclude == null) || !(exclude.contains(info)))
					model.addElement(info);
			}
		}
		// Off-board pieces get the same self and exclude checks as on-board pieces.
		vec = gc.getOffBoardGamePieces(true);
		if (vec != null) {
			for (int i=0; i < vec.size(); i++) {
				GamePiece gp = (GamePiece) vec.elementAt(i);
				GamePieceSelectInfo info = new GamePieceSelectInfo(gp.getID(),gp.getLabel());
				if (this.gp.getID().equals(gp.getID())) continue;
				if ((exclude == null) || !(exclude.contains(info)))
					model.addElement(info);
			}
		}
	}
	
	protected void fillAttachedList(JList list, Vector vec) {
		DefaultListModel model = (DefaultListModel) list.getModel();

		if (vec != null) {
			for (int i=0; i < vec.size(); i++) {
				// Each attached entry is looked up by ID. When the piece still exists, its current
				// label is written into the caller's own entry object. Entries whose piece is not
				// found are listed with their old label.
				GamePiece gp = gc.getGamePiece(((GamePieceSelectInfo)vec.elementAt(i)).getId());
				if (gp != null)
					((GamePieceSelectInfo)vec.elementAt(i)).setLabel(gp.getLabel());
				model.addElement(vec.elementAt(i));
			}
		}
	}
	
	public boolean wasCancelled() {
		return wasCancelled;
	}
	
	/**
	 * Returns a new Vector of the right list's entries in display order, including entry objects
	 * that came from the caller's vector.
	 */
	public Vector getAttached() {
		DefaultListModel model = (DefaultListModel) attachedList.getModel();
		Vector vec = new Vector();
		for (int i=0; i < model.size(); i++) {
			vec.addElement(model.elementAt(i));
		}
		return vec;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(ACTION_ADD)) {
			Object[] objs = availList.getSelectedValues();
			DefaultListModel modelTo = (DefaultListModel) attachedList.getModel();
			DefaultListModel modelFrom = (DefaultListModel) availList.getModel();
			
			// Clicking with nothing selected leaves both lists unchanged.
			if (objs == null || objs.length == 0) {
				return;
			}
			
			for (int i=0; i < objs.length; i++) {
				// Each selected entry is removed from one model and appended to the end of the
				// other, so a moved entry loses its original position.
				modelFrom.removeElement(objs[i]);
				modelTo.addElement(objs[i]);
			}
		} else if (e.getActionCommand().equals(ACTION_REMOVE)) {
			Object[] objs = attachedList.getSelectedValues();
			DefaultListModel modelFrom = (DefaultListModel) attachedList.getModel();
			DefaultListModel modelTo = (DefaultListModel) availList.getModel();
			
			if (objs == null || objs.length == 0) {
				return;
			}
			
			for (int i=0; i < objs.length; i++) {
				modelFrom.removeElement(objs[i]);
				modelTo.addElement(objs[i]);
			}
		} else if (e.getActionCommand().equals("OK")) {
			// Only this branch clears the cancel flag before closing.
			wasCancelled = false;
			dispose();
		} else if (e.getActionCommand().equals("CANCEL")) {
			dispose();
		}
	}
}
