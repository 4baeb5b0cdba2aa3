/*
 * Base MIDlet for a game: subclasses supply the lifecycle, input, resource and frame hooks
 * declared abstract here. startApp sets up the display, then starts the painter thread and calls
 * initGame on the first launch, or calls onResume on later launches. runFrame measures elapsed
 * time and pumps the resource loader while it is busy, calling onUpdate otherwise. It shuts the
 * app down on the first frame where gameState is neither 0 nor 5.
 */
package com.ixdazo.engine;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppContext;
import unnamed.GameCanvas2;
import unnamed.ResourceLoader;
import unnamed.ResourceLoader2;

public abstract class AGE_App extends MIDlet
{
	public GameCanvas2 painter;
    public ResourceLoader2 sceneManager;
    public boolean running;
    public int gameState;
    public int exitCode;
    /**
     * Tells the first startApp apart from later ones after a pause, so the painter thread is
     * started only once.
     */
    private boolean firstStart = true;
    private long lastTime;
    private boolean audioMuted;

    public AGE_App()
    {
        String url;
        // RES-Url comes from the application descriptor or manifest; when it is absent, the loader
        // gets an empty string.
        url = getAppProperty("RES-Url");
        if( url == null )
            url = "";
        gameState = 0;
        audioMuted = false;
        exitCode = 0;
        painter = new GameCanvas2(this);
        sceneManager = new ResourceLoader2(url);
    }
    
    public abstract void initGame();
    
    public abstract void onDestroy();
    
    public abstract void onPause();
    
    public abstract void onResume();
    
    public abstract boolean handleKey(int key);
    
    public abstract void onKeyRelease(int key);
    
    public abstract void onKeyPress(int key);
    
    public abstract void onResource(ResourceLoader resource);
    
    public abstract void onUpdate(long elapsed);
    
    public abstract void onPaint();
    
    public void startApp()
        throws MIDletStateChangeException
    {
        AppContext.initDisplay(this);
        startOrResume();
    }

    public void startOrResume()
    {
        if( firstStart )
        {
            firstStart = false;
            // Setting lastTime here keeps the first elapsed value in runFrame small instead of
            // equal to the whole clock reading.
            lastTime = System.currentTimeMillis();
            new Thread(painter).start();
            initGame();
        } else
        {
            onResume();
        }
    }

    public void pauseApp()
    {
        onPause();
    }

    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
        onDestroy();
    }

    public void runFrame()
    {
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastTime;
        lastTime = currentTime;
        // States 0 and 5 keep the game running; any other value ends the app.
        if( gameState == 0 || gameState == 5 )
        {
            if( sceneManager.isBusy() )
            {
                // The pump result replaces gameState, so a loader step can end the game on the
                // next frame.
                gameState = sceneManager.pump(500L);
                onResource(sceneManager.imageSet);
            } else
            {
                // Clamped to at least 1 so updates never get a zero or negative step; for example,
                // two frames in the same millisecond give 1.
                onUpdate(Math.max(1L, elapsed));
            }
        } else
        {
            try
            {
                destroyApp(true);
            }
            catch(MIDletStateChangeException e) { }
            notifyDestroyed();
        }
    }
    
}
