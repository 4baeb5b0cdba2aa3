/*
 * Runs Monster through short scripted scenarios and checks its fields after each tick. The helper
 * sets the type's icon to 280 by 35 pixels so that frame geometry is fixed. Each test's first tick
 * starts the script before anything is asserted.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Monster: its script, walking, shots, damage, death, the boss and where a hit lands. */
public class MonsterTest {
	GameData data = new GameData();

	Monster monster(int x, int y, short[] script, MonsterType type) {
		type.icon.width = 280;
		type.icon.height = 35;
		return new Monster(30, x, y, script, type);
	}

	@Test
	public void waitsWalksAtItsSpeedSnapsToTheTargetAndLoops() {
		Monster m = monster(10, 187, new short[] { 0, 100, 1, 50, 187, 7, 0 }, data.lightEnemy);
		m.tick(1);
		assertEquals(0, m.getState());
		assertEquals(100, m.duration);
		m.tick(100);
		assertEquals(1, m.getState());
		// The 40-pixel walk from 10 to 50 gets a duration of 1600, so about 800 into it the
		// monster is halfway, at 30.
		assertEquals(1600, m.duration);
		m.tick(799);
		assertEquals(30, m.position.x);
		assertTrue(m.facing == 8 || m.facing == 9);
		m.tick(801);
		assertEquals(50, m.position.x);
		assertEquals(0, m.getState());
		assertEquals(2, m.scriptPos);
	}

	@Test
	public void attackCountsAShotEachTimeItsMiddleFrameComes() {
		Monster m = monster(10, 187, new short[] { 2, 1200, 7, 0 }, data.lightEnemy);
		m.tick(1);
		for (int t = 0; t < 1150; t += 50)
			m.tick(50);
		// 1151 ticks into a 1200 attack count two shots, and reading them resets the count.
		assertEquals(2, m.consumeShots());
		assertEquals(0, m.consumeShots());
	}

	@Test
	public void aHitPausesItAndItResumesThenAKillEndsInDeath() {
		Monster m = monster(10, 187, new short[] { 0, 1000, 7, 0 }, data.lightEnemy);
		m.tick(1);
		m.tick(300);
		m.onHit(50);
		// Health starts at 200, so a 50-point hit leaves 150.
		assertEquals(150, m.health);
		assertEquals(4, m.getState());
		assertEquals(10, m.facing);
		m.tick(201);
		assertEquals(0, m.getState());
		assertEquals(1000, m.duration);
		m.onHit(500);
		m.tick(201);
		assertEquals(5, m.getState());
		assertEquals(11, m.facing);
		assertEquals(29, m.depth);
		m.onHit(500);
		// Hits still subtract after death, and dead is set only once more than 3000 has passed.
		assertEquals(-350, m.health);
		m.tick(3000);
		assertFalse(m.dead);
		m.tick(1);
		assertTrue(m.dead);
	}

	@Test
	public void aDeadBossStopsItsScriptOnceItsDeathIsCounted() {
		MonsterType boss = new MonsterType();
		boss.kind = 3;
		boss.icon = new Picture();
		Monster m = monster(78, 187, new short[] { 0, 1000, 7, 0 }, boss);
		m.tick(1);
		m.onHit(300);
		m.tick(201);
		m.tick(3001);
		assertTrue(m.dead);
		// Clearing dead shows that a boss does not set it a second time.
		m.dead = false;
		m.tick(5000);
		assertFalse(m.dead);
		assertEquals(5, m.getState());
	}

	@Test
	public void aShotNearTheHeadIsCloserToTheWaypointThanOneAtTheFeet() {
		Monster m = monster(100, 187, new short[] { 0, 1000, 7, 0 }, data.lightEnemy);
		// Facing 0 uses frame 4: hit box 9,0 17x30 and waypoint 16,2 from the top of the 35-pixel frame.
		assertEquals(0, m.hitTest(new Point(116, 154)));
		// The frame's top is at 152, 35 above y, so the point at 180 lies 26 below the waypoint at
		// 154. The point at 183 falls below the box, and x 108 falls left of it.
		assertEquals(26, m.hitTest(new Point(116, 180)));
		assertEquals(-1, m.hitTest(new Point(116, 183)));
		assertEquals(-1, m.hitTest(new Point(108, 160)));
	}
}
