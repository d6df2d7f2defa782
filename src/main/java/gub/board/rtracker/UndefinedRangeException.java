/*
 * Unchecked exception RangeTracker.getRange throws when either end is unset.
 */
package gub.board.rtracker;

public class UndefinedRangeException extends RuntimeException {
   
   public UndefinedRangeException(String s)
   {
      super(s);
   }
   
   public UndefinedRangeException() { super(); }
}
