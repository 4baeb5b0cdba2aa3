/*
 * Holds one playable level: its theme images, a depth-sorted doubly linked list of sprites, enemy
 * paths, a spawn table and bonus spots. load resets state, reads the level's text data and starts
 * loading its theme through ResourceLoader2. buildLevel then parses that text as space-separated
 * shorts into the tables. Each update ticks and re-sorts sprites, removes dead ones, counts kills
 * and spawns monsters in a shuffled order. draw scrolls the background around a focus point and
 * paints the sprites, the cursor and the edge arrows.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Level {
    public MersenneTwister random;
    public Picture background;
    public Picture overlay;
    public SpriteData[] tileKinds;
    /**
     * Head of the sprite list, holding the largest depth; the list runs in descending depth down
     * to spriteTail, which is drawn last.
     */
    public Sprite spriteHead;
    public Sprite spriteTail;
    /**
     * Cleared at the start of each update; while it is set, draw adds a red frame around the play
     * area.
     */
    public boolean damageFlash;
    /**
     * Cycles through 0 to 3, advancing once per draw; the edge arrows blink on values 0 and 1.
     */
    public int animFrame;
    /**
     * Monsters still to spawn, counting down from 12; the same value indexes spawnOrder from its
     * end.
     */
    public int spawnQueued;
    /**
     * Kills still needed; allCleared reports true when this reaches 0.
     */
    public int remainingTargets;
    /**
     * Monsters currently alive; update spawns a new one only while this is below 2.
     */
    public int activeSpawns;
    public short bonusSpawns[][];
    public boolean bonusSpawned;
    /**
     * Base delay between spawns, reduced by 200 for each difficulty point.
     */
    public int spawnPeriod;
    public int spawnTimer;
    /**
     * Waypoint lists read from the level data; spawn rows refer to them by index.
     */
    public short paths[][];
    /**
     * Rows of five shorts: three values passed to the Monster constructor, a path index, and an
     * enemy type (0 light, 1 medium, 2 heavy, anything else boss).
     */
    public short spawnTable[][];
    /**
     * Twelve spawnTable row indices in shuffled order, consumed from the end.
     */
    private int spawnOrder[];
    public int difficulty;
    public ResourceLoader theme;
    private String levelText;
    private int levelIndex;
    public GameData game;
    
    public Level(GameData gameData, MersenneTwister random) {
        game = gameData;
        this.random = random;
        spawnPeriod = 9000;
        // The first spawn comes after a third of the period, which is 3000 with the starting
        // value.
        spawnTimer = spawnPeriod/3;
        difficulty = 0;
        spawnOrder = new int[12];
    }

    /**
     * Moves the head forward until it is null, which empties the list, then drops the tail, the
     * bonus spots, the theme images and the boss type.
     */
    public void release() {
        while(spriteHead != null) {
            spriteHead = spriteHead.next;
        }
        spriteTail = null;
        bonusSpawns = null;
        if(theme != null) {
            theme.releaseLoaded();
            theme = null;
        }
        game.bossType = null;
    }

    /**
     * Reads a whole classpath resource into a string using the platform default encoding. Any
     * exception while reading, including the NullPointerException from a missing resource's null
     * stream, yields the empty string.
     */
    private String readResource(String resource) {
        ByteArrayOutputStream buffer;
        InputStream is = getClass().getResourceAsStream(resource);
        buffer = new ByteArrayOutputStream(64);
        byte temp[] = new byte[32];
        int i;
        try {
            while((i = is.read(temp)) > 0) {
                buffer.write(temp, 0, i);
            }
            is.close();
        } catch(Exception e) { return ""; }
        byte[] data = buffer.toByteArray();
        return new String(data);
    }

    /**
     * Resets the per-level counters and links and frees the previous theme, then reads the level
     * text and creates the theme for index 0 to 7. Index 1 pairs Level3Data with
     * LevelThreeResources, and index 2 pairs Level2Data with Level2Resources. An index outside 0
     * to 7 leaves theme null when resLoader.load is called.
     */
    public void load(ResourceLoader2 resLoader, int index) {
        remainingTargets = 12;
        spawnQueued = 12;
        activeSpawns = 0;
        bonusSpawned = false;
        damageFlash = false;
        animFrame = 0;
        bonusSpawns = null;
        spriteHead = null;
        spriteTail = null;
        background = null;
        overlay = null;
        if(theme != null) {
            theme.releaseLoaded();
            theme = null;
        }
        levelIndex = index;
        switch(index) {
        case 0:
            levelText = readResource("res/Level1Data.txt");
            theme = new Level1Resources();
            break;            
        case 1:
            levelText = readResource("res/Level3Data.txt");
            theme = new LevelThreeResources();
            break;            
        case 2:
            levelText = readResource("res/Level2Data.txt");
            theme = new Level2Resources();
            break;            
        case 3:
            levelText = readResource("res/Level4Data.txt");
            theme = new Level4Theme();
            break;            
        case 4:
            levelText = readResource("res/Level5Data.txt");
            theme = new Level5Theme();
            break;            
        case 5:
            levelText = readResource("res/Level6Data.txt");
            theme = new LevelSixResources();
            break;            
        case 6:
            levelText = readResource("res/Level7Data.txt");
            theme = new Level7Theme();
            break;            
        case 7:
            levelText = readResource("res/Level8Data.txt");
            theme = new Level8Theme();
            break;                        
        }
        resLoader.load(theme, 0L);
    }

    /**
     * Parses the next space-separated token as a short and removes it, together with its space,
     * from levelText. When no space is left, it parses the whole remainder, and substring(0)
     * leaves levelText unchanged. A non-numeric token throws NumberFormatException. Example: from
     * "3 12 7" it returns 3 and leaves "12 7".
     */
    public short readShort() {
        int endIndex= 0;
        short result=0;
        endIndex = levelText.indexOf(" ");
        if(endIndex != -1) {
            result = Short.parseShort(levelText.substring(0, endIndex));
            levelText = levelText.substring(endIndex + 1);
        } else
        {
            result = Short.parseShort(levelText);
            levelText = levelText.substring(endIndex + 1);
        }
        return result;
    }

    /**
     * Consumes levelText in a fixed order. First comes the tile count, then for each tile an image
     * index, a frame count and that many x y w h boxes. Next come the sprite count and, for each
     * sprite, kind, depth, x and y. Then the path count, each path's length and its values, the
     * spawn row count with five values per row, and the bonus spot count with three values per
     * spot. Theme images 0 and 1 become the background and overlay, so the theme entries must
     * already be filled in.
     */
    public void buildLevel(boolean storyMode) {
        // The boss type is built only in story mode on level index 7, from game assets 2, 1 and
        // 0.
        if(storyMode && levelIndex == 7) {
            game.bossType = new MonsterType();
            game.bossType.icon = game.assets.getResource(2);
            game.bossType.flashImage = game.assets.getResource(1);
            game.bossType.sideOffset.set(10, 6);
            game.bossType.downOffset.set(8, 13);
            game.bossType.frames = 1;
            // The boss reuses the light enemy's hit boxes and waypoints.
            game.bossType.hitBoxes = game.lightEnemy.hitBoxes;
            game.bossType.waypoints = game.lightEnemy.waypoints;
            game.bossType.speed = 2621440L;
            game.bossType.maxHealth = 1400;
            game.bossType.kind = 3;
            game.bossType.overlayImage = game.assets.getResource(0);
        }
        background = theme.getResource(0);
        overlay = theme.getResource(1);
        short numTiles = readShort();
        tileKinds = new SpriteData[numTiles];
        for(int i = 0; i < numTiles; i++) {
            tileKinds[i] = new SpriteData();
            short resourceIndex = readShort();
            tileKinds[i].icon = theme.getResource(resourceIndex);
            tileKinds[i].frames = readShort();
            tileKinds[i].hitBoxes = new Rect[tileKinds[i].frames];
            for(int j = 0; j < tileKinds[i].frames; j++) {
                short x = readShort();
                short y = readShort();
                short w = readShort();
                short h = readShort();
                tileKinds[i].hitBoxes[j] = new Rect(x, y, w, h);
            }
        }

        short numSprites = readShort();
        for(int i = 0; i < numSprites; i++) {
            short kind = readShort();
            short z = readShort();
            short px = readShort();
            short py = readShort();
            Sprite sprite = new Sprite(z, px, py, tileKinds[kind]);
            // In this story level, the seventh sprite is placed at a fixed spot and attached, so
            // Sprite.tick slides it left toward x = 0.
            if(storyMode && levelIndex == 7 && i == 6) {
                sprite.position.set(208, 194);
                sprite.attached = true;
            }
            addSprite(sprite);
        }

        short numPaths = readShort();
        paths = new short[numPaths][];
        for(int i = 0; i < numPaths; i++) {
            short pathLength = readShort();
            paths[i] = new short[pathLength];
            for(int j = 0; j < pathLength; j++) {
                paths[i][j] = readShort();
            }

        }

        short numSpawns = readShort();
        // One extra row is appended for the boss; its type 3 falls to the default case in update,
        // which picks game.bossType.
        if(storyMode && levelIndex == 7) {
            spawnTable = new short[numSpawns + 1][5];
            spawnTable[numSpawns][0] = 25;
            spawnTable[numSpawns][1] = 78;
            spawnTable[numSpawns][2] = 187;
            spawnTable[numSpawns][3] = 2;
            spawnTable[numSpawns][4] = 3;
        } else
            spawnTable = new short[numSpawns][5];
        for(int i = 0; i < numSpawns; i++) {
            spawnTable[i][0] = readShort();
            spawnTable[i][1] = readShort();
            spawnTable[i][2] = readShort();
            spawnTable[i][3] = readShort();
            spawnTable[i][4] = readShort();
        }

        // Fills the 12 slots by cycling through the rows; with 5 rows this gives
        // 0,1,2,3,4,0,1,2,3,4,0,1. numSpawns must not be 0, since j % 0 throws
        // ArithmeticException. When there are more than 12 rows, only rows 0 to 11 are ever
        // referenced.
        for(int j = 0; j < 12; j++)
            spawnOrder[j] = j % numSpawns;

        // Swaps each slot with a randomly chosen one among all 12.
        for(int j = 0; j < 12; j++) {
            int k = (int)random.nextLong(12L);
            int tmp = spawnOrder[k];
            spawnOrder[k] = spawnOrder[j];
            spawnOrder[j] = tmp;
        }

        // update consumes spawnOrder from index 11 down to 0, so putting the boss row in slot 0
        // makes the boss the last spawn.
        if(storyMode && levelIndex == 7)
            spawnOrder[0] = numSpawns;
        short numBonus = readShort();
        bonusSpawns = new short[numBonus][3];
        for(int i = 0; i < numBonus; i++) {
            bonusSpawns[i][0] = readShort();
            bonusSpawns[i][1] = readShort();
            bonusSpawns[i][2] = readShort();
        }

        // Drops the parsed text; readShort cannot be used again until the next load.
        levelText = null;
    }

    public boolean isComplete() {
        return theme.getProgress() == 100;
    }

    public Sprite getSprites() {
        return spriteHead;
    }

    /**
     * Inserts the sprite before the first one whose depth is not greater, which keeps the list in
     * descending depth from head to tail. A new sprite goes ahead of existing ones with equal
     * depth. Example: depths 5,3,1 plus a new 3 give 5,3(new),3,1.
     */
    public void addSprite(Sprite newSprite) {
        if(spriteHead != null) {
            Sprite sprite;
            boolean inserted = false;
            sprite = spriteHead;
            while (sprite != null) {
                if(sprite.depth > newSprite.depth)
                    sprite = sprite.next;
                else
                if(sprite.prev == null)
                {
                    newSprite.next = spriteHead;
                    newSprite.prev = null;
                    spriteHead.prev = newSprite;
                    spriteHead = newSprite;
                    inserted = true;
                    break;
                } else
                {
                    newSprite.next = sprite;
                    newSprite.prev = sprite.prev;
                    newSprite.prev.next = newSprite;
                    sprite.prev = newSprite;
                    inserted = true;
                    break;
                }
            }            
            // No sprite had a depth at or below the new one, so the new sprite becomes the tail.
            if(!inserted) {
                spriteTail.next = newSprite;
                newSprite.prev = spriteTail;
                newSprite.next = null;
                spriteTail = newSprite;
            }
        } else
        {
            spriteHead = newSprite;
            spriteHead.next = null;
            spriteTail = newSprite;
            spriteHead.prev = null;
        }
    }

    /**
     * Searches from the tail, which is the last drawn and so the topmost sprite, and returns the
     * first one whose hitTest hits. hitTestValue[0] holds the last test result: 1 on a hit, -1
     * when nothing matched. The array needs at least one slot.
     */
    public Sprite findSpriteAt(int px, int py, int hitTestValue[]) {
        Sprite sprite = spriteTail;
        while (sprite != null) {
            hitTestValue[0] = sprite.hitTest(new Point(px, py));
            if(hitTestValue[0] != -1)
                return sprite;
            sprite = sprite.prev;
        }        
        return null;
    }

    /**
     * Centres the view on the focus point (x, y) inside a play area that starts 19 pixels down.
     * The position is clamped so no gap shows beyond the image edges.
     */
    public void draw(GameCanvas2 canvas, int x, int y, boolean pointer) {
        Rect visibleArea = new Rect(0, 19, canvas.getScreenWidth(), canvas.getScreenHeight() - 19);
        // Screen position of the background's top-left corner that puts the focus point at the
        // centre of the play area.
        Point background = new Point((visibleArea.width() >> 1) - x + visibleArea.min.x, (visibleArea.height() >> 1) - y + visibleArea.min.y);
        Point cursor = new Point((visibleArea.width() >> 1) + visibleArea.min.x, (visibleArea.height() >> 1) + visibleArea.min.y);
        // When clamping moves the background, the cursor moves the other way so it stays over the
        // focus point. Example: play width 176, background width 300, x = 20 gives background.x =
        // 88 - 20 = 68; that is clamped to 0, and the cursor moves from 88 to 20.
        if(background.x > visibleArea.min.x) {
            cursor.x -= background.x - visibleArea.min.x;
            background.x = visibleArea.min.x;
        } else
        if(background.x < (visibleArea.width() - this.background.getWidth()) + visibleArea.min.x) {
            cursor.x -= ((background.x - (visibleArea.width() - this.background.getWidth())) - visibleArea.min.x);
            background.x = (visibleArea.width() - this.background.getWidth()) + visibleArea.min.x;
        }
        if(background.y > visibleArea.min.y) {
            cursor.y -= background.y - visibleArea.min.y;
            background.y = visibleArea.min.y;
        } else
        if(background.y < ((visibleArea.height() - this.background.getHeight() * 2) + visibleArea.min.y)) {
            cursor.y -= ((background.y - (visibleArea.height() - this.background.getHeight() * 2)) - visibleArea.min.y);
            background.y = (visibleArea.height() - this.background.getHeight() * 2) + visibleArea.min.y;
        }
        canvas.drawImage(this.background, background);
        Point layerTwo = new Point(background.x, background.y + this.background.getHeight());
        canvas.drawImage(overlay, layerTwo);
        // Drawing from head to tail paints the deepest sprites first, so nearer ones cover them.
        Sprite psprite = spriteHead;
        for(; psprite != null; psprite = psprite.next)
            psprite.draw(canvas, background);
        // With pointer set, the cursor is a red 7x7 box; otherwise it is a green cross with black
        // lines one pixel below it and to its right.
        if(pointer) {
            canvas.setColor(0xff0000);
            canvas.drawRect(new Rect(cursor.x - 3, cursor.y - 3, 7, 7));
        } else {
            canvas.setColor(0xff00);
            canvas.drawHLine(cursor.y, cursor.x - 3, 7);
            canvas.setColor(0);
            canvas.drawHLine(cursor.y + 1, cursor.x - 3, 7);
            canvas.setColor(0xff00);
            canvas.drawVLine(cursor.x, cursor.y - 3, 7);
            canvas.setColor(0);
            canvas.drawVLine(cursor.x + 1, cursor.y - 3, 3);
            canvas.drawVLine(cursor.x + 1, cursor.y + 1, 3);
        }
        // Two nested red outlines frame the play area, and a red strip is filled near the bottom.
        if(damageFlash) {
            canvas.setColor(0xff0000);
            Rect r1 = new Rect(visibleArea.min.x, visibleArea.min.y, visibleArea.width(), visibleArea.height());
            Rect r2 = new Rect(visibleArea.min.x + 1, visibleArea.min.y + 1, visibleArea.width() - 2, visibleArea.height() - 2);
            canvas.drawRect(r1);
            canvas.drawRect(r2);
            canvas.getGraphics().fillRect(0, 217, 176, 5);
        }
        // animFrame steps through 0,1,2,3,0 on successive draws.
        animFrame = ++animFrame % 4;
        Sprite sprite = spriteHead;
        do
        {
            if(sprite == null)
                break;
            // Kinds 1 and 3 are cast to Monster; edgeSide 8 or state 5 means no arrow is drawn.
            if(sprite.getKind() == 1 || sprite.getKind() == 3)
            {
                int edgeSide = ((Monster)sprite).edgeSide;
                int monsterState = 0;
                if(edgeSide != 8)
                {
                    monsterState = ((Monster)sprite).getState();
                    if(monsterState != 5)
                    {
                        // Draws an 11x11 cell of asset 6 at edgeTarget, moved up and left by 6.
                        // edgeSide picks the column. In states 2 and 3 the second row shows on
                        // animFrame 0 and 1, so the arrow blinks.
                        Rect target = new Rect(((Monster)sprite).edgeTarget, 11, 11);
                        target.move(-6, -6);
                        Picture arrows = game.assets.getResource(6);
                        Point arrowOffset = new Point(11 * edgeSide, 0);
                        if((monsterState == 2 || monsterState == 3) && animFrame < 2)
                            arrowOffset.y = 11;
                        canvas.drawImageClipped(arrows, target, arrowOffset);
                    }
                }
            }
            sprite = sprite.next;
        } while(true);
    }

    /**
     * One step: ticks every sprite, removes the dead, and may spawn a monster; deltatime is also
     * subtracted from the spawn timer.
     */
    public void update(int deltatime) {
        damageFlash = false;
        Sprite sprite = spriteHead;
        do
        {
            if(sprite == null)
                break;
            // A true result means the sprite's place in the depth order may have changed, so it is
            // unlinked and inserted again through addSprite. next is saved first because unlinking
            // changes the links.
            if(sprite.tick(deltatime))
            {
                Sprite moved = sprite;
                sprite = sprite.next;
                if(moved == spriteTail)
                    spriteTail = moved.prev;
                if(moved == spriteHead)
                    spriteHead = moved.next;
                if(moved.prev != null)
                    moved.prev.next = moved.next;
                if(moved.next != null)
                    moved.next.prev = moved.prev;
                addSprite(moved);
            } else
            {
                sprite = sprite.next;
            }
        } while(true);
        sprite = spriteHead;
        Sprite removed;
        Sprite monster;
        do
        {
            if(sprite == null)
                break;
            // A kind 1 kill may spawn a bonus and counts toward remainingTargets, and the sprite
            // is then unlinked. Kind 3 is counted the same way but stays in the list with dead
            // cleared. Any other dead sprite is only unlinked.
            if(sprite.dead)
            {
                if(sprite.getKind() == 1)
                {
                    spawnBonus();
                    remainingTargets--;
                    activeSpawns--;
                }
                if(sprite.getKind() == 3)
                {
                    remainingTargets--;
                    activeSpawns--;
                    sprite.dead = false;
                    sprite = sprite.next;
                    continue;
                }
                removed = sprite;
                sprite = sprite.next;
                if(removed == spriteTail)
                    spriteTail = removed.prev;
                if(removed == spriteHead)
                    spriteHead = removed.next;
                if(removed.prev != null)
                    removed.prev.next = removed.next;
                if(removed.next != null)
                    removed.next.prev = removed.prev;
                continue;
            }
            sprite = sprite.next;
        } while(true);
        spawnTimer -= deltatime;
        // A new monster needs an expired timer, spawns left in the queue, and fewer than 2
        // monsters alive.
        if(spawnTimer <= 0 && spawnQueued > 0 && activeSpawns < 2)
        {
            // The pre-decrement takes slots 11, 10, and so on down to 0.
            int row = spawnOrder[--spawnQueued];
            MonsterType newType;
            switch(spawnTable[row][4])
            {
            case 0:
                newType = game.lightEnemy;
                break;

            case 1:
                newType = game.mediumEnemy;
                break;

            case 2:
                newType = game.heavyEnemy;
                break;

            default:
                newType = game.bossType;
                break;
            }
            monster = new Monster(spawnTable[row][0], spawnTable[row][1], spawnTable[row][2], paths[spawnTable[row][3]], newType);
            addSprite(monster);
            activeSpawns++;
            // Adding to the timer rather than assigning it keeps any overshoot. With difficulty 10
            // the next delay is 9000 - 2000 = 7000; at the cap of 30 it is 3000.
            spawnTimer += spawnPeriod - difficulty * 200;
        }
    }

    /**
     * At most one bonus per level, with a 60% chance per kind-1 kill. It picks a random spot and
     * one of the three pickups. An empty spot list never spawns one.
     */
    public void spawnBonus() {
        int numBonus = bonusSpawns.length;
        if(!bonusSpawned && numBonus > 0)
        {
            long r = random.nextLong(100L);
            if(r < 60L)
            {
                bonusSpawned = true;
                int bonusLocation = (int)random.nextLong(numBonus);
                int bonusKind = (int)random.nextLong(3L);
                Sprite bonus = new Sprite(bonusSpawns[bonusLocation][0], bonusSpawns[bonusLocation][1], bonusSpawns[bonusLocation][2], game.pickups[bonusKind]);
                // The pickup expires after 10000 time units, when Sprite.tick marks it dead and
                // update unlinks it.
                bonus.timer = 10000;
                addSprite(bonus);
            }
        }
    }

    public boolean allCleared() {
        return remainingTargets == 0;
    }

    public void setDifficulty(int value) {
        // Capped at 30, so with the default period the spawn delay of 9000 - 200 * difficulty
        // never drops below 3000.
        difficulty = Math.min(value, 30);
    }

    /**
     * Draws a bar filled to percent of width, plus a black outline one pixel outside it.
     * Horizontal bars grow right from x. Vertical bars use width as their length and height as
     * their thickness, and grow up from y + width. Example: width 50 at 40 percent fills 20
     * pixels. A negative percent draws only the outline, and a width of 0 or less draws nothing;
     * percent above 100 is not capped.
     */
    public static void drawHealthBar(GameCanvas2 canvas, int x, int y, int width, int height, int color, int percent, boolean horizontal) {
        if(width <= 0)
            return;
        if(percent < 0)
            percent = 0;
        if(percent > 0)
        {
            Rect r = null;
            int bar = (width * percent) / 100;
            if(horizontal)
                r = new Rect(x, y, bar, height);
            else
                r = new Rect(x, y + width - bar, height, bar);
            canvas.setColor(color);
            canvas.fillRect(r);
        }
        canvas.setColor(0);
        if(horizontal) {
            Rect r = new Rect(x - 1, y - 1, width + 2, height + 2);
            canvas.drawRect(r);
        } else {
            Rect r = new Rect(x - 1, y - 1, height + 2, width + 2);
            canvas.drawRect(r);
        }
    }
}
