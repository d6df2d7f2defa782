/*
 * Gives each console window its own BeanShell interpreter and binds the client objects into it
 * once, during construction. Each line entered is cleared from the field, echoed, evaluated, and
 * then its result or exception is appended to the read-only log. Variables defined in a window
 * last across its lines but are not shared with other console windows.
 */
package gub.debug;

import gub.GUB;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import bsh.Interpreter;

/**
 * The super user's Debug Console tool: evaluates BeanShell statements in the running client,
 * with "gub" bound to GUB.getGUB() and "ui" to its main window, and prints each result.
 */
public class DebugConsole extends JFrame implements ActionListener {
	Interpreter interpreter = new Interpreter();
	JTextArea output = new JTextArea(20, 80);
	JTextField input = new JTextField();

	public static void startTool() {
		new DebugConsole().show();
	}

	public DebugConsole() {
		super("Debug Console");
		output.setEditable(false);
		output.setFont(new Font("Monospaced", Font.PLAIN, 12));
		input.addActionListener(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(output), BorderLayout.CENTER);
		getContentPane().add(input, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		try {
			interpreter.set("gub", GUB.getGUB());
			interpreter.set("ui", GUB.getGUB().getUI());
		} catch (Exception e) {
			// A failed binding is written to the log instead of being thrown, so the window still
			// opens.
			output.append(e + "\n");
		}
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String line = input.getText();
		input.setText("");
		output.append("> " + line + "\n");
		try {
			output.append(interpreter.eval(line) + "\n");
		} catch (Exception ex) {
			output.append(ex + "\n");
		}
		// Moving the caret to the end scrolls the log to the newest output.
		output.setCaretPosition(output.getDocument().getLength());
	}
}
