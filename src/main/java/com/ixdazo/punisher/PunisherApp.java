/*
 * Runs a mobile game's screens as a state machine held in state and previousState. Key input
 * arrives through handleKey, onKeyPress and onKeyRelease, timed changes through onUpdate, drawing
 * through onPaint, and load completions through onResource. setState does the setup for each
 * screen it enters, and the exit-confirm state 101 stores and later restores the back-navigation
 * target. During play, keys and frame updates go to the Combat instance; when a run ends, onUpdate
 * ranks the score into a five-entry table, sets unlock flags and saves. SaveData is kept as one
 * record in the "prefs" record store, written by savePrefs and read back by loadPrefs from
 * initGame.
 */
package com.ixdazo.punisher;

import com.ixdazo.engine.AGE_App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.Combat;
import unnamed.GameAssets;
import unnamed.GameData;
import unnamed.LogoResources;
import unnamed.Menu;
import unnamed.MersenneTwister;
import unnamed.Picture;
import unnamed.Point;
import unnamed.Rect;
import unnamed.ResourceLoader;
import unnamed.TextPanel;

public class PunisherApp extends AGE_App
{
	/**
	 * Filled by the constructor from the MIDlet-Version application property.
	 */
	public static String version;
	
	/**
	 * Holds everything that persists between sessions. The field order here must match the byte
	 * order used by both loadPrefs and savePrefs.
	 */
	private class SaveData
	{
		/**
		 * Defaults to true in initGame before loading, and initGame then copies it into running.
		 */
		public boolean unlocked;
		public int arcadeScores[] = new int[5];
		public int[] storyScores = new int[5];
		/**
		 * Highest story stage reached. In the level select, stage k is offered once bestLevel is
		 * at least k, up to stage 7.
		 */
		public int bestLevel;
		/**
		 * Bit 1 is set by an arcade score over 20000 and bit 2 by a story run past stage 7. Each
		 * bit adds one entry to the wallpapers menu.
		 */
		public int flags;
	} 
	
	/**
	 * Text 0 and 3 are drawn on the loading screen, text 1 is the intro heading and text 2 is the
	 * intro body.
	 */
	private GameAssets      title         = new GameAssets();
	/**
	 * Pictures 0 to 2 are the three splash screens, and picture 0 is also the main and options
	 * menu background. Its completion in onResource starts the load of resources.assets.
	 */
	private LogoResources   loader        = new LogoResources();
	private GameData        resources     = new GameData();
	private Menu            mainMenu      = new Menu();
	private Menu            pauseMenu     = new Menu();
	private Menu            optionsMenu   = new Menu();
	private Menu            levelMenu     = new Menu();
	private Menu            wallpaperMenu = new Menu();
	private TextPanel       introPanel    = new TextPanel();
	/**
	 * Built fresh each time the credits screen opens and set back to null when the options menu is
	 * entered.
	 */
	private TextPanel       messagePanel  = null;
	private TextPanel       instructionsPanel = new TextPanel();
	/**
	 * Shared by the unlock message (18) and the unlock code screen (19). The caller sets its text
	 * first, and setState resets it on entry.
	 */
	private TextPanel		dialogPanel   = new TextPanel();
	
	/**
	 * Known values are 0 (start), 1 intro, 2 to 4 splash, 5 main menu, 6 credits, 7 instructions,
	 * 8 play, 9 level select, 10 and 11 final score, 12 and 13 score tables, 14 scores-cleared
	 * message, 15 paused, 16 options, 17 wallpapers, 18 unlock message, 19 unlock code and 101
	 * exit confirm.
	 */
	private int             state;
	/**
	 * The screen that back navigation returns to. setState overwrites it on each transition except
	 * into 12 or 13.
	 */
	private int             previousState;
	private MersenneTwister random     = new MersenneTwister();
	/**
	 * Countdown in milliseconds for the intro scroll steps and the splash screens, decremented by
	 * onUpdate.
	 */
	private int             stateTimer = 0;
	private SaveData        saveData   = new SaveData();
	private Combat          game       = new Combat(resources, random);
	/**
	 * Set when a run's end earns a new flag bit. It sends the final score screen to the unlock
	 * message first, and is cleared when play or levels is chosen on the main menu.
	 */
	private boolean         unlockPending = false;

	public PunisherApp()
	{
		setupCanvas();
		version = getAppProperty("MIDlet-Version");
	}
 
	public int  setupCanvas()
	{
		int error;
		
		// A nonzero result from show is returned at once, and none of the setup below runs.
		if ( (error = painter.show()) != 0 )
			return error;

		painter.setClearColor(0);

		random.seed(System.currentTimeMillis());

		resources.font.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		introPanel.setText(title.getText(2), resources.font);
		// Inset 2 px from each side, with the top at y 14, just under the header rule that onPaint
		// draws at y 12.
		introPanel.bounds.set(2, 14, painter.getWidth() - 4, painter.getHeight() - 15);
		introPanel.align       = 0;
		introPanel.margin      = 0;

		return 0;
	}

