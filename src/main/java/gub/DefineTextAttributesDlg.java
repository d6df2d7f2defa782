/*
 * Lets the user edit one chat text style in a modal dialog that works on the result of
 * cloneAttribute, taken from the given style, else from the defaults, else a new empty style. The
 * constructor builds the form with init and then blocks in show until the dialog is disposed.
 * Every control reports to actionPerformed, which copies the form into the working style with
 * readFields and then repaints the sample label with updateSample. Ok clears cancelled and closes,
 * and Cancel just closes, so the caller checks wasCancelled before it uses getName and
 * getAttributes.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal editor of one chat text style: font, size, attributes and colours. Building it shows it;
 * then wasCancelled, getName and getAttributes give the result.
 */
public class DefineTextAttributesDlg extends JDialog implements ActionListener {
	/**
	 * Action commands carried by the buttons; actionPerformed compares them with equals.
	 */
	static final String ACTION_OK = "ACTION_OK";
	static final String ACTION_CANCEL = "ACTION_CANCEL";
	static final String ACTION_FOREGROUND = "ACTION_FOREGROUND";
	static final String ACTION_BACKGROUND = "ACTION_BACKGROUND";
	static final String ACTION_CLEAR_COLORS = "ACTION_CLEAR_COLORS";

	/**
	 * ATTRIBUTES and ATTRIBUTE_NAMES are parallel, index i of one labelling index i of the other,
	 * and checks holds one box per index, so both arrays must keep the same length and order.
	 */
	static final String[] ATTRIBUTES = { ChatPanel.ChatTextAttributes.BOLD, ChatPanel.ChatTextAttributes.ITALIC,
			ChatPanel.ChatTextAttributes.UNDERLINE, ChatPanel.ChatTextAttributes.STRIKE_THROUGH,
			ChatPanel.ChatTextAttributes.SUPERSCRIPT, ChatPanel.ChatTextAttributes.SUBSCRIPT };
	static final String[] ATTRIBUTE_NAMES = { "Bold", "Italic", "Underline", "Strike Through", "Superscript",
			"Subscript" };

	String name;
	ChatPanel.ChatTextAttributes attribs;
	/**
	 * Starts true, so closing the window by any means but Ok reports a cancel.
	 */
	boolean cancelled = true;

	JComboBox names;
	JComboBox fonts;
	JTextField size;
	JCheckBox[] checks = new JCheckBox[ATTRIBUTES.length];
	JLabel sample = new JLabel("Sample Text");

	/**
	 * @param attribs the style to edit (null starts from defaults)
	 * @param availableStyles when given, the style name can be chosen from these
	 * @param defaults the values a new style starts from (may be null)
	 */
	public DefineTextAttributesDlg(Frame owner, String title, String name, ChatPanel.ChatTextAttributes attribs,
			Vector availableStyles, ChatPanel.ChatTextAttributes defaults) {
		// Modal, so the show call at the end of the constructor blocks until dispose.
		super(owner, title, true);
		this.name = name;
		if (attribs != null)
			this.attribs = attribs.cloneAttribute();
		else if (defaults != null)
			this.attribs = defaults.cloneAttribute();
		else
			this.attribs = new ChatPanel.ChatTextAttributes();
		init(availableStyles);
		pack();
		setLocationRelativeTo(owner);
		// Returns only after the dialog has closed, so the caller can read the result as soon as
		// the constructor returns.
		show();
	}

	protected void init(Vector availableStyles) {
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		fields.add(new JLabel("Style:"));
		// With a style list the name is picked from a combo; otherwise it is fixed text and names
		// stays null, which the Ok branch checks.
		if (availableStyles != null) {
			names = new JComboBox(availableStyles);
			names.setSelectedItem(name);
			fields.add(names);
		} else
			fields.add(new JLabel(name));

		Vector families = new Vector();
		// The empty first entry stands for no family; it is selected for a null family here, and
		// readFields turns it back into null.
		families.addElement("");
		String[] all = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0; i < all.length; i++)
			families.addElement(all[i]);
		fonts = new JComboBox(families);
		fonts.setSelectedItem(attribs.getFontFamily() == null ? "" : attribs.getFontFamily());
		fonts.addActionListener(this);
		fields.add(new JLabel("Font:"));
		fields.add(fonts);

