/*
 * Tests Level on its space-separated text format and its spawn, hit and clear rules. The level
 * helper loads a level's art by index and, when given text, overwrites the private levelText
 * before buildLevel parses it, so tests can use SMALL or the shipped data. Sprites are checked by
 * walking the depth-ordered list from getSprites, and private spawn order is read through
 * Phone.get.
 */
package unnamed;

import static com.ixdazo.punisher.Phone.get;
import static com.ixdazo.punisher.Phone.set;
import static org.junit.Assert.*;

import org.junit.Test;

/** Level: parsing its data, sprite depth order, spawning, bonus crates and clearing. */
public class LevelTest {
	/**
	 * Every section opens with its count; a tile gives its icon index, its box count, then x y
	 * width height per box, so tile 1 uses resource 3 and its second box 1 1 2 2 ends at x 3. A
	 * path gives its length before its values.
	 */
	static final String SMALL = "2 2 1 0 0 10 10 3 2 0 0 4 4 1 1 2 2 " // tiles
			+ "3 0 50 10 20 1 10 30 40 0 50 60 70 " // scenery: kind depth x y
			+ "1 4 0 100 7 0 " // paths
			+ "2 30 5 90 0 0 30 100 90 0 2 " // spawn rows: depth x y path type
			+ "1 40 80 120"; // bonus spots: depth x y

	GameData data = new GameData();

	/**
	 * A non-null text overwrites levelText after load, so buildLevel parses that text instead.
	 */
	Level level(String text, int index, boolean story) {
		Level level = new Level(data, new MersenneTwister());
		level.load(new ResourceLoader2(""), index);
		if (text != null)
			set(level, "levelText", text);
		level.buildLevel(story);
		return level;
	}

	static int monsters(Level level) {
		int n = 0;
		for (Sprite s = level.getSprites(); s != null; s = s.next)
			if (s instanceof Monster)
				n++;
		return n;
	}

	@Test
	public void parsesTilesSceneryPathsSpawnRowsAndBonusSpots() {
		Level level = level(SMALL, 0, false);
		assertEquals(2, level.tileKinds.length);
		assertSame(level.theme.getResource(3), level.tileKinds[1].icon);
		assertEquals(3, level.tileKinds[1].hitBoxes[1].max.x);
		assertArrayEquals(new short[] { 0, 100, 7, 0 }, level.paths[0]);
		assertArrayEquals(new short[] { 30, 100, 90, 0, 2 }, level.spawnTable[1]);
		assertArrayEquals(new short[] { 40, 80, 120 }, level.bonusSpawns[0]);
		// spawnOrder holds only indices into the two spawn rows.
		for (int slot : (int[]) get(level, "spawnOrder"))
			assertTrue(slot == 0 || slot == 1);
	}

	@Test(expected = NumberFormatException.class)
	public void aDoubleSpaceIsMalformed() {
		level("1  2 1 0 0 1 1 0 0 0 0", 0, false);
	}

	@Test(expected = NumberFormatException.class)
	public void aTrailingNewlineIsMalformed() {
		level(SMALL + "\n", 0, false);
	}

	@Test
	public void everyShippedLevelParsesInBothModesAndStoryAddsTheBossToTheLast() {
		// For levels 0 to 7 in both modes, column 3 of each spawn row must index an existing path
		// and each path's next-to-last value must be 7.
		for (int index = 0; index < 8; index++)
			for (int story = 0; story < 2; story++) {
				Level level = level(null, index, story == 1);
				assertTrue(level.spawnTable.length > 0);
				for (short[] row : level.spawnTable)
					assertTrue(row[3] < level.paths.length);
				for (short[] path : level.paths)
					assertEquals(7, path[path.length - 2]);
			}
		Level last = level(null, 7, true);
		short[] boss = last.spawnTable[last.spawnTable.length - 1];
		// Story mode appends the boss row to the last level and spawnOrder[0] points at it; the
		// boss type shares lightEnemy's hit boxes and waypoints, and the level holds exactly one
		// attached sprite.
		assertArrayEquals(new short[] { 25, 78, 187, 2, 3 }, boss);
		assertEquals(last.spawnTable.length - 1, ((int[]) get(last, "spawnOrder"))[0]);
		assertEquals(3, data.bossType.kind);
		assertSame(data.lightEnemy.hitBoxes, data.bossType.hitBoxes);
		assertSame(data.lightEnemy.waypoints, data.bossType.waypoints);
		int attached = 0;
		for (Sprite s = last.getSprites(); s != null; s = s.next)
			if (s.attached)
				attached++;
		assertEquals(1, attached);
	}