	/**
	 * Also clears bestLevel and flags, so clearing scores from the options menu removes the level
	 * select progress and the wallpaper codes too.
	 */
	public void  resetScores()
	{
		for (int i = 0; i < 5; ++i)
		{
			saveData.arcadeScores[i] = 0;
			saveData.storyScores[i]  = 0;
		}
		saveData.bestLevel = 0;
		saveData.flags     = 0;
	}
	
	/**
	 * The defaults are set before loading, so a missing or unreadable store leaves unlocked true
	 * and all scores zero.
	 */
	public void  initGame()
	{
		 saveData.unlocked = true;
		 
         resetScores();
		
		painter.flush();

		loadPrefs(saveData);

		running = saveData.unlocked;
	}

	public void onDestroy()
	{
		// endGame runs first; the stage it leaves is then used to raise bestLevel before
		// everything is saved.
		game.endGame();
		
		// Only story-mode runs advance bestLevel, which controls how many entries the level
		// select offers.
		if (game.storyMode)
		{
			if (game.stage > saveData.bestLevel)
				saveData.bestLevel = game.stage;
		}

		// The loader may be released earlier, when play starts from the main menu; setState(5)
		// reloads it.
		resources.assets.releaseLoaded();
		if (loader != null) loader.releaseLoaded();

		title.releaseLoaded();

		savePrefs(saveData);
	}
	
	public void onPause()
	{
		// Pauses only when play is in progress and the arena reports itself complete. If that
		// check throws, the game is paused anyway.
		try {
			if (state == 8 && game.arena != null && game.arena.isComplete()) 
				setState(15);
		} catch (Exception e)  {
			setState(15);
		}
		if (state == 8 && game.arena != null && game.arena.isComplete()) 
			setState(15);
	}
	
	public void onResume()
	{
	}
	
