package unnamed;

/**
 * Script-driven enemy. States 0-3 come from the script, 4 is the hit pause, 5 the death sequence
 * and 6 sets the depth. Opcode 7 jumps within the script.
 */
public class Monster extends Sprite
{
	// Script: instruction codes followed by their operands.
	public short[] script;

	// Current script position
	public int scriptPos;
	public int state;
	public int duration;

	// Facing direction.
	public int facing;

	// Time elapsed in the current instruction.
	public int elapsed;

	public Point segmentStart;
	public Point target;
	
	public int health;
	public int previousState;
	public int savedTimer;
	public int savedDuration;
	
	public int edgeSide;
	public Point edgeTarget;
	
	private boolean finished;
	public int pendingShots;

	public Monster( int depth, int x, int y, short[] script, MonsterType type)
	{
		super( depth, x, y, type);
		this.script = script;
		
		state = 0;
		duration = 0;
		facing = 0;
		scriptPos = 0;	
		
		health = type.maxHealth;
		
		edgeTarget = new Point();
		segmentStart = new Point();
		target = new Point();
		
		finished = false;
	}

	// Render monster at specific location (screen space coordinates).
	public void draw( GameCanvas2 g, Point scrOffs)
	{
		// position is the sprite's bottom-left point, so the image is raised by the icon height.
		Point scrOff = new Point( scrOffs.x + position.x, scrOffs.y + position.y - kind.icon.getHeight());

		// Select current movement cycle image rect.
		int curImg = 0;
		// The icon is a strip of 8 square frames, so each frame is a quarter of twice-width over
		// 16, which is width / 8. A 128-wide strip gives 16-pixel frames.
		int curWidth = (kind.icon.getWidth() << 1) >> 4;

		switch ( facing)
		{
		case 0:
		case 1:
		case 2: curImg = 4; break;
		case 3:
		case 4:
		case 5: curImg = 5; break;
		case 6: curImg = 2; break;	// walking left
		case 7: curImg = 3; break;	// walking left
		case 8: curImg = 1; break;	// walking right
		case 9: curImg = 0; break;	// walking right
		case 10: curImg = 6; break;	// hit
		case 11: curImg = 7; break;	// dead
		}
		
		// Draw the monster.
		g.drawImageClipped( kind.icon, new Rect( scrOff.x, scrOff.y, curWidth, curWidth), new Point( curImg * curWidth, 0));
		
		// For these frames draw the muzzle flash over the monster.
		if ( facing == 1 || facing == 2 || facing == 4 || facing == 5)
		{
			MonsterType mk = (MonsterType)kind;
			// The flash image holds 2 square frames side by side. A 40-wide image gives 20-pixel
			// frames.
			int flashWidth = (mk.flashImage.getWidth() << 1) >> 2;

			switch ( facing)
			{
			case 1: g.drawImageClipped( mk.flashImage, new Rect( scrOff.x + mk.sideOffset.x, scrOff.y + mk.sideOffset.y, flashWidth, flashWidth), new Point( 0, 0)); break;
			case 2: g.drawImageClipped( mk.flashImage, new Rect( scrOff.x + mk.sideOffset.x, scrOff.y + mk.sideOffset.y, flashWidth, flashWidth), new Point( flashWidth, 0)); break;
			case 4: g.drawImageClipped( mk.flashImage, new Rect( scrOff.x + mk.downOffset.x, scrOff.y + mk.downOffset.y, flashWidth, flashWidth), new Point( 0, 0)); break;
			case 5: g.drawImageClipped( mk.flashImage, new Rect( scrOff.x + mk.downOffset.x, scrOff.y + mk.downOffset.y, flashWidth, flashWidth), new Point( flashWidth, 0)); break;
			}
		}

		// Get the hitbox and shift it to correct position on screen.
		Rect hitBox = new Rect( kind.hitBoxes[curImg]);		
		hitBox.move( scrOff.x, scrOff.y);
		
		// Draw the health bar if appropriate.
		int hpBarVal = 100 * health / ((MonsterType)kind).maxHealth;
		
		// This is health as a percentage of maxHealth, rounded down. At zero or below, neither the
		// bar nor the overlay is drawn.
		if ( hpBarVal > 0)
			Level.drawHealthBar( g, hitBox.min.x, hitBox.min.y - 4, 10, 2, 0xFF0000, hpBarVal, true);

		// If not on-screen, find the screen edge point closest to it.
		Rect scrRect = new Rect( 0, 19, g.getScreenWidth(), g.getScreenHeight() - 19);

		// This is reset on every draw, so 8 means "on screen" unless clampToScreenEdge
		// overwrites it.
		edgeSide = 8;

		if ( !hitBox.intersects( scrRect))
			clampToScreenEdge( hitBox, scrRect, 7, 7);
		else if ( hpBarVal > 0)
		{
			MonsterType mk = (MonsterType)kind;
			
			if ( mk.overlayImage != null)
			{
				scrOff.y -= 15;
				scrOff.x += 9;

				g.drawImage( mk.overlayImage, scrOff);
			}
		}
	}

