// Stand-in for the pd.foam form library's FoamLoader, written from its callers in gub.*: builds a
// JPanel from a .gui_xml form resource (the format is described in the README). Each element is
// a component: GroupBox or a javax.swing class with a no-argument constructor, named by its tag.
package pd.foam;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.cim.util.swing.beans.GroupBox;

import pd.pfranz.util.ReaderUtil;

public class FoamLoader {
	/** Loads the form at the class path location path; its root element must be a JPanel. */
	public static JPanel loadResource(String path) {
		InputStream in = ReaderUtil.getResourceStream(path);
		if (in == null) {
			throw new IllegalArgumentException("Form not found: " + path);
		}
		try {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				return (JPanel)build(root);
			}
			finally {
				in.close();
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Bad form " + path + ": " + e, e);
		}
	}

	static Component build(Element e) throws Exception {
		String tag = e.getTagName();
		Component comp = (Component)("GroupBox".equals(tag) ? GroupBox.class : Class.forName("javax.swing." + tag)).getDeclaredConstructor().newInstance();
		String name = e.getAttribute("name");
		if (name.length() > 0) {
			comp.setName(name);
		}
		if (e.hasAttribute("text")) {
			String text = e.getAttribute("text");
			if (comp instanceof GroupBox) {
				((GroupBox)comp).setTitle(text);
			}
			else if (comp instanceof AbstractButton) {
				((AbstractButton)comp).setText(text);
			}
			else if (comp instanceof JLabel) {
				((JLabel)comp).setText(text);
			}
			else if (comp instanceof JTextComponent) {
				((JTextComponent)comp).setText(text);
			}
		}
		if (e.hasAttribute("columns")) {
			int columns = Integer.parseInt(e.getAttribute("columns"));
			if (comp instanceof JTextField) {
				((JTextField)comp).setColumns(columns);
			}
			else {
				((JTextArea)comp).setColumns(columns);
			}
		}
		if (e.hasAttribute("rows")) {
			((JTextArea)comp).setRows(Integer.parseInt(e.getAttribute("rows")));
		}
		if (e.hasAttribute("width")) {
			comp.setPreferredSize(new Dimension(Integer.parseInt(e.getAttribute("width")), Integer.parseInt(e.getAttribute("height"))));
		}
		if ("false".equals(e.getAttribute("enabled"))) {
			comp.setEnabled(false);
		}
		if (comp instanceof JScrollPane) {
			Element child = firstChild(e);
			if (child != null) {
				((JScrollPane)comp).setViewportView(build(child));
			}
		}
		else if (comp instanceof JPanel) {
			fill((JPanel)comp, e);
		}
		return comp;
	}

	/** Lays out and adds the child elements of a panel, as its layout attribute says. */
	static void fill(JPanel panel, Element e) throws Exception {
		String layout = e.getAttribute("layout");
		if ("column".equals(layout)) {
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		}
		else if ("border".equals(layout)) {
			panel.setLayout(new BorderLayout());
		}
		else {
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		}
		for (Element child = firstChild(e); child != null; child = next(child)) {
			Component comp = build(child);
			if ("column".equals(layout) && comp instanceof JComponent) {
				((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			if ("border".equals(layout)) {
				panel.add(comp, child.hasAttribute("at") ? child.getAttribute("at") : BorderLayout.CENTER);
			}
			else {
				panel.add(comp);
			}
		}
	}

	static Element firstChild(Element e) {
		return element(e.getFirstChild());
	}

	static Element next(Element e) {
		return element(e.getNextSibling());
	}

	static Element element(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element)n;
	}
}
