/*
 * Backs a Swing table for choosing launchers across several ships at once, with one
 * MultiShipTargetSelection row per launcher designator of each game piece added. Rows are appended
 * by addGamePiece and may get a def from autoSelect. They are then edited through setValueAt,
 * which shares one launch index counter over all ships and reruns rename with the latest naming
 * settings. After the check methods have validated names, defs and targets, getTargetSelection
 * groups the launching rows by game piece and returns each group as a sorted array. The Unit Name
 * column shifts the later column numbers by one against the single-ship layout.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.expendable.ContainerType;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class MultiShipLauncherTableModel extends AbstractTableModel
{
    public static final int LAUNCH_COLUMN = 0;
    public static final int UNIT_NAME_COLUMN = 1;
    public static final int DESIGNATOR_COLUMN = 2;
    public static final int NAME_COLUMN = 3;
    public static final int TYPE_COLUMN = 4;
    public static final int FACING_COLUMN = 5;
    public static final int TARGET_COLUMN = 6;

    /**
     * Shared placeholder shown in the Type column for rows with no def; setValueAt turns a def
     * reporting isEmpty() back into null.
     */
    public static final ExpendableTypeDef empty = new ExpendableTypeDef();
    /**
     * Rows from every added piece, in the order they were added; the table row number is the list
     * position.
     */
    ArrayList targetSelections = new ArrayList();
    int type;
    /**
     * One launch index counter for the whole table, so indices and numbered names run across ships
     * in checking order: checking a row of one ship and then a row of another gives them 0 and 1.
     */
    int maxIndex = -1;
    /**
     * Arguments of the latest rename call, replayed by setValueAt after launch and type edits;
     * before any rename they hold null, 0 and false.
     */
    String prevPrefix;
    int prevStartingWith;
    String prevPostfix;
    boolean prevIncludeDesignator;

    /**
     * Starts with no rows; type picks the launcher list in addGamePiece, the naming rule in rename
     * and the Designator column title.
     */
    public MultiShipLauncherTableModel(int type)
    {
        this.type = type;
    }

    public void addGamePiece(SFBMovingGamePiece gp)
    {
        Vector launchers = null;
        // Types 3 and 4 both take getDroneRacks(), 2 takes getPlasmaLaunchers() and 13 takes
        // getPlasmaRacks(); any other type leaves launchers null, so the piece adds no rows.
        if (type == 3)
            launchers = gp.getDroneRacks();
        else if (type == 4)
            launchers = gp.getDroneRacks();
        else if (type == 2)
            launchers = gp.getPlasmaLaunchers();
        else if (type == 13)
            launchers = gp.getPlasmaRacks();
            
        addGamePiece(launchers, gp);
    }


    /**
     * Adds one row per ExpendableBox, tagged with its piece, and keeps only the designator; a null
     * vector adds nothing, and adding the same piece twice gives duplicate rows.
     */
    public void addGamePiece(Vector launchers, SFBMovingGamePiece gp)
    {
        if (launchers == null)
            return;

        for (int i = 0; i < launchers.size(); i++)
        {
            MultiShipTargetSelection sel = new MultiShipTargetSelection(gp, ((ExpendableBox) launchers.elementAt(i)).getDesignator());
            targetSelections.add(sel);
        }
    }

    /**
     * Preselects a def for each row whose piece offers exactly one for that designator; rows with
     * none, several or a null list are left alone. It goes through setExpendableTypeDef, so names
     * are not rebuilt.
     */
    public void autoSelect()
    {
        for (int i=0;i<targetSelections.size();i++)
        {
            Vector vec = getExpendableTypeDefs(i);
            if (vec != null)
            {
                if (vec.size() == 1)
                    setExpendableTypeDef(i, (ExpendableTypeDef)vec.elementAt(0));
            }
        }
    }

    /**
     * Asks the row's own piece for the defs it offers for this designator under the table's type.
     */
    public Vector getExpendableTypeDefs(int row)
    {
        MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(row);
        return sel.getGamePiece().getExpendableTypeDef(type, sel.getDesignator());
    }

    /**
     * Same naming rules as LauncherTableModel, but the index is table-wide, so names without a
     * designator keep counting across ships. Example: prefix "S", startingWith 1 and one launching
     * row on each of two ships give "S1" and "S2". For types 2 and 13 with a def chosen, the name
     * is prefix + designator + "(size)" + postfix.
     */
    public void rename(String prefix, int startingWith, String postfix, boolean includeDesignator)
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(i);
            if (sel.isLaunch())
            {
                if (includeDesignator)
                {
                    if (type != 2 &&
                            type != 13)
                        sel.setName(prefix + (startingWith + sel.getIndex()) + "(" + sel.getDesignator() + ")" + postfix);
                    else if (sel.getExpendableTypeDef() != null)
                    {
                        // The expendable type is looked up on the row's own piece, since rows here
                        // belong to different ships.
                        String typeExp = sel.getGamePiece().getExpendableType(type, sel.getDesignator());
                        ExpendableType expType = ExpendableType.getType(typeExp);
                        ContainerType container = expType.getContainerType(sel.getExpendableTypeDef().getContainerType());
                        int size = (int) container.getSize();
                        // Example: a size of 25 is shown as 20, and an "Envelope" package doubles
                        // it to 40.
                        if (size == 25)
                            size = 20;
                        Vector packages = sel.getExpendableTypeDef().getPackages();
                        if (packages.contains("Envelope"))
                            size = size << 1;
                        sel.setName(prefix + sel.getDesignator() + "(" + size + ")" + postfix);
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
        prevPrefix = prefix;
        prevStartingWith = startingWith;
        prevPostfix = postfix;
        prevIncludeDesignator = includeDesignator;
        // A rebuild can rename rows of every ship, so all rows are reported as changed.
        fireTableRowsUpdated(0, targetSelections.size());
    }

    /**
     * Returns false as soon as a launching row's name is already the Label of a game piece in the
     * controller; rows are not compared with each other, and rows not marked for launch are
     * skipped.
     */
    public boolean checkDupNames(GameController gc)
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(i);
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
     * without one.
     */
    public boolean checkNotTypeSelected()
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(i);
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
     * Returns true only when every launching row has a target; rows not marked for launch may stay
     * untargeted.
     */
    public boolean checkNotTargeted()
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(i);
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
     * Stores def as given, without the empty-to-null mapping or a rename, and refreshes only that
     * Type cell; autoSelect uses this path.
     */
    public void setExpendableTypeDef(int row, ExpendableTypeDef def)
    {
        MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(row);
        sel.setExpendableTypeDef(def);
        fireTableCellUpdated(row, TYPE_COLUMN);
    }
    
    /**
     * Counts launching rows over all ships.
     */
    public int getLaunchCount()
    {
        int count = 0;
        for (int i = 0; i < targetSelections.size(); i++)
        {
            MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(i);
            if (sel.isLaunch())
                count++;
        }
        return count;
    }
    /**
     * Groups launching rows by piece, sorts each group with
     * MultiShipTargetSelection.getSortCompare() and returns a map from piece to array. A piece
     * with no launching row has no entry, and the map is empty when nothing launches. HashMap
     * gives no order among pieces.
     */
    public Map getTargetSelection()
    {
        HashMap map = new HashMap();
        for (int i=0; i<targetSelections.size();i++)
        {
            MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(i);
            if (sel.isLaunch())
            {
                // Rows sharing a piece object share one list, created at that piece's first
                // launching row.
                ArrayList vec = (ArrayList)map.get(sel.getGamePiece());
                if (vec == null)
                {
                    vec = new ArrayList();
                    map.put(sel.getGamePiece(), vec);
                }
                vec.add(sel);
            }
        }
        HashMap targets = new HashMap();
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext())
        {
            SFBMovingGamePiece gp = (SFBMovingGamePiece)iter.next();
            ArrayList vec = (ArrayList)map.get(gp);
            SortUtil.bubbleSort(vec, MultiShipTargetSelection.getSortCompare());
            MultiShipTargetSelection [] targs = new MultiShipTargetSelection[vec.size()];
            vec.toArray(targs);
            targets.put(gp, targs);
        }

        return targets;
    }

    /**
     * Renumbers the rows of every ship. Each index at or above the given one drops by one,
     * including the row being unchecked, which setValueAt then sets to -1. Example: indices 0 on
     * ship A, 1 on ship B and 2 on ship A; unchecking the ship B row leaves 0 and 1 on ship A and
     * maxIndex at 1.
     */
    protected void removeIndexFromList(int index)
    {
        for (int i = 0; i < targetSelections.size(); i++)
        {
            MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(i);
            if (sel.getIndex() >= index)
                sel.setIndex(sel.getIndex() - 1);
        }
        maxIndex--;
    }

    static Class booleanClass;
    static Class objectClass;

    /**
     * Boolean makes a JTable draw the Launch column as check boxes; each Class object is cached
     * after its first lookup.
     */
    public Class getColumnClass(int column)
    {
        if (column == LAUNCH_COLUMN)
            return booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass;
        else
            return objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass;
    }

    public String getColumnName(int column)
    {
        if (column == LAUNCH_COLUMN)
            return "Launch";
        else if (column == UNIT_NAME_COLUMN)
        {
            return "Unit Name";
        }
        else if (column == DESIGNATOR_COLUMN)
        {
            String typeLauncher = "Rack";
            // Only type 3 gives Rack; every other type, 4 included, gives Launcher.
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
     * Always seven columns, LAUNCH_COLUMN through TARGET_COLUMN.
     */
    public int getColumnCount()
    {
        return 7;
    }

    public int getRowCount()
    {
        if (targetSelections == null)
            return 0;
        return targetSelections.size();
    }

    public Object getValueAt(int row, int col)
    {
        MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(row);
        // Unit Name shows the label of the piece the row belongs to.
        if (col == UNIT_NAME_COLUMN)
            return sel.getGamePiece().getLabel();
        else if (col == LAUNCH_COLUMN)
            return new Boolean(sel.isLaunch());
        else if (col == DESIGNATOR_COLUMN)
            return sel.getDesignator();
        else if (col == NAME_COLUMN)
            return sel.getName();
        else if (col == TYPE_COLUMN)
        {
            // A row without a def shows the shared placeholder instead of null.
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
     * Launch and every column from Type on can be edited; Unit Name, Launcher and Name are
     * read-only.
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
     * Handles edits as in LauncherTableModel, but a facing or target set on row 0 can spread to
     * rows of every ship, not only to rows of row 0's own piece.
     */
    public void setValueAt(Object obj, int row, int col)
    {
        MultiShipTargetSelection sel = (MultiShipTargetSelection) targetSelections.get(row);
        if (col == TYPE_COLUMN)
        {
            ExpendableTypeDef def = (ExpendableTypeDef) obj;
            // Empty selections become null so checkNotTypeSelected counts them as missing.
            if (def == null || def.isEmpty())
                def = null;
            sel.setExpendableTypeDef(def);
            // Only types 2 and 13 put the chosen def's size into the name, so only they rename on
            // a def change.
            if (type == 2 || type == 13)
                rename(prevPrefix, prevStartingWith, prevPostfix, prevIncludeDesignator);
        }
        else if (col == LAUNCH_COLUMN)
        {
            Boolean bool = (Boolean) obj;
            // A new launch takes the next table-wide index, after every row already checked on any
            // ship.
            if (bool.booleanValue())
            {
                maxIndex++;
                sel.setIndex(maxIndex);
            }
            else
            {
                // Renumber before clearing, while the row still holds its old index.
                removeIndexFromList(sel.getIndex());
                sel.setIndex(-1);
            }
            sel.setLaunch(bool.booleanValue());
            // Replays the last naming settings so every ship's names follow the shifted indices.
            rename(prevPrefix, prevStartingWith, prevPostfix, prevIncludeDesignator);
        }
        else if (col == FACING_COLUMN)
        {
            sel.setFacing((String) obj);
            // An edit below row 0 never spreads.
            if (row != 0)
                return;

            // A facing set on the first row is copied to the others while they all still face "D"
            boolean allEmpty = true;
            for (int i = 1; i < targetSelections.size(); i++)
            {
                sel = (MultiShipTargetSelection) targetSelections.get(i);
                if (!"D".equals(sel.getFacing()))
                {
                    allEmpty = false;
                    break;
                }
            }

            if (allEmpty)
            {
                // The copy covers every other row across all ships, whether launching or not.
                for (int i = 1; i < targetSelections.size(); i++)
                {
                    sel = (MultiShipTargetSelection) targetSelections.get(i);
                    sel.setFacing((String) obj);
                }
                fireTableRowsUpdated(0, targetSelections.size());
            }
        }
        else if (col == TARGET_COLUMN)
        {
            sel.setTarget((GamePieceListInfo) obj);
            if (row != 0)
                return;

            // A target set on the first row is copied to the others while none of them has a target
            boolean allEmpty = true;
            for (int i = 1; i < targetSelections.size(); i++)
            {
                sel = (MultiShipTargetSelection) targetSelections.get(i);
                if (sel.getTarget() != null)
                {
                    allEmpty = false;
                    break;
                }
            }

            if (allEmpty)
            {
                // The copy ignores the launch flag, so rows not marked for launch also get the
                // target.
                for (int i = 1; i < targetSelections.size(); i++)
                {
                    sel = (MultiShipTargetSelection) targetSelections.get(i);
                    sel.setTarget((GamePieceListInfo) obj);
                }
                fireTableRowsUpdated(0, targetSelections.size());
            }
        }
    }

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError with the original as cause, so
     * getColumnClass declares no checked exception.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
