/*
 * Keeps application-wide state in static fields so any class can reach the MIDlet, screens, engine
 * and run flags. It also translates raw key codes into Canvas game actions through toGameAction.
 */
package unnamed;

import java.util.Hashtable;

import com.ixdazo.engine.AGE_App;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class AppContext
{
	public static Hashtable sessionTable = null;
	
	// The MIDlet that owns this application manager.
	public static MIDlet midlet = null;
	
	// Current screen.
	public static Displayable mainScreen = null;
	
	// Pause state.
	public static boolean paused = false;
	
	// Run state.
	public static boolean running = false;
	
	// Application drawing canvas.
	public static Canvas canvas = null;
	
	private static long startTime = 0;
	
	public static Hashtable settingsTable = null;
	
	// Game screen.
	public static Displayable gameScreen = null;
	
	public static CanvasProxy sound = null;
	
	private static long elapsedTime = 0;
	
	// Game engine.
	public static AGE_App engine = null;
	
	// Menu screen.
	public static Displayable menuScreen = null;
	
	public static boolean redrawRequested = false;
	
	// If this is set to true, native getGameActions should be used.
	public static boolean nativeKeys = false;
	
	private static Hashtable imageCache = new Hashtable();
	
	private static Displayable previousScreen = null;

	public static Boolean lastResult = null;
	
	private static Displayable lastScreen;
	
	public static Display display;
	
	/**
	 * Must run before display is used, since display stays null until then.
	 */
	public static void initDisplay( MIDlet midlet)
	{
		AppContext.display = Display.getDisplay( midlet);
	}
	
	/**
	 * With nativeKeys set, the device's own mapping is used, and 999 is returned if it throws.
	 * Otherwise the fixed table below is tried first, and the device mapping is used only for
	 * codes the table lacks.
	 */
	public static int toGameAction( Canvas canvas, int keyCode)
	{
		if ( nativeKeys)
		{
			try
			{
				return canvas.getGameAction( keyCode);
			}
			catch ( Exception e)
			{
				System.out.println( "invalid getGameAction key");
			}

			return 999;
		}
		
		// Map to virtual keys.
		int[][] keyMaps = {
				/* common */
				{-1, Canvas.UP},
				{-4, Canvas.RIGHT},
				{-2, Canvas.DOWN},
				{-3, Canvas.LEFT},
				{-6, Canvas.LEFT},
				{-7, Canvas.RIGHT},
				{-5, Canvas.FIRE},
				{-10, Canvas.FIRE},
				
				// number-keys
				{'1', 0},
				{'2', Canvas.UP},
				{'3', 0},
				{'4', Canvas.LEFT},
				{'5', Canvas.FIRE},
				{'6', Canvas.RIGHT},
				{'7', Canvas.GAME_A},
				{'8', Canvas.DOWN},
				{'9', Canvas.GAME_B},
				{'0', 0},
				{'*', Canvas.GAME_C},
				{'#', Canvas.GAME_D},
		};
		

		for ( int k = 0; k < keyMaps.length; ++k)
			if ( keyMaps[k][0] == keyCode)
				return keyMaps[k][1];		
		
		// 999 stays the result when getGameAction throws for a code it does not know.
		int res = 999;
		
		try
		{
			res = canvas.getGameAction( keyCode);
		}
		catch ( Exception e)
		{
			//No default game key
		}

		return res;
	}
}
