package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * FullScreenCanvas – canvas in full-screen mode.
 */
public class FullScreenCanvas extends Canvas
{
    /**
     * <b>Description:</b> Converts key codes to game actions.
     * <p>
     * Keys without a mapping of their own fall back to
     * Canvas.getGameAction(keyCode).
     * </p>
     * @param keyCode The key code to be converted.
     * @return An integer value representing the game action.
     */
    public int getGameAction( int keyCode )
    {
        // Digits 0, 1 and 3 give action 0. The listed negative codes are mapped here and never
        // passed to the device mapping.
        int action = 0;
        
	    switch( keyCode ) {
		case -10:
			action = FIRE;
			break;
		case -7:
			action = RIGHT;
			break;
		case -6:
			action = LEFT;
			break;
		case -4:
			action = RIGHT;
			break;
		case -3:
			action = LEFT;
			break;
		case -2:
			action = DOWN;
			break;
		case -1:
			action = UP;
			break;
	    case KEY_POUND:
	        action = GAME_D;
			break;
	    case KEY_STAR:
	        action = GAME_C;
			break;
		case KEY_NUM0:
			action = 0;
			break;
		case KEY_NUM1:
			action = 0;
			break;
		case KEY_NUM2:
			action = UP;
			break;
		case KEY_NUM3:
			action = 0;
			break;
		case KEY_NUM4:
			action = LEFT;
			break;
		case KEY_NUM5:
			action = FIRE;
			break;
		case KEY_NUM6:
			action = RIGHT;
			break;
		case KEY_NUM7:
			action = GAME_A;
			break;
		case KEY_NUM8:
			action = DOWN;
			break;
		case KEY_NUM9:
			action = GAME_B;
			break;
        default:
            action = super.getGameAction( keyCode );
            break;
	    }
        
        return action;
    }
    
    /**
     * <b>Description:</b> Converts game actions into key codes.
     * <p>
     * Unmapped values are passed to Canvas.getGameAction.
     * </p>
     * @param gameAction The action to get the key code for.
     * @return An integer value representing the key pressed.
     */
    public int getKeyCode( int gameAction )
    {
        // Action 0 maps to KEY_NUM1. Together with the entries above, this mirrors the digit
        // mapping in getGameAction.
        int keyCode = 0;
        
	    switch( gameAction ) {
		case 0:
			keyCode = KEY_NUM1;
			break;
		case UP:
			keyCode = KEY_NUM2;
			break;
		case LEFT:
			keyCode = KEY_NUM4;
			break;
		case RIGHT:
			keyCode = KEY_NUM6;
			break;
		case DOWN:
			keyCode = KEY_NUM8;
			break;
		case FIRE:
			keyCode = KEY_NUM5;
			break;
		case GAME_A:
			keyCode = KEY_NUM7;
			break;
		case GAME_B:
			keyCode = KEY_NUM9;
			break;
	    case GAME_C:
	        keyCode = KEY_STAR;
			break;
	    case GAME_D:
	        keyCode = KEY_POUND;
			break;
        default:
            keyCode = super.getGameAction( gameAction );
            break;
	    }
        
        return keyCode;
    }
    
    /**
     * <b>Description:</b> Constructor – sets full-screen mode.
     */
    public FullScreenCanvas()
    {
        super();
        // Full-screen mode lets the canvas use the whole display.
        setFullScreenMode( true );
    }

    /**
     * <b>Description:</b> No paint operation.
     */
    public void paint( Graphics g ) {}
}