	/**
	 * Key 14 acts as back and key 13 confirms the exit prompt. The order of the checks matters,
	 * because the back key is handled before any per-screen handler runs. Every path returns true.
	 */
	public boolean handleKey(int key)
	{
		// Confirming the exit prompt ends the MIDlet.
		if (key == 13 && state == 101)
		{
			try { destroyApp(true); } catch (Exception e) {}
			notifyDestroyed();
			return true;
		}

		if (sceneManager.isBusy() && key == 14 && (state == 1 || state == 2 || state == 3 || state == 4))
		{
			   setState(101);
			   drawExitConfirm();
			   return true;
		}

		// Back on the intro, the splash screens or the main menu opens the exit prompt.
		// setState(101) records the current screen so that a second back returns to it.
		if (key == 14 && (state == 1 || state == 2 || state == 3 || state == 4 || state == 5)  )
		{
			setState(101);
			drawExitConfirm();
			return true;
		}
		
		// Back on the exit prompt returns to the screen recorded when the prompt opened.
		if (state == 101 && key == 14)
		{
			setState(previousState);
			return true;
		}
		
		// Every key is consumed while a load is running. In screens other than 1 to 4, back stops
		// the load and goes to the main menu.
		if (sceneManager.isBusy())
		{
			if (key == 14)
			{
				switch (state)
				{
				case 1:
				case 2:
				case 3:
				case 4:
					try { destroyApp(true); } catch (MIDletStateChangeException e) {}
					notifyDestroyed();
					break;
				default:
					sceneManager.stop();
					setState(5);
					break;
				}
			}
			return true;
		}
		
		// Back mapping by screen: the high score tables fall into the default and return to
		// previousState, which is 5 or 16.
		if (key == 14)
		{
			switch (state)
			{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				try { destroyApp(true); } catch (MIDletStateChangeException e) {}
				notifyDestroyed();
				break;
			case 6:  setState(16); break;
			case 7:  setState(previousState);   break;
			case 8:  setState(15);           break;
			case 15: setState(8);            break;
			case 17: setState(16);           break;
			// Back skips the rest of the unlock message and goes to the table for the mode just
			// played.
			case 18: if (game.storyMode) { setState(13); } else { setState(12); } previousState = 5; break;
			case 19: setState(17);           break;
			case 10:
			// Behaves like the any-key handler for the final score screens below.
			case 11: if (unlockPending) {   dialogPanel.setText(resources.assets.getText(16), resources.font); setState(18); break; } if (game.storyMode) { setState(13); } else { setState(12); } previousState = 5; break;
			case 16: setState(5);            break;
			default: setState(previousState);   break;
			}
			return true;
		}
		
		switch (state)
		{
		case 1: // Intro 
			// When the intro panel does not use the key, the logo resources start loading.
			if (!introPanel.handleKey(key))
				sceneManager.load(loader, 0);         
			break;
			
		case 2:  // Splash screen 1
			setState(3);
			break;

		case 3:  // Splash screen 2
			setState(4);
			break;

		case 4:  // Splash screen 3
			setState(5);
			break;

		case 5: // Main Menu
			// map the alternate up/down keys onto the menu keys
			if (key == 17) key = 15; else if (key == 18) key = 16;
			int item = mainMenu.handleKey(key);

			// Quit is handled before the switch so that it opens the prompt rather than exiting at
			// once.
			if (item == 5)
			{
				setState(101);
				drawExitConfirm();
				return true;
			}
			
			switch (item)
			{
			case 0: // play game
				loader.releaseLoaded();
				game.start(sceneManager, false, 0);
				unlockPending = false;
				setState(8);
				break;
				
			case 1: // levels
				loader.releaseLoaded();
				unlockPending = false;
				// The level select appears only after a story stage above 0 has been reached.
				// Otherwise story mode starts straight at stage 0.
				if (saveData.bestLevel > 0)
				{
					setState(9);
				}
				else
				{
					game.start(sceneManager, true, 0);
					setState(8);
				}
				break;
				
			case 3: // options
			case 10:
				setState(16);
				break;
				
			case 4: // instructions
				setState(7);
				break;
				
			case 5: // quit

			try { destroyApp(true); } catch (MIDletStateChangeException e) {}
			notifyDestroyed();
			break;
			}
			
			break;

		case 6:  // Credits message
			if ( !messagePanel.handleKey(key) )
				setState(16);
			break;
			
		case 7:  // Instructions
			if ( !instructionsPanel.handleKey(key) )
				setState(previousState);
			break;
			
		case 8:  // Game Play
			game.handleKey(key);
			break;
			
		case 9: // Level Select
			if (key == 17) key = 15; else if (key == 18) key = 16;
			// Level ids 31 to 38 start story mode at stages 0 to 7.
			switch (levelMenu.handleKey(key))
			{
			case 31: game.start(sceneManager, true, 0); setState(8); break;	
			case 32: game.start(sceneManager, true, 1); setState(8); break;
			case 33: game.start(sceneManager, true, 2); setState(8); break;
			case 34: game.start(sceneManager, true, 3); setState(8); break;
			case 35: game.start(sceneManager, true, 4); setState(8); break;
			case 36: game.start(sceneManager, true, 5); setState(8); break;
			case 37: game.start(sceneManager, true, 6); setState(8); break;
			case 38: game.start(sceneManager, true, 7); setState(8); break;
				}
			break;
			
		
		case 10: // your final score screen
		case 11:
		case 14:
			// Any key leaves these screens. A pending unlock is shown first; otherwise the table
			// for the last mode is shown.
			if (unlockPending)
			{
			   dialogPanel.setText(resources.assets.getText(16), resources.font);
			   setState(18);
			   break;
			}
			else if (game.storyMode)
			{
				setState(13);
			}
			else
			{
				setState(12);
			}
			// Assigned after setState, since entering 12 or 13 leaves previousState untouched.
			// This makes the tables return to the main menu.
			previousState = 5;
			break;			
		
		case 12: // high scores
			// When the table was opened from the main menu flow, keys 13 and 5 leave it. When it
			// was opened from options, keys 17 and 18 also flip to the other table.
			if (previousState == 5)
			{
				if ((key == 13) || (key == 5))
					setState(5);
			}
			else
			{
				if ((key == 13) || (key == 5))
				{
					setState(previousState);
				}
				else if ((key == 17) || (key == 18))
				{
					setState(13);
				}
			}
			break;

		case 13: // level mode high scores
			if (previousState == 5)
			{
				if ((key == 13) || (key == 5))
					setState(5);
			}
			else
			{
				if ((key == 13) || (key == 5))
				{
					setState(previousState);
				}
				else if ((key == 17) || (key == 18))
				{
					setState(12);
				}
			}
			break;

		case 15: // paused
			if (key == 17) key = 15; else if (key == 18) key = 16;
			item = pauseMenu.handleKey(key);
			
			switch (item)
			
			{
			case 6: // resume
				setState(8);
				break;
				
			case 7: // quit
				// Quitting mid-run still records the stage reached in story mode, because
				// endGame follows and the run would otherwise be lost.
				if (game.storyMode)
				{
					if (game.stage > saveData.bestLevel)
						saveData.bestLevel = game.stage;
					savePrefs(saveData);
				}
				game.endGame();
				setState(5); 
				break;
				
			// setState(7) records 15 as previousState, so leaving the instructions returns to the
			// pause menu.
			case 4: // instructions
				setState(7); 
				break;
			}
			break;
			
		case 16:  // Options menu
			if (key == 17) key = 15; else if (key == 18) key = 16;
			item = optionsMenu.handleKey(key);
			
			switch (item)
			
			{
			case 2: // high scores
				// Set before setState(12), which keeps it. Value 16 enables the table flip keys
				// and the footer text in onPaint.
				previousState = 16;
				setState(12);
				break;
				
			case 11: // main menu
				setState(5);
				break;
								
			case 9: // credits
				setState(6);
				break;
				
			case 8: // clear scores
				// Saved at once, so the cleared tables persist even if the app is later killed.
				resetScores();
				savePrefs(saveData);
				setState(14);
				break;
				
			case 10: // wallpapers
				setState(17);
				break;
				
			}
			break;
			
		case 17:  // Wallpapers menu
			if (key == 17) key = 15; else if (key == 18) key = 16;
			item = wallpaperMenu.handleKey(key);
			
			switch (item)
			
			{
			case 12: // back
				setState(16);
				break;
				
			case 14: // unlock code 1
				// The two code entries only appear when the matching flag bit is set, and each
				// shows its own text in dialogPanel.
				dialogPanel.setText(resources.assets.getText(17), resources.font);
				dialogPanel.align = 0;
				setState(19);
				break;

			case 15: // unlock code 2
				dialogPanel.setText(resources.assets.getText(18), resources.font);
				dialogPanel.align = 0;
				setState(19);
				break;

			}
			break;

		case 18: // you've unlocked
			// The message stays open while the panel still uses keys, for example to scroll.
			if ( !dialogPanel.handleKey(key) )
			{
				if (game.storyMode)
				{
					setState(13);
				}
				else
				{
					setState(12);
				}
				previousState = 5;
			}
			break;
		
			case 19: // unlock code
			if ( !dialogPanel.handleKey(key) )
				setState(17);
			break;
			
		}
		
		return true;
	}
	
