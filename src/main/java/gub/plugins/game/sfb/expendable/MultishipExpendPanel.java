/*
 * Shows one ExpendablePanel per ship in a tabbed pane, one tab per ship label. The label ties
 * together the tab title, the expendables map of attributes and the expendComps map of panels, so
 * addPiece, renamePiece and removePiece change them together. Switching tabs makes stateChanged
 * look the ship up by tab title and tell the game board which piece was picked, unless
 * disableNotification is set around addTab.
 */
package gub.plugins.game.sfb.expendable;

import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MultishipExpendPanel extends JPanel
                                  implements ActionListener, MultiPiecePanel, ChangeListener
{
    private static String BUTTON1 = "button1";
    private static String BUTTON2 = "button2";
    
    
    SFBPlugin plugin;
    JTabbedPane tabs;
    /**
     * Ship label to its latest attributes; stateChanged reads it by tab title.
     */
    HashMap expendables = new HashMap();
    /**
     * Ship label to its ExpendablePanel; updatePiece uses it to tell whether a tab already exists.
     */
    HashMap expendComps = new HashMap();
    JButton button1 = new JButton("Load");
    JButton button2 = new JButton("Save");
    boolean editMode;
    /**
     * True only while addTab runs, so stateChanged ignores the selection change caused by adding.
     */
    boolean disableNotification;
    
    public MultishipExpendPanel(SFBPlugin plugin, boolean ownShips)
    {
        this.plugin = plugin;
        tabs = new JTabbedPane();
        tabs.addChangeListener(this);

        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }
    
    public int getNumOfPieces()
    {
        return tabs.getTabCount();
    }
    
    public void addPiece(GamePieceAttributes attribs)
    {
        if (!(attribs instanceof SFBShipGamePieceAttributes))
        {
            return;
        }
       
        String shipName = attribs.getLabel();
        new JPanel();
        JComponent comp = new ExpendablePanel(attribs, plugin);
        // The maps are filled before the tab is added, so if adding the first tab selects it,
        // stateChanged already finds the attributes.
        expendables.put(shipName, attribs);
        expendComps.put(shipName, comp);
        tabs.addTab(shipName, comp);
    }
    
    public void selectPiece(GamePieceAttributes attribs)
    {
        if (!(attribs instanceof SFBShipGamePieceAttributes))
        {
            return;
        }
        String shipName = attribs.getLabel();
        int loop;

        // If no title matches, loop ends equal to the tab count, which is the index the new tab
        // gets at the end: with 2 tabs the new ship is added at index 2 and then selected.
        for (loop = 0; loop < tabs.getTabCount(); ++loop)
        {
            String tabName = tabs.getTitleAt(loop);
            if (shipName.equals(tabName))
            {
                break;
            }
        }
        if (loop >= tabs.getTabCount())
        {
            addPiece(attribs);
        }
        tabs.setSelectedIndex(loop);
    }
    
    /**
     * Past the early returns, it returns true only when a new tab had to be created, and in both
     * cases replaces the stored attributes so later tab selections report this object.
     */
    public boolean updatePiece(GamePieceAttributes attribs)
    {
        if (!(attribs instanceof SFBShipGamePieceAttributes))
        {
            return false;
        }
        String shipName = attribs.getLabel();
        boolean added = false;
        if (shipName == null || attribs == null)
        {
            return false;
        }

        ExpendablePanel comp = (ExpendablePanel)expendComps.get(shipName);
        if (comp == null)
        {
            addPiece(attribs);
            added = true;
        }
        comp = (ExpendablePanel)expendComps.get(shipName);
        expendables.put(shipName, attribs);
        return added;
    }
    
    public void renamePiece(String fromShipName, String toShipName)
    {
        if (fromShipName == null || toShipName == null)
        {
            return;
        }
        if (toShipName == null)
        {
            //destroyed; remove it.
            expendComps.remove(fromShipName);
            expendables.remove(fromShipName);
            return;
        }
        // Moves both map entries to the new key and retitles the first matching tab, keeping title
        // and keys in step for stateChanged.
        Object comp = expendComps.get(fromShipName);
        expendComps.remove(fromShipName);
        expendComps.put(toShipName, comp);
        Object attrib = expendables.get(fromShipName);
        expendables.remove(fromShipName);
        expendables.put(toShipName, attrib);
        for (int loop = 0; loop < tabs.getTabCount(); ++loop)
        {
            String tabName = tabs.getTitleAt(loop);
            if (fromShipName.equals(tabName))
            {
                tabs.setTitleAt(loop, toShipName);
                break;
            }
        }
    }
    
    public void removePiece(GamePieceAttributes attribs)
    {
        if (!(attribs instanceof SFBShipGamePieceAttributes))
        {
            return;
        }
        String shipName = attribs.getLabel();
        int loop;
        // Only the first tab with the label is removed; the map entries are removed even when no
        // tab matched.
        for (loop = 0; loop < tabs.getTabCount(); ++loop)
        {
            String tabName = tabs.getTitleAt(loop);
            if (shipName.equals(tabName))
            {
                tabs.removeTabAt(loop);
                break;
            }
        }
        expendComps.remove(shipName);
        expendables.remove(shipName);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(BUTTON1))
        {
        }
        else if (e.getActionCommand().equals(BUTTON2))
        {
            
        }
        
    }
    
    /**
     * Tells the game board which piece was picked when the user switches tabs, using the selected
     * tab's title as the map key. The index test rejects a selection outside the tabs.
     */
    public void stateChanged(ChangeEvent e) 
    {
        if (!disableNotification && 
            tabs.getSelectedIndex() < tabs.getTabCount() && tabs.getSelectedIndex() >= 0)
        {
            GamePieceAttributes attrib = (GamePieceAttributes)expendables.get(
                                        tabs.getTitleAt(tabs.getSelectedIndex()));
            if (attrib != null)
            {
                plugin.getGameBoard().firePieceAuxilaryWindowSelected(
                                                attrib.getID());
            }
        }
    }

    /**
     * Unlike addPiece, adds a tab with notification off; the finally block resets the flag even
     * when addTab throws.
     */
    protected void addTab(String name, JComponent comp)
    {
        try
        {
            disableNotification = true;
            tabs.addTab(name, comp);
        } finally
        {
            disableNotification = false;
        }
    }
}
