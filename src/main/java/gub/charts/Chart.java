/*
 * Holds a chart's id, display name and Matrix of cells; the no-argument constructor leaves all
 * three null.
 */
package gub.charts;

import pd.pfranz.matrix.Matrix;

public class Chart {

   protected String id, name;
   protected Matrix matrix;


   public Chart(String id, String name, Matrix matrix)
   {
      this.name = name;
      this.id = id;
      this.matrix = matrix;
   }


   public Chart()
   {
   }


   public Matrix getMatrix()
   {
      return matrix;
   }


   public String getName()
   {
      return name;
   }


   public String getId()
   {
      return id;
   }

}
