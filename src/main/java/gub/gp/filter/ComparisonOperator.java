/*
 * Defines named binary comparisons that FilterConstructorTable lists by name in its operator combo
 * box and later finds again by matching that name against a row's chosen operator. Each constant
 * is an anonymous subclass overriding evaluate. The four ordering constants call compareTo on
 * whichever argument is Comparable, and EQ and NE use equals.
 */
package gub.gp.filter;

/**
a comparison operator.  This should be immutable.
*/
public class ComparisonOperator {
   public static final ComparisonOperator GE = new ComparisonOperator("GE") {
         public boolean evaluate(Object obj1, Object obj2) {
            if (obj1 instanceof Comparable)
               return ((Comparable) obj1).compareTo(obj2) >= 0;
            // If only obj2 is Comparable, the test is flipped, so GE(a, b) becomes b.compareTo(a)
            // <= 0 and GE(5, 3) is true either way; when neither argument is Comparable an
            // IllegalArgumentException is raised.
            if (obj2 instanceof Comparable)
               return ((Comparable) obj2).compareTo(obj1) <= 0;
            throw new IllegalArgumentException(getName()+ " needs comparable objects");
            }
      };
   public static final ComparisonOperator GT= new ComparisonOperator("GT") {
         public boolean evaluate(Object obj1, Object obj2) {
            if (obj1 instanceof Comparable)
               return ((Comparable) obj1).compareTo(obj2) > 0;
            if (obj2 instanceof Comparable)
               return ((Comparable) obj2).compareTo(obj1) < 0;
            throw new IllegalArgumentException(getName()+ " needs comparable objects");
            }
      };
   public static final ComparisonOperator LE = new ComparisonOperator("LE") {
         public boolean evaluate(Object obj1, Object obj2) {
            if (obj1 instanceof Comparable)
               return ((Comparable) obj1).compareTo(obj2) <= 0;
            if (obj2 instanceof Comparable)
               return ((Comparable) obj2).compareTo(obj1) >= 0;
            throw new IllegalArgumentException(getName()+ " needs comparable objects");
            }
      };
   public static final ComparisonOperator LT = new ComparisonOperator("LT") {
         public boolean evaluate(Object obj1, Object obj2) {
            if (obj1 instanceof Comparable)
               return ((Comparable) obj1).compareTo(obj2) < 0;
            if (obj2 instanceof Comparable)
               return ((Comparable) obj2).compareTo(obj1) > 0;
            throw new IllegalArgumentException(getName()+ " needs comparable objects");
            }
      };
   public static final ComparisonOperator EQ = new ComparisonOperator("EQ") {
         public boolean evaluate(Object obj1, Object obj2) {
            // obj1 must be non-null, since equals is called on it; the same holds for NE.
            return obj1.equals(obj2);
            }
      };
   public static final ComparisonOperator NE = new ComparisonOperator("NE") {
         public boolean evaluate(Object obj1, Object obj2) {
            return !obj1.equals(obj2);
            }
      };
   /**
    * This order is the order of the attribute operator combo box, and the lookup by name takes the
    * first match, so names should stay distinct.
    */
   public static final ComparisonOperator[] DEFAULT_COMPARISONS = new ComparisonOperator[]{EQ,NE,GT,GE,LT,LE};

   private String name;
   public String getName() { return name; }
   public ComparisonOperator(String compOpName) {
      this.name = compOpName;
      }
   /**
    * The base class selects nothing; only the constants above give real results.
    */
   public boolean evaluate(Object obj1, Object obj2) { return false; }
   }
