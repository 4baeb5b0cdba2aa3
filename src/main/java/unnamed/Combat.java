package unnamed;

/**
 * One play session. Stages 0-7 are playable arenas, and stage 8 is the ending screen with its
 * animation.
 */
public class Combat {
	private GameData context;

	public int stage; // stage 8 is the final screen
	public boolean storyMode;
	private boolean gameOver;

	private MersenneTwister random;

	public int score;
	private int health;
	private int maxHealth;
	private int healRate;
	public Level arena;

	private ResourceLoader2 resourceLoader;

	private long scrollX;
	private long scrollY;
	private short keys;
	private short pressedKeys;
	private short releasedKeys;
	private int weapon;
	private int[][] weaponTable;
	private int fireCooldown;
	private int speedLevel;
	private int stagesCleared;

	public boolean dialogOpen;
	public FinalTheme animation;
	public TextPanel dialog;

	public static Sprite hitTarget;

	public Combat(GameData context, MersenneTwister rng) {
		this.context = context;
		storyMode = false;
		maxHealth = 1000;
		healRate = 300;
		random = rng;

		dialog = null;
		weaponTable = null;
		animation = null;
	}

	// Sets up the current stage, or the ending screen after the last one.
	public void reset()
	{
		// stagesCleared counts resets and sets the arena difficulty. start() sets it back to 0 after
		// its own first reset.
		stagesCleared++;

		if (stage >= 0 && stage <= 7) {
			arena.load(resourceLoader, stage);
			arena.setDifficulty(stagesCleared);
			// The cursor starts at pixel 88 on both axes, inside the 0..207 range that update
			// clamps to.
			scrollX = FixedMath.toFixed(74L + 14L);
			scrollY = FixedMath.toFixed(74L + 14L);
			keys = 0;
			pressedKeys = 0;
			releasedKeys = 0;
			fireCooldown = 0;
			speedLevel = 0;
		}

		else {
			animation = new FinalTheme();
			resourceLoader.load(animation, 0L);
		}

		if (storyMode) {
			dialogOpen = true;
			dialog = new TextPanel();
			dialog.setText(context.assets.getText(40 + stage), context.font);
		}

		else
			dialogOpen = false;
	}

	/**
	 * Story mode plays stages in order from firstStage. Otherwise a stage from random.nextLong(8L) is
	 * used.
	 */
	public int start(ResourceLoader2 resourceLoader, boolean story, int firstStage) {
		this.resourceLoader = resourceLoader;
		storyMode = story;

		if (storyMode)
			stage = firstStage;
		else
			stage = (int) random.nextLong(8L);

		arena = new Level(context, random);
		reset();

		health = maxHealth;

		score = 0;
		weapon = 0;

		// One row per weapon, with the columns described on row 0. An ammo value of -1 means
		// unlimited: canFire never decrements it, and weapon switching never skips it.
		weaponTable = new int[3][7];

		weaponTable[0][0] = 1; // darts fired at a time
		weaponTable[0][1] = 0; // randomness
		weaponTable[0][2] = -1; // max ammo loadout
		weaponTable[0][3] = -1; // ammo currently in the weapon
		weaponTable[0][4] = 100; // damage dealt to targets
		weaponTable[0][5] = 0; // ammo replenished by a pickup
		weaponTable[0][6] = +350; // ROF in msec

		weaponTable[1][0] = 4;
		weaponTable[1][1] = 6;
		weaponTable[1][2] = 50;
		weaponTable[1][3] = 25;
		weaponTable[1][4] = 70;
		weaponTable[1][5] = 10;
		weaponTable[1][6] = 300;

		weaponTable[2][0] = 20;
		weaponTable[2][1] = 8;
		weaponTable[2][2] = 40;
		weaponTable[2][3] = 10;
		weaponTable[2][4] = 20;
		weaponTable[2][5] = 10;
		weaponTable[2][6] = 350;

		stagesCleared = 0;
		gameOver = false;

		// darts per shot actually used for the second and third weapon
		weaponTable[1][0] = 3;
		weaponTable[2][0] = 8;

		return 0;
	}

	public void endGame() {
		weaponTable = null;

		if (arena != null) {
			arena.release();
			arena = null;
		}

		if (animation != null) {
			animation.releaseLoaded();
		}
	}

	/**
	 * Each monster (kind 1 or 3) that reports shots costs 30 health per shot, and any such shot
	 * turns the damage flash on.
	 */
	public void applyEnemyShots() {
		Sprite sprite = arena.getSprites();

		while (sprite != null) {
			if (sprite.getKind() == 1 || sprite.getKind() == 3) {
				Monster monster = (Monster) sprite;
				int shots = monster.consumeShots();

				if (shots > 0)
					arena.damageFlash = true;
				health -= 30 * shots;
			}

			sprite = sprite.getNext();
		}
	}

