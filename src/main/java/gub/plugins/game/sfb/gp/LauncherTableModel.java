/*
 * Backs a Swing table for choosing which of one ship's launchers fire, with one
 * ShipTargetSelection row per launcher designator taken from the given ExpendableBox vector. Table
 * edits arrive through setValueAt. Checking a launch box gives the row the next launch index, and
 * unchecking closes the gap. Each such change reruns rename with the settings stored by the latest
 * rename call, so the Name column follows the indices. The check methods and getTargetSelection
 * read only rows marked for launch, so a caller can validate the choices and then take them as a
 * sorted array.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.expendable.ContainerType;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class LauncherTableModel extends AbstractTableModel
{
    public static final int LAUNCH_COLUMN = 0;
    public static final int DESIGNATOR_COLUMN = 1;
    public static final int NAME_COLUMN = 2;
    public static final int TYPE_COLUMN = 3;
    public static final int FACING_COLUMN = 4;
    public static final int TARGET_COLUMN = 5;

    /**
     * Shared placeholder returned for the Type column when a row has no def, so the cell never
     * holds null; setValueAt turns an incoming def that reports isEmpty() back into null.
     */
    public static final ExpendableTypeDef empty = new ExpendableTypeDef();
    /**
     * One ShipTargetSelection per launcher, in the order of the launcher vector; a table row
     * number is a position in this vector.
     */
    Vector targetSelections = new Vector();
    int type;
    /**
     * Highest launch index handed out so far, with -1 meaning none; checking a launch box
     * increments it before use, so the first row checked gets index 0.
     */
    int maxIndex = -1;
    /**
     * Arguments of the latest rename call, replayed by setValueAt so launch and type edits rebuild
     * names with the same settings; before any rename they hold null, 0 and false.
     */
    String prevPrefix;
    int prevStartingWith;
    String prevPostfix;
    boolean prevIncludeDesignator;

    SFBMovingGamePiece ship;

    /**
     * The type code picks the naming rule in rename (2 and 13 use a container size) and the
     * Designator column title (only 3 gives Rack); ship supplies the expendable type lookup that
     * rename needs.
     */
    public LauncherTableModel(Vector launchers, int type, SFBMovingGamePiece ship)
    {
        this.type = type;
        this.ship = ship;
        init(launchers);
    }

    /**
     * A null vector leaves the table with no rows; each element must be an ExpendableBox, and only
     * its designator is kept.
     */
    protected void init(Vector launchers)
    {
        if (launchers == null)
            return;

        for (int i=0;i<launchers.size();i++)
        {
            ShipTargetSelection sel = new ShipTargetSelection(((ExpendableBox)launchers.elementAt(i)).getDesignator());
            targetSelections.addElement(sel);
        }
    }

    /**
     * Sets the Name of every launching row and blanks the rest. Without includeDesignator the name
     * is prefix + (startingWith + index) + postfix, so prefix "S", startingWith 1 and index 2 give
     * "S3". With it, most types put the designator in brackets after the number, while types 2 and
     * 13 drop the number and use the designator, plus a size in brackets once a def is chosen.
     */
    public void rename(String prefix, int startingWith, String postfix, boolean includeDesignator)
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(i);
            if (sel.isLaunch())
            {
                if (includeDesignator)
                {
                    if (type != 2 &&
                            type != 13)
                        sel.setName(prefix + (startingWith + sel.getIndex()) + "(" + sel.getDesignator() +")" + postfix);
                    else if (sel.getExpendableTypeDef() != null)
                    {
                        // The size comes from the ship's expendable type for this designator,
                        // looked up through ExpendableType, then from the container type named by
                        // the chosen def.
                        String typeExp = ship.getExpendableType(type, sel.getDesignator());
                        ExpendableType expType = ExpendableType.getType(typeExp);
                        ContainerType container = expType.getContainerType(sel.getExpendableTypeDef().getContainerType());
                        int size = (int)container.getSize();
                        // Worked example: a container size of 25 is shown as 20, and if the def's
                        // packages include "Envelope" the shift doubles it to 40, giving prefix +
                        // designator + "(40)" + postfix.
                        if (size == 25)
                            size = 20;
                        Vector packages = sel.getExpendableTypeDef().getPackages();
                        if (packages.contains("Envelope"))
                            size = size << 1;
                        sel.setName(prefix + sel.getDesignator() + "(" + size +")" + postfix);
                    }
                    else
                        sel.setName(prefix + sel.getDesignator() + postfix);
                }
                else
                    sel.setName(prefix + (startingWith + sel.getIndex()) + postfix);
            }
            else
                sel.setName("");
        }
        // Stored after the loop so setValueAt can replay this exact call.
        prevPrefix = prefix;
        prevStartingWith = startingWith;
        prevPostfix = postfix;
        prevIncludeDesignator = includeDesignator;
        // Every row is reported as changed, since moving one index can change the names of other
        // launching rows.
        fireTableRowsUpdated(0,targetSelections.size());
    }

    /**
     * Returns false as soon as a launching row's name equals the Label attribute of a game piece
     * the controller already holds. Rows not marked for launch are ignored, and with no rows the
     * result is true. Names are compared only with existing pieces, not with each other.
     */
    public boolean checkDupNames(GameController gc)
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(i);
            if (sel.isLaunch())
            {
                if (gc.gamePieceExistsByAttribute("Label", sel.getName()))
                {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Returns true only when every launching row has a def, and false at the first launching row
     * whose def is null; setValueAt stores empty selections as null.
     */
    public boolean checkNotTypeSelected()
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(i);
            if (sel.isLaunch())
            {
                if (sel.getExpendableTypeDef() == null)
                {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Returns true only when every launching row has a non-null target; rows not marked for launch
     * may stay untargeted.
     */
    public boolean checkNotTargeted()
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(i);
            if (sel.isLaunch())
            {
                if (sel.getTarget() == null)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores def as given, with no empty-to-null mapping and no rename, and refreshes only the
     * Type cell.
     */
    public void setExpendableTypeDef(int row, ExpendableTypeDef def)
    {
        ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(row);
        sel.setExpendableTypeDef(def);
        fireTableCellUpdated(row, TYPE_COLUMN);
    }

    public int getLaunchCount()
    {
        int count = 0;
        for (int i=0;i<targetSelections.size();i++)
        {
            ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(i);
            if (sel.isLaunch())
                count ++;
        }
        return count;
    }
    /**
     * Collects the launching rows, bubble-sorts them with ShipTargetSelection.getSortCompare() and
     * copies the references into an array. The array is empty when nothing launches, and it holds
     * the table's own row objects.
     */
    public ShipTargetSelection[] getTargetSelection()
    {
        Vector vec = new Vector();
        
        for (int i = 0; i < targetSelections.size(); i++)
        {
            ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(i);
            if (sel.isLaunch())
            {
                vec.addElement(sel);
            }
        }
        SortUtil.bubbleSort(vec, ShipTargetSelection.getSortCompare());
        ShipTargetSelection[] targets = new ShipTargetSelection[vec.size()];

        vec.copyInto(targets);
        
        return targets;
    }

    /**
     * Closes the gap left by an unchecked row. Each row whose index is at least the given one
     * drops by one, including the row being unchecked, which setValueAt then sets to -1. Example:
     * rows hold 0, 1 and 2, and the row with 1 is unchecked; the others end at 0 and 1, maxIndex
     * drops from 2 to 1, and the next row checked gets 2.
     */
    protected void removeIndexFromList(int index)
    {
        for (int i=0;i<targetSelections.size();i++)
        {
            ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(i);
            if (sel.getIndex() >= index)
                sel.setIndex(sel.getIndex()-1);
        }
        maxIndex --;
    }

    static Class booleanClass;
    static Class objectClass;
    /**
     * Boolean for the Launch column makes a JTable use its default check box renderer and editor,
     * and every other column reports Object; each Class is looked up once and cached in the static
     * fields.
     */
    public Class getColumnClass(int column)
    {
        if (column == LAUNCH_COLUMN)
            return booleanClass == null? booleanClass = classForName("java.lang.Boolean") : booleanClass;
        else
            return objectClass == null? objectClass = classForName("java.lang.Object") : objectClass;
    }

    public String getColumnName(int column)
    {
        if (column == LAUNCH_COLUMN)
            return "Launch";
        else if (column == DESIGNATOR_COLUMN)
        {
            String typeLauncher = "Rack";
            // Only type 3 titles this column Rack; every other type gets Launcher.
            if (type != 3)
                typeLauncher = "Launcher";
            return typeLauncher;
        }
        else if (column == NAME_COLUMN)
            return "Name";
        else if (column == TYPE_COLUMN)
            return "Type";
        else if (column == FACING_COLUMN)
            return "Direction";
        else if (column == TARGET_COLUMN)
            return "Target";
        return "";
    }

    /**
     * Six columns, LAUNCH_COLUMN through TARGET_COLUMN.
     */
    public int getColumnCount()
    {
        if (targetSelections == null)
            return 0;
        return 6;
    }

    public int getRowCount()
    {
        if(targetSelections == null)
            return 0;
        return targetSelections.size();
    }

    public Object getValueAt(int row, int col)
    {
        ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(row);
        if (col == LAUNCH_COLUMN)
            return new Boolean(sel.isLaunch());
        else if (col == DESIGNATOR_COLUMN)
            return sel.getDesignator();
        else if (col == NAME_COLUMN)
            return sel.getName();
        else if (col == TYPE_COLUMN)
        {
            // A row without a def shows the shared empty placeholder instead of null.
            if (sel.getExpendableTypeDef() == null)
                return empty;
            return sel.getExpendableTypeDef();
        }
        else if (col == FACING_COLUMN)
            return sel.getFacing();
        else if (col == TARGET_COLUMN)
            return sel.getTarget();
        return null;
    }

    /**
     * Launch, Type, Direction and Target can be edited; Launcher and Name are read-only, since
     * names come only from rename.
     */
    public boolean isCellEditable(int row, int col)
    {
        if (col == LAUNCH_COLUMN)
            return true;
        if (col >= TYPE_COLUMN)
            return true;
        return false;
    }

    /**
     * Applies a table edit to the row and keeps dependent state in step. Type edits rename only
     * for types 2 and 13, whose names carry the container size. Launch edits always rename because
     * indices shift. Facing and target edits on row 0 may spread to the other rows.
     */
    public void setValueAt(Object obj, int row, int col)
    {
        ShipTargetSelection sel = (ShipTargetSelection) targetSelections.elementAt(row);
        if (col == TYPE_COLUMN)
        {
            ExpendableTypeDef def = (ExpendableTypeDef) obj; 
            // An empty selection, such as the placeholder from getValueAt, is stored as null so
            // checkNotTypeSelected sees the row as having no def.
            if (def == null || def.isEmpty())
                def = null;
            sel.setExpendableTypeDef(def);
            if (type == 2 || type == 13)
                rename(prevPrefix, prevStartingWith, prevPostfix, prevIncludeDesignator);
        }
        else if (col == LAUNCH_COLUMN)
        {
            Boolean bool = (Boolean) obj;
            // Checking hands out maxIndex + 1, so indices follow the order in which rows were
            // checked, not row order.
            if (bool.booleanValue())
            {
                maxIndex ++;
                sel.setIndex(maxIndex);
            }
            else
            {
                // The index must be removed before it is cleared to -1, because
                // removeIndexFromList uses it to renumber the other rows.
                removeIndexFromList(sel.getIndex());
                sel.setIndex(-1);
            }
            sel.setLaunch(bool.booleanValue());
            // Replays the latest naming settings so new and shifted indices appear in the Name
            // column.
            rename(prevPrefix, prevStartingWith, prevPostfix, prevIncludeDesignator);
        }
        else if (col == FACING_COLUMN)
        {
            sel.setFacing((String)obj);
            // An edit below row 0 changes only that row.
            if (row != 0)
                return;
            
            // A facing set on the first row is copied to the others while they all still face "D"
            boolean allEmpty = true;
            for (int i = 1; i < targetSelections.size(); i++)
            {
                sel = (ShipTargetSelection) targetSelections.elementAt(i);
                if (!"D".equals(sel.getFacing()))
                {
                    allEmpty = false;
                    break;
                }
            }
            
            if (allEmpty)
            {
                // The copy reaches every other row, whether or not it is marked for launch.
                for (int i = 1; i < targetSelections.size(); i++)
                {
                    sel = (ShipTargetSelection) targetSelections.elementAt(i);
                    sel.setFacing((String)obj);
                }
                fireTableRowsUpdated(0,targetSelections.size());
            }
        }
        else if (col == TARGET_COLUMN)
        {
            sel.setTarget((GamePieceListInfo)obj);
            if (row != 0)
                return;
            
            // A target set on the first row is copied to the others while none of them has a target
            boolean allEmpty = true;
            for (int i = 1; i < targetSelections.size(); i++)
            {
                sel = (ShipTargetSelection) targetSelections.elementAt(i);
                if (sel.getTarget() != null)
                {
                    allEmpty = false;
                    break;
                }
            }
            
            if (allEmpty)
            {
                // The copy also reaches rows not marked for launch; once any other row holds a
                // target, later changes to row 0 stay on row 0.
                for (int i = 1; i < targetSelections.size(); i++)
                {
                    sel = (ShipTargetSelection) targetSelections.elementAt(i);
                    sel.setTarget((GamePieceListInfo)obj);
                }
                fireTableRowsUpdated(0,targetSelections.size());
            }
        }
    }
    /**
     * Wraps a ClassNotFoundException in NoClassDefFoundError, keeping it as the cause, so
     * getColumnClass declares no checked exception.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
