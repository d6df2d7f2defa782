/*
 * Edits a filter as rows of logical operator, filter-or-attribute choice, comparison operator and
 * value, then turns those rows into one Filter. The constructors fill the operator combo boxes,
 * and init builds the second column's choices from the given filters plus a NoFilter and the
 * attribute columns, each with a prefix. When the model changes and its last row has gained an
 * operator, a blank AND row is appended, so an empty row is left to fill. constructedFilter folds
 * the rows from left to right with and/or, using constructFilterFromRow to map each row to a
 * filter by name lookup.
 */
package gub.gp.filter;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ColumnWidthSaverTable;

public class FilterConstructorTable extends ColumnWidthSaverTable {
    GameController gc;
    int[] columnWidths = {20, 50,50, 50};
    String[] column1Names; // choices offered in the second column
    /**
     * The prefixes are written into column 1 and stripped off again by length in
     * constructFilterFromRow; FilterConstructorRow recognises them by their start, without the
     * trailing space.
     */
    static String FILTER_PREFIX = "FILTER: ";
    static String ATTRIBUTE_PREFIX = "ATTRIBUTE: ";
    /**
     * filters and attribs are the name lookup lists for constructFilterFromRow, filled once by
     * init.
     */
    ArrayList filters = new ArrayList();
    ArrayList attribs = new ArrayList();

    FilterConstructorTableModel model;
    static String[] logicalOperations = {"OR","AND"};
    static String[] filterComparisonOperators = {"IS TRUE","IS FALSE"};
    /**
     * There is one combo box for each kind; getCellEditor wraps it in a fresh editor for each
     * edit.
     */
    JComboBox filterCompOpComboBox = new JComboBox();
    JComboBox attributeCompOpComboBox;

    public FilterConstructorTable(GameController gc,Filter[] filterarray, GamePlugin.ColumnDescriptionList attriblist)
    {	super(new FilterConstructorTableModel(), new int[]{20, 200,30, 50});
        for (int i =0; i < filterComparisonOperators.length; i++)
                filterCompOpComboBox.addItem(filterComparisonOperators[i]);
        attributeCompOpComboBox = new JComboBox();
        ComparisonOperator[] op = ComparisonOperator.DEFAULT_COMPARISONS;
        for  (int i = 0; i < op.length; i++)   {
            attributeCompOpComboBox.addItem(op[i].getName());
        }
    	model = (FilterConstructorTableModel) getModel();
    	this.gc = gc;
    	init(filterarray,attriblist);
    }
    // variant for the case there is a model passed in that wants to be shown
    public FilterConstructorTable(GameController gc,Filter[] filterarray, GamePlugin.ColumnDescriptionList attriblist, FilterConstructorTableModel model)
    {	super(model, new int[]{20, 200,30, 50});
        for (int i =0; i < filterComparisonOperators.length; i++)
                filterCompOpComboBox.addItem(filterComparisonOperators[i]);
        attributeCompOpComboBox = new JComboBox();
        ComparisonOperator[] op = ComparisonOperator.DEFAULT_COMPARISONS;
        for  (int i = 0; i < op.length; i++)   {
            attributeCompOpComboBox.addItem(op[i].getName());
        }
    	this.model = (FilterConstructorTableModel) getModel();
    	this.gc = gc;
       	init(filterarray,attriblist);
    	// Rows already in the passed model raise no change event here, so the trailing blank row
    	// is added by hand when the last loaded row is complete.
    	if(model.getRow(model.getRowCount()- 1).isRowValid())
            model.addRow(new FilterConstructorRow("AND"));
    }
    protected void init(Filter[] filterarray, GamePlugin.ColumnDescriptionList attriblist)
    {
        if(filterarray!=null)
            for (int i =0; i < filterarray.length; i++)
                filters.add(filterarray[i]);
        // Adds a NoFilter so that "FILTER: No Filter" is offered among the choices.
        if(!filters.contains(new NoFilter()))
            filters.add(new NoFilter());
        // set up the attributes
         if(attriblist!=null)
            for (int i =0; i < attriblist.getColumns().size(); i++)
                attribs.add(attriblist.getColumns().get(i));

       // set up the selection list for the first column
        JComboBox comboBox = new JComboBox();
        for (int i =0; i < logicalOperations.length; i++)
                comboBox.addItem(logicalOperations[i]);
        TableColumn column0 = getColumnModel().getColumn(0);
        column0.setCellEditor(new DefaultCellEditor(comboBox));
        column0.setHeaderValue("Logical Op");

        // setup the selection list for the second column
        // the list is composed of the filters and game piece attributes available
        column1Names = new String[filters.size()+attribs.size()];
        comboBox = new JComboBox();
        int col = 0;
        // Filters come first and attributes second; for example, an attribute heading Speed is
        // listed as "ATTRIBUTE: Speed".
        for (int i=0;i < filters.size(); i++)
        {    Filter f = (Filter) filters.get(i);
             column1Names[col] = FILTER_PREFIX + f.getName();
             comboBox.addItem(column1Names[col]);
             col++;
        }
        for (int i=0;i < attribs.size(); i++)
        {    GamePlugin.ColumnDescription cd = (GamePlugin.ColumnDescription)attribs.get(i);
             String s = cd.getHeading();
             column1Names[col] = ATTRIBUTE_PREFIX + s;
             comboBox.addItem(column1Names[col]);
             col++;
        }

        TableColumn column1 = getColumnModel().getColumn(1);
        column1.setCellEditor(new DefaultCellEditor(comboBox));
        column1.setHeaderValue("Attribute");

        // setup the third column header
        TableColumn column2 = getColumnModel().getColumn(2);
        column2.setHeaderValue("Comparison Op");

        // set up the fourth column header
        TableColumn column3 = getColumnModel().getColumn(3);
        column3.setHeaderValue("Value");




    }
    public TableCellEditor getCellEditor(int row,int col)
    {    FilterConstructorRow fcRow = model.getRow(row);
        // The operator column's choices depend on column 1: IS TRUE/IS FALSE for a filter, or the
        // DEFAULT_COMPARISONS names for an attribute; every other case uses the default editor.
        if(col == 2)
       {

         if(fcRow.isComparatorFilter())
               return new DefaultCellEditor(filterCompOpComboBox);
         if(fcRow.isComparatorAttribute())
               return  new DefaultCellEditor(attributeCompOpComboBox);
      }
      return super.getCellEditor(row,col);
    }

