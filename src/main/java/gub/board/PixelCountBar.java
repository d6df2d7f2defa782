/*
 * Draws a ruler-like strip: a background fill with a line every iIncrement pixels, running across
 * the width or down the height depending on the orientation flag, which is fixed at construction.
 */
package gub.board;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class PixelCountBar extends JComponent
{
	int iIncrement = 20;
	int iSize = 10;
	Color colorBars = Color.blue;
	Color colorBG = Color.white;
	
	public static final boolean HORIZONTAL = true;
	public static final boolean VERTICAL = false;

	private boolean orientation = HORIZONTAL;

	public PixelCountBar( boolean b )
	{
		super();
		orientation = b;
		this.setOpaque( true );
		this.setBackground( colorBG );
	}

	public PixelCountBar()
	{
		this( HORIZONTAL );
	}

	public void paintComponent( Graphics g )
	{
		if( g == null )
		{
			return;
		}
		g.setColor( getBackground() );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		g.setColor( colorBars );
		if( orientation == HORIZONTAL )
		{
			// For example, with width 100 and step 20, lines are drawn at x = 0, 20, 40, 60 and
			// 80, each stopping at height − 2.
			for( int i = 0, count = getSize().width; i < count; i += iIncrement )
			{
				g.drawLine( i, 0, i, getSize().height - 2 );
			}
		}
		else
		{
			for( int i = 0, count = getSize().height; i < count; i += iIncrement )
			{
				g.drawLine( 0, i, getSize().width - 2, i );
			}
		}
	}

	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();
	
		// The length along the ruler's axis comes from super, while the thickness across it is
		// fixed at iSize, which is 10.
		if( orientation == HORIZONTAL )
		{
			return new Dimension( dim.width, iSize );
		}
		else
		{
			return new Dimension( iSize, dim.height );
		}
	}
}
