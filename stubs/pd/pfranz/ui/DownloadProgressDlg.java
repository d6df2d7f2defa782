// Stand-in for the pd.pfranz.ui library's DownloadProgressDlg, written from its callers in gub.*:
// downloads a URL, into memory or into a file, showing its progress with a Cancel button.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DownloadProgressDlg extends JDialog {
	/** getStatus(): still downloading, done, cancelled, failed. */
	static final int RUNNING = -1, DONE = 0, CANCELLED = 1, FAILED = 2;

	String url;
	String destFile;
	boolean zipped;
	long expectedSize;
	ActionListener doneListener;

	volatile int status = RUNNING;
	volatile boolean cancelled;
	volatile boolean finished;
	byte[] bytes;
	String message;
	JProgressBar progress = new JProgressBar();
	JLabel label = new JLabel(" ");

	/**
	 * Downloads url into destFile, making its folders, or into memory (getBytes()) if destFile is
	 * null; zipped means the content is gzip-compressed. expectedSize (bytes) scales the progress
	 * bar when the server does not give the length. A modal dialog returns when the download has
	 * ended; a modeless one returns at once and tells doneListener (if any) when it has ended.
	 */
	public DownloadProgressDlg(Frame owner, String title, boolean modal, String url, String destFile,
			boolean zipped, long expectedSize, ActionListener doneListener) {
		super(owner, title, modal);
		this.url = url;
		this.destFile = destFile;
		this.zipped = zipped;
		this.expectedSize = expectedSize;
		this.doneListener = doneListener;

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(label, BorderLayout.NORTH);
		panel.add(progress, BorderLayout.CENTER);
		panel.add(cancel, BorderLayout.EAST);
		getContentPane().add(panel);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}

			public void windowOpened(WindowEvent e) {
				if (finished)
					dispose();
			}
		});
		setSize(400, 110);
		setLocationRelativeTo(owner);

		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, "download " + url).start();
		setVisible(true);
	}

	void download() {
		int result;
		byte[] data = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			long size = conn.getContentLengthLong() > 0 ? conn.getContentLengthLong() : expectedSize;
			InputStream in = conn.getInputStream();
			if (zipped)
				in = new GZIPInputStream(in);
			if (destFile != null)
				new File(destFile).getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = destFile == null ? new ByteArrayOutputStream() : new FileOutputStream(destFile);
			long count = 0;
			try {
				byte[] buf = new byte[8192];
				for (int n; !cancelled && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					count += n;
					showProgress(count, size);
				}
			} finally {
				in.close();
				out.close();
			}
			if (destFile == null)
				data = ((ByteArrayOutputStream) out).toByteArray();
			result = DONE;
		} catch (Exception e) {
			message = e.toString();
			result = FAILED;
		}
		end(result, data);
	}

	/** The first end (done, failed or cancelled) sets the status and closes the dialog. */
	synchronized void end(int result, byte[] data) {
		if (status != RUNNING)
			return;
		status = result;
		bytes = data;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finished = true;
				if (isVisible())
					dispose();
				if (doneListener != null)
					doneListener.actionPerformed(new ActionEvent(DownloadProgressDlg.this, ActionEvent.ACTION_PERFORMED, "DONE"));
			}
		});
	}

	void showProgress(final long count, final long size) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setText(count / 1024 + " KB" + (size > 0 ? " of " + size / 1024 + " KB" : ""));
				progress.setValue(size > 0 ? (int) Math.min(100, count * 100 / size) : 0);
			}
		});
	}

	/**
	 * Stops the download: the status becomes 1 (cancelled) and the dialog closes at once, while
	 * the download thread stops at its next block of data.
	 */
	public void cancel() {
		cancelled = true;
		end(CANCELLED, null);
	}

	/** 0 done, 1 cancelled, 2 failed (-1 while still downloading). */
	public int getStatus() {
		return status;
	}

	/** The bytes downloaded when no file was given; null if the download did not succeed. */
	public byte[] getBytes() {
		return bytes;
	}

	/** What went wrong, or null. */
	public String getMessage() {
		return message;
	}
}
