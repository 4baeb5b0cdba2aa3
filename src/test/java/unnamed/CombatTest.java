/*
 * Tests Combat directly, without the MIDlet: a shared GameData and ResourceLoader2 load the art
 * once the emulated device exists, and each test builds a Combat on a chosen mode and stage, pumps
 * the loader until idle and builds the level before driving it with key codes and update calls.
 * Weapon counts, the current weapon, health and fireCooldown are private fields read and written
 * through Phone.get and set.
 */
package unnamed;

import static com.ixdazo.punisher.Phone.get;
import static com.ixdazo.punisher.Phone.set;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.ixdazo.punisher.Phone;

/** Combat: ammo and weapon switching, spread, pickups, shot damage and stage changes. */
public class CombatTest {
	GameData data = new GameData();
	ResourceLoader2 loader = new ResourceLoader2("");

	@Before
	public void loadArt() throws Exception {
		Phone.device();
		loader.load(data.assets, 0);
		ready(null);
	}

	/**
	 * Pumps the loader until idle; stage 8 gets no buildLevel call, and the ending test checks its
	 * animation instead.
	 */
	void ready(Combat c) {
		while (loader.isBusy())
			loader.pump(1000);
		if (c != null && c.stage < 8)
			c.arena.buildLevel(c.storyMode);
	}

	Combat combat(boolean story, int stage) {
		Combat c = new Combat(data, new MersenneTwister());
		c.start(loader, story, stage);
		ready(c);
		// In story mode one code 13 closes the stage's opening dialog, which each story stage
		// shows.
		if (story)
			c.handleKey(13);
		return c;
	}

	/**
	 * Sends code 5 down and up with one update after each, so one call fires at most one volley.
	 */
	static void fire(Combat c) {
		c.pressKey(5);
		c.update(1);
		c.releaseKey(5);
		c.update(1);
	}

	static int holes(Combat c) {
		int n = 0;
		for (Sprite s = c.arena.getSprites(); s != null; s = s.next)
			if (s.getKind() == 4 && !s.dead)
				n++;
		return n;
	}

	@Test
	public void weaponsSpendOneRoundAVolleySpreadTheirDartsAndEmptyOnesAreSkipped() {
		Combat c = combat(false, 0);
		int[][] weapons = (int[][]) get(c, "weaponTable");
		fire(c);
		assertEquals(1, holes(c));
		// Column 3 of weaponTable holds the count shots change; weapon 0's stays -1 after a shot.
		assertEquals(-1, weapons[0][3]);
		c.handleKey(11);
		assertEquals(1, get(c, "weapon"));
		set(c, "fireCooldown", Integer.valueOf(0));
		fire(c);
		// Weapon 1's volley takes one round (25 to 24) and adds three holes to the one already
		// there, each within 6 pixels of 88, 88.
		assertEquals(24, weapons[1][3]);
		assertEquals(4, holes(c));
		for (Sprite s = c.arena.getSprites(); s != null; s = s.next)
			if (s.getKind() == 4) {
				assertTrue(Math.abs(s.position.x - 88) <= 6);
				assertTrue(Math.abs(s.position.y - 88) <= 6);
			}
		// Firing again without clearing fireCooldown is refused, so the count stays 24.
		fire(c);
		assertEquals(24, weapons[1][3]);
		// With weapon 2 emptied, codes 10 and 12 only ever land on weapons 0 and 1.
		weapons[2][3] = 0;
		c.handleKey(10);
		assertEquals(0, get(c, "weapon"));
		c.handleKey(12);
		assertEquals(1, get(c, "weapon"));
		// With weapon 1 empty, a shot adds no holes.
		weapons[1][3] = 0;
		set(c, "fireCooldown", Integer.valueOf(0));
		fire(c);
		assertEquals(4, holes(c));
	}

	@Test
	public void shootingACrateHealsOrRefillsTheWeaponItShows() {
		Combat c = combat(false, 0);
		int[][] weapons = (int[][]) get(c, "weaponTable");
		// Crates of kinds 0 to 2 placed under the starting aim: kind 0 takes health from 900 to
		// 1000, kinds 1 and 2 take weapons 1 and 2 from 45 to 50 and 10 to 20; each hit also
		// clears bonusSpawned.
		int[] before = { 900, 45, 10 };
		int[] after = { 1000, 50, 20 };
		set(c, "health", Integer.valueOf(before[0]));
		weapons[1][3] = before[1];
		weapons[2][3] = before[2];
		for (int kind = 0; kind < 3; kind++) {
			Sprite crate = new Sprite(0, 88, 95, data.pickups[kind]);
			c.arena.addSprite(crate);
			c.arena.bonusSpawned = true;
			set(c, "fireCooldown", Integer.valueOf(0));
			fire(c);
			assertTrue(crate.dead);
			assertFalse(c.arena.bonusSpawned);
			assertEquals(after[kind], kind == 0 ? ((Integer) get(c, "health")).intValue() : weapons[kind][3]);
		}
	}

	@Test
	public void eachShotCostsHealthAndFlashesTheFrame() {
		Combat c = combat(false, 0);
		Monster m = new Monster(30, 10, 187, new short[] { 0, 10000, 7, 0 }, data.lightEnemy);
		c.arena.addSprite(m);
		// Two pending shots are fired on the next update, taking health to 940 and setting
		// damageFlash; update returns true once health is zero.
		m.pendingShots = 2;
		c.update(1);
		assertEquals(940, get(c, "health"));
		assertTrue(c.arena.damageFlash);
		set(c, "health", Integer.valueOf(0));
		assertTrue(c.update(1));
	}

	@Test
	public void clearedStagesGoOnInStoryOrderOrToAnotherRandomStageThenTheEnding() {
		// Clearing story stage 0 moves to stage 1 and opens its dialog with text 41, while update
		// returns false as play goes on.
		Combat story = combat(true, 0);
		story.arena.remainingTargets = 0;
		assertFalse(story.update(1));
		assertEquals(1, story.stage);
		assertTrue(story.dialogOpen);
		assertEquals(data.assets.getText(41), new String((char[]) get(story.dialog, "text")));
		ready(story);

		// Five arcade runs check a cleared stage leads to a different stage in 0 to 7, drawn from
		// the MersenneTwister.
		for (int run = 0; run < 5; run++) {
			Combat arcade = combat(false, 0);
			int stage = arcade.stage;
			arcade.arena.remainingTargets = 0;
			arcade.update(1);
			assertTrue(arcade.stage != stage && arcade.stage >= 0 && arcade.stage < 8);
			ready(arcade);
		}

		// Clearing story stage 7 leads to stage 8; the first code 13 closes its dialog, and only
		// after the second does update return true.
		Combat last = combat(true, 7);
		last.arena.remainingTargets = 0;
		last.update(1);
		assertEquals(8, last.stage);
		ready(last);
		assertEquals(100, last.animation.getProgress());
		last.handleKey(13);
		assertFalse(last.dialogOpen);
		assertFalse(last.update(1));
		last.handleKey(13);
		assertTrue(last.update(1));
	}
}
