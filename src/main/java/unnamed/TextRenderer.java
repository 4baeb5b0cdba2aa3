/*
 * Thin wrapper over a Font for measuring and drawing text. Measurement methods return 0 while no
 * font is set, and the draw methods return 1. Drawing is always white and anchored at the
 * baseline, with alignment 0 for left, 1 for right and 2 for centre.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer
{
	public Font font;
	
	public TextRenderer()
	{
		font = null;
	}
	
	public int setFont( Font font )
	{
		this.font = font;
		return 0;
	}
	
	public int getStringWidth( String text )
	{
		if( font != null )
			return font.stringWidth( text );
		return 0;
	}
	
	public int getCharsWidth( char[] text, int offset, int length )
	{
		if( font != null && length > 0 )
			return font.charsWidth( text, offset, length );
		return 0;
	}

	// align: 0 = left, 1 = right, 2 = center
	public int drawString( GameCanvas2 canvas, String text, int x, int y, int align )
	{
		// Shifts the baseline down 4 px for strings only; drawChars has no such shift.
		y += 4;
		if( text == null || font == null ) return 1;

		Graphics gc = canvas.getGraphics();
		if( gc != null ) {
			gc.setColor( 255, 255, 255 );
			gc.setFont( font );
			// An align value other than 0, 1 or 2 draws nothing but still returns 0.
			if( align == 0 )
				gc.drawString( text, x, y, Graphics.LEFT | Graphics.BASELINE );
			else if( align == 2 )
				gc.drawString( text, x, y, Graphics.HCENTER | Graphics.BASELINE );
			else if( align == 1 )
				gc.drawString( text, x, y, Graphics.RIGHT | Graphics.BASELINE );
		}
		return 0;
	}
	
	// align: 0 = left, 1 = right, 2 = center
	public int drawChars( GameCanvas2 canvas, char[] text, int offset, int length, int x, int y, int align )
	{
		if( text == null || font == null ) return 1;

		Graphics gc = canvas.getGraphics();
		if( gc != null && length > 0 ) {
			gc.setColor( 255, 255, 255 );
			gc.setFont( font );
			if( align == 0 )
				gc.drawChars( text, offset, length, x, y, Graphics.LEFT | Graphics.BASELINE );
			else if( align == 2 )
				gc.drawChars( text, offset, length, x, y, Graphics.HCENTER | Graphics.BASELINE );
			else if( align == 1 )
				gc.drawChars( text, offset, length, x, y, Graphics.RIGHT | Graphics.BASELINE );
		}
		return 0;
	}
	
	public int getHeight()
	{
		if( font != null )
			return font.getHeight();
		return 0;
	}
	
	public int getAverageCharWidth()
	{
		// The width of "W" serves as the average; TextPanel skips painting into bounds narrower
		// than this plus the margin.
		if( font != null )
			return font.stringWidth( "W" );
		return 0;
	}
	
	public int getBaseline()
	{
		if( font != null )
			return font.getBaselinePosition();
		return 0;
	}
}