	// Apply damage and interrupt the current instruction with the hit state.
	public void onHit( int amount)
	{
		// A dying monster ignores further damage.
		if ( state != 5)
		{
			health -= amount;

			// A second hit during the hit pause keeps the first saved instruction, so recovery
			// resumes what was running before any hit.
			if ( state != 4)
			{
				previousState = state;
				state = 4;
				savedTimer = elapsed;
				savedDuration = duration;

				if ( health <= 0)
				{
					elapsed = 0;
					duration = 200;
				}
			}

			// A surviving hit restarts the 200-unit pause. A killing blow on a monster already in
			// state 4 leaves its remaining pause running.
			if ( health > 0)
			{
				elapsed = 0;
				duration = 200;
			}

			facing = 10;
		}
	}

	// Returns true if monster can END its current instruction and start executing the next one.
	public boolean advanceScript()
	{
		// A boss that has finished dying no longer advances its script.
		if ( kind.kind == 3)
		{
			if ( finished)
				return false;
				
			if ( state == 5)
				finished = true;
		}

		// Check if monster was hit.
		if ( state == 4)
		{
			// Check if alive?
			if ( health > 0)
			{
				state = previousState;
				elapsed = savedTimer;
				duration = savedDuration;
			}
	
			// Out of health.
			else
			{
				// Start the death sequence.
				state = 5;
				elapsed = 0;
				facing = 11;
				duration = 3000;
				
				--depth;
			}
		}
		// Check if monster is now dead.
		else if ( state == 5)
			dead = true;
		// Execute next instruction.
		else
		{
			// Does the script loop?
			if ( script[scriptPos] == 7)
			{
				// The operand is an absolute script index. Only one jump is followed per call.
				scriptPos = script[scriptPos+1];
			}

			// Consumes the opcode. The operands follow it and are consumed by each case.
			state = script[scriptPos++];

			switch ( state)
			{
			case 0:
				facing = 0;
				duration = script[scriptPos++];
				break;
	
			case 1:
				segmentStart.set( position.x, position.y);
				target.x = script[scriptPos++];
				target.y = script[scriptPos++];
		
				// Duration is distance times speed in 16.16. A move of 30 by 40 covers 50 pixels,
				// and at speed 2621440 (40.0) it lasts 2000.
				int x = target.x - position.x;
				int y = target.y - position.y;

				// Calculate the duration.
				duration = FixedMath.toInt( FixedMath.mulFixed( FixedMath.sqrtFixed( FixedMath.toFixed( x * x + y * y)), ((MonsterType)kind).speed));
				
				// Determine the facing.
				if ( target.x < segmentStart.x)
					facing = 6;		// left
				else
					facing = 8;		// right
				break;
	
			case 2:
				facing = 0;
				duration = script[scriptPos++];
				break;
	
			case 3:
				facing = 3;
				duration = script[scriptPos++];
				break;
	
			case 6:
				// Set the sprite depth and return.
				depth = script[scriptPos++];
				// A zero duration makes the next tick that adds time advance again.
				duration = 0;
				
				return true;
			}
			
			return false;
		}
		
		return false;
	}
	
    // Advance the next state in the script, or exit, if it has arrived to the end.
    public boolean tick( int delta)
    {
    	// Without a script the monster never changes state and tick always returns false.
    	if ( script != null)
    	{
    		// Check if waiting time is up.
    		if ( (elapsed += delta) > duration)
    		{
    			// Snaps to the target because interpolation stops before elapsed reaches duration
    			// and may round short.
    			if ( state == 1)
    			{
					// Must stop walking.
					position.set( target.x, target.y);
    			}

    			// Advance the timers and get the next instruction.
    			elapsed -= duration;
    			
    			// elapsed now holds the overshoot past the finished instruction, which carries into
    			// the next one. The return value is not used here.
    			advanceScript();

    			// Report when the current instruction sets the depth.
    			if ( state == 6)
    				return true;
    		}
    		else
    		{
    			switch ( state)
    			{
    			case 1: // move
    				{
    					int frameDur = 200;
    					// Alternates between two frames every 200 units.
    					int curFrame = (elapsed / frameDur) % 2;

    					// Determine facing.
    	    			if ( target.x < segmentStart.x)
    	    				facing = 6 + curFrame;	// left
    	    			else
    	    				facing = 8 + curFrame;	// right
    	    			
						// Calculate current position.
						long ff = FixedMath.divFixed( FixedMath.toFixed( elapsed), FixedMath.toFixed( duration));

						// ff is the elapsed fraction of the segment in 16.16, from 0 to 1.0.
						position.x = segmentStart.x + FixedMath.toInt( FixedMath.mulFixed( ff, FixedMath.toFixed(target.x - segmentStart.x)));
						position.y = segmentStart.y + FixedMath.toInt( FixedMath.mulFixed( ff, FixedMath.toFixed(target.y - segmentStart.y))); 
    				}
    				break;
    				
    			case 2: // shoot
    				{
    					int frameDur = 200;
    					// Cycles frames 0, 1, 2. pendingShots counts entries into frame 1, not
    					// every tick spent on it.
    					int curFrame = (elapsed / frameDur) % 3;
    					
    					// Count a shot each time the middle frame is entered.
    					if ( facing != 1)
    						if ( curFrame == 1)
    							pendingShots++;
    						
    					facing = curFrame;
    				}
    				break;
    				
    			case 3: // shoot crouching
    				{
    					int frameDur = 200;
    					int curFrame = (elapsed / frameDur) % 3;
    					
    					// Count a shot each time the middle frame is entered.
    					if ( facing != 4)
    						if ( 3 + curFrame == 4)
    							pendingShots++;
    					
    					facing = 3 + curFrame;
    				}
    				break;
    			}
    		}
    	}
    	
    	return false;
    }
 
