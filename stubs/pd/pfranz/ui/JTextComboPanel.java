// Stand-in for the pd.pfranz.ui library's JTextComboPanel, written from its callers in gub.*:
// a field that is either a text field or a combo box of choices, switched as the caller needs.
package pd.pfranz.ui;

import java.awt.CardLayout;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JTextComboPanel extends JPanel {
	static final String TEXT = "text", COMBO = "combo";

	CardLayout cards = new CardLayout();
	JTextField text = new JTextField(15);
	JComboBox combo = new JComboBox();
	boolean textField;

	/** An empty text field. */
	public JTextComboPanel() {
		setLayout(cards);
		add(text, TEXT);
		add(combo, COMBO);
		setUseTextField(true);
	}

	/** A combo box of the choices (a text field if there are none). */
	public JTextComboPanel(Vector choices) {
		this();
		setData(choices);
	}

	/** Shows the text field or the combo box, keeping the contents of both. */
	public void setUseTextField(boolean useTextField) {
		textField = useTextField;
		cards.show(this, useTextField ? TEXT : COMBO);
	}

	public boolean isTextField() {
		return textField;
	}

	/** Switches to the text field, holding the text. */
	public void setText(String s) {
		text.setText(s);
		setUseTextField(true);
	}

	/** The text typed, or the text of the choice selected. */
	public String getText() {
		if (textField)
			return text.getText();
		Object item = combo.getSelectedItem();
		return item == null ? null : item.toString();
	}

	/**
	 * Switches to the combo box with these choices, the first selected (item listeners are told);
	 * no choices: an empty text field.
	 */
	public void setData(Vector choices) {
		if (choices == null || choices.isEmpty()) {
			setText("");
			return;
		}
		setUseTextField(false);
		combo.removeAllItems();
		for (int i = 0; i < choices.size(); i++)
			combo.addItem(choices.elementAt(i));
	}

	/** The choice selected in the combo box. */
	public Object getSelectedItem() {
		return combo.getSelectedItem();
	}

	public void setSelectedItem(String item) {
		combo.setSelectedItem(item);
	}

	/** Listens to the choices made in the combo box. */
	public void addItemListener(ItemListener listener) {
		combo.addItemListener(listener);
	}
}
