/*
 * Full-screen canvas that forwards its system callbacks to one of two GameCanvas2 screens held in
 * AppContext. While AppContext.running is false, only hideNotify and paint are passed on, both to
 * gameScreen, and every other event is dropped. Once running is true, each callback goes to
 * menuScreen, or is dropped if menuScreen is null. Both screens are cast to GameCanvas2, so each
 * must be one.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class CanvasProxy extends FullScreenCanvas
    implements CommandListener
{

    public synchronized void hideNotify()
    {
        // Before running, the hide notice goes to the game screen; afterwards it goes to the menu
        // screen if there is one.
        if(!AppContext.running)
        {
            ((GameCanvas2)AppContext.gameScreen).hideNotify();
        } else
        {
            if(AppContext.menuScreen == null)
                return;
            ((GameCanvas2)AppContext.menuScreen).hideNotify();
        }
    }

    public synchronized void showNotify()
    {
        if(!AppContext.running)
            return;
        if(AppContext.menuScreen == null)
        {
            return;
        } else
        {
            ((GameCanvas2)AppContext.menuScreen).showNotify();
            return;
        }
    }

    public void keyPressed(int keyCode)
    {
    	// Prints a debug trace of every key code to the console before any check.
    	System.out.println("tfcp.keyPressed: " + keyCode);
        if(!AppContext.running)
        {
            System.out.println("tfcp.keyPressed proxy not en.");
            return;
        }
        if(AppContext.menuScreen == null)
        {
            return;
        } else
        {
        	System.out.println("sending code");
            ((GameCanvas2)AppContext.menuScreen).keyPressed(keyCode);
            return;
        }
    }

    public void keyRepeated(int keyCode)
    {
        if(!AppContext.running)
            return;
        if(AppContext.menuScreen == null)
        {
            return;
        } else
        {
            ((GameCanvas2)AppContext.menuScreen).keyRepeated(keyCode);
            return;
        }
    }

    public void keyReleased(int keyCode)
    {
        if(!AppContext.running)
            return;
        if(AppContext.menuScreen == null)
        {
            return;
        } else
        {
            ((GameCanvas2)AppContext.menuScreen).keyReleased(keyCode);
            return;
        }
    }

    /**
     * Synchronized like the show and hide notices, so painting and a visibility change on this
     * canvas never run at the same time; the key handlers are not synchronized.
     */
    public synchronized void paint(Graphics g)
    {
        if(!AppContext.running)
        {
            ((GameCanvas2)AppContext.gameScreen).paint(g);
        } else
        {
            if(AppContext.menuScreen == null)
                return;
            ((GameCanvas2)AppContext.menuScreen).paint(g);
        }
    }

    /**
     * Commands reach the menu screen only while running, and it receives menuScreen itself as the
     * displayable rather than the d passed in here.
     */
    public void commandAction(Command c, Displayable d)
    {
        if(!AppContext.running)
            return;
        if(AppContext.menuScreen == null)
        {
            return;
        } else
        {
            ((GameCanvas2)AppContext.menuScreen).commandAction(c, AppContext.menuScreen);
            return;
        }
    }
}