    // Returns current state instruction.
    public int getState()
    {
    	return state;
    }
    
    /**
     * Clamps the box centre to a point objWidth/objHeight inside the screen rectangle. edgeSide
     * records the edge: 0 top, 1 bottom, 2 and 3 the min.x and max.x sides, 7, 4, 6 and 5 the
     * corners, 8 none.
     */
    public void clampToScreenEdge( Rect myBox, Rect scrBox, int objWidth, int objHeight)
    {
		// Clamp the box center to the nearest screen edge and record which edge it is.
		int ctrX = (myBox.min.x + myBox.max.x) / 2;
		int ctrY = (myBox.min.y + myBox.max.y) / 2;

		// Corner cases are tested first, so a centre near two edges gets a corner code.
		boolean nearTop = ctrY < scrBox.min.y + objHeight;
		boolean nearBottom = ctrY > scrBox.max.y - objHeight;
		boolean nearLeft = ctrX < scrBox.min.x + objWidth;
		boolean nearRight = ctrX > scrBox.max.x - objWidth;			
	
		if ( nearTop)
		{
			if ( nearLeft)
			{
				edgeSide = 7;
				edgeTarget.set( scrBox.min.x + objWidth, scrBox.min.y + objHeight);
			}
			else if ( nearRight)
			{
				edgeSide = 4;
				edgeTarget.set( scrBox.max.x - objWidth, scrBox.min.y + objHeight);
			}
			else
			{
				edgeSide = 0;
				edgeTarget.set( ctrX, scrBox.min.y + objHeight);
			}
		}
		else if ( nearBottom)
		{
			if ( nearLeft)
			{
				edgeSide = 6;
				edgeTarget.set( scrBox.min.x + objWidth, scrBox.max.y - objHeight);
			}
			else if ( nearRight)
			{
				edgeSide = 5;
				edgeTarget.set( scrBox.max.x - objWidth, scrBox.max.y - objHeight);
			}
			else
			{
				edgeSide = 1;
				edgeTarget.set( ctrX, scrBox.max.y - objHeight);
			}
		}
		else if ( nearLeft)
		{
			edgeSide = 2;
			edgeTarget.set( scrBox.min.x + objWidth, ctrY);
		}
		else if ( nearRight)
		{
			edgeSide = 3;
			edgeTarget.set( scrBox.max.x - objWidth, ctrY);
		}
		else
		{
			// Reached only when the centre is inside the inset area, with no edge point to show.
			edgeSide = 8;
			edgeTarget.set( -1, -1);
		}
    }

    /**
     * Returns the shots counted since the last call and resets the count to zero.
     */
    public int consumeShots()
    {
    	int n = pendingShots;
    	pendingShots = 0;
    	return n;
    }
	
	/**
	 * Returns -1 when offs is outside the current frame's hit box. Otherwise it returns the
	 * Manhattan distance from offs to that frame's waypoint.
	 */
	public int hitTest( Point offs)
	{
		// Determine hit rect in local coordinates.
		Rect local = null;
		int frm = 0;
		
		switch ( facing)
		{
		case 0:
		case 1:
		case 2: local = kind.hitBoxes[4]; frm = 4; break;
		case 3:
		case 4:
		case 5: local = kind.hitBoxes[5]; frm = 5; break;
		case 6: local = kind.hitBoxes[2]; frm = 2; break;	// walking left
		case 7: local = kind.hitBoxes[3]; frm = 3; break;	// walking left
		case 8: local = kind.hitBoxes[1]; frm = 1; break;	// walking right
		case 9: local = kind.hitBoxes[0]; frm = 0; break;	// walking right
		case 10: local = kind.hitBoxes[6]; frm = 6; break;	// hit
		case 11: local = kind.hitBoxes[7]; frm = 7; break;	// dead
		}

		Rect clip = new Rect( local);

		// Same vertical shift as draw, because position is the bottom of the sprite.
		clip.move( position.x, position.y - kind.icon.getHeight());
		
		// The dead frame's hit box is zero-sized, so a dying monster never matches.
		if ( !clip.contains( offs))
			return -1;

		Point wp = kind.waypoints[frm].offset( position.x, position.y - kind.icon.getHeight());
		
		return Math.abs( wp.x - offs.x) + Math.abs( wp.y - offs.y);
	}
}
