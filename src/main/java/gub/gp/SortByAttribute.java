/*
 * A SortUtil comparator that orders GamePieceAttributes by the Comparable each returns from
 * getSortAttribute for the chosen attribute name. Null objects and null sort values are placed
 * after non-null ones.
 */
package gub.gp;

import pd.pfranz.util.SortUtil;

/** This class sorts GamePieceAttribute objects.
 */
public class SortByAttribute implements SortUtil.Compare {

  String attrib;
  
  public SortByAttribute(String attr) {
    attrib = attr;
  }

  public String getAttribute() {
    return attrib;
  }

  public void setAttribute(String attr) {
    attrib = attr;
  }

  public int compare(Object a, Object b) {
    if(a == b)
      return 0;

    if(a == null && b != null)
      return 1;
    if(a != null && b == null)
      return -1;

    Comparable aValue = ((GamePieceAttributes) a).getSortAttribute(attrib);
    Comparable bValue = ((GamePieceAttributes) b).getSortAttribute(attrib);

    // Identical references, including two nulls, count as equal before compareTo is tried.
    if(aValue == bValue)
      return 0;

    if(aValue == null && bValue != null)
      return 1;
    if(aValue != null && bValue == null)
      return -1;

    return aValue.compareTo(bValue);
  }
}