	/**
	 * Releases are ignored while a resource is loading. Presses during loading are also dropped in
	 * onKeyPress, but the opposite-direction releases below still run.
	 */
	public void onKeyRelease(int input)
	{
		if (sceneManager.isBusy())  return;

		if (state == 8)  // Game Play
		{
			game.releaseKey(input);
		}
	}
	
	public void onKeyPress(int input)
	{
		// Pressed keys reach the game only when no load is running. The opposite-direction
		// releases below still run during a load.
		if (!sceneManager.isBusy())
		{
			if (state == 8)  // Game Play
				game.pressKey(input);
		}
		
		if (state != 8)
			return;
		
		// a pressed direction releases the opposite one
		if (input == 1 || input == 2 || input == 3 || input == 15)
		{
			game.releaseKey(7);
			game.releaseKey(8);
			game.releaseKey(9);
			game.releaseKey(16);
		}
		if (input == 7 || input == 8 || input == 9 || input == 16)
		{
			game.releaseKey(1);
			game.releaseKey(2);
			game.releaseKey(3);
			game.releaseKey(15);
		}
		if (input == 1 || input == 4 || input == 7 || input == 17)
		{
			game.releaseKey(3);
			game.releaseKey(6);
			game.releaseKey(9);
			game.releaseKey(18);
		}
		if (input == 3 || input == 6 || input == 9 || input == 18)
		{
			game.releaseKey(1);
			game.releaseKey(4);
			game.releaseKey(7);
			game.releaseKey(17);
		}
	}
	
