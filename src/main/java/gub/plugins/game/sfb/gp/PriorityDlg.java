/*
 * Provides a modal dialog for reordering a damage priority list of game pieces. It receives a
 * Vector of piece IDs, resolves each one through the GameController into a list entry carrying the
 * ID and label, and lets the user move the selected entry up or down. The constructor shows the
 * dialog and returns after it closes. The caller then checks wasCancelled and reads getPriority
 * for the IDs in their new order.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class PriorityDlg extends JDialog implements ActionListener {
    /**
     * These command strings connect the two move buttons to the branches in actionPerformed.
     */
    final static String ACTION_UP = "ACTION_UP";
    final static String ACTION_DOWN = "ACTION_DOWN";
    GameController gc;
    /**
     * Stays true unless OK is pressed, including when the window is closed directly.
     */
    boolean wasCancelled = true;
    JList priorityList;

    public PriorityDlg(Frame frame, String title, GameController gc, Vector priority) {
        super(frame, title, true);
        this.gc = gc;
        init(priority);
    }

    protected void init(Vector priority) {
        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

        // outer panel will have the priority list and the buttons
        JPanel insidePanel = new JPanel(new BorderLayout());
        // A two-row grid holding Move Up now and Move Down, which is added further down once the
        // list is built.
        JPanel btnPanel = new JPanel(new GridLayout(2, 1));
        JButton btn = new JButton("Move Up");
        btn.setMnemonic('U');

        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(new JLabel("Damage Priority List:"), BorderLayout.NORTH);
        btn.setActionCommand(ACTION_UP);
        btn.addActionListener(this);
        btnPanel.add(btn);

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.X_AXIS));

        priorityList = new JList(new DefaultListModel());
        fillPriorityList(priorityList, priority);
        priorityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listPanel.add(new JScrollPane(priorityList), BorderLayout.CENTER);

        insidePanel.add(btnPanel, BorderLayout.NORTH);

        outerPanel.add(listPanel);
        outerPanel.add(insidePanel);

        btn = new JButton("Move Down");
        btn.setMnemonic('D');
        btn.setActionCommand(ACTION_DOWN);
        btn.addActionListener(this);
        btnPanel.add(btn);

        getContentPane().add(outerPanel, BorderLayout.CENTER);
        pack();
        UIUtils.centerDialog(this);
        show();
    }

    /**
     * A null priority leaves the list empty. IDs with no matching piece are dropped, so
     * getPriority can return fewer IDs than were passed in.
     */
    protected void fillPriorityList(JList list, Vector priority) {
        DefaultListModel model = (DefaultListModel) list.getModel();

        if (priority != null) {
            for (int i = 0; i < priority.size(); i++) {
                GamePiece gp = gc.getGamePiece((String) priority.elementAt(i));
                if (gp != null)
                    model.addElement(new GamePieceSelectInfo(gp.getID(), gp.getLabel()));
            }
        }
    }

    public boolean wasCancelled() {
        return wasCancelled;
    }

    /**
     * Returns the IDs in the order currently displayed. This works whether or not the dialog was
     * cancelled, so callers must check wasCancelled themselves.
     */
    public Vector getPriority() {
        DefaultListModel model = (DefaultListModel) priorityList.getModel();
        Vector vec = new Vector();

        for (int i = 0; i < model.size(); i++)
            vec.addElement(((GamePieceSelectInfo) model.elementAt(i)).getId());

        return vec;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ACTION_UP)) {
            Object obj = priorityList.getSelectedValue();
            int index = priorityList.getSelectedIndex();
            DefaultListModel model = (DefaultListModel) priorityList.getModel();

            // With nothing selected, or with the top entry selected, there is nothing to move.
            if (obj == null || index <= 0)
                return;

            // Removes the entry, reinserts it one place higher and reselects it, so repeated
            // clicks keep moving the same entry. An entry at index 2, for example, ends at index
            // 1.
            model.removeElement(obj);
            model.insertElementAt(obj, index - 1);
            priorityList.setSelectedIndex(index - 1);
        } else if (e.getActionCommand().equals(ACTION_DOWN)) {
            Object obj = priorityList.getSelectedValue();
            int index = priorityList.getSelectedIndex();
            DefaultListModel model = (DefaultListModel) priorityList.getModel();

            // With nothing selected, or with the last entry selected, Move Down does nothing.
            if (obj == null || index < 0 || index + 1 >= model.size())
                return;

            // Reinserting at index + 1 after removal moves the entry exactly one place down. With
            // four entries, index 1 becomes index 2.
            model.removeElement(obj);
            model.insertElementAt(obj, index + 1);
            priorityList.setSelectedIndex(index + 1);
        } else if (e.getActionCommand().equals("OK")) {
            wasCancelled = false;
            dispose();
        } else if (e.getActionCommand().equals("CANCEL")) {
            dispose();
        }
    }
}
