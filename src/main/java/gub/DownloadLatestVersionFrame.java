package gub;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Lists the files of a client update and downloads them into the update folder with
 * GUB.grabLatestVersion on a worker thread; Cancel stops the download. StartClient installs the
 * files at the next start.
 */
public class DownloadLatestVersionFrame extends JFrame implements ActionListener, Runnable {
	List files;
	boolean closeWhenDone;
	Runnable whenDone;
	JLabel status = new JLabel();
	JButton button = new JButton("Cancel");
	boolean finished;

	/**
	 * @param files the GUB.VersionInfo entries to download
	 * @param closeWhenDone close this window once the download succeeded
	 * @param whenDone run on the event thread once the download succeeded (may be null)
	 */
	public DownloadLatestVersionFrame(String title, String server, List files, boolean closeWhenDone,
			Runnable whenDone) {
		super(title);
		this.files = files;
		this.closeWhenDone = closeWhenDone;
		this.whenDone = whenDone;

		status.setText("Downloading " + files.size() + " file(s) from " + server + " ...");
		button.addActionListener(this);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
		south.add(button);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(status, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JList(files.toArray())), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// The window cannot be closed while downloading; run switches it to DISPOSE_ON_CLOSE once
		// finished.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(500, 300);
		setLocationRelativeTo(GUB.getGUB().getUI());
		show();
		// The download runs off the event thread so that the window and Cancel stay responsive.
		new Thread(this, "Client Update").start();
	}

	public void run() {
		String msg;
		boolean ok = false;
		try {
			// A false result is reported as cancelled and an exception as a failure. Only true
			// runs whenDone or closes the window.
			ok = GUB.grabLatestVersion(files);
			msg = ok ? "The update was downloaded. Restart the client to install it." : "The update was cancelled.";
		} catch (Exception e) {
			e.printStackTrace();
			msg = "The update failed: " + e.getMessage();
		}
		final String text = msg;
		final boolean success = ok;
		// The labels, the button and finished are only changed on the event thread, where
		// actionPerformed reads finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finished = true;
				status.setText(text);
				button.setText("Close");
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				if (success && whenDone != null)
					whenDone.run();
				if (success && closeWhenDone)
					dispose();
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		// Until finished the button reads Cancel and stops the download; afterwards it closes the
		// window.
		if (finished)
			dispose();
		else
			GUB.cancelUpdate();
	}
}
