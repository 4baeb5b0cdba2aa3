/*
 * Drives the whole game end to end through the emulated phone: each test starts a MIDlet through
 * Phone, presses keys and waits on the app's private state number, then reads fields through
 * Phone.get to check screens, scores and saved records. Every press first waits for scene loading
 * to end, so each key sequence relies on the expected state being reached before the next key.
 * Saved values come from the app's saveData object, and one test restarts the MIDlet on the same
 * memory store to check they are read back.
 */
package com.ixdazo.punisher;

import static com.ixdazo.punisher.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import unnamed.Combat;
import unnamed.GameAssets;
import unnamed.GameData;
import unnamed.Monster;

public class PlayerFlowTest {
	@Test
	public void startShowsLegalTextLogosLoadingAndMainMenu() throws Exception {
		start();
		waitFor("the legal text", () -> state() == 1);
		Object legal = get(app, "introPanel");
		// The legal panel must show text 2 of the app's title assets.
		assertEquals(((GameAssets) get(app, "title")).getText(2), text(legal));
		// topLine passing zero with no key pressed shows the panel scrolls by itself.
		waitFor("the legal text to scroll", () -> ((Integer) get(legal, "topLine")).intValue() > 0);
		String[] logos = { "punisher-logo", "thq-logo", "ag-logo" };
		for (int logo = 2; logo <= 4; logo++) {
			// Each logo's colour is the top-left pixel of its PNG with alpha masked off, compared
			// with pixel 88, 103, the centre of the 176 by 206 screen; logos[logo - 2] maps states
			// 2 to 4 onto the three names.
			final int s = logo, colour = ImageIO.read(new File("target/classes/res/" + logos[logo - 2] + ".png")).getRGB(0, 0) & 0xFFFFFF;
			waitFor("logo " + logo, () -> state() == s && pixel(88, 103) == colour);
		}
		waitFor("the main menu", () -> state() == 5);
		// Progress 100 means every asset has loaded by the time the main menu shows.
		assertEquals(100, ((GameData) get(app, "resources")).assets.getProgress());
		assertEquals(5, items("mainMenu"));
	}

	@Test
	public void arcadeGameScoresKillsAndEndsAtZeroHealth() throws Exception {
		toMenu();
		// SELECT on the first main-menu item reaches state 8 with storyMode false, so that item
		// starts an arcade game.
		press(SELECT, 8);
		Combat game = game();
		assertFalse(game.storyMode);
		level();
		Monster monster = monster(1);
		kill(monster);
		assertTrue(game.score > 0);
		waitFor("the body to go", () -> monster.dead);
		set(game, "health", Integer.valueOf(30));
		waitFor("a monster's attack to end the game", () -> state() == 10);
		// The new score must land first in the arcade table of this freshly started phone.
		assertEquals(game.score, ((int[]) save("arcadeScores"))[0]);
		press(SELECT, 12);
	}

	/**
	 * Returns null for a null panel or a null text field, so assertEquals can compare a missing
	 * dialog too.
	 */
	private static String text(Object panel) {
		char[] text = panel == null ? null : (char[]) get(panel, "text");
		return text == null ? null : new String(text);
	}

	private static String string(int index) {
		return ((GameData) get(app, "resources")).assets.getText(index);
	}

