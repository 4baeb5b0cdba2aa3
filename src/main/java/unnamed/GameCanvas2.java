/*
 * Connects the MIDP canvas to the app. run drives frames forever by calling runFrame, requesting a
 * repaint, waiting for it with serviceRepaints and sleeping 5 ms. paint lends the platform
 * Graphics to the drawing helpers only while onPaint runs. Key events go through two stages:
 * keyPressed and keyReleased first fold device codes into a smaller set, then mapKeyCode turns
 * them into game codes (1-9 digits, 10 zero, 11 pound, 12 star, 13 fire, 14, 15-18 directions, 0
 * unmapped). hideNotify and showNotify pause the app and then restart it.
 */
package unnamed;

import com.ixdazo.engine.AGE_App;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameCanvas2 extends FullScreenCanvas implements Runnable {
	public int width;
	public int height;
	public int color;
	public int clearColor;
	private Graphics graphics;
	private boolean paused;
	private AGE_App app;

	public GameCanvas2(AGE_App app) {
		this.app = app;
		color = 0x000000;
		clearColor = 0xFFFFFF;
		graphics = null;
		// Layout uses a fixed 176x206 and does not read the real canvas size.
		width = 176;
		height = 206;
	}

	public void flush() {
		//
	}

	public Graphics getGraphics() {
		return graphics;
	}

	public int getOriginX() {
		return 0;
	}

	public int show() {
		Display.getDisplay(app).setCurrent(this);
		return 0;
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	public Rect getBounds() {
		return new Rect(0, 0, width, height);
	}

	/**
	 * Draws with clearColor, then puts back the previous color so later fills keep it. Like every
	 * helper that touches graphics, it only works during paint.
	 */
	public void clearScreen() {
		int oldColor = color;
		setColor(clearColor);
		fillRect(getBounds());
		setColor(oldColor);
	}

	/**
	 * r is the screen rectangle and o is the offset inside the picture. The image is drawn at
	 * r.min minus o, so picture pixel o lands on r.min. For r.min (10,20) and o (5,0), the image
	 * is placed at (5,20) and the clip starts at (10,20). The clip is cut down to the picture
	 * pixels left after o, and the old clip is restored afterwards. Nothing is drawn when r misses
	 * the screen.
	 */
	public void drawImageClipped(Picture p, Rect r, Point o) {
		Rect q = new Rect();

		if (r.intersectInto(getBounds(), q)) {
			int width = Math.min(p.getWidth() - o.x, q.width());
			int height = Math.min(p.getHeight() - o.y, q.height());

			int savedClipX = graphics.getClipX();
			int savedClipY = graphics.getClipY();
			int savedClipWidth = graphics.getClipWidth();
			int savedClipHeight = graphics.getClipHeight();

			graphics.setClip(q.min.x, q.min.y, width, height);
			graphics.drawImage((Image) p.image, r.min.x - o.x, r.min.y
					- o.y, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(savedClipX, savedClipY, savedClipWidth,
					savedClipHeight);
		}
	}

	public void drawImage(Picture p, Point o) {
		graphics.drawImage((Image) p.image, o.x, o.y, Graphics.TOP
				| Graphics.LEFT);
	}

	public void fillRect(Rect r) {
		graphics.fillRect(r.min.x, r.min.y, r.width(), r.height());
	}

	/**
	 * Each channel is masked to 8 bits before packing, so rgb(128,32,32) gives 0x802020.
	 */
	public static int rgb(int r, int g, int b) {
		return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}

	public void setColor(int rgb) {
		color = rgb;
		graphics.setColor(color);
	}

	public void setRgb(int r, int g, int b) {
		color = rgb(r, g, b);
		graphics.setColor(color);
	}

	public void setClearColor(int c) {
		clearColor = c;
	}

	public void drawVLine(int x, int y, int len) {
		Rect r = new Rect(x, y, 1, len);
		fillRect(r);
	}

	public void drawHLine(int y, int x, int len) {
		Rect r = new Rect(x, y, len, 1);
		fillRect(r);
	}

	/**
	 * The two sides and the top are one pixel short, and the bottom line runs the full width, so
	 * all four corners are still covered.
	 */
	public void drawRect(Rect r) {
		drawVLine(r.min.x, r.min.y, r.height() - 1);
		drawVLine(r.max.x - 1, r.min.y, r.height() - 1);
		drawHLine(r.min.y, r.min.x, r.width() - 1);
		drawHLine(r.max.y - 1, r.min.x, r.width());
	}

	/**
	 * An exception in a frame is printed and the loop goes on with the next frame, so this thread
	 * never returns.
	 */
	public void run() {
		while (true) {
			try {
				app.runFrame();
				repaint();
				serviceRepaints();
				java.lang.Thread.sleep(5);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * graphics is non-null only while app.onPaint runs here. Every drawing helper must be called
	 * from inside that call.
	 */
	public void paint(Graphics g) {
		try {
		graphics = g;
		app.onPaint();
		} catch (Exception e) {}
		// Runs even when onPaint throws, so graphics never stays set outside paint.
		graphics = null;
	}

	/**
	 * A press goes to both onKeyPress and handleKey, while a release goes only to onKeyRelease.
	 * Exceptions from the app are discarded.
	 */
	public void pressKey(int keyCode) {
		try {
			app.onKeyPress(mapKeyCode(keyCode));
			app.handleKey(mapKeyCode(keyCode));
		} catch (Exception e) {}
	}
	
	public void releaseKey(int keyCode) {
		try {
			app.onKeyRelease(mapKeyCode(keyCode));
		} catch (Exception e) {}
	}
	
	// Repeats and commands are not used by the game; CanvasProxy forwards them here.
	public void keyRepeated(int keyCode) {
	}

	public void commandAction(Command c, Displayable d) {
	}

	/**
	 * paused records that the canvas was hidden, so that showNotify restarts the app only after a
	 * real hide.
	 */
	public void hideNotify() {
		paused = true;
		app.pauseApp();
	}
	
	public void showNotify() {
		if (paused) {
		  paused = false;
		  try {
		    // A MIDletStateChangeException here is ignored and paused stays false.
		    app.startApp();
	  	} catch (MIDletStateChangeException mci) {
	  	}
		}
	}
	
	// mapping keystrokes to application events
	private int mapKeyCode(int keyCode) {
		// The digit keys have consecutive codes, so this range check catches exactly 1 to 9.
		if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
			// keypad digits 1-9
			switch (keyCode) {
				case KEY_NUM1: return 1;
				case KEY_NUM2: return 2;
				case KEY_NUM3: return 3;
				case KEY_NUM4: return 4;
				case KEY_NUM5: return 5;
				case KEY_NUM6: return 6;
				case KEY_NUM7: return 7;
				case KEY_NUM8: return 8;
				case KEY_NUM9: return 9;
			}
		}
		else {
		  switch (keyCode) {
				// -6 gives 13, the same code as Canvas.FIRE, so both reach fire in the game. Code
				// 43 maps to 12, the same as the star key.
				case -7: return 14;
				case -6: return 13;
				case KEY_NUM0: return 10;
				case KEY_POUND: return 11;
				case KEY_STAR:
				case 43: return 12;
			  default:
			  	// All other codes go through their game action. Only the four directions and fire
			  	// are mapped; everything else becomes 0.
			  	switch (AppContext.toGameAction(this, keyCode)) {
				    case Canvas.LEFT: return 17;
				    case Canvas.RIGHT: return 18;
				    case Canvas.UP: return 15;
				    case Canvas.DOWN: return 16;
				    case Canvas.FIRE: return 13;
				    default: return 0; // returning zero means unmapped key
			    }
			}
		}
		return 0;
	}
	
	// remap device-specific key codes before translating them
	public void keyPressed(int key) {
		// Folds device codes into the codes mapKeyCode knows. For example, -21 becomes -7, which
		// maps to 14, and -20 becomes -6, which maps to 13. The switch runs once, so a key that
		// becomes -10 here is not changed again to -1.
		switch (key) {
		  case -23:
		  case -14:
		    key = -10;
		    break;
	  	case -21: key = -7; break;
  		case -20: key = -6; break;
			case -13: key = -3; break;
			case -12: key = -4; break;
			case -11: key = -2; break;
			case -10: key = -1; break;
		}
		
		pressKey(key);						
	}	
	
	/**
	 * Uses the same table as keyPressed, so a release reaches the app with the same game code as
	 * its press.
	 */
	public void keyReleased(int key) {
		switch(key) {
		  case -23:
		  case -14:
		    key = -10;
		    break;
	    case -21: key = -7; break;
		  case -20: key = -6; break;
			case -13: key = -3; break;
			case -12: key = -4; break;
			case -11: key = -2; break;
			case -10: key = -1; break;
		}
		
		releaseKey(key);						
	}
}
