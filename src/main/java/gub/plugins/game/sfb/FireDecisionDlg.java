/*
 * Collects a player's simultaneous fire orders as free text and reports which of three outcomes
 * ended the dialog: announce, do nothing or cancel. Each button sets an action command that
 * actionPerformed maps to an action code and the stored orders before closing. Callers then read
 * getFireOrder. On close, the dialog's bounds are saved in the game board attributes for the next
 * show, and the plugin is told through endFireDlg.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import pd.sgbeal.ui.UIUtils;

/**
 * A non-modal dialog with a text area for entering simultaneous fire orders.
 */
class FireDecisionDlg
		extends DecisionDlg
		implements ActionListener
{
	public static String ACTION_FIRE = "ACTION_FIRE";

	public static String ACTION_NO_FIRE = "ACTION_NO_FIRE";

	public static String ACTION_CANCEL = "ACTION_CANCEL";

	// codes passed to setActionCode()
	public static int NO_FIRE = 2;

	public static int FIRE = 3;

	protected JTextArea fireOrders;

	protected String orders = "";

	protected SFBPlugin plugin;

	protected HashMap weaponFire = new HashMap();

	static Image simulImage;

	static
	{
		try
		{
			// A failed icon load leaves simulImage null, and init then skips setting the window
			// icon.
			simulImage = Util.loadImage("data/sfbol/icons/simicon.gif", true).getImage();
		}
		catch (Throwable t)
		{
		}
	}

	public FireDecisionDlg(SFBPlugin plugin)
	{
		super(plugin.getGameBoard().notifyFrame(), "Simultaneous Decision", false);
		this.plugin = plugin;
		init();
	}

	protected void init()
	{
		JButton btn;
		JPanel panel,
				panel2;
		btn = new JButton("Announce");
		panel = new JPanel();
		panel2 = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(btn);
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_FIRE);
		btn.setMnemonic('F');

		btn = new JButton("Do Nothing");
		panel.add(btn);
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_NO_FIRE);
		btn.setMnemonic('N');

		btn = new JButton("Cancel");
		panel.add(btn);
		btn.addActionListener(this);
		btn.setActionCommand(ACTION_CANCEL);
		btn.setMnemonic('C');

		panel2.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel2.add(panel);

		fireOrders = new JTextArea();
		fireOrders.setLineWrap(true);
		fireOrders.setWrapStyleWord(true);

		if (simulImage != null)
		{
			setIconImage(simulImage);
		}

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Enter orders: "), BorderLayout.NORTH);
		getContentPane().add(fireOrders, BorderLayout.CENTER);
		getContentPane().add(panel2, BorderLayout.SOUTH);
	}

	@Override
	public void show()
	{
		pack();
		// With no saved bounds, the dialog keeps its packed width, takes half the screen height
		// and is centred; on a 1080-pixel-high screen that is 540 pixels.
		if (((SFBGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject()).getFireDlgBounds() == null)
		{
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension prevSize = new Dimension();
			prevSize.height = screenSize.height / 2;
			prevSize.width = getBounds().width;
			setSize(prevSize);
			UIUtils.centerFrame(this);
		}
		else
		{
			setBounds(((SFBGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject()).getFireDlgBounds());
		}

		super.show();

		// Deferring the focus request lets it run after the dialog is visible, so typing starts in
		// the orders area with its text selected for replacement.
		SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						fireOrders.requestFocus();
						fireOrders.selectAll();
					}
				});
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getActionCommand().equals(ACTION_CANCEL))
		{
			// Cancel and Do Nothing both clear orders so getFireOrder returns an empty string;
			// they differ only in the action code.
			orders = "";
			setActionCode(CANCEL_DLG);
			closeDlg();
		}
		else if (ae.getActionCommand().equals(ACTION_NO_FIRE))
		{
			orders = "";
			setActionCode(NO_FIRE);
			closeDlg();
		}
		else if (ae.getActionCommand().equals(ACTION_FIRE))
		{
			orders = getCalcWeaponOrder();
			// Only a null or empty result is rejected, and text made of spaces still counts as
			// orders. On rejection the dialog stays open.
			if (orders == null || orders.length() == 0)
			{
				JOptionPane.showMessageDialog(this,
				                              "Please enter orders or press 'Do Nothing'.",
				                              "Blank Orders",
				                              JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			setActionCode(FIRE);
			closeDlg();
		}
	}

	/**
	 * Returns the text area's contents with one newline appended when non-empty, so "fire ph1"
	 * gains a trailing newline and empty text stays empty. If reading the document throws, null is
	 * returned.
	 */
	protected String getCalcWeaponOrder()
	{
		String orders = null;
		try
		{
			Document doc = fireOrders.getDocument();
			StringBuffer buf = new StringBuffer();
			orders = doc.getText(0, doc.getLength());
			if (orders != null)
			{
				buf.append(orders);
			}
			if (buf.length() > 0)
			{
				buf.append("\n");
			}
			orders = buf.toString();
		}
		catch (Throwable e)
		{
		}
		return orders;
	}

	/**
	 * Returns the orders taken from the text area when the dialog was closed.
	 */
	public String getFireOrder()
	{
		return orders;
	}

	public HashMap getWeaponOrders()
	{
		return weaponFire;
	}

	/**
	 * Saves the dialog bounds and notifies the plugin before closing the dialog.
	 */
	@Override
	public void closeDlg()
	{
		((SFBGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject()).setFireDlgBounds(getBounds());
		if (plugin != null)
		{
			plugin.endFireDlg();
		}
		super.closeDlg();
		// plugin is cleared after closing, and since show and closeDlg both read it, neither is
		// meant to run again on this instance.
		plugin = null;
	}
}
