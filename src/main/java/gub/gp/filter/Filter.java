package gub.gp.filter;

import gub.gp.GamePiece;

import java.io.Serializable;

/**
This an abstract class for filters.  Filters select subsets of game pieces.
The isSelected(piece) method is the main attraction of a filter.

Filter has some methods like and, or, andNot etc that construct new filters out
of the logical combination of a filter with another filter.

Filter also has a name used to identify it.
*/
public abstract class Filter  implements Serializable,Cloneable
{
   String name;
   boolean isDefault;
   public Filter (boolean isDefault) {this.isDefault = isDefault;}
   public void setName(String name) {this.name=name;}
   public String getName() {return name;}
   public String toString() {return getName();}
   public abstract boolean isSelected(GamePiece p) throws Exception;
   /**
    * The clone does not copy state; it delegates to this filter, so later changes to this filter
    * show through the clone.
    */
   public Object clone()
   { final Filter outer = this;
     Filter newf =  new Filter(false)
       {public boolean isSelected(GamePiece p) throws Exception { return outer.isSelected(p); } };
     newf.setName(this.getName());
     return newf;
   }
   public Filter and(final Filter f)
   { final Filter outer = this;
     Filter newf = new Filter(false)
       {public boolean isSelected(GamePiece p) throws Exception { return outer.isSelected(p) && f.isSelected(p);}};
     // A null name on either side shows up as the text "null" in the combined name.
     newf.setName(getName() + "_AND_" + f.getName() );
     return newf;
   }
   public Filter or(final Filter f)
   { final Filter outer = this;
     Filter newf = new Filter(false)
       {public boolean isSelected(GamePiece p) throws Exception { return outer.isSelected(p) || f.isSelected(p); } };
     newf.setName(getName() + "_OR_" + f.getName() );
     return newf;
   }
   public Filter not()
   { final Filter outer = this;
     Filter newf = new Filter(false)
       {public boolean isSelected(GamePiece p) throws Exception { return !outer.isSelected(p); } };
     newf.setName("NOT_" + getName() );
     return newf;
   }
   public Filter andNot(final Filter f)
   { final Filter outer = this;
     Filter newf = new Filter(false)
       {public boolean isSelected(GamePiece p) throws Exception { return  outer.isSelected(p) && !f.isSelected(p); } };
     newf.setName(getName() + "_ANDNOT_" + f.getName() );
     return newf;
   }
   public Filter orNot(final Filter f)
   { final Filter outer = this;
     Filter newf = new Filter(false)
       {public boolean isSelected(GamePiece p) throws Exception { return outer.isSelected(p) || !f.isSelected(p);} };
     newf.setName(getName() + "_ORNOT_" + f.getName() );
     return newf;
   }
}
