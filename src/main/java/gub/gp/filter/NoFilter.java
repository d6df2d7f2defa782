/*
 * Selects every piece, under the fixed name "No Filter", offered as a filter choice.
 */
package gub.gp.filter;

import gub.gp.GamePiece;

/**
Filter that selects every piece
*/
public class NoFilter extends Filter {
   public NoFilter() {
      super(true);
      setName("No Filter");
      }
   public boolean isSelected(GamePiece p) throws Exception { return true; }
   }