	/**
	 * A positive count is decremented once per volley, not once per dart, because update calls
	 * this once before the dart loop.
	 */
	public boolean canFire() {
		if (weaponTable[weapon][3] == -1)
			return true;

		if (weaponTable[weapon][3] == 0)
			return false;

		if (weaponTable[weapon][3]-- != 0)
			return true;

		return false;
	}

	/**
	 * Skips weapons with no ammo. Weapon 0 holds -1, and pickups never change it, so this loop
	 * always ends.
	 */
	public void nextWeapon() {
		do {
			weapon = (weapon + 1) % 3;
		} while (weaponTable[weapon][3] == 0);
	}

	public void prevWeapon() {
		do {
			if (weapon == 0)
				weapon = 2;
			else
				weapon--;
		} while (weaponTable[weapon][3] == 0);
	}

	/**
	 * dif is elapsed milliseconds, matching the ROF column that fireCooldown counts down. Returns
	 * true when health is gone or story mode runs past stage 8. At stage 8 it returns gameOver.
	 */
	public boolean update(int dif) {
		// fixed-point scroll steps per speed level; thrust2 for diagonals
		long[] thrust = { 1165L, 2331L, 3497L };
		// Each thrust2 entry is about thrust / sqrt(2), so diagonal speed matches straight speed:
		// 1165 / 1.414 is about 823.
		long[] thrust2 = { 823L, 1648L, 2472L };
		long delta;

		if (stage == 8) {
			return gameOver;
		}

		else if (arena.isComplete() && !dialogOpen) {
			int i;
			// Bits released this frame are cleared before this frame's presses are added back. A
			// key pressed and released within one frame therefore still acts for exactly one
			// frame, and "keys &= ~releasedKeys" below then drops it.
			for (i = 0; i < 11; i++)
				if ((keys & (1 << i)) != 0 && (releasedKeys & (1 << i)) != 0)
					keys &= ~(1 << i);

			keys |= pressedKeys;

			// Diagonals (keypad 1, 3, 7, 9; bits 4-7) take priority over straight moves. Only the
			// first set direction bit moves the cursor each frame.
			if ((keys & 0xF0) != 0) {
				delta = FixedMath.mulFixed(thrust2[speedLevel], FixedMath.toFixed(dif));

				if ((keys & (1 << 4)) != 0) {
					scrollX -= delta;
					scrollY -= delta;
				}

				else if ((keys & (1 << 5)) != 0) {
					scrollX += delta;
					scrollY -= delta;
				}

				else if ((keys & (1 << 6)) != 0) {
					scrollX -= delta;
					scrollY += delta;
				}

				else if ((keys & (1 << 7)) != 0) {
					scrollX += delta;
					scrollY += delta;
				}
			}

			else {
				delta = FixedMath.mulFixed(thrust[speedLevel], FixedMath.toFixed(dif));

				if ((keys & (1 << 0)) != 0) {
					scrollY -= delta;
				}

				else if ((keys & (1 << 1)) != 0) {
					scrollY += delta;
				}

				else if ((keys & (1 << 2)) != 0) {
					scrollX -= delta;
				}

				else if ((keys & (1 << 3)) != 0) {
					scrollX += delta;
				}
			}

			// Speed rises one level per frame while any direction bit is set, and falls one per
			// frame otherwise. The fire bit (bit 8) is outside 0xFF, so it does not affect speed.
			if ((keys & 0xFF) != 0) {
				speedLevel = Math.min(speedLevel + 1, 2);
			}

			else {
				speedLevel = Math.max(speedLevel - 1, 0);
			}

			if (scrollX < 0)
				scrollX = 0;
			else if (scrollX > FixedMath.toFixed(207L))
				scrollX = FixedMath.toFixed(207L);

			if (scrollY < 0)
				scrollY = 0;
			else if (scrollY > FixedMath.toFixed(207L))
				scrollY = FixedMath.toFixed(207L);

			if (fireCooldown > 0)
				fireCooldown -= dif;

			if ((keys & (1 << 8)) != 0 && fireCooldown <= 0 && canFire()) {
				int darts = weaponTable[weapon][0];
				int spread = weaponTable[weapon][1];
				Sprite s;
				Sprite p;
				int x1;
				int y1;

				for (i = 0; i < darts; i++) {
					x1 = FixedMath.toInt(scrollX);
					y1 = FixedMath.toInt(scrollY);
					int[] distance = new int[1];

					if (spread > 0) {
						// Each dart lands at nextLong(2 * spread) - spread pixels from the cursor on
						// each axis, computed separately for every dart.
						x1 = (int) (x1 + (random.nextLong(spread * 2) - spread));
						y1 = (int) (y1 + (random.nextLong(spread * 2) - spread));
					}

					// hitTarget is static and keeps the last sprite found by any dart.
					p = hitTarget = arena.findSpriteAt(x1, y1, distance);

					if (p != null) {
						// Kind 2 sprites are pickups. A hit applies the pickup, removes it and
						// clears bonusSpawned so another can spawn.
						if (p.getKind() == 2) {
							if (p.kind == context.pickups[0]) {
								health = Math.min(health + healRate, maxHealth);
							}

							else if (p.kind == context.pickups[0]) {
								weaponTable[1][3] = Math.min(weaponTable[1][3]
										+ weaponTable[1][5], weaponTable[1][2]);
							}

							else {
								if (hitTarget.kind == context.pickups[1]) {
									weaponTable[1][3] = Math
											.min(
													weaponTable[1][3]
															+ weaponTable[1][5],
													weaponTable[1][2]);
								} else {
									weaponTable[2][3] = Math
											.min(
													weaponTable[2][3]
															+ weaponTable[2][5],
													weaponTable[2][2]);
								}
							}

							arena.bonusSpawned = false;
							p.dead = true;
						}

						else {
							// distance[0] reduces damage by half its value and reduces score by its
							// full value. With damage 100 and distance 40, the target takes 80 and the
							// score gains 60.
							int damage = weaponTable[weapon][4];
							p.onHit(damage * (100 - distance[0] / 2) / 100);
							damage = damage * (100 - distance[0]) / 100;
							// Hit marker one depth in front of the target, timed for 1000. It uses
							// frame 1 on monsters and frame 0 otherwise. Misses use depth 9999999.
							s = new Sprite(p.depth - 1, x1, y1,
									context.bulletHoles[weapon]);
							s.timer = 1000;

							if (p.getKind() == 1 || p.getKind() == 3) {
								score += damage;
								s.frame = 1;
							}

							else {
								s.frame = 0;
							}

							arena.addSprite(s);
						}
					}

					else {
						s = new Sprite(9999999, x1, y1, context.bulletHoles[weapon]);
						s.timer = 1000;
						s.frame = 0;
						arena.addSprite(s);
					}
				}

				// The cooldown is set once per volley, not once per dart.
				fireCooldown = weaponTable[weapon][6];
			}

			keys &= ~releasedKeys;
			pressedKeys = 0;
			releasedKeys = 0;

			arena.update(dif);
			applyEnemyShots();

			// The next stage follows in order in story mode. Otherwise it is a random stage that
			// always differs from the current one.
			if (arena.allCleared()) {
				arena.release();

				if (storyMode) {
					if (stage >= 8)
						return true;
					stage++;
				}

				else {
					int newPanel;

					do {
						newPanel = (int) random.nextLong(8L);
					} while (newPanel == stage);

					stage = newPanel;
				}

				reset();
			}

			if (health <= 0)
				return true;
		}

		return false;
	}

