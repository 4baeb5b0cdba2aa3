/*
 * Both tests drive the app through Phone: one plants a known arcade table and plays short games
 * with forced scores, the other opens the exit dialog from the options menu and from a logo and
 * checks the state it goes back to.
 */
package com.ixdazo.punisher;

import static com.ixdazo.punisher.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** PunisherApp's own rules: where a score enters its table, and where the exit dialog returns. */
public class PunisherAppTest {
	/**
	 * Ends an arcade game at once with the given score by zeroing health, then steps from the
	 * score screen back to the main menu.
	 */
	private static void arcadeScore(int score) throws Exception {
		press(SELECT, 8);
		level();
		game().score = score;
		set(game(), "health", Integer.valueOf(0));
		waitFor("the final score", () -> state() == 10);
		press(SELECT, 12);
		press(SELECT, 5);
	}

	@Test
	public void aScoreGoesAboveTheFirstSmallerOneAndBelowAnEqualOneDroppingTheLast() throws Exception {
		toMenu();
		int[] scores = (int[]) save("arcadeScores");
		// scores is the live array in saveData, so copying into it seeds the table the app then
		// updates in place.
		System.arraycopy(new int[] { 500, 400, 300, 200, 100 }, 0, scores, 0, 5);
		arcadeScore(350);
		assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, scores);
		arcadeScore(400);
		assertArrayEquals(new int[] { 500, 400, 400, 350, 300 }, scores);
		arcadeScore(50);
		assertArrayEquals(new int[] { 500, 400, 400, 350, 300 }, scores);
	}

	@Test
	public void theExitDialogReturnsToTheScreenThatOpenedIt() throws Exception {
		start();
		skipToMenu();
		press(DOWN);
		press(DOWN);
		press(SELECT, 16);
		press(UP);
		press(UP);
		press(SELECT, 5);
		assertEquals(16, get(app, "previousState"));
		press(SOFT_RIGHT, 101);
		press(SOFT_RIGHT, 5);
		assertEquals(16, get(app, "previousState"));

		start();
		// keyPressed is called directly, skipping press's loading wait, so the dialog opens during
		// a logo and SOFT_RIGHT must return to that same logo state.
		waitFor("the first logo", () -> state() == 2 || state() == 3);
		int logo = state();
		app.painter.keyPressed(SOFT_RIGHT);
		assertEquals(101, state());
		app.painter.keyPressed(SOFT_RIGHT);
		assertEquals(logo, state());
	}
}
