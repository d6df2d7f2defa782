package gub;

import java.awt.datatransfer.Transferable;

//begin interface GUBDroppable
public interface GUBDroppable extends Transferable {

      /**
       * Identifier attached to a dragged or dropped object. Its meaning comes from the
       * implementation.
       */
      public int getDUID();

      public void setDUID(int i);

}//end interface GUBDroppable