		// A size of 0 or less shows as an empty field, and readFields turns an empty field back
		// into 0.
		size = new JTextField(attribs.getFontSize() > 0 ? "" + attribs.getFontSize() : "", 4);
		size.addActionListener(this);
		fields.add(new JLabel("Size:"));
		fields.add(size);

		for (int i = 0; i < ATTRIBUTES.length; i++) {
			checks[i] = new JCheckBox(ATTRIBUTE_NAMES[i], attribs.isFontAttributeSet(ATTRIBUTES[i]));
			checks[i].addActionListener(this);
			fields.add(checks[i]);
		}

		fields.add(Util.makeButton("Text Color...", ACTION_FOREGROUND, this));
		fields.add(Util.makeButton("Background Color...", ACTION_BACKGROUND, this));
		fields.add(Util.makeButton("Clear Colors", ACTION_CLEAR_COLORS, this));

		sample.setOpaque(true);
		sample.setBorder(BorderFactory.createEtchedBorder());
		fields.add(sample);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(Util.makeButton("Ok", ACTION_OK, this));
		buttons.add(Util.makeButton("Cancel", ACTION_CANCEL, this));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Paints the sample with the starting style before the dialog is first shown.
		updateSample();
	}

	/** Copies the fields into the attributes; false when the size is not a number. */
	protected boolean readFields() {
		String family = (String)fonts.getSelectedItem();
		attribs.setFontFamily(family == null || family.length() == 0 ? null : family);
		try {
			String str = size.getText().trim();
			// For example " 12 " gives 12 and "" gives 0, while "12pt" throws and makes this
			// method return false; the family has already been stored by then.
			attribs.setFontSize(str.length() == 0 ? 0 : Integer.parseInt(str));
		} catch (NumberFormatException e) {
			return false;
		}
		// Each box either sets or clears its attribute, so unticking a box removes an attribute
		// the style started with.
		for (int i = 0; i < ATTRIBUTES.length; i++) {
			if (checks[i].isSelected())
				attribs.addFontAttribute(ATTRIBUTES[i]);
			else
				attribs.removeFontAttribute(ATTRIBUTES[i]);
		}
		return true;
	}

	protected void updateSample() {
		Font font = attribs.createFont();
		// Falls back to the dialog's own font when createFont returns null.
		sample.setFont(font != null ? font : getFont());
		sample.setForeground(attribs.getForegroundColor() != null ? attribs.getForegroundColor() : Color.black);
		sample.setBackground(attribs.getBackgroundColor() != null ? attribs.getBackgroundColor() : Color.white);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Cancel is handled before readFields, so an unreadable size never stops the user from
		// closing.
		if (ACTION_CANCEL.equals(cmd)) {
			dispose();
			return;
		}
		// Every other command reads the form first; a bad size shows an error and leaves the
		// dialog open, even for the colour buttons.
		if (!readFields()) {
			JOptionPane.showMessageDialog(this, "The font size must be a number.", "Bad Size",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (ACTION_OK.equals(cmd)) {
			// The name is taken only on Ok, so a combo change followed by Cancel does not affect
			// getName.
			if (names != null)
				name = (String)names.getSelectedItem();
			cancelled = false;
			dispose();
			return;
		}
		if (ACTION_FOREGROUND.equals(cmd)) {
			Color c = JColorChooser.showDialog(this, "Text Color", attribs.getForegroundColor());
			// JColorChooser.showDialog returns null when its dialog is cancelled, so the old
			// colour is kept.
			if (c != null)
				attribs.setForegroundColor(c);
		} else if (ACTION_BACKGROUND.equals(cmd)) {
			Color c = JColorChooser.showDialog(this, "Background Color", attribs.getBackgroundColor());
			if (c != null)
				attribs.setBackgroundColor(c);
		} else if (ACTION_CLEAR_COLORS.equals(cmd)) {
			// With both colours null, updateSample draws the sample black on white.
			attribs.setForegroundColor(null);
			attribs.setBackgroundColor(null);
		}
		// Runs after each check box, font choice, Enter in the size field or colour change.
		updateSample();
	}

	public boolean wasCancelled() {
		return cancelled;
	}

	/** The name of the style that was edited. */
	public String getName() {
		// Without a style list, this is the name passed to the constructor.
		return name;
	}

	public ChatPanel.ChatTextAttributes getAttributes() {
		return attribs;
	}
}