	public void drawWeaponIcon(GameCanvas2 g, int x, int y) {
		Picture cursor = context.assets.getResource(9 + weapon);
		g.drawImage(cursor, new Point(x - cursor.getWidth() / 2, y
				- cursor.getHeight() / 2));
	}

	public void drawDialog(GameCanvas2 g) {
		g.clearScreen();
		context.font.drawString(g, context.assets.getText(31 + stage), g
				.getScreenWidth()
				/ 2, 9, 2);

		g.setColor(0xFFFFFF);
		g.drawHLine(12, 0, g.getScreenWidth());

		dialog.bounds.set(2, 14, g.getScreenWidth() - 4, g
				.getScreenHeight() - 15);
		dialog.align = 0;
		dialog.activeColor = 0xFFFFFF;
		dialog.paint(g);
	}

	public void paint(GameCanvas2 g) {
		Picture m;
		Rect r;
		int x;
		int y;
		String t;

		if (stage == 8) {
			if (dialogOpen) {
				drawDialog(g);
			}

			else if (animation.getProgress() == 100) {
				m = animation.getResource(0);
				g.clearScreen();
				g.drawImage(m, m.centerIn(g.getBounds()));
			}

			return;
		}

		else if (!arena.isComplete()) {
			return;
		}

		if (dialogOpen) {
			drawDialog(g);
		} else {
			arena.draw(g, FixedMath.toInt(scrollX), FixedMath.toInt(scrollY), fireCooldown > 0);

			// draw player furniture

			r = new Rect(0, 0, g.getScreenWidth(), 19);
			g.setRgb(128, 32, 32);
			g.fillRect(r);

			m = context.assets.getResource(12 + weapon);
			x = 1;
			y = r.height() - (m.getHeight() + 1);
			g.drawImage(m, new Point(x, y));

			// Weapon 0 stores -1 in both columns, so its bar reads -100 / -1 = 100.
			int weaponHealth = (weaponTable[weapon][3] * 100)
					/ weaponTable[weapon][2];
			int barWidth = r.width() / 4;
			int barHeight = r.height() / 4;
			x += m.getWidth() + 2;
			y = r.height() - (barHeight + 2);

			Level.drawHealthBar(g, x, y, barWidth, barHeight, 0xFF, weaponHealth,
					true);
			drawWeaponIcon(g, x + barWidth / 2 - 2, (r.height() - y) / 2 + 3);

			x += barWidth + 2 + 2;
			int intX = 13;
			int intY = 11;
			y = r.height() - (intY + 2);
			g.setColor(0x000000);
			g.fillRect(new Rect(x - 2, y - 1, intX + 3, intY + 3));

			if (weaponTable[weapon][2] == -1) {
				context.font.drawString(g, "--", x + 1
						- 3, r.height() - 4 - 1, 0);
			}

			else {
				context.font.drawString(g, String.valueOf(weaponTable[weapon][3]), x + 1
						- 2, r.height() - 4 - 1, 0);
			}

			x += intX + 2;
			m = context.assets.getResource(5);
			g.drawImage(m, new Point(x, y));

			x += m.getWidth() + 2;
			int hw = r.height() - 4;
			int healthBarHeight = 3;
			Level.drawHealthBar(g, x, 2, hw, healthBarHeight, 0xFF0000, health
					* 100 / maxHealth, false);

			x += healthBarHeight + 4;
			int textHeight = 11;
			y = (r.height() - textHeight) / 2;
			intX = r.width() - (x + 2);
			Rect scoreBox = new Rect(x, y, intX, textHeight);

			g.setColor(0x000000);
			g.fillRect(scoreBox);
			t = String.valueOf(score);

			context.font.drawString(g, t, r.width() - 4, r.height() - 6, 1);
		}
	}

