package gub.plugins.game.sfb;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Base class for decision windows that can be cancelled from outside.
 * This allows the client a way of determining how the User interrupted
 * the method that created the dialog.
 */
class DecisionDlg extends JFrame
{
	/**
	 * this didn't come from an outside closing.
	 */
	public static int		CANCEL_DLG = 0;
	
	/**
	 * outside method tried to close the dialog
	 */
	public static int		OUTSIDE_CANCEL_DLG = 1;
	
	/**
	 * keep track of how this dialog was dismissed.
	 */
	protected int 			actionCode;
	
	public DecisionDlg(Frame frame, String title, boolean modal)
	{
		super(title);
		// Closing from the window only disposes the dialog. actionCode keeps its default of 0,
		// CANCEL_DLG, and saveOrders is not called.
		addWindowListener(new CloseListener());
	}
	
	public int getActionCode() { return actionCode; }
	
	protected void setActionCode(int code)
	{
		actionCode = code;
	}
	
	public void cancelDlg()
	{
		// The code is set before saveOrders, so a subclass can tell during saving that the cancel
		// came from outside.
		setActionCode(OUTSIDE_CANCEL_DLG);
		saveOrders();
		closeDlg();
	}

	/**
	 * Empty hook that subclasses override to keep their input when cancelled from outside.
	 */
	protected void saveOrders() {
	}

	/**
	 * small listener that kills this dialog during a close window action.
	 */
	class CloseListener extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			closeDlg();
		}
	}
	
	public void closeDlg()
	{
		dispose();
	}
}