	@Test
	public void storyGamePlaysStagesInOrderThenBossFinalSceneAndStoryTable() throws Exception {
		toMenu();
		// DOWN then SELECT picks the second main-menu item, which the storyMode check shows is
		// story mode.
		press(DOWN);
		press(SELECT, 8);
		Combat game = game();
		assertTrue(game.storyMode);
		for (int stage = 0; stage < 8; stage++) {
			final int next = stage;
			// Stage n opens with text 40 + n in its dialog; for stages 0 to 6 remainingTargets is
			// zeroed so the stage counts as cleared and the game moves on, while stage 7 is kept
			// for the boss.
			waitFor("stage " + next + " with its story", () -> game.stage == next && string(40 + next).equals(text(game.dialog)));
			if (stage < 7)
				level().remainingTargets = 0;
		}
		// One queued spawn, one remaining target and a zero timer make the next spawn due at once;
		// the test expects it to be a kind 3 monster with 1400 health.
		level().spawnQueued = 1;
		game.arena.remainingTargets = 1;
		game.arena.spawnTimer = 0;
		Monster boss = monster(3);
		assertEquals(1400, boss.health);
		kill(boss);
		// Killing the boss leads to stage 8 with text 48 in its dialog.
		waitFor("the final scene and its story", () -> game.stage == 8 && string(48).equals(text(game.dialog)) && !app.sceneManager.isBusy());
		press(SELECT);
		// The final picture is checked as the logos are: its top-left pixel against the screen
		// centre, once the dialog is closed.
		int finalPicture = ImageIO.read(new File("target/classes/res/final.png")).getRGB(0, 0) & 0xFFFFFF;
		waitFor("the final picture", () -> !game.dialogOpen && pixel(88, 103) == finalPicture);
		press(SELECT, 11);
		assertEquals(game.score, ((int[]) save("storyScores"))[0]);
		// bestLevel 8 records that all stages 0 to 7 were passed.
		assertEquals(8, ((Integer) save("bestLevel")).intValue());
		press(SELECT, 18);
		press(SELECT, 13);
	}

	/**
	 * Reads the count field of the app's menu object with the given field name.
	 */
	private static int items(String menu) {
		return ((Integer) get(get(app, menu), "count")).intValue();
	}

	/** From the main menu: Story Mode, clear stage 0, then End Game from the pause menu. */
	private static void storyPastStageZeroThenEndGame() throws Exception {
		press(DOWN);
		press(SELECT, 8);
		// Zeroing remainingTargets clears stage 0, so stage(1) waits for the next level; that
		// clear is what raises bestLevel to 1.
		level().remainingTargets = 0;
		stage(1);
		// UP from the first pause item wraps to End Game, which returns to state 5.
		press(SOFT_RIGHT, 15);
		press(UP);
		press(SELECT, 5);
	}

	@Test
	public void levelSelectOffersReachedStagesAndAllWithJumpCheat() throws Exception {
		toMenu();
		storyPastStageZeroThenEndGame();
		// Only stage 0 was cleared, so the level menu offers two stages and its second entry
		// starts stage 1.
		assertEquals(1, ((Integer) save("bestLevel")).intValue());
		press(DOWN);
		press(SELECT, 9);
		assertEquals(2, items("levelMenu"));
		press(DOWN);
		press(SELECT, 8);
		assertTrue(game().storyMode);
		assertEquals(1, game().stage);

		// A new phone with the JumpCheat JAD line lists all eight stages; UP from the first entry
		// wraps to the last, stage 7.
		toMenu("JumpCheat: GotIt");
		press(DOWN);
		press(SELECT, 9);
		assertEquals(8, items("levelMenu"));
		press(UP);
		press(SELECT, 8);
		assertEquals(7, game().stage);
	}

	@Test
	public void pauseMenuResumesShowsInstructionsEndsGameAndHidingPauses() throws Exception {
		toMenu();
		press(SELECT, 8);
		level();
		press(SOFT_RIGHT, 15);
		press(SELECT, 8);
		press(SOFT_RIGHT, 15);
		press(DOWN);
		press(SELECT, 7);
		press(SOFT_RIGHT, 15);
		press(SELECT, 8);
		// hideNotify during play must switch to pause state 15 at once, with no key pressed, and
		// the game stays paused after showNotify.
		app.painter.hideNotify();
		assertEquals(15, state());
		app.painter.showNotify();
		press(UP);
		press(SELECT, 5);
		// Ending the game from the pause menu drops the level, leaving arena null.
		assertNull(game().arena);
	}

