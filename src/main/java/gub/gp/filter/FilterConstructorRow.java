package gub.gp.filter;

/**
Keeps the information for a row
   */
public class FilterConstructorRow
{ String logicalOperation;
  String comparator;
  String operator;
  String value;

  public void setLogicalOperation(String value) {logicalOperation = value;}
  public String getLogicalOperation( ) {  return logicalOperation;  }

  public void setComparator(String value) {comparator = value;}
  /**
   * Returns "" for null so callers can compare strings without a null check.
   */
  public String getComparatorString( ) {  if(comparator == null) return ""; return comparator;  }
  /**
   * The prefix has no trailing space, so it matches the table's "FILTER: " entries.
   */
  public boolean isComparatorFilter(){ if(comparator == null) return false;  return  comparator.startsWith("FILTER:"); }
  public boolean isComparatorAttribute(){ if(comparator == null) return false;  return  comparator.startsWith("ATTRIBUTE:"); }

  public void setOperator(String value){operator = value;}
  public String getOperator(){return operator; }

  public void setValue(String value){this.value = value;}
  public String getValue(){return value; }

  public FilterConstructorRow() { }
  public FilterConstructorRow(String logicalOp) {
      this();
      logicalOperation = logicalOp;
  }

  // these methods deal with using a single number to put these fields in a JTable
  public Object getTableRepresentation(int col)
  { if(col==0) return getLogicalOperation();
    if(col==1) return getComparatorString();
    if(col==2) return getOperator();
    if(col==3) return getValue();
    return "";
  }
  public void setTableRepresentation(Object value,int col)
  {
    if(col==0) setLogicalOperation((String)value);
    if(col==1) setComparator((String)value);
    if(col==2) setOperator((String)value);
    if(col==3) setValue((String)value);
  }
  public boolean isColEditable(int col)
  {  // if attribute is null, then operator and value fields are not editable
     // The operator cannot be chosen until a filter or attribute is.
     if(col == 2 && getComparatorString().equals("")) return false;
     // the value is only editable when the comparator is an attribute
     if(col == 3) {
         if(isComparatorAttribute()) return true;
         else
            return false;
     }
     return true;
  }
  /**
   * A row counts as valid once it has a non-empty operator; the comparator and value are not
   * checked.
   */
  public boolean isRowValid()
  { String s = getOperator();
    if(s == null) return false;
    if(s.equals("")) return false;
    return true;
  }

}
