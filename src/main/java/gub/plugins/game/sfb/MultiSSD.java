/*
 * Runs the same box queries over a vector of SSD objects and merges the answers, so callers can
 * search several SSDs as one. Each public method wraps its arguments in an anonymous BoxIterator
 * or BooleanIterator whose execute calls the matching SSD method. iterateBoxParams concatenates
 * the box arrays in vector order, while iterateBooleanParams stops at the first SSD that answers
 * true. A null or empty vector yields an empty array or false, never null.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class MultiSSD {
  /**
   * Carries the query's int argument and hit flag into an anonymous subclass, whose execute runs
   * the query on one SSD.
   */
  abstract static class BoxIterator {
	protected int param;
    protected boolean canBeHit;

	public BoxIterator(int param, boolean canBeHit) {
      this.param = param;
      this.canBeHit = canBeHit;
	}
  
    public abstract SSD.Box[] execute(SSD ssd);
  };

  abstract static class BooleanIterator {
	protected int param;
    protected boolean canBeHit;

	public BooleanIterator(int param, boolean canBeHit) {
      this.param = param;
      this.canBeHit = canBeHit;
	}
  
    public abstract boolean execute(SSD ssd);
  };

  /**
   * Short-circuits: once one SSD returns true, later SSDs are not queried.
   */
  protected static boolean iterateBooleanParams(Vector ssds, BooleanIterator iterator) {
    if (ssds != null && ssds.size() != 0) {
      for(int i = 0; i < ssds.size(); i++) {
        SSD ssd = (SSD)ssds.elementAt(i);
        if (iterator.execute(ssd)) {
          return true;
        }
      }
    }

    return false;
  }

  protected static SSD.Box[] iterateBoxParams(Vector ssds, BoxIterator iterator) {
    return iterateBoxParams(ssds, iterator, false);
  }

  protected static SSD.Box[] iterateBoxParams(Vector ssds, BoxIterator iterator, boolean sortBoxes) {
    SSD.Box[] totalBoxes = new SSD.Box[0];

    if (ssds != null && ssds.size() != 0) {
      for(int i = 0; i < ssds.size(); i++) {
        SSD ssd = (SSD)ssds.elementAt(i);
        SSD.Box[] boxes = iterator.execute(ssd);
        if (boxes != null && boxes.length > 0) {
          // Sorting happens per SSD before appending, so the merged array is ordered only inside
          // each SSD's run, not across runs. The array the SSD returned is sorted in place.
          if (sortBoxes) {
            SortUtil.bubbleSort(boxes, SSD.getDamageComparator());
          }

          // Grows the result by copying: with 2 boxes from the first SSD and 3 from the second,
          // the result holds 5, with the first SSD's 2 first. Null or empty results add nothing.
          SSD.Box[] newBoxes = new SSD.Box[totalBoxes.length + boxes.length];
          System.arraycopy(totalBoxes, 0, newBoxes, 0, totalBoxes.length);
          System.arraycopy(boxes, 0, newBoxes, totalBoxes.length, boxes.length);
          totalBoxes = newBoxes;
        }
      }
      return totalBoxes;
    }
    return totalBoxes;
  }

  /**
   * Adds a string argument for queries that match by text as well as by number.
   */
  abstract static class StringBoxIterator extends BoxIterator {
	protected String str;

	public StringBoxIterator(int param, String str, boolean canBeHit) {
      super(param, canBeHit);
      this.str = str;
	}
  }

  public static SSD.Box[] findBoxByDesignation(Vector ssds, int kind, String designation) {
    // The hit flag here is fixed to false, and execute does not read it.
    return iterateBoxParams(ssds, new StringBoxIterator(kind, designation, false) {
      public SSD.Box[] execute(SSD ssd) {
        return ssd.findBoxByDesignation(param, str);
      }});
  }

  public static SSD.Box[] findBoxByKind(Vector ssds, int kind) {
    // Defaults the hit flag to false and sorts nothing.
    return findBoxByKind(ssds, kind, false);
  }

  public static SSD.Box[] findBoxByKind(Vector ssds, int kind, boolean canBeHit) {
    return findBoxByKind(ssds, kind, canBeHit, false);
  }

  public static SSD.Box[] findBoxByKind(Vector ssds, int kind, boolean canBeHit, boolean sortBoxes) {
    return iterateBoxParams(ssds, new BoxIterator(kind, canBeHit) {
      public SSD.Box[] execute(SSD ssd) {
        return ssd.findBoxByKind(param, canBeHit);
      }}, sortBoxes);
  }

  public static boolean isKindAvailable(Vector ssds, int kind, boolean canBeHit) {
    return iterateBooleanParams(ssds, new BooleanIterator(kind, canBeHit) {
      public boolean execute(SSD ssd) {
        return ssd.isKindAvailable(param, canBeHit);
      }});
  }

  public static boolean isBoxTypeAvailable(Vector ssds, int type) {
    // This shorter form defaults the hit flag to true, unlike findBoxByKind, which defaults it to
    // false.
    return isBoxTypeAvailable(ssds, type, true);
  }

  public static boolean isBoxTypeAvailable(Vector ssds, int type, boolean canBeHit) {
    return iterateBooleanParams(ssds, new BooleanIterator(type, canBeHit) {
      public boolean execute(SSD ssd) {
        return ssd.isBoxTypeAvailable(param, canBeHit);
      }});
  }

  public static SSD.Box[] findBoxByType(Vector ssds, int type, boolean canBeHit) {
    return findBoxByType(ssds, type, canBeHit, false);
  }

  public static SSD.Box[] findBoxByType(Vector ssds, int type, boolean canBeHit, boolean sortBoxes) {
    return iterateBoxParams(ssds, new BoxIterator(type, canBeHit) {
      public SSD.Box[] execute(SSD ssd) {
        return ssd.findBoxByType(param, canBeHit);
      }}, sortBoxes);
  }

  public static SSD.Box[] findBoxByHit(Vector ssds, int hit, boolean canBeHit) {
    return findBoxByHit(ssds, hit, canBeHit, false);
  }

  public static SSD.Box[] findBoxByHit(Vector ssds, int hit, boolean canBeHit, boolean sortBoxes) {
    return iterateBoxParams(ssds, new BoxIterator(hit, canBeHit) {
      public SSD.Box[] execute(SSD ssd) {
        return ssd.findBoxByHit(param, canBeHit);
      }}, sortBoxes);
  }

  public static SSD.Box[] findBoxByHit(Vector ssds, int hit, String str, boolean canBeHit) {
    return findBoxByHit(ssds, hit, str, canBeHit, false);
  }

  public static SSD.Box[] findBoxByHit(Vector ssds, int hit, String str, boolean canBeHit, boolean sortBoxes) {
    return iterateBoxParams(ssds, new StringBoxIterator(hit, str, canBeHit) {
      public SSD.Box[] execute(SSD ssd) {
        return ssd.findBoxByHit(param, str, canBeHit);
      }}, sortBoxes);
  }
}