	@Test
	public void optionsShowTablesResetAboutWallpapersAndReturn() throws Exception {
		// The MIDlet-Version line replaces the JAD's own, so the About text can be checked for
		// "Version 2.5|", the bar being TextPanel's forced line break.
		toMenu("MIDlet-Version: 2.5");
		press(DOWN);
		press(DOWN);
		// Options (16) opens the score table (12), and RIGHT and LEFT switch between tables 12 and
		// 13.
		press(SELECT, 16);
		press(SELECT, 12);
		press(RIGHT, 13);
		press(LEFT, 12);
		press(SELECT, 16);
		((int[]) save("storyScores"))[0] = 500;
		press(DOWN);
		press(SELECT, 14);
		assertEquals(0, ((int[]) save("storyScores"))[0]);
		press(SELECT, 12);
		press(SELECT, 5);
		press(DOWN);
		press(DOWN);
		press(SELECT, 16);
		press(DOWN);
		press(DOWN);
		press(SELECT, 6);
		assertTrue(text(get(app, "messagePanel")).contains("Version 2.5|"));
		press(SELECT, 16);
		set(get(app, "saveData"), "flags", Integer.valueOf(3));
		press(UP);
		press(SELECT, 17);
		assertEquals(3, items("wallpaperMenu"));
		press(SELECT, 19);
		assertEquals(string(17), text(get(app, "dialogPanel")));
		press(SELECT, 17);
		press(UP);
		press(SELECT, 16);
		press(UP);
		press(UP);
		press(SELECT, 5);
	}

	@Test
	public void instructionsShowTheirTextAndScroll() throws Exception {
		toMenu();
		press(UP);
		press(UP);
		press(SELECT, 7);
		Object panel = get(app, "instructionsPanel");
		assertEquals(string(28), text(panel));
		waitFor("the text to be laid out", () -> ((Integer) get(panel, "lineCount")).intValue() > 0);
		// Whether DOWN can scroll depends on the laid-out text being longer than one page, so
		// topLine after DOWN is expected to be 1 or 0.
		boolean longer = ((Integer) get(panel, "lineCount")).intValue() > ((Integer) get(panel, "linesPerPage")).intValue();
		press(DOWN);
		assertEquals(longer ? 1 : 0, ((Integer) get(panel, "topLine")).intValue());
		press(UP);
		assertEquals(0, ((Integer) get(panel, "topLine")).intValue());
		press(SELECT, 5);
	}

	@Test
	public void exitGameAsksBacksOutAndConfirms() throws Exception {
		PunisherApp phone = toMenu();
		press(UP);
		// State 101 is the exit dialog: SOFT_RIGHT backs out to the menu, SOFT_LEFT confirms and
		// the current MIDlet changes.
		press(SELECT, 101);
		press(SOFT_RIGHT, 5);
		press(SELECT, 101);
		press(SOFT_LEFT);
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone);
	}

	@Test
	public void scoresBestLevelAndUnlocksAreReadBackOnTheNextStart() throws Exception {
		toMenu();
		press(SELECT, 8);
		level();
		// A score set directly and zero health end the arcade game with 25000; states 18, 12 and 5
		// lead back to the main menu.
		game().score = 25000;
		set(game(), "health", Integer.valueOf(0));
		waitFor("the final score", () -> state() == 10);
		press(SELECT, 18);
		press(SELECT, 12);
		press(SELECT, 5);
		storyPastStageZeroThenEndGame();

		// restart ends the MIDlet and starts it on the same memory store, so the values checked at
		// the menu must have been saved and read back.
		restart();
		skipToMenu();
		assertEquals(25000, ((int[]) save("arcadeScores"))[0]);
		assertEquals(1, ((Integer) save("bestLevel")).intValue());
		assertEquals(1, ((Integer) save("flags")).intValue());
	}

	@Test
	public void anImageTheJarLacksIsFetchedFromResUrl() throws Exception {
		File image = new File("target/classes/res/crate.png");
		File moved = new File("target/crate.png");
		final byte[] png = Files.readAllBytes(image.toPath());
		final List<String> asked = new ArrayList<String>();
		// Port 0 lets the system pick a free port, read back for RES-Url; the handler serves the
		// crate PNG for any path and records each path asked.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		// Moving crate.png out of target/classes keeps the app from loading it locally; the
		// finally block puts it back and stops the server even if startup fails.
		assertTrue(image.renameTo(moved));
		try {
			toMenu("RES-Url: http://127.0.0.1:" + server.getAddress().getPort());
		} finally {
			moved.renameTo(image);
			server.stop(0);
		}
		// Exactly one request, for /res/crate.png, shows that only the missing image was fetched;
		// a width of 12 for resource 15 shows the fetched bytes were decoded.
		assertEquals(Arrays.asList("/res/crate.png"), asked);
		assertEquals(12, ((GameData) get(app, "resources")).assets.getResource(15).getWidth());
	}
}
