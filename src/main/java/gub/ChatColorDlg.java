/*
 * Modal dialog for assigning text styles to chat style names. A two-column table lists each name
 * from the supplied vector next to a sample cell drawn in that name's font and colors. Names with
 * no entry in the settings table show "Default" in the default style. Edit opens a style editor
 * and writes its result into the settings table, and Clear removes an entry after confirmation.
 * The model keeps the caller's own Hashtable and Vector, so every change lands directly in the
 * caller's settings.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import pd.sgbeal.ui.UIUtils;

/**
   Sub dialog that lets users define their colors.
 */
public class ChatColorDlg extends JDialog implements ActionListener
{
    /**
     * Action command strings matched in actionPerformed; addButton gives each button one of them.
     */
    public static final String ADD = "ACTION_ADD";
    public static final String EDIT = "ACTION_EDIT";
    public static final String DELETE = "ACTION_DELETE";
    public static final String CLOSE = "ACTION_CLOSE";

    StyleTable table;
    Vector     availableStyles;

    public ChatColorDlg( Frame frame, String name, Hashtable settings, Vector availableStyles )
    {
        // The true flag makes the dialog modal, so show() in init blocks. The constructor
        // therefore returns only after the dialog closes, by which time the settings hold any
        // edits.
        super( frame, name, true );
        this.availableStyles = availableStyles;
        init( settings );
    }

    protected void init( Hashtable settings )
    {
        // "Sample" becomes the header and label of the sample column; "Default" is the label shown
        // for names without their own style.
        table = new StyleTable( new StyleTableModel( availableStyles, settings, "Sample", "Default" ) );
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( new JScrollPane( table ), BorderLayout.CENTER );
        JPanel  btnPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        getContentPane().add( btnPanel, BorderLayout.SOUTH );

        btnPanel.add( addButton( "Edit", EDIT, 'E' ) );
        btnPanel.add( addButton( "Clear", DELETE, 'L' ) );
        btnPanel.add( addButton( "Close", CLOSE, 'C' ) );

        // Setting the viewport to the table's full preferred size lets pack size the dialog to
        // show every row without scrolling.
        table.setPreferredScrollableViewportSize( table.getPreferredSize() );
        pack();
        UIUtils.centerDialog( this );
        show();
    }

    /**
     * Creates a button that reports to this dialog with the given command and keyboard mnemonic;
     * the caller adds it to a panel.
     */
    protected JButton addButton( String name, String action, char ch )
    {
        JButton btn = new JButton( name );
        btn.addActionListener( this );
        btn.setActionCommand( action );
        btn.setMnemonic( ch );
        return btn;
    }

    public void actionPerformed( ActionEvent ae )
    {
        if( ae.getActionCommand().equals( DELETE ) )
        {
            // With no selection getSelectedRow returns -1 and the action is ignored.
            int row = table.getSelectedRow();
            if( row < 0 )
                return;
            String name = table.getStyleModel().getName( row );
            int result = JOptionPane.showConfirmDialog( table,
                                                        "Are you sure you want to clear \"" + name + "\" ?" );
            // Only an explicit Yes clears the style; No, Cancel or closing the prompt leave it.
            // Once removed, the row falls back to the "Default" attributes.
            if( result == JOptionPane.YES_OPTION )
                table.getStyleModel().removeName( name );
        }
        else if( ae.getActionCommand().equals( CLOSE ) )
        {
            dispose();
        }
        else if( ae.getActionCommand().equals( ADD ) )
        {
            int row = table.getSelectedRow();
            if( row < 0 )
                return;
            String name = table.getStyleModel().getName( row );
            DefineTextAttributesDlg dlg = new DefineTextAttributesDlg( (Frame)getParent(), 
                                                                       "Define Style"+name,
                                                                       name, null, availableStyles, null );
            if( dlg.wasCancelled() ) return;
        }
        else if( ae.getActionCommand().equals( EDIT ) )
        {
            int row = table.getSelectedRow();
            if( row < 0 )
                return;
            String name = table.getStyleModel().getName( row );
            ChatPanel.ChatTextAttributes attribs = null;
            String title;
            // An undefined name starts from a copy of row 0's attributes, which are row 0's own
            // style or, if it has none, the "Default" entry. Copying means editing does not change
            // that shared object.
            if( table.getStyleModel().isDefined( row ) )
            {
                title = "Edit Style "+name;
                attribs = table.getStyleModel().getAttributes( row );
            }
            else
            {
                title = "Define Style "+name;
                attribs = table.getStyleModel().getAttributes( 0 ).cloneAttribute();
            }

            DefineTextAttributesDlg dlg = new DefineTextAttributesDlg( (Frame)getParent(), 
                                                                       title,
                                                                       name,
                                                                       attribs,
                                                                       null, null );
            // Cancelling leaves the settings untouched. isDefined is checked again here to choose
            // between update, which repaints only the sample cell, and addName, which repaints the
            // whole row. Both store under the name returned by the editor and do nothing if that
            // name is not in the list.
            if( dlg.wasCancelled() ) return;
            // update table
            if( table.getStyleModel().isDefined( row ) )
                table.getStyleModel().update( dlg.getName(), dlg.getAttributes() );
            else
                table.getStyleModel().addName( dlg.getName(), dlg.getAttributes() );
        }
    }