	public void onResource(ResourceLoader resource)
	{
		// Called as loads progress. Each branch acts only once its resource reports 100.
		if (resource == null)
			return;
		if (resource == loader)
		{
			if (resource.getProgress() == 100)
			{
				// Once the logos finish, the first splash is shown while the game assets load. The
				// splash timers keep running during that load.
				if (resources.assets.getProgress() != 100)
				{
					setState(2);
					sceneManager.load(resources.assets, 0);
				}
			}
		}	
		else if (resource == game.animation)
		{
			// Do Nothing
		}
		else if (resource == resources.assets)
		{
			// The menus and panels are built only after the assets finish, since their text and
			// the cursor image come from them.
			if (resources.assets.getProgress() == 100)
			{
				// Menu item ids must match the cases in handleKey. For example, main menu ids 0,
				// 1, 3, 4 and 5 map to play, levels, options, instructions and quit.
				mainMenu.init(5, resources.font);
				// Items are stacked 10 px apart, with the last at 5 px above the bottom.
				mainMenu.addItem(resources.assets.getText(0), new Point(10, painter.getHeight() - 45),  0);
				mainMenu.addItem(resources.assets.getText(1), new Point(10, painter.getHeight() - 35),  1);
				mainMenu.addItem(resources.assets.getText(3), new Point(10, painter.getHeight() - 25),  3);
				mainMenu.addItem(resources.assets.getText(4), new Point(10, painter.getHeight() - 15),  4);
				mainMenu.addItem(resources.assets.getText(5), new Point(10, painter.getHeight() - 5),  5);
				mainMenu.cursorImage = resources.assets.getResource(0);
				mainMenu.wrapAround  = true;

				pauseMenu.init(4, resources.font);
				pauseMenu.addItem(resources.assets.getText(6), new Point(10, painter.getHeight() - 35), 6);
				pauseMenu.addItem(resources.assets.getText(4), new Point(10, painter.getHeight() - 25), 4);
				pauseMenu.addItem(resources.assets.getText(7), new Point(10, painter.getHeight() - 15), 7);
				
				pauseMenu.cursorImage = resources.assets.getResource(0);
				pauseMenu.wrapAround  = true;

				optionsMenu.init(6, resources.font);
				optionsMenu.addItem(resources.assets.getText(2), new Point(10, painter.getHeight() - 45), 2);
				optionsMenu.addItem(resources.assets.getText(8), new Point(10, painter.getHeight() - 35), 8);
				optionsMenu.addItem(resources.assets.getText(9), new Point(10, painter.getHeight() - 25), 9);
				optionsMenu.addItem(resources.assets.getText(11), new Point(10, painter.getHeight() - 15), 11);
				optionsMenu.addItem(resources.assets.getText(10), new Point(10, painter.getHeight() - 5), 10);
				optionsMenu.cursorImage = resources.assets.getResource(0);
				optionsMenu.wrapAround  = true;

				instructionsPanel.setText(resources.assets.getText(28), resources.font);
				instructionsPanel.bounds.set(2, 14, painter.getWidth() - 4, painter.getHeight() - 15);
				instructionsPanel.align       = 0;
				instructionsPanel.activeColor = 0xFFFFFF;

				// Text is not set here; each screen that uses dialogPanel sets its own.
				dialogPanel.bounds.set(2, 14, painter.getWidth() - 4, painter.getHeight() - 15);
				dialogPanel.align       = 2;
				dialogPanel.activeColor = 0xFFFFFF;

			}
		}
		else
		{
			// Any other finished resource rebuilds the arena level for the current mode, but only
			// once the arena reports itself complete.
			if (game.arena.isComplete())
			{
				game.arena.buildLevel(game.storyMode);
			}
		}
	}
	
	private void drawLoading(ResourceLoader resource)
	{
		Rect r = new Rect();
		
		painter.clearScreen();
		
		painter.setColor(0xFFFFFF);
		resources.font.drawString(painter, title.getText(0), painter.getWidth() / 2, painter.getHeight() - 44, 2);
		resources.font.drawString(painter, title.getText(3), painter.getWidth() - 3, painter.getHeight() - 5, 1);
		
		// The bar frame is 60 by 10 px, centred 40 px above the bottom edge.
		r.set(painter.getWidth() / 2 - 30, painter.getHeight() - 40, 60, 10);
		
		painter.drawRect(r);
		if (resource != null)
		{
			// The fill width scales with progress. For example, 50 gives 60 * 50 / 100 = 30 px.
			r.setSize(60 * resource.getProgress() / 100, 10);
			painter.fillRect(r);
		}
		painter.flush();
	}

	public void onUpdate(long elapsed)
	{
		// The first update after start moves to the intro.
		if (state == 0)
			setState(1);
		else
		switch (state)
		{
		case 1:  // Intro
			stateTimer -= elapsed;
			if (stateTimer <= 0)
			{
				// Every 500 ms the intro scrolls one step. Once scrollDown returns true, the logo
				// load starts.
				if (introPanel.scrollDown())
					sceneManager.load(loader, 0);
				else
					stateTimer = 500;
			}
			break;
			
		case 2:  // Splash screen 1
			stateTimer -= elapsed;
			if (stateTimer <= 0)
				setState(3);
			break;

		case 3:  // Splash screen 2
			stateTimer -= elapsed;
			if (stateTimer <= 0)
				setState(4);
			break;

		case 4:  // Splash screen 3
			stateTimer -= elapsed;
			if (stateTimer <= 0)
				setState(5);
			break;
			
		case 8:  // Game Play
			// update returns true when the run has ended.
			if (game.update((int)elapsed))
			{
				if (game.storyMode)
				{
					// Inserts the score into the table kept in descending order. For example, with
					// [500, 300, 200, 100, 0] and a score of 250, i is 2; entries 3 and 2 shift
					// down to give [500, 300, 200, 200, 100], and then slot 2 becomes 250. A tie
					// goes below the existing entry, and the last entry drops off.
					for (int i = 0; i < 5; ++i)
					{
						if (game.score > saveData.storyScores[i])
						{
							for (int j = 3; j >= i; --j)
								saveData.storyScores[j + 1] = saveData.storyScores[j];
							saveData.storyScores[i] = game.score;
							break;
						}
					}
					
					if (game.stage > saveData.bestLevel)
						saveData.bestLevel = game.stage;
					// Bit 2 marks that a story run got past stage 7. Bit 1 marks a normal score
					// over 20000. setState(17) turns these bits into the wallpapers menu's code entries.
					if (game.stage > 7)
						if ((saveData.flags & 2) == 0)
					{
						saveData.flags |= 2;
							unlockPending = true;
						}
				}
				else
				{
					for (int i = 0; i < 5; ++i)
					{
						if (game.score > saveData.arcadeScores[i])
						{
							for (int j = 3; j >= i; --j)
								saveData.arcadeScores[j + 1] = saveData.arcadeScores[j];
							saveData.arcadeScores[i] = game.score;
							break;
						}
					}
					
					if (game.score > 20000)
						if ((saveData.flags & 1) == 0)
					{
						saveData.flags |= 1;
							unlockPending = true;
						}
				}
				// Saved before endGame, so the new scores and flags are stored even if the rest
				// fails.
				savePrefs(saveData);

				game.endGame();
				
				if (game.storyMode)
					setState(11);
				else
					setState(10);
			}
			break;
		}
	}
	
