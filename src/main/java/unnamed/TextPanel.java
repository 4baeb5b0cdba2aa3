/*
 * Word-wraps a character buffer into a rectangle, draws the lines from topLine that fit, and adds
 * a scrollbar when there are more lines than fit. paint redoes the wrapping on every call and
 * stores lineCount and linesPerPage, which scrollDown and handleKey read. Scrolling therefore
 * reflects only the most recent paint.
 */
package unnamed;

public class TextPanel
{
	public Rect						bounds;
	public int						align;
	public int						margin;
	public int						inactiveColor;
	public int						activeColor;
	
	private char[]					text;
	private TextRenderer				metrics;
	private int						charWidth;
	private int						linesPerPage;
	private int						lineCount;
	private int						topLine;
	
	public TextPanel()
	{
		this.text = null;
		this.bounds = new Rect( 0, 0, 0, 0 );
		this.metrics = null;
		this.align = 0;
		this.margin = 5;
		this.linesPerPage = 0;
		this.lineCount = 0;
		this.topLine = 0;
		this.inactiveColor = 0x00808080;
		this.activeColor = 0x00000000;
	}
	
	public int setText( String text, TextRenderer metrics )
	{
		this.text = null;
		this.metrics = metrics;
		this.charWidth = this.metrics.getStringWidth( "ABCWabcw.'0123" ) / 14;
		// the measured estimate is replaced by a fixed one
		this.charWidth = 9;
		this.text = text.toCharArray();
		return 0;
	}
	
	public void paint( GameCanvas2 canvas )
	{
		// Forces an even margin and changes the field itself, so the default of 5 becomes 4 on the
		// first paint.
		if( margin%2 != 0 ) margin--;
		if( this.text == null || this.metrics == null ||  this.bounds.height()*this.bounds.width() <= 0 || this.bounds.width() < this.metrics.getAverageCharWidth()+this.margin+1 ) return;
		int y = bounds.min.y;
		int x = 0;
		if( this.align == 0 )		// left
			x = this.bounds.min.x;
		else if( this.align == 2 )	// center
			x = this.bounds.min.x+(this.bounds.width() >> 1)-this.margin-1;
		else if( this.align == 1 )	// right
			x = this.bounds.max.x-this.margin-1;
		else
			x = this.bounds.min.x;
		
		int lineHeight = this.metrics.getHeight();
		int baseline = this.metrics.getBaseline();
		int length = this.text.length;
		int line = 0;
		int lineWidth;
		int breakPos;
		int end;
		int maxwidth = this.bounds.width()-this.margin-1;
		this.linesPerPage = this.bounds.height() / lineHeight;
		this.lineCount = 0;
		for( line = 0; line < length; ++line ) {
			// breakPos is the last whitespace or '|' seen on this line, -1 if none
			for( end = line, lineWidth = 0, breakPos = -1; end < length && lineWidth < maxwidth; ) {
				if( this.text[end] == '|' ) {
					breakPos = end++;
					break;
				}
				if( isWhitespace( this.text[end] ) ) {
					while( end < length && isWhitespace( this.text[end] ) ) { ++end; }
					breakPos = end-1;
				} else
					++end;
				// The cheap estimate uses 9 pixels per character; the real font width is measured
				// only once the estimate reaches maxwidth. For example, with width 100 and margin
				// 4, maxwidth is 95, and 11 characters give 99, which triggers a measurement.
				lineWidth = (end-line)*this.charWidth;
				if( lineWidth >= maxwidth )
					lineWidth = this.metrics.getCharsWidth( this.text, line, end-line );
			}
			// When the line is too wide, end backs up to the last break; with no break, it drops
			// one character so the word is split.
			if( lineWidth >= maxwidth ) {
				if( breakPos == -1 )
					--end;
				else
					end = breakPos;
			} else if( breakPos != -1 && this.text[breakPos] == '|' )
				end = breakPos;
			if( this.lineCount >= this.topLine && this.lineCount-this.topLine < this.linesPerPage ) {
				this.metrics.drawChars( canvas, this.text, line, end-line, x, y+baseline, this.align );
				y += lineHeight;
			}
			++this.lineCount;
			// After a break, line lands on the break character and the loop's ++line skips it;
			// after a mid-word split, the next line starts at the dropped character.
			if( lineWidth < maxwidth || breakPos != -1 ) line = end;
			else line = end-1;
		}
		if( this.margin >= 3 && this.lineCount > this.linesPerPage )
			drawScrollbar( canvas, new Rect( this.bounds.max.x-this.margin, this.bounds.min.y, this.margin, this.bounds.height() ), this.lineCount, this.linesPerPage, this.topLine );
	}
	
	public boolean scrollDown()
	{
		if( this.lineCount-this.topLine > this.linesPerPage )
			this.topLine++;
		else
			return true;
		return false;
	}
	
	/**
	 * Returns true for the four handled codes even when already at the top or bottom.
	 */
	public boolean handleKey( int keyCode )
	{
		switch( keyCode ) {
		case 2:
		case 15:
			// scroll up
			if( this.topLine > 0 )
				this.topLine--;
			return true;
		case 8:
		case 16:
			// scroll down
			if( this.lineCount-this.topLine > this.linesPerPage )
				this.topLine++;
			return true;
		}
		return false;
	}
	
	public void reset()
	{
		this.topLine = 0;
	}
	
	private boolean isWhitespace( char ch )
	{
		if( ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t' )
			return true;
		return false;
	}
	
	private void drawScrollbar( GameCanvas2 canvas, Rect bounds, int lines, int visible, int topLine )
	{
		int halfSize = bounds.width();
		int total = bounds.height()-halfSize*2;
		// Thumb length scales with visible/(lines-1), with a minimum of 3 px; step is the track
		// travel per line in 10-bit fixed point. For example, a 92 px track with 20 lines and 5
		// visible gives a thumb of 92*5/19 = 24 and a step of (68<<10)/15 = 4642, so topLine 3
		// moves the thumb 13 px.
		int thumbDist = total*visible/Math.max(lines-1, 1);
		int thumbSize;
		if( thumbDist < 3 ) thumbSize = 3;
		else thumbSize = thumbDist;
		int step = (total-thumbSize << 10)/(lines-visible);
		int offset = 0;
		if( topLine+visible >= lines )
			offset = bounds.max.y-halfSize-thumbSize;
		else
			offset = bounds.min.y+halfSize+(step*topLine>>10);
		
		canvas.setColor( activeColor );
		for( int i = 0; i < halfSize; ++i ) {
			// Row widths 1, 1, 3, 3, 5 and so on stay odd so each row centres exactly.
			int width = ((i >> 1) << 1) + 1;
			canvas.drawHLine( bounds.min.y+i, bounds.min.x + (halfSize>>1) - (width>>1), width );
			canvas.drawHLine( bounds.max.y-i-1, bounds.min.x + (halfSize>>1) - (width>>1), width );
		}
		canvas.drawRect( new Rect( bounds.min.x, bounds.min.y+halfSize, halfSize + 1, total ) );

		canvas.setColor( inactiveColor );
		canvas.fillRect( new Rect( bounds.min.x+1, offset, halfSize-1, thumbSize ) );
	}
}
