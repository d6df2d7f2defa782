/*
 * Shows a modal dialog for choosing how a background image is placed (offset, centered, stretched
 * or tiled) and, for offset mode, a row/column offset and an optional row/column size. The
 * constructor loads the form, finds its widgets by name, groups the four radio buttons,
 * pre-selects one and pre-fills the text boxes from its arguments. Every button event goes through
 * DlgUtils.invokeHandler. onOk or onCancel sets the results and disposes the dialog, and the
 * caller then reads them through getType_2, getOffset and getImageSize.
 */
package gub.board;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;

public class BackgroundTypeDlg extends JDialog implements ActionListener {
    
    private JButton ok;
    private JButton cancel;

    private JRadioButton btnCentered;
    private JRadioButton btnStretched;
    private JRadioButton btnTiled;
    private JRadioButton btnOffset;
    private ButtonGroup group;
    
    private JTextField row;
    private JTextField column;
    
    private JTextField rows;
    private JTextField columns;
    
    /**
     * Only onOk writes these, and only in offset mode; the constructor arguments of the same names
     * just fill the text boxes, so both fields start null.
     */
    BoardLocation offset;
    BoardLocation size;
    
    // 0 = offset, 1 = centered, 2 = stretched, 3 = tiled, -1 = cancelled (also when closed)
    int type = -1;
    
    /**
     * The type argument only picks the initial radio button; the type field stays -1 until onOk or
     * onCancel runs.
     */
    public BackgroundTypeDlg(Frame owner, int type, BoardLocation offset, BoardLocation size) {
        super(owner, "Select Background Type", true);
        JPanel panel = FoamLoader.loadResource("forms/base/BackgroundType.gui_xml");
        setContentPane(panel);
        
        ok = (JButton)DialogResource.getComponentByName(panel, "Ok");
        cancel = (JButton)DialogResource.getComponentByName(panel, "Cancel");
        btnCentered = (JRadioButton)DialogResource.getComponentByName(panel, "btnCentered");
        btnStretched = (JRadioButton)DialogResource.getComponentByName(panel, "btnStretched");
        btnTiled = (JRadioButton)DialogResource.getComponentByName(panel, "btnTiled");
        btnOffset = (JRadioButton)DialogResource.getComponentByName(panel, "btnOffset");
        row = (JTextField)DialogResource.getComponentByName(panel, "row");
        column = (JTextField)DialogResource.getComponentByName(panel, "column");
        rows = (JTextField)DialogResource.getComponentByName(panel, "rows");
        columns = (JTextField)DialogResource.getComponentByName(panel, "columns");
        
        group = new ButtonGroup();
        group.add(btnCentered);
        group.add(btnStretched);
        group.add(btnTiled);
        group.add(btnOffset);
        
        ok.addActionListener(this);
        cancel.addActionListener(this);
        btnCentered.addActionListener(this);
        btnStretched.addActionListener(this);
        btnTiled.addActionListener(this);
        btnOffset.addActionListener(this);
        
        // pack runs before setLocationRelativeTo so that centring on the owner uses the dialog's
        // final size.
        pack();
        setLocationRelativeTo(owner);
        getRootPane().setDefaultButton(ok);
        DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        // Only case 0 enables the row and column boxes, and any other value, such as -1, leaves
        // every radio button unselected.
        switch(type) {
        case 0: btnOffset.setSelected(true);
                row.setEnabled(true);
                column.setEnabled(true);
                break;
        case 1: btnCentered.setSelected(true); break;
        case 2: btnStretched.setSelected(true); break;
        case 3: btnTiled.setSelected(true); break;
        }
        
        if(offset != null) {
            // y goes to the row box and x to the column box, the same mapping onOk uses when it
            // reads them back.
            this.row.setText(""+offset.y);
            this.column.setText(""+offset.x);
        }
        
        if(size != null) {
            this.rows.setText(""+size.y);
            this.columns.setText(""+size.x);
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        DlgUtils.invokeHandler(this, e);
    }
    
    public void onOk() {
        
        if(this.btnCentered.isSelected()) {
            type = 1;
        } else if(btnStretched.isSelected()) {
            type = 2;
        } else if(btnTiled.isSelected()) {
            type = 3;
        } else if(btnOffset.isSelected()) {
            type = 0;
        
            int numOfRow;
            int numOfCol;
            
            // Integer.valueOf throws on text such as "" or "3a"; the return then skips dispose, so
            // the dialog stays open for correction with type already set to 0.
            try { numOfRow = Integer.valueOf(row.getText()); } 
            catch(Throwable t) { 
                JOptionPane.showMessageDialog(this, "Please enter a number for the row");
                return;
            }
            
            try { numOfCol = Integer.valueOf(column.getText()); } 
            catch(Throwable t) {  
                JOptionPane.showMessageDialog(this, "Please enter a number for the column");
                return;
            }
            
            // The column becomes x and the row becomes y, so row "3" with column "5" gives
            // BoardLocation(5, 3).
            offset = new BoardLocation(numOfCol, numOfRow);
            
            // The size is optional: if either box is empty, for example rows "10" with columns "",
            // size becomes null instead of raising an error.
            if(rows.getText().length() == 0 || columns.getText().length() == 0) {
                size = null;
            } else {
                try { numOfRow = Integer.valueOf(rows.getText()); } 
                catch(Throwable t) { 
                    JOptionPane.showMessageDialog(this, "Please enter a number for the row");
                    return;
                }

                try { numOfCol = Integer.valueOf(columns.getText()); } 
                catch(Throwable t) {  
                    JOptionPane.showMessageDialog(this, "Please enter a number for the column");
                    return;
                }
                size = new BoardLocation(numOfCol, numOfRow);
            }
        }
        // This is also reached when no radio button is selected, and type then keeps its previous
        // value.
        dispose();
    }
    
    public void onCancel() {
        // Offset and size are left as they were, so callers should check the type for -1 before
        // using them.
        type = -1;
        dispose();
    }
    
    /**
     * These empty handlers give each radio button's event a matching public method while leaving
     * the choice itself to onOk.
     */
    public void onbtnCentered() { }
    
    public void onbtnStretched() { }
    
    public void onbtnTiled() { }
    
    public void onbtnOffset() { }
    
    /**
     * The dialog is modal, so once it is shown and closed, these getters return what onOk or
     * onCancel left.
     */
    public int getType_2() {
        return type;
    }
    
    public BoardLocation getOffset() {
        return offset;
    }
    
    public BoardLocation getImageSize() {
        return size;
    }
}