	public void setState(int newState)
	{
		// When the JumpCheat application property equals "GotIt", each transition sets bestLevel
		// to 7, which offers all eight level select entries.
		if ("GotIt".equals(getAppProperty("JumpCheat")))
		{
			saveData.bestLevel = 7;
		}
		
		// Entering the prompt twice would overwrite the stored back target, so a second entry is
		// ignored.
		if (state == 101 && newState == 101)
		{
			return;
		}
		
		// Leaving the prompt skips the per-screen setup below, so the earlier screen resumes as it
		// was left. The back target saved on entry is restored.
		if (state == 101)
		{
			state         = newState;
			previousState = savedPreviousState;
			return;
		}
		
		if (newState == 101)
		{
			// Keeps the previous back target, records the current screen as the one to return to,
			// and skips all setup.
			savedPreviousState = previousState;
			previousState      = state;
			state              = newState;
			return;
		}
		
		else
			switch (newState)
		{
		case 1:  // Intro 
			stateTimer = 500;
			break;
			
		case 2:  // Splash screens
		case 3:
		case 4:
			// The intro panel is dropped once the splash screens begin.
			introPanel = null;
			stateTimer = 2000;
		break;
			
		case 5:  // Main Menu
			// Reloads the logo resources if play or levels released them, since the menu draws
			// logo picture 0.
			if (loader.getProgress() != 100)
				sceneManager.load(loader, 0);
			mainMenu.selectedIndex = 0;
			break;

		case 6:  // Credits
			messagePanel = new TextPanel();
			messagePanel.setText(resources.assets.getText(30), resources.font);
			messagePanel.bounds.set(2, 14, painter.getWidth() - 4, painter.getHeight() - 15);
			messagePanel.align       = 2;
			messagePanel.activeColor = 0xFFFFFF;
			break;
			
		case 7:  // Instructions
			instructionsPanel.reset();
			break;
			
		case 9: // Level Select
			// The menu size matches the item count: one entry per stage from 0 up to bestLevel, 10
			// px apart from y 35.
			levelMenu.init(saveData.bestLevel + 1, resources.font);
			levelMenu.addItem(resources.assets.getText(31),  new Point(10, 35), 31);
			if (saveData.bestLevel > 0) levelMenu.addItem(resources.assets.getText(32),  new Point(10, 45), 32);
			if (saveData.bestLevel > 1) levelMenu.addItem(resources.assets.getText(33),  new Point(10, 55), 33);
			if (saveData.bestLevel > 2) levelMenu.addItem(resources.assets.getText(34),  new Point(10, 65), 34);
			if (saveData.bestLevel > 3) levelMenu.addItem(resources.assets.getText(35),  new Point(10, 75), 35);
			if (saveData.bestLevel > 4) levelMenu.addItem(resources.assets.getText(36),  new Point(10, 85), 36);
			if (saveData.bestLevel > 5) levelMenu.addItem(resources.assets.getText(37),  new Point(10, 95), 37);
			if (saveData.bestLevel > 6) levelMenu.addItem(resources.assets.getText(38),  new Point(10, 105), 38);
			levelMenu.wrapAround = true;
			
			break;
			
		case 15: // paused
			game.pause();
			pauseMenu.selectedIndex = 0;
			break;
			
		case 16:  // Options menu
			messagePanel = null;
			optionsMenu.selectedIndex = 0;
			break;
			
		case 17:  // Wallpapers menu
			// Counts the set bits first to size the menu, then adds the entries in order. With
			// both bits set, entry 14 is at y 55, entry 15 at y 65 and back at y 75.
			int codes = 0;
			
			if ((saveData.flags & 1) != 0)
				++codes;
			if ((saveData.flags & 2) != 0)
				++codes;
				
			wallpaperMenu.init(codes + 1, resources.font);
			
			codes = 0;
			
			if ((saveData.flags & 1) != 0)
			{
				wallpaperMenu.addItem(resources.assets.getText(14),  new Point(10, 25 + 10 * codes++ + 30), 14);
			}
			if ((saveData.flags & 2) != 0)
			{
				wallpaperMenu.addItem(resources.assets.getText(15),  new Point(10, 25 + 10 * codes++ + 30), 15);
			}
			wallpaperMenu.addItem(resources.assets.getText(12),  new Point(10, 25 + 10 * codes++ + 30), 12);
			wallpaperMenu.wrapAround = true;
			
			break;
			
		case 18: // you've uncovered a secret
		case 19: // unlock code
			dialogPanel.reset();
			break;
			
		}
		
		// Entering 12 or 13 keeps previousState, so the tables still know whether they came from
		// the main menu or options when flipping between them.
		if (newState == 13 || newState == 12) {
		    state = newState;
		} 		
		else
		{
         previousState = state;
		state = newState;		
		}
	}
	
