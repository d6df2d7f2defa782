/*
 * Shows a tabbed notes editor: a fixed first "General" tab plus user-named tabs, each backed by a
 * JTextArea kept in the notes list at the same index as its tab. The constructor builds two
 * bordered button rows, one for tab management and one for the clipboard, and all their buttons
 * route to actionPerformed through their action commands. getDocument and setDocument read and
 * write the first tab, while getSubDocuments, setSubDocument and clearSubDocuments treat the other
 * tabs as title and text pairs. Every place that adds or removes a tab changes pane and notes
 * together, so their indices stay aligned.
 */
package gub.board.notes;

import gub.board.GameBoardAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class NotesPanel extends JPanel implements ActionListener {
	public static final String ACTION_ADD ="ACTION_ADD";
	public static final String ACTION_RENAME ="ACTION_RENAME";
	public static final String ACTION_DELETE ="ACTION_DELETE";
	public static final String ACTION_CUT ="ACTION_CUT";
	public static final String ACTION_COPY ="ACTION_COPY";
	public static final String ACTION_PASTE ="ACTION_PASTE";
	
	JTabbedPane pane;
	/**
	 * Text areas in tab order: element i is the area shown in tab i of pane, and element 0 is the
	 * General area.
	 */
	ArrayList notes = new ArrayList();
	
	public NotesPanel () {
		pane = new JTabbedPane();
		
		JPanel topPanel = new JPanel ();
		topPanel.setLayout(new BoxLayout (topPanel, BoxLayout.X_AXIS));
		
		JPanel btnPanel = new JPanel ();
		topPanel.add (btnPanel);
		JButton btn = new JButton ("Add");
		btn.setMnemonic ('a');
		btn.setActionCommand(ACTION_ADD);
		btn.addActionListener (this);
		btnPanel.setBorder (LineBorder.createBlackLineBorder());
		btnPanel.setLayout (new BoxLayout (btnPanel, BoxLayout.X_AXIS));
		// Glue before, between and after the buttons spreads them evenly across the row.
		btnPanel.add (Box.createHorizontalGlue());
		btnPanel.add (btn);
		btn = new JButton ("Rename");
		btn.setMnemonic ('R');
		btn.setActionCommand(ACTION_RENAME);
		btn.addActionListener (this);
		btnPanel.add (Box.createHorizontalGlue());
		btnPanel.add (btn);
		btn = new JButton ("Delete");
		btn.setMnemonic ('D');
		btn.setActionCommand(ACTION_DELETE);
		btn.addActionListener (this);
		btnPanel.add (Box.createHorizontalGlue());
		btnPanel.add (btn);		
		btnPanel.add (Box.createHorizontalGlue());
		
		// The second row reuses the btnPanel and btn variables; the first row is already added to
		// topPanel, so it is not lost.
		btnPanel = new JPanel ();
		btn = new JButton ("Cut");
		topPanel.add (btnPanel);
		btn.setMnemonic ('u');
		btn.setActionCommand(ACTION_CUT);
		btn.addActionListener (this);
		btnPanel.setBorder (LineBorder.createBlackLineBorder());
		btnPanel.setLayout (new BoxLayout (btnPanel, BoxLayout.X_AXIS));
		btnPanel.add (Box.createHorizontalGlue());
		btnPanel.add (btn);
		btn = new JButton ("Copy");
		btn.setMnemonic ('C');
		btn.setActionCommand(ACTION_COPY);
		btn.addActionListener (this);
		btnPanel.add (Box.createHorizontalGlue());
		btnPanel.add (btn);
		btn = new JButton ("Paste");
		btn.setMnemonic ('P');
		btn.setActionCommand(ACTION_PASTE);
		btn.addActionListener (this);
		btnPanel.add (Box.createHorizontalGlue());
		btnPanel.add (btn);		
		btnPanel.add (Box.createHorizontalGlue());
		
		JTextArea textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// The General area is added first, so it sits at index 0, where getDocument and
		// setDocument look for it.
		notes.add(textArea);
		pane.addTab("General", new JScrollPane (textArea));
		
		setLayout(new BorderLayout());
		this.add (pane, BorderLayout.CENTER);
		this.add (topPanel, BorderLayout.NORTH);
	}
	
	public String getDocument () {
		JTextArea textArea = (JTextArea)notes.get(0);
		return textArea.getText();
	}
	public GameBoardAttributes.Note [] getSubDocuments () {
		ArrayList list = new ArrayList ();
		// Starts at 1 to skip General; each further tab becomes a Note made from its title and
		// text.
		for (int i = 1; i < pane.getTabCount(); i++) {					
			JTextArea text = (JTextArea)notes.get(i);
			list.add(new GameBoardAttributes.Note (pane.getTitleAt(i), text.getText()));			
		}
		GameBoardAttributes.Note [] result = new GameBoardAttributes.Note[list.size()];
		list.toArray(result);
		return result;
	}
	public void setDocument (String text) { 
		JTextArea textArea = (JTextArea)notes.get(0);
		// Null is stored as empty text, so the area never receives null.
		if (text == null)
			text="";
		textArea.setText(text);
	}

	public void setSubDocument(String key, String text) {
		if (text == null)
			text="";
		// The search starts at 0, so a key of "General" writes into the General tab rather than
		// adding a second one.
		for (int i = 0; i < pane.getTabCount(); i++) {					
			if (key.equals(pane.getTitleAt(i))) {
				JTextArea textArea = (JTextArea)notes.get(i);
				textArea.setText(text);
				return;
			}
		}
		// No tab has this title, so a new wrapped area is appended as the last tab, keeping notes
		// and pane aligned.
		JTextArea textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setText(text);
		notes.add(textArea);
		pane.addTab(key, new JScrollPane(textArea));
	}

	public void clearSubDocuments() {
		// Removing index 1 repeatedly empties everything after General; with four tabs it runs
		// three times and leaves one.
		while (pane.getTabCount() > 1) {
			pane.remove(1);
			notes.remove(1);
		}
	}
	public void actionPerformed(ActionEvent e) {
		// The selected tab's area is fetched first; the clipboard commands act on it, and Add
		// replaces it with the new area.
		JTextArea textArea = (JTextArea)notes.get(pane.getSelectedIndex());
		if (e.getActionCommand().equals(ACTION_CUT)) {			
			textArea.cut();
		} else if (e.getActionCommand().equals(ACTION_COPY)) {			
			textArea.copy();
		} else if (e.getActionCommand().equals(ACTION_PASTE)) {			
			textArea.paste();
		} else if (e.getActionCommand().equals(ACTION_ADD)) {
			String result = JOptionPane.showInputDialog(pane, "Enter name of tab: ");
			// A null result means the dialog was cancelled, so nothing is added.
			if (result == null) return;
			// Titles must be unique, because setSubDocument finds tabs by title; "General" is
			// included in the check.
			for (int i = 0; i < pane.getTabCount(); i++) {					
				if (result.equals(pane.getTitleAt(i))) {
					JOptionPane.showMessageDialog(pane, 
							"A tab is already named \"" + result + "\".");
					return;
				}
			}
			textArea = new JTextArea();
			notes.add(textArea);
			pane.addTab(result, new JScrollPane (textArea));
			// The new tab is selected so the user can type into it at once.
			pane.setSelectedIndex(pane.getTabCount()-1);
			
		} else if (e.getActionCommand().equals(ACTION_RENAME)) {
			if (pane.getSelectedIndex() == 0) {
				JOptionPane.showMessageDialog(pane, "You can not rename the \"General\" tab.");
				return;
			}
			String result = JOptionPane.showInputDialog(pane, "Enter new name of tab: ");
			if (result == null) return;
			// A name equal to the selected tab's own title returns without a message or change; a
			// match on any other tab shows the warning.
			for (int i = 0; i < pane.getTabCount(); i++) {					
				if (result.equals(pane.getTitleAt(i))) {
					if (i != pane.getSelectedIndex()) {
					JOptionPane.showMessageDialog(pane, 
							"A tab is already named \"" + result + "\".");
					}
					return;
				}
			}
			pane.setTitleAt(pane.getSelectedIndex(), result);
		} else if (e.getActionCommand().equals(ACTION_DELETE)) {
			if (pane.getSelectedIndex() == 0) {
				JOptionPane.showMessageDialog(pane, "You can not delete the \"General\" tab.");
				return;
			}
			
			int result = JOptionPane.showConfirmDialog(pane, "Are you sure you want to delete "+
					pane.getTitleAt(pane.getSelectedIndex()) + " ?", "Delete confirmation", 
					JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				int index = pane.getSelectedIndex();
				// The same index is removed from pane and notes so later tabs still line up with
				// their areas.
				pane.remove(index);
				notes.remove(index);
			}
		}
	}
}
