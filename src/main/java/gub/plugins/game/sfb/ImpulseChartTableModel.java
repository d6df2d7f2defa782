/*
 * Builds a table of when each speed moves within a turn of numOfImpulses impulses: rows are
 * impulses, columns are speeds from highest down. The full constructor sizes the cell array, then
 * asks SFBPlugin.doesSpeedMoveThisImpulse about each speed and impulse pair. Each cell holds that
 * speed's running move count, and 0 where the speed does not move.
 */
package gub.plugins.game.sfb;

public class ImpulseChartTableModel
    extends SpeedChartTableModel
{
    protected int[][] cells;
    protected boolean includeZero;

    /**
     * Leaves cells null, so getRowCount and getColumnCount both report an empty table.
     */
    public ImpulseChartTableModel()
    {
    }
	
    public ImpulseChartTableModel(int numOfImpulses)
    {
        this(numOfImpulses, false);
    }

    public ImpulseChartTableModel(int numOfImpulses, boolean includeZero)
    {
        super(numOfImpulses);
        createCells(includeZero);
        calculateCells(includeZero);
    }

    protected void createCells(boolean includeZero)
    {
        this.includeZero = includeZero;

        // With includeZero there is one extra last column that calculateCells never fills, so it
        // stays 0; its name works out to "0".
        cells = new int[numOfImpulses][numOfImpulses +
                                        (includeZero ? 1 : 0)];
    }

    protected void calculateCells(boolean includeZero)
    {
        int	speed;
        int	impulse;
        int	moveNumber;
	
        for (int j = 0; j < numOfImpulses; ++j)
        {
            // Column j is speed numOfImpulses - j, so with 32 impulses column 0 is speed 32 and
            // column 31 is speed 1.
            speed = numOfImpulses - j;
            moveNumber = 0;
            for (impulse = 1; impulse <= numOfImpulses; ++impulse)
            {
                if (SFBPlugin.doesSpeedMoveThisImpulse
                    (speed, impulse, numOfImpulses) == true)
                {
                    ++moveNumber;
                    // Stores which move of the turn this is for the speed, so the third impulse it
                    // moves on shows 3.
                    cells[impulse-1][j] = moveNumber;
                }
                else
                {
                    cells[impulse-1][j] = 0;
                }
            }
        }
    }
    
    public String getColumnName(int column)
    {
        // Columns run from the highest speed down.
        return "" + (numOfImpulses - column);
    }

    public int getColumnCount()
    {
        if (cells == null)
            return 0;
        return numOfImpulses + (includeZero ? 1 : 0);
    }
	
    public int getRowCount()
    {
        if (cells == null)
            return 0;
        return numOfImpulses;
    }
    
    public Object getValueAt(int row, int col)
    {
        // Impulses with no move are shown as a dash rather than 0.
        if (cells[row][col] == 0)
            return "-";
        return "" + (cells[row][col]);
    }
}