	/**
	 * Draws the picture centred in the painter bounds. Null pictures, such as unloaded logo
	 * resources, are skipped.
	 */
	public void paintItem(Picture item)
	{
		if (item == null)
			return;
		painter.drawImage(item, painter.getBounds().centerIn(item.getWidth(), item.getHeight()));
	}
	
	public void paintItemCentered(Picture item)
	{
		if (item == null)
			return;
		final Rect clipRect = painter.getBounds();
		
		painter.drawImage(item, clipRect.centerIn(item.getWidth(), item.getHeight()));
	}
	
	public void onPaint()
	{
		// The exit prompt takes over the whole frame, whatever screen lies behind it.
		if (state == 101)
		{
			drawExitConfirm();
			return;
		}
		if (sceneManager.isBusy())
		{
			// While a load runs, only the progress bar is shown.
			drawLoading(sceneManager.imageSet);
			return;
		}
		// The play screen is not cleared first, so game.paint draws over the previous frame.
		if (state != 8) painter.clearScreen();

		switch (state)
		{
		case 1:  // Intro
			  resources.font.drawString(painter, title.getText(1), painter.getWidth() / 2, 9, 2);
			  painter.setColor(0xFFFFFF);
			  painter.drawHLine(12, 0, painter.getWidth());
			  introPanel.paint(painter);
			  break;
		case 2:  // Splash screen 1
			  paintItem(loader.getResource(0));
			  break;
		case 3:  // Splash screen 2
			  paintItem(loader.getResource(1));
			  break;
		case 4:  // Splash screen 3
			  paintItem(loader.getResource(2));
			  break;
		case 5:  // Main Menu
			  paintItemCentered(loader.getResource(0));
			  mainMenu.paint(painter);
			  break;
		case 6: // Credits
			  resources.font.drawString(painter, resources.assets.getText(29), painter.getWidth() / 2, 9, 2);
			  painter.setColor(0xFFFFFF);
			  painter.drawHLine(12, 0, painter.getWidth());
			  messagePanel.paint(painter);
			  break;
		case 7: // Instructions
			  resources.font.drawString(painter, resources.assets.getText(27), painter.getWidth() / 2, 9, 2);
			  painter.setColor(0xFFFFFF);
			  painter.drawHLine(12, 0, painter.getWidth());
			  instructionsPanel.paint(painter);
			  break;
		case 8:  // Game Play
			game.paint(painter);
			break;
		case 9:  // Level Select 
			  resources.font.drawString(painter, resources.assets.getText(1), painter.getWidth() / 2, 9, 2);
			  painter.drawHLine(12, 0, painter.getWidth());
			  levelMenu.paint(painter);
			  break;
		case 10:  // final score screens
		case 11:
			resources.font.drawString(painter, resources.assets.getText(20), painter.getWidth() / 2, 10, 2);
			resources.font.drawString(painter, resources.assets.getText(21), painter.getWidth() / 2, 30, 2);
			final String dscore = "" + game.score;
			resources.font.drawString(painter, dscore, painter.getWidth() / 2, 50, 2);
			break;
		case 12:  // high score screen
			resources.font.drawString(painter, resources.assets.getText(23), painter.getWidth() / 2, 10, 2);
			// Five entries, 10 px apart from y 30, in stored order, highest first.
			for (int i = 0; i < 5; ++i)
			{
				final String score = "" + saveData.arcadeScores[i];
				resources.font.drawString(painter, score, painter.getWidth() / 2, 30 + i * 10, 2);
			}
			// Footer text is only shown when the table was opened from the options menu, where
			// keys 17 and 18 flip tables.
			if (previousState == 16)
			{
				resources.font.drawString(painter, resources.assets.getText(22), painter.getWidth() / 2, painter.getHeight() - 14, 2);
				resources.font.drawString(painter, resources.assets.getText(26), painter.getWidth() / 2, painter.getHeight() - 4, 2);
			}
			break;
		case 13:  // level mode high score screen
			resources.font.drawString(painter, resources.assets.getText(24), painter.getWidth() / 2, 10, 2);
			for (int i = 0; i < 5; ++i)
			{
				final String score = "" + saveData.storyScores[i];
				resources.font.drawString(painter, score, painter.getWidth() / 2, 30 + i * 10, 2);
			}
			if (previousState == 16)
			{
				resources.font.drawString(painter, resources.assets.getText(22), painter.getWidth() / 2, painter.getHeight() - 14, 2);
				resources.font.drawString(painter, resources.assets.getText(25), painter.getWidth() / 2, painter.getHeight() - 4, 2);
			}
			break;
		case 14:  // clear highscore message
			resources.font.drawString(painter, resources.assets.getText(19), painter.getWidth() / 2, painter.getHeight() / 2, 2);
			break;
		case 15: // paused
			pauseMenu.paint(painter);
			break;
		case 16: // Options Menu
			paintItemCentered(loader.getResource(0));
			optionsMenu.paint(painter);
			break;
		case 17: // Wallpapers menu
			resources.font.drawString(painter, resources.assets.getText(13), painter.getWidth() / 2, 9, 2);
			painter.drawHLine(12, 0, painter.getWidth());
			wallpaperMenu.paint(painter);
			break;
		case 18: // unlock message
			  resources.font.drawString(painter, resources.assets.getText(10), painter.getWidth() / 2, 9, 2);
			  painter.setColor(0xFFFFFF);
			  painter.drawHLine(12, 0, painter.getWidth());
			  dialogPanel.paint(painter);
			  break;
			case 19: // unlock code
			  resources.font.drawString(painter, resources.assets.getText(10), painter.getWidth() / 2, 9, 2);
			  painter.setColor(0xFFFFFF);
			  painter.drawHLine(12, 0, painter.getWidth());
			  dialogPanel.paint(painter);
			  break;
		}
		
		painter.flush();
	}
	

	
	/**
	 * The store is opened without creating it, so on first run an exception leaves prefs as it
	 * was. If reading fails partway, the fields read before the failure keep their new values.
	 */
	private void loadPrefs(SaveData prefs)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("prefs", false);
			