    public void tableChanged(TableModelEvent e){
       super.tableChanged(e);
       // Events can arrive during the super constructor, before model is assigned.
       if(model == null) return;
       if(model.getRowCount()<1) return ;
        FilterConstructorRow row = model.getRow(model.getRowCount()-1);
        // A blank row is appended only when the last row has an operator, so one blank row stays
        // at the end; the new row has no operator itself, so its insert event adds no further row.
        if(row.isRowValid())
            model.addRow(new FilterConstructorRow("AND"));
    }
    /**
     * Checks every row except the last, which is normally the blank entry row, and always checks
     * row 0: with 3 rows it checks rows 0 and 1, and with 1 row it checks row 0.
     */
    public boolean checkForValidity()
   {    for(int i=0;i<model.getRowCount()-1 || i == 0;i++)
        {
            FilterConstructorRow row = model.getRow(i);
            if(!row.isRowValid() || constructFilterFromRow(row) == null)
            {    JOptionPane.showMessageDialog(this,"Row "+ i + "is invalid");
                 return false;
            }
        }
        return true;
     }

   // builds a new model holding only the rows that have an operator
   public FilterConstructorTableModel cleanModel()
   { if(!checkForValidity())
        return null;
      // A validation failure has already shown the row message and returned null; the rows kept
      // below are the same row objects, not copies.
      ArrayList cleanRows = new ArrayList();
       for(int i=0;i<model.getRowCount();i++)
        {   FilterConstructorRow row = model.getRow(i);
            if(row.isRowValid())
                cleanRows.add(row);
        }
        FilterConstructorTableModel newModel = new FilterConstructorTableModel();
        newModel.setRows(cleanRows);
        return newModel;
    }

   // constructs a filter from the set instructions
   public Filter constructedFilter()
   {   FilterConstructorRow row = model.getRow(0);
       // The logical operation of row 0 is never read, and each later row combines with everything
       // before it, so rows A, AND B, OR C give (A and B) or C with no precedence.
       Filter f = constructFilterFromRow(row);
       if(f==null) return f;
       for (int i=1;i< model.getRowCount() ;i++)
       {   row = model.getRow(i);
           Filter f2 = constructFilterFromRow(row);
           // The first row that yields no filter, such as the trailing blank row, ends the fold,
           // and the filter built so far is returned.
           if(f2 == null) return f;
            String logicalOp = row.getLogicalOperation();
            // A logical operation other than AND or OR leaves f unchanged.
            if(logicalOp.equals("AND"))
                f=f.and(f2);
            if(logicalOp.equals("OR"))
                f=f.or(f2);
       }
       return f;
   }
   // construct  filter from a row
   protected Filter constructFilterFromRow(FilterConstructorRow row)
   {  Filter f = null;
      if (!row.isRowValid()) return null;
      if(row.isComparatorFilter())
      {  String s = row.getComparatorString().substring(FILTER_PREFIX.length());
         for(int i=0;i<filters.size();i++)
         {
            Filter f2 = (Filter) filters.get(i);
            // On a name match, IS TRUE takes a clone that delegates to the stored filter under the
            // same name, and IS FALSE wraps it with not, named NOT_ followed by the name.
            if(!f2.getName().equals(s)) continue;
            else
            {  if(row.getOperator().equals("IS TRUE"))
                  f = (Filter)f2.clone();
               else if(row.getOperator().equals("IS FALSE"))
                  f = f2.not();
               break;
            }
         }
         // Null if no filter has the name or the operator is neither IS TRUE nor IS FALSE, which
         // ends the fold in constructedFilter.
         return f;
      }
      else
     if(row.isComparatorAttribute())
      {  String colHeading = row.getComparatorString().substring(ATTRIBUTE_PREFIX.length());
         // The chosen heading is mapped back to its column's attribute name, and the first column
         // with a matching heading wins.
         String s = "";
         for(int i=0;i< attribs.size();i++)
         {
             GamePlugin.ColumnDescription cd = (GamePlugin.ColumnDescription)attribs.get(i);
             if(cd.getHeading().equals(colHeading))
             {  s= cd.getAttributeName();
                break;
             }
         }
         // An unmatched heading or an empty attribute name leaves s empty and aborts with an
         // exception instead of returning null.
         if(s.equals(""))
         {  throw  new IllegalArgumentException("A column was created without an attribute");
         }
         ComparisonOperator[] ops =   ComparisonOperator.DEFAULT_COMPARISONS;
         ComparisonOperator op = null;
         for(int i = 0; i< ops.length;i++)
         {  if(ops[i].getName().equals(row.getOperator()))
            {  op = ops[i];
               break;
            }
         }
         // An operator name that is not in DEFAULT_COMPARISONS gives no filter, and
         // checkForValidity reports this as an invalid row.
         if(op == null) return null;
         f = GamePieceAttributes.createAttributeComparisonFilter(s,op,row.getValue());
         return f;
      }
      // Reached by a row that has an operator but neither prefix in column 1; it yields null.
      return f;
   }

}
