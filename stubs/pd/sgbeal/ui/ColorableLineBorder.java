// Stand-in for the pd.sgbeal.ui library's ColorableLineBorder, written from its callers in gub.*:
// a LineBorder whose colour can be changed after it is made.
package pd.sgbeal.ui;

import java.awt.Color;

import javax.swing.border.LineBorder;

public class ColorableLineBorder extends LineBorder {
	public ColorableLineBorder(Color color) {
		super(color);
	}

	public void setLineColor(Color color) {
		lineColor = color;
	}
}
