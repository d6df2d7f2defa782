package gub;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;

//begin class GUBFlavors
public class GUBFlavors implements Serializable {

      /**
       * Fixed so that serialized forms stay compatible while the class changes.
       */
      static final long serialVersionUID = -6215135064867205618L;

      //Define the data flavors for transferring game pieces within GUB

      public static final DataFlavor gamePieceFlavor=
            createFlavor("gub.gp.GamePiece",
                         "Game Piece for GUB");

      /**
       * DataFlavor equality compares MIME type and representation class, not the description. This
       * flavor therefore matches any flavor built on java.lang.String.
       */
      public static final DataFlavor gamePieceStringFlavor=
            createFlavor("java.lang.String",
                         "Game Piece for GUB in String format");

      /**
       * Like the String flavor, this one is equal to any other flavor built on java.lang.Integer.
       */
      public static final DataFlavor gamePieceIntegerFlavor=
            createFlavor("java.lang.Integer",
                         "Game Piece for GUB in Integer ID format");


      //Utils

      //Private utilities.
      //Loads the class by name, falling back to null if it cannot be loaded
      private static DataFlavor createFlavor(String className,
                                             String description) {
            Class cls;
            DataFlavor flavor;
      
            try {
                  cls=Util.loadClass(className);
            } catch(Exception exc) {
                  System.err.println(exc);
                  cls=null;
            }

            flavor=new DataFlavor(cls,
                                  description);
         
            return(flavor);
         
      }

}//end class GUBFlavors