			// All data is in record id 1, the id savePrefs writes.
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			
			prefs.unlocked = input.readBoolean();
			for (int i = 0; i < 5; ++i)
				prefs.arcadeScores[i] = input.readInt();
			for (int i = 0; i < 5; ++i)
				prefs.storyScores[i] = input.readInt();
			prefs.bestLevel = input.readInt();
			prefs.flags     = input.readInt();

			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
	
	private void savePrefs(SaveData prefs)
	{
		try
		{
			// Layout: one boolean byte followed by twelve 4-byte ints (5 arcade, 5 story,
			// bestLevel, flags), 49 bytes in all.
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream      data   = new DataOutputStream(output);
			
			data.writeBoolean(prefs.unlocked);
			for (int i = 0; i < 5; ++i)
				data.writeInt(prefs.arcadeScores[i]);
			for (int i = 0; i < 5; ++i)
				data.writeInt(prefs.storyScores[i]);
			data.writeInt(prefs.bestLevel);
			data.writeInt(prefs.flags);

			RecordStore store = RecordStore.openRecordStore("prefs", true);
			
			try
			{
				// An existing store overwrites record 1. An empty store gets its first record,
				// which RMS numbers 1.
				if (store.getNumRecords() > 0)
					store.setRecord(1, output.toByteArray(), 0, output.size());
				else
					store.addRecord(output.toByteArray(), 0, output.size());
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
	} 


		
	/**
	 * Called from handleKey when the prompt opens and from onPaint on every frame while state is
	 * 101. Key 13 confirms and key 14 returns, as handled in handleKey.
	 */
	public void drawExitConfirm()
	{
		painter.clearScreen();
		
		painter.setColor(0xFFFFFF);
		
		painter.setColor(0);
		resources.font.drawString(painter, "Are you sure ", painter.getWidth() / 2, 20, 2);
		resources.font.drawString(painter, "you want to exit? ", painter.getWidth() / 2, 35, 2);

		resources.font.drawString(painter, "YES", 12, painter.getHeight() - 10, 2);
		resources.font.drawString(painter, "NO", painter.getWidth() - 11, painter.getHeight() - 10, 2);

		painter.flush();
	}
	

	/**
	 * Holds the back target that was in place before the exit prompt opened, so that setState can
	 * restore it when the prompt closes.
	 */
	public int savedPreviousState = 5;
	
}
