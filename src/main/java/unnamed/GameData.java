/*
 * Builds the fixed game templates once: three enemy types, the bullet-hole sprites and the
 * pickups, each taking its images from one GameResources set. Monster reads a template's hit
 * boxes, waypoints, flash offsets and speed while drawing, hit-testing and moving. The per-frame
 * arrays here must therefore keep eight entries in the frame order given below.
 */
package unnamed;

public class GameData
{
	public GameResources assets = new GameResources();

	// Enemy templates.
	public MonsterType lightEnemy = new MonsterType();
	public MonsterType mediumEnemy = new MonsterType();
	public MonsterType heavyEnemy = new MonsterType();

	// Instance of 'special' enemy.
	public MonsterType bossType = null;
	
	// Bullet hole templates, one per weapon.
	public SpriteData bulletHoles[] = null;

	// Pickup templates: health, auto ammo and shotgun ammo in a crate.
	public SpriteData pickups[] = null;
	
	// Instance of font for texts.
	public TextRenderer font = new TextRenderer();

	public GameData()
	{
		// Hit boxes and waypoints are indexed by animation frame:
		// 0-1 walking right, 2-3 walking left, 4 down, 5 up, 6 hit, 7 dead.

		// Monster Type 00: Light enemy
		lightEnemy.icon = assets.getResource( 2);
		lightEnemy.flashImage = assets.getResource( 1);

		// set writes into the Points that the MonsterType constructor allocates. mediumEnemy
		// replaces those Points with new ones instead, which has the same effect.
		lightEnemy.sideOffset.set(13,9); // gives the corresponding offsets for facing 01 and 02
		lightEnemy.downOffset.set(15,19);
		
		lightEnemy.frames = 1;
		
		// Rect takes x, y, width and height in pixels relative to the frame's top-left corner, so
		// frame 0 spans x 12 to 31 and y 0 to 30.
		lightEnemy.hitBoxes = new Rect[8];
		
		lightEnemy.hitBoxes[0] = new Rect( 12, 0, 19, 30);
		lightEnemy.hitBoxes[1] = new Rect( 11, 0, 21, 30);
		lightEnemy.hitBoxes[2] = new Rect( 3, 0, 21, 30);
		lightEnemy.hitBoxes[3] = new Rect( 4, 0, 19, 30);
		lightEnemy.hitBoxes[4] = new Rect( 9, 0, 17, 30);
		lightEnemy.hitBoxes[5] = new Rect( 11, 9, 16, 26);
		lightEnemy.hitBoxes[6] = new Rect( 9, 0, 17, 30);
		// A zero-size box makes Rect.contains false for every point, so a dead enemy can never be
		// hit.
		lightEnemy.hitBoxes[7] = new Rect( 0, 0, 0, 0);

		// Monster.hitTest scores a hit by the Manhattan distance from the shot to the current
		// frame's waypoint, so a shot landing exactly on (25,4) in frame-local space scores 0.
		lightEnemy.waypoints = new Point[8];

		lightEnemy.waypoints[0] = new Point( 25, 4);
		lightEnemy.waypoints[1] = new Point( 23, 2);
		lightEnemy.waypoints[2] = new Point( 11, 2);
		lightEnemy.waypoints[3] = new Point( 9, 4);
		lightEnemy.waypoints[4] = new Point( 16, 2);
		lightEnemy.waypoints[5] = new Point( 18, 11);
		lightEnemy.waypoints[6] = new Point( 18, 2);
		lightEnemy.waypoints[7] = new Point( 3, 30);
		
		// This is 40.0 in 16.16 fixed point. Monster multiplies the path length by it to get a
		// walk's duration, so a 10-pixel walk lasts 400.
		lightEnemy.speed = 2621440L;
		
		
		// Monster Type 01: Medium enemy.
		mediumEnemy.icon = assets.getResource( 3);
		mediumEnemy.flashImage = assets.getResource( 1);
		mediumEnemy.sideOffset = new Point( 10, 6);
		mediumEnemy.downOffset = new Point( 8, 13);
		mediumEnemy.frames = 1;
		mediumEnemy.hitBoxes = new Rect[8];
		mediumEnemy.hitBoxes[0] = new Rect( 8, 0, 14, 21);
		mediumEnemy.hitBoxes[1] = new Rect( 6, 0, 16, 21);
		mediumEnemy.hitBoxes[2] = new Rect( 3, 0, 16, 21);
		mediumEnemy.hitBoxes[3] = new Rect( 3, 0, 14, 21);
		mediumEnemy.hitBoxes[4] = new Rect( 7, 0, 12, 21);
		mediumEnemy.hitBoxes[5] = new Rect( 6, 7, 12, 18);
		mediumEnemy.hitBoxes[6] = new Rect( 7, 0, 12, 21);
		mediumEnemy.hitBoxes[7] = new Rect( 0, 0, 0, 0);
		
		mediumEnemy.waypoints = new Point[8];
		
		mediumEnemy.waypoints[0] = new Point( 18, 3);
		mediumEnemy.waypoints[1] = new Point( 16, 2);
		mediumEnemy.waypoints[2] = new Point( 7, 2);
		mediumEnemy.waypoints[3] = new Point( 6, 3);
		mediumEnemy.waypoints[4] = new Point( 12, 2);
		mediumEnemy.waypoints[5] = new Point( 11, 8);
		mediumEnemy.waypoints[6] = new Point( 12, 1);
		mediumEnemy.waypoints[7] = new Point( 2, 22);
		
		// This is about 55.6 in 16.16 fixed point, so the same 10-pixel walk lasts 555.
		mediumEnemy.speed = 3640888L;
		
		// Heavy enemy.
		heavyEnemy.icon = assets.getResource( 4);
		heavyEnemy.flashImage = assets.getResource( 1);
		heavyEnemy.sideOffset.set( 7, 4);
		heavyEnemy.downOffset.set( 5, 9);
		heavyEnemy.frames = 1;
		heavyEnemy.hitBoxes = new Rect[8];
		heavyEnemy.hitBoxes[0] = new Rect( 6, 0, 10, 16);
		heavyEnemy.hitBoxes[1] = new Rect( 5, 0, 11, 16);
		heavyEnemy.hitBoxes[2] = new Rect( 3, 0, 11, 16);
		heavyEnemy.hitBoxes[3] = new Rect( 2, 0, 10, 16);
		heavyEnemy.hitBoxes[4] = new Rect( 5, 0, 8, 16);
		heavyEnemy.hitBoxes[5] = new Rect( 6, 5, 8, 13);
		heavyEnemy.hitBoxes[6] = new Rect( 5, 0, 8, 16);
		heavyEnemy.hitBoxes[7] = new Rect( 0, 0, 0, 0);

		heavyEnemy.waypoints = new Point[8];
		
		heavyEnemy.waypoints[0] = new Point( 13, 2);
		heavyEnemy.waypoints[1] = new Point( 12, 1);
		heavyEnemy.waypoints[2] = new Point( 5, 1);
		heavyEnemy.waypoints[3] = new Point( 4, 2);
		heavyEnemy.waypoints[4] = new Point( 8, 1);
		heavyEnemy.waypoints[5] = new Point( 9, 6);
		heavyEnemy.waypoints[6] = new Point( 8, 2);
		heavyEnemy.waypoints[7] = new Point( 2, 15);
		
		// This is about 77.2, which makes this the slowest type: a 10-pixel walk lasts 771.
		heavyEnemy.speed = 5056787L;		
		
		// Create bullet hole sprites. The first two share one template.
		bulletHoles = new SpriteData[3];

		bulletHoles[0] = new SpriteData();
		// bulletHoles[1] is the same object as bulletHoles[0], so a change to either affects both.
		bulletHoles[1] = bulletHoles[0]; 
		bulletHoles[2] = new SpriteData();
		
		bulletHoles[0].icon = assets.getResource( 7);
		bulletHoles[2].icon = assets.getResource( 8);

		// The chained assignment sets kind 4 on both distinct objects, and bulletHoles[1] gets it
		// through the alias.
		bulletHoles[0].kind = bulletHoles[2].kind = 4;
		
		/* Pickups. */
		pickups = new SpriteData[3];

		// All three pickups use the same icon and differ only in hoverIcon.
		pickups[0] = new SpriteData();
		pickups[0].icon = assets.getResource( 15);
		pickups[0].hoverIcon = assets.getResource( 5);
		pickups[0].kind = 2;
		pickups[0].frames = 1;
		// One 12 by 12 box covering x and y 0 to 12, shared by all three pickups below, so editing
		// it changes every pickup.
		pickups[0].hitBoxes = new Rect[1];
		pickups[0].hitBoxes[0] = new Rect( 0, 0, 12, 12);
		
		pickups[1] = new SpriteData();
		pickups[1].icon = assets.getResource( 15);
		pickups[1].hoverIcon = assets.getResource( 13);
		pickups[1].kind = 2;
		pickups[1].frames = 1;
		pickups[1].hitBoxes = pickups[0].hitBoxes;
		
		pickups[2] = new SpriteData();
		pickups[2].icon = assets.getResource( 15);
		pickups[2].hoverIcon = assets.getResource( 14);
		pickups[2].kind = 2;
		pickups[2].frames = 1;
		pickups[2].hitBoxes = pickups[0].hitBoxes;
	}
}
