package gub.gp.filter;

import bsh.Interpreter;

import gub.gp.GamePiece;

import java.io.StringReader;

/**
Filter using beanshell scripting language
Will only return true if the beanshell expression
has a selected variable that is non-null.

For performance, does not try to validate the expression,
so bad expressions will cause exceptions when Filter.isSelected
is called.
   @see Filter
   */
public class BeanShellFilter extends Filter {
   String filter;
   transient Interpreter interpreter = new Interpreter(); 

   public BeanShellFilter() {
      super(false);
      }
   public BeanShellFilter(String filterscript) {
      super(true);
      setFilter(filterscript);
      }
   public void setFilter(String s) {
      this.filter = s;
      }
   public String getFilter() { 
      return filter; 
      }
   public boolean isSelected(GamePiece gp) throws Exception {
      if (filter == null)
         return true;
      // transient field is not restored on deserialization
      if (interpreter == null)
         interpreter = new Interpreter();
      interpreter.set("piece", gp);
      // Clears the previous piece's result, so a script that never sets selected leaves it null
      // and the piece is rejected.
      interpreter.unset("selected");
      // The script is parsed again on every call; a bad script throws here for each piece.
      interpreter.eval(new StringReader(filter));
      // Any non-null value counts as selected, even a Boolean false.
      Object obj = interpreter.get("selected");
      if (obj == null)
         return false;
      else
         return true;
      }
   }
