/*
 * Modal dialog that asks for a prefix, a starting number and a number of pieces. The constructor
 * builds and shows it, and since the dialog is modal the constructor returns only after it closes.
 * Callers then check wasCanceled and read the three values.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddMultipleInputDlg extends JDialog implements ActionListener
{
    JTextField prefixField, startingField, numOfUnitsField;
    /**
     * Starts true, so any close other than the OK command counts as a cancel.
     */
    boolean cancelled;

    public AddMultipleInputDlg(Frame frame, String title)
    {
        super(frame, title, true);
        cancelled = true;
        init();
    }

    protected void init()
    {
        JPanel fieldPanel = new JPanel();
        JPanel panel = new JPanel();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.NORTH);
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));
        JLabel lbl = new JLabel("Enter Prefix:");
        prefixField = new JTextField(10);
        fieldPanel.add(lbl);
        fieldPanel.add(prefixField);
        panel.add(fieldPanel);
        panel.add(Box.createVerticalGlue());
        fieldPanel = new JPanel();

        fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));
        lbl = new JLabel("Enter Starting Number :");
        startingField = new JTextField(3);
        fieldPanel.add(lbl);
        fieldPanel.add(startingField);
        panel.add(fieldPanel);
        panel.add(Box.createVerticalGlue());
        fieldPanel = new JPanel();
        fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));
        lbl = new JLabel("Enter Number of Pieces:");
        numOfUnitsField = new JTextField(3);
        fieldPanel.add(lbl);
        fieldPanel.add(numOfUnitsField);
        panel.add(fieldPanel);
        pack();
        UIUtils.centerDialog(this);
        // Blocks here until actionPerformed disposes the dialog.
        show();

    }

    /**
     * Every command disposes the dialog; only "OK" clears cancelled first.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if(ae.getActionCommand().equals("OK"))
        {
            cancelled = false;
            dispose();
        }
        dispose();
    }

    public String getPrefix()
    {
        return prefixField.getText();
    }

    /**
     * Parses the count field: "12" gives 12, while blank or non-numeric text such as "abc" gives
     * 0.
     */
    public int numOfUnits()
    {
        try
        {
            return Integer.valueOf(numOfUnitsField.getText()).intValue();
        }
        catch(Throwable t)
        {
            return 0;
        }
    }

    /**
     * Parses like numOfUnits, so a bad or empty field yields 0 and callers cannot tell it from a
     * typed 0.
     */
    public int startingNumber()
    {
        try
        {
            return Integer.valueOf(startingField.getText()).intValue();
        }
        catch(Throwable t)
        {
            return 0;
        }
    }

    public boolean wasCanceled()
    {
        return cancelled;
    }
}
