/*
 * Game activity that runs setup, installs a GamingScene as both renderer and input target,
 * initialises the score library with one mode, and starts analytics. A WatchdogHandler on the main
 * looper gives other code a way to pause and resume analytics through messages. Analytics is
 * stopped in onDestroy before the superclass tears down.
 */
package com.bratevia.watchdog;

import android.os.Bundle;
import android.os.Handler;

import com.analytics.Analytics;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.surface.host.SurfaceHost;
import com.bratevia.watchdog.scene.GamingScene;
import com.scoreloop.android.coreui.ScoreloopManager;

public class Watchdog extends GameSurfaceActivity {
	
	Analytics analytics = null;
	
	public Handler handler = null;
	
	public boolean interrupted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		// Called right after super.onCreate, before any content is set, because setup requests
		// window features.
		this.setup();		
		
		GamingScene screen = new GamingScene(this);
		
		//set up the renderer which will do all the drawing
		SurfaceHost engine = this.getEngine(); 			
		engine.setRenderer(screen);
		
		// The scene is passed to both the engine and the activity, so it draws frames and also
		// receives touch and sensor events.
		this.setScreen(screen);				
		
		//init and config scoreloop
        ScoreloopManager.init(this,
        		"YOUR_SCORELOOP_GAME_ID",
        		"YOUR_SCORELOOP_GAME_SECRET");
        
        ScoreloopManager.setNumberOfModes(1);
        
        this.analytics = new Analytics(this);
        
        this.analytics.start();
        
        // Built after analytics, so messages handled later find it non-null.
        this.handler = new WatchdogHandler(this,this.getMainLooper());	
        
    }
	
	@Override
	protected void onDestroy()
	{		 
		if (this.analytics != null)
		{
			this.analytics.stop();
		}
			
	    super.onDestroy();   
	}
	
	@Override
	protected void onPause()
	{		 
	    super.onPause();   
	}		
}