	@Test
	public void spritesStayInDescendingDepthAndTheTopmostIsHitFirst() {
		Level level = level(SMALL, 0, false);
		Sprite front = new Sprite(5, 10, 20, level.tileKinds[0]);
		level.addSprite(front);
		Sprite back = new Sprite(99, 10, 20, level.tileKinds[0]);
		level.addSprite(back);
		// addSprite keeps depths descending, so depth 99 sits at the head and 5 at the tail; at a
		// point both cover the hit test returns the front one with result 1, and a miss returns
		// null with -1.
		assertSame(back, level.spriteHead);
		assertSame(front, level.spriteTail);
		int last = Integer.MAX_VALUE;
		for (Sprite s = level.getSprites(); s != null; s = s.next) {
			assertTrue(s.depth <= last);
			last = s.depth;
		}
		int[] result = new int[1];
		assertSame(front, level.findSpriteAt(12, 25, result));
		assertEquals(1, result[0]);
		assertNull(level.findSpriteAt(200, 200, result));
		assertEquals(-1, result[0]);
	}

	@Test
	public void spawnsOnTimeAtMostTwoAtOnceAndFasterWithDifficulty() {
		Level level = level(SMALL, 0, false);
		// A difficulty of 50 is stored as 30; nothing spawns until 3000 milliseconds have passed,
		// then one monster appears, 11 spawns stay queued and the timer restarts at 3000.
		level.setDifficulty(50);
		assertEquals(30, level.difficulty);
		level.update(2999);
		assertEquals(0, level.activeSpawns);
		level.update(1);
		assertEquals(1, level.activeSpawns);
		assertEquals(11, level.spawnQueued);
		assertEquals(3000, level.spawnTimer);
		assertEquals(1, monsters(level));
		// With two spawns active, another full interval spawns nothing.
		level.activeSpawns = 2;
		level.update(3000);
		assertEquals(11, level.spawnQueued);
	}

	@Test
	public void aKilledMonsterIsCountedOnceAndTheLevelClears() {
		Level level = level(SMALL, 0, false);
		Monster grunt = new Monster(30, 5, 90, level.paths[0], data.lightEnemy);
		level.addSprite(grunt);
		level.remainingTargets = 2;
		level.activeSpawns = 2;
		// A dead grunt is removed on update and lowers remainingTargets by one.
		grunt.dead = true;
		level.update(1);
		assertEquals(1, level.remainingTargets);
		assertEquals(0, monsters(level));
		// A kind 3 boss marked dead is not removed: after two updates the level is cleared, while
		// the boss stays in the list with dead back to false.
		data.bossType = new MonsterType();
		data.bossType.kind = 3;
		Monster boss = new Monster(25, 78, 187, level.paths[0], data.bossType);
		level.addSprite(boss);
		boss.dead = true;
		level.update(1);
		level.update(1);
		assertTrue(level.allCleared());
		assertFalse(boss.dead);
		assertEquals(1, monsters(level));
	}

	@Test
	public void atMostOneBonusCrateAndNoneWithoutSpots() {
		Level level = level(SMALL, 0, false);
		// Fifty calls still add one crate, at the only bonus spot x 80 with timer 10000.
		for (int i = 0; i < 50; i++)
			level.spawnBonus();
		int crates = 0;
		for (Sprite s = level.getSprites(); s != null; s = s.next)
			if (s.getKind() == 2) {
				crates++;
				assertEquals(10000, s.timer);
				assertEquals(80, s.position.x);
			}
		assertEquals(1, crates);
		// Replacing the bonus section with a count of 0 leaves no spot, so no crate appears and
		// bonusSpawned stays false.
		Level bare = level(SMALL.substring(0, SMALL.length() - "1 40 80 120".length()) + "0", 0, false);
		for (int i = 0; i < 50; i++)
			bare.spawnBonus();
		assertFalse(bare.bonusSpawned);
	}
}