	// key codes: 1-9 keypad digits, 13 fire, 15 up, 16 down, 17 left, 18 right
	public void releaseKey(int key) {
		// A release is recorded in releasedKeys and is consumed by the next update. The bits match
		// those set in pressKey.
		if (stage == 8)
			return;

		else if (arena.isComplete() && !dialogOpen) {
			switch (key) {
			case 2:
			case 15:
				releasedKeys |= (1 << 0);
				break;

			case 8:
			case 16:
				releasedKeys |= (1 << 1);
				break;

			case 4:
			case 17:
				releasedKeys |= (1 << 2);
				break;

			case 6:
			case 18:
				releasedKeys |= (1 << 3);
				break;

			case 1:
				releasedKeys |= (1 << 4);
				break;

			case 3:
				releasedKeys |= (1 << 5);
				break;

			case 7:
				releasedKeys |= (1 << 6);
				break;

			case 9:
				releasedKeys |= (1 << 7);
				break;

			case 5:
			case 13:
				releasedKeys |= (1 << 8);
				break;

			default:
				break;
			}

			return;
		}
	}

	/**
	 * A press is recorded in pressedKeys. update moves it into keys on the next frame.
	 */
	public void pressKey(int key) {
		if (stage == 8)
			return;

		else if (arena.isComplete() && !dialogOpen) {
			switch (key) {
			case 2:
			case 15:
				pressedKeys |= (1 << 0);
				break;

			case 8:
			case 16:
				pressedKeys |= (1 << 1);
				break;

			case 4:
			case 17:
				pressedKeys |= (1 << 2);
				break;

			case 6:
			case 18:
				pressedKeys |= (1 << 3);
				break;

			case 1:
				pressedKeys |= (1 << 4);
				break;

			case 3:
				pressedKeys |= (1 << 5);
				break;

			case 7:
				pressedKeys |= (1 << 6);
				break;

			case 9:
				pressedKeys |= (1 << 7);
				break;

			case 5:
			case 13:
				pressedKeys |= (1 << 8);
				break;

			default:
				break;
			}

			return;
		}
	}

	/**
	 * Select (5 or 13) closes a dialog only when the dialog did not use the key itself. At stage 8
	 * with no dialog, select ends the game.
	 */
	public void handleKey(int key) {
		if (stage == 8) {
			if (dialogOpen) {
				if (!dialog.handleKey(key)) {
					if (key == 13 || key == 5)
						dialogOpen = false;
				}
			}

			else if (key == 13 || key == 5) {
				gameOver = true;
			}

			return;
		}

		else if (!arena.isComplete()) {
			return;
		}

		if (dialogOpen) {
			if (!dialog.handleKey(key)) {
				if (key == 13 || key == 5)
					dialogOpen = false;
			}

			return;
		}

		// 10 is key 0, 11 is '#', 12 is '*'
		switch (key) {
		case 10:
		case 11:
			nextWeapon();
			break;

		case 12:
			prevWeapon();
			break;

		default:
			break;
		}
	}

	public void pause() {
		keys = 0;
	}
}