    /**
     * Read-only table model over a list of names and a table mapping names to text attributes;
     * rows follow the list order.
     */
    public static class StyleTableModel extends AbstractTableModel
    {
        Hashtable settings;
        Vector    names;
        String sampleName;
        String defaultName;

        public StyleTableModel()
        {
        }

        public StyleTableModel( Vector names, Hashtable settings, String sampleName, String defaultName )
        {
            this.names = names;
            this.settings = settings;
            this.sampleName = sampleName;
            this.defaultName = defaultName;
        }
        


        public String getColumnName( int column ) 
        { 
            if( column == 0 ) return "Name";
            return sampleName;
        }

        public int getColumnCount() 
        { 
            // With no settings table the model reports zero columns, so the table shows nothing.
            if( settings == null ) return 0;
            return 2;
        }

        public int getRowCount() 
        { 
            if( names == null ) return 0;
            return names.size();
        }

        public Object getValueAt( int row, int col ) 
        { 
            // Column 1 holds only a label: sampleName for names with their own style, defaultName
            // otherwise. The renderer supplies the look.
            if( col == 1 )
            {
                if( !settings.containsKey( names.elementAt( row ) ) )
                    return defaultName;
                return sampleName;
            }
            return names.elementAt( row );
        }

        public boolean isCellEditable(int row, int col) 
        { 
            return false;
        }

        /**
         * Empty because isCellEditable rejects every cell.
         */
        public void setValueAt( Object obj, int row, int col )
        {
        }

        /**
         * Stores attributes only for names already in the list, and an unknown name is ignored.
         * put replaces any existing entry for the name.
         */
        public void addName( String name, ChatPanel.ChatTextAttributes attribs )
        {
            int result = names.indexOf( name );
            if( result < 0 )
                return;
            
            settings.put( name, attribs );

            fireTableRowsUpdated( result, result );
        }

        public String getName( int row )
        {
            return (String)names.elementAt( row );
        }

        public boolean isDefined( int row )
        {
            return settings.containsKey( names.elementAt( row ) );
        }

        /**
         * Names without an entry fall back to the attributes stored under the literal key
         * "Default", not under defaultName. getFont, getBackground and getForeground all go
         * through this lookup.
         */
        public ChatPanel.ChatTextAttributes getAttributes( int row )
        {
            if( !settings.containsKey( names.elementAt( row ) ) )
                return (ChatPanel.ChatTextAttributes)settings.get( "Default" );
            return (ChatPanel.ChatTextAttributes)settings.get( names.elementAt( row ) );
        }

        public Font getFont( int row )
        {
            return getAttributes( row ).createFont();
        }

        public Color getBackground( int row )
        {
            return getAttributes( row ).getBackgroundColor();
        }

        public Color getForeground( int row )
        {
            return getAttributes( row ).getForegroundColor();
        }

        public void update( String name, ChatPanel.ChatTextAttributes attribs )
        {
            int result = names.indexOf( name );
            if( result < 0 )
                return;

            settings.put( name, attribs );
            
            // Only column 1 depends on the attributes, so only that cell is refreshed.
            fireTableCellUpdated( result, 1 );
        }

        public void removeName( String name )
        {
            int result = names.indexOf( name );
            if( result < 0 )
                return;
            
            // The name stays in the list and loses only its settings entry, so its row then
            // renders with the default style.
            settings.remove( name );
            
            fireTableRowsUpdated( result, result );            
        }
    }

    /**
     * Table that draws column 1 in each row's own style, while other columns use the normal
     * renderer.
     */
    public static class StyleTable extends JTable
    {
        public StyleTable( StyleTableModel dm )
        {
            super( dm );
        }

        public StyleTableModel getStyleModel()
        {
            return (StyleTableModel)getModel();
        }

        public TableCellRenderer getCellRenderer( int row, int column )
        {
            // A new wrapper around the standard renderer is created on every call, so no renderer
            // state carries between cells.
            return new StyleSampleCellRenderrer( super.getCellRenderer( row, column ) );
        }


        
        public class StyleSampleCellRenderrer extends JLabel implements TableCellRenderer
        {
            TableCellRenderer wrappedRenderer;

            public StyleSampleCellRenderrer( TableCellRenderer wrappedRenderer )
            {
                this.wrappedRenderer = wrappedRenderer;
                // A JLabel is transparent by default; opaque is needed for the background color
                // set during rendering to be painted.
                setOpaque( true );
            }

            public Component getTableCellRendererComponent( JTable table, 
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus, int row, int column )
            {
                Component  comp;
                // Column 1 ignores isSelected and hasFocus, so a selected row's sample keeps the
                // style's colors rather than the selection highlight.
                if( column == 1 )
                {
                    StyleTableModel  styleModel = getStyleModel();
                    comp = this;
                    setText( value.toString() );

                    comp.setFont( styleModel.getFont( row ) );
                    comp.setForeground( styleModel.getForeground( row ) );
                    comp.setBackground( styleModel.getBackground( row ) );
                }
                else
                {
                    comp = wrappedRenderer.getTableCellRendererComponent( table, value, 
                                                                          isSelected, hasFocus, row, column );
                }
                return comp;
            }

        }
    }
}
