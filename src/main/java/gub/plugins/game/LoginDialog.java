/*
 * Shows a Swing login dialog, prefilled from stored user info, that collects a username, password,
 * real name, email and connection mode, and saves them back on Ok. The mode combo lists one online
 * entry per configured server, then one demo entry per server, then Offline and PBEM, and
 * getServerConfiguration maps the chosen index back into the server list. The constructors build
 * and show the dialog through init, so a modal instance returns only after Ok or Cancel has
 * disposed it. Callers then read wasCancelled, the mode checks and the field getters.
 */
package gub.plugins.game;

import gub.GUB;
import gub.net.ServerConfiguration;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class LoginDialog extends JDialog implements ActionListener, ItemListener  {

	static final String ACTION_CANCEL = "ACTION_CANCEL";
	static final String ACTION_LOGIN = "ACTION_LOGIN";

	/**
	 * The two online values are prefixes joined to a server name in init, so they are matched with
	 * startsWith, while Offline and PBEM are matched whole.
	 */
	static final String MODE_ONLINE = "Online - ";
	static final String MODE_ONLINE_DEMO = "Online (Demo Account) - ";
	static final String MODE_OFFLINE = "Offline";
	static final String MODE_PBEM = "PBEM Mode";
	
	private JTextField usernameField;
	private JTextField realnameField;
	private JPasswordField passwordField;
	private JTextField emailField;
	
	private boolean cancelled;
	
	JComboBox mode;
	
	/**
	 * Index of the first demo entry in the mode combo, which equals the number of configured
	 * servers.
	 */
	private int demoSelect;
	
	public LoginDialog(Frame frame, boolean modal) {
		super(frame,"Login Dialog",modal);
		init();
	}

	public LoginDialog(Frame frame) {
		this(frame,true);
	}
	
	/**
	 * With two servers the indices are 0–1 online, 2–3 demo, 4 Offline and 5 PBEM: index 4 or more
	 * gives null, and index 3 becomes 3 - 2 = 1, the second server. This assumes the server list
	 * has the same size it had when init ran.
	 */
	public ServerConfiguration getServerConfiguration() {
		List servers = GUB.getGUB().getServerConfigurations();
		if (mode.getSelectedIndex() >= servers.size() + demoSelect) {
			// used offline or pbem mode
			return null;
		}
		int selected = mode.getSelectedIndex();
		if (selected >= servers.size()) {
			selected -= servers.size();
		}
		return (ServerConfiguration)servers.get(selected);
	}

	public String getUserName() {
		return usernameField.getText().trim();
	}
	
	public String getRealName() {
		return realnameField.getText().trim();
	}

	public String getPassword() {
		return passwordField.getText().trim();
	}
	
	public String getEmail() {
		return emailField.getText().trim();
	}
	
	public boolean wasCancelled() {
		return cancelled;
	}
	
	public boolean offlineMode() {
		return MODE_OFFLINE.equals(mode.getSelectedItem());		
	}
	
	public boolean pbemMode() {
		return MODE_PBEM.equals(mode.getSelectedItem());		
	}
	
	/**
	 * The cast holds because init fills the combo only with strings.
	 */
	public boolean demoMode() {
		return ((String)mode.getSelectedItem()).startsWith(MODE_ONLINE_DEMO);		
	}
	
	/**
	 * The account counts as locked only when the application property is exactly "1"; if the
	 * property is missing, the account is unlocked.
	 */
	protected boolean lockedAccount() {
		Properties gubProps = GUB.getGUB().getProperties();
		return gubProps.getProperty("locked_account","").equals("1");
	}
	
	/**
	 * A locked account reads from the application properties instead of the stored user info.
	 * Either source yields null when the key is absent.
	 */
	protected String getProperty(String prop) {
		Properties props = GUB.getDefaultUserInfoProps();
		Properties gubProps = GUB.getGUB().getProperties();
		if (lockedAccount()) {
			return gubProps.getProperty(prop);
		}
		return props.getProperty(prop); 
	}
	
	protected String getProperty(String prop, String defaultValue) {
		Properties props = GUB.getDefaultUserInfoProps();
		Properties gubProps = GUB.getGUB().getProperties();
		if (lockedAccount()) {
			return gubProps.getProperty(prop, defaultValue);
		}
		return props.getProperty(prop, defaultValue); 
	}
	
	/**
	 * Runs on both the deselect and the select event, and each run recomputes from the current
	 * selection.
	 */
	public void itemStateChanged(ItemEvent e) {
		// in demo mode, disable the password field
		passwordField.setEnabled(!demoMode()); 
	}
	
	protected void init() {
		JPanel emailPanel = new JPanel();
		JPanel realnamePanel = new JPanel();
		JPanel userPanel = new JPanel();
		JPanel passwdPanel = new JPanel();
		JPanel panel = new JPanel();
		JPanel buttonPanel = new JPanel();
		Properties props = GUB.getDefaultUserInfoProps();
		String username = getProperty("username");
		int typeSelected = 0;
		
		// With no stored username the mode falls back to index 1: with one server that is its demo
		// entry, and with none it is PBEM. A non-numeric stored index makes Integer.valueOf throw
		// NumberFormatException.
		if (! "".equals(username)  && username != null) {
			typeSelected = Integer.valueOf(getProperty("loginTypeSelected", "0")).intValue();
		} else {
			typeSelected = 1;
		}
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.NORTH);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Buttons
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		JButton jbtn = new JButton("Ok");
		jbtn.setActionCommand(ACTION_LOGIN);
		jbtn.addActionListener(this);
		// Pressing Enter anywhere in the dialog triggers Ok.
		getRootPane().setDefaultButton(jbtn);
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());
		jbtn = new JButton("Cancel");
		jbtn.setActionCommand(ACTION_CANCEL);
		jbtn.addActionListener(this);
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());
		
		userPanel.setLayout(new BoxLayout(userPanel,BoxLayout.X_AXIS));
		
		JLabel lbl = new JLabel("Enter your Username:");
		usernameField = new JTextField(30);
		usernameField.setText(username);
		// A locked account keeps the prefilled username and password from being edited.
		usernameField.setEnabled(!lockedAccount());
		userPanel.add(lbl);
		userPanel.add(usernameField);

		passwdPanel.setLayout(new BoxLayout(passwdPanel,BoxLayout.X_AXIS));

		lbl = new JLabel("Enter your Password :");
		passwordField = new JPasswordField(30);
		passwordField.setText(getProperty("password"));
		passwordField.setEnabled(!lockedAccount());
		passwdPanel.add(lbl);
		passwdPanel.add(passwordField);
		
		
		realnamePanel.setLayout(new BoxLayout(realnamePanel,BoxLayout.X_AXIS));

		lbl = new JLabel("Enter your Real Name:");
		realnameField = new JTextField(30);
		// Real name and email come straight from the stored user info, so a locked account does
		// not change their source.
		realnameField.setText(props.getProperty("realname"));
		realnamePanel.add(lbl);
		realnamePanel.add(realnameField);

		emailPanel.setLayout(new BoxLayout(emailPanel,BoxLayout.X_AXIS));

		lbl = new JLabel("Enter your Email Address:");
		emailField = new JTextField(30);
		emailField.setText(props.getProperty("email"));
		emailPanel.add(lbl);
		emailPanel.add(emailField);

		JPanel offlinePanel = new JPanel();
		offlinePanel.setLayout(new BorderLayout());
		
		ArrayList modes = new ArrayList();
		List servers = GUB.getGUB().getServerConfigurations();
		for (int i = 0; i < servers.size(); i++) {
			ServerConfiguration conf = (ServerConfiguration)servers.get(i);
			modes.add(LoginDialog.MODE_ONLINE + conf.getName());
		}
		// Recorded between the two loops, so it is the offset where the demo entries begin.
		demoSelect = modes.size();
		for (int i = 0; i < servers.size(); i++) {
			ServerConfiguration conf = (ServerConfiguration)servers.get(i);
			modes.add(LoginDialog.MODE_ONLINE_DEMO + conf.getName());
		}
		modes.add(MODE_OFFLINE);
		modes.add(MODE_PBEM);
		
		String[] strModes = (String[])modes.toArray(new String[0]);
		
		lbl = new JLabel("Mode: ");
        mode = new JComboBox(strModes);
        // The listener is added before the initial selection is made below, so the password
        // field's enabled state follows the restored mode. Selecting index 0 fires no change
        // event, which leaves the field as set above.
        mode.addItemListener(this);
        offlinePanel.add(lbl,BorderLayout.WEST);
        offlinePanel.add(mode,BorderLayout.CENTER);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(userPanel);
		panel.add(Box.createVerticalGlue());
		panel.add(passwdPanel);
		panel.add(Box.createVerticalGlue());
		panel.add(realnamePanel);
		panel.add(Box.createVerticalGlue());
		panel.add(emailPanel);
		panel.add(Box.createVerticalGlue());
		panel.add(offlinePanel);
        
        // Must run after passwordField exists, because the item event handler touches it.
        mode.setSelectedIndex(typeSelected);
        
		setSize(400,170);
		UIUtils.centerDialog(this);
		// For a modal dialog this call blocks until dispose is called from actionPerformed.
		show();
	}

	public void actionPerformed(ActionEvent e) {
		// The checks run in order and stop at the first missing field. The dialog stays open so
		// the user can correct it.
		if (e.getActionCommand().equals(ACTION_LOGIN)) {
			Properties props = GUB.getDefaultUserInfoProps();

			String username = getUserName();
			if (username.length() == 0) {
				if (!demoMode()) {
					JOptionPane.showMessageDialog(usernameField,"Please enter your callsign","Missing Field",JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(usernameField,"Please a callsign that you wish to use","Missing Field",JOptionPane.ERROR_MESSAGE);
				}
				return;
			}
			
			String realname = getRealName();
			if (realname.length() == 0) {
				JOptionPane.showMessageDialog(usernameField,"Please enter your real name","Missing Field",JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			String password = getPassword();
			// Demo entries need no password, matching the disabled field.
			if (password.length() == 0 && ! demoMode()) {
				JOptionPane.showMessageDialog(usernameField,"Please enter your password","Missing Field",JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// all is well...
			
			props.put("username", username);
			props.put("realname", getRealName());
			// In demo mode the stored password is left as it was rather than cleared.
			if (!demoMode()) {
				props.put("password", getPassword());
			}
			props.put("email", getEmail());

			// Saved as a string index. init restores it next time, but only when a username is
			// stored.
			props.put("loginTypeSelected", ""+ mode.getSelectedIndex());
			
			GUB.saveDefaultUserInfo();
			
			dispose();
		} else if (e.getActionCommand().equals(ACTION_CANCEL)) {
			// Cancel closes the dialog without saving anything.
			cancelled = true;
			dispose();
		}
	}

}
