/*
 * Runs the splash in stages tracked by the flags introPhase, introFinished, loadingBgReady,
 * assetsLoaded and finished, with one alpha value reused as the opacity of a full-screen black
 * rectangle drawn over each stage. Positions are given in a 720 by 480 design space mapped through
 * scale and the offsets. onFrame blocks its thread for all asset loading and for its pauses, and
 * touches are ignored.
 */
package com.bratevia.watchdog.scene2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.engine.service.script.config.ResourceConfig;
import com.bratevia.game.a.e.resource.ResourceEngine;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.surface.host.DrawEngine;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.error.GameException;
import com.bratevia.game.input.TouchListener;
import com.bratevia.watchdog.Watchdog;
import com.bratevia.watchdog.scene.GamingScene;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Splash sequence run one frame per onFrame call: fade the studio text in from black, hold
 * it, fade to black, show the loading image, load all assets, then fade the loading image to black
 * and report finished.
 */
public final class SplashScreen implements TouchListener {

	private Bitmap loadingBitmap;
	private boolean assetsLoaded;
	private boolean loadingBgReady;
	private boolean finished = false;
	private boolean introPhase = true;
	private boolean introFinished;
	
	private float screenWidth = 0;
	private float screenHeight = 0;
	private float designWidth = 0;
	private float designHeight = 0;
	private boolean ready = false;

	private float scale = 0;
	private float scaleY = 0;
	private float offsetX = 0;
	private float offsetY = 0;
	
	private Paint textPaint = null;
	private Paint fadePaint = null;
	
	/**
	 * Opacity of the black cover: 255 hides everything below it, and 0 shows it.
	 */
	private int alpha;

	/** The activity game is running in */
	private GameSurfaceActivity activity = null;

	/**
	 * Creates the splash screen for the given screen size.
	 * 
	 * @param activity
	 *            The application activity.
	 * @param width
	 *            Screen width.
	 * @param height
	 *            Screen height.
	 */
	public SplashScreen(GameSurfaceActivity activity,int width, int height) {
		this.activity = activity;
		screenWidth = width;
		screenHeight = height;
		designWidth = 720;
		designHeight = 480;
		fadePaint = new Paint();
		fadePaint.setStyle(Paint.Style.FILL);
		fadePaint.setColor(Color.BLACK);
		alpha = 255;
		
		// A screen with the same 3:2 ratio scales to its width; any other scales to its height and
		// is centred horizontally, so 800 by 480 gives scale 1 and offsetX 40, and 640 by 480
		// gives offsetX -40.
		if (screenWidth / screenHeight == designWidth / designHeight) {
			scale =  (screenWidth / designWidth );
			scaleY = scale;
			offsetX = 0;
			offsetY = 0;
		} else {
			scale = (screenHeight / designHeight );
			scaleY = scale;
			offsetY = 0;
			offsetX = (screenWidth - (designWidth * scale)) / 2;
		}
		textPaint = new Paint();
		Typeface tf = Typeface.createFromAsset(
				this.activity.getAssets(), "font/Whimsy.ttf");
		textPaint.setTextSize(32 * scale);
		textPaint.setTypeface(tf);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		
	}
	
	@Override
	public final void onFrame() 
	{
		if (introPhase)
		{
			// The loading image is centred on design point (360, 240) at 233 by 50; posY counts
			// from the bottom, so at 720 by 480 it is drawn at 243.5, 215.
			float x = 360 * scale + offsetX;
			float y = 240 * scaleY + offsetY;
			float width = 233 * scale;
			float height = 50 * scaleY;
			float posX = x - width / 2;
			float posY = screenHeight - y - height / 2;
			// Any exception ends the frame quietly with the flags unchanged, so the same step runs
			// again on the next frame.
			try {
				Canvas canvas = activity.getEngine().getCanvas();
				if (introFinished) {
					// Fade to black: alpha rises by 16 per frame, reaching 240 after 15 frames and
					// clamped to 255 on the 16th, which is the frame the loading image first
					// appears.
					alpha += 16;
					if (alpha > 255) {
						alpha = 255;
						loadingBgReady = true;
					}
					
					fadePaint.setAlpha(alpha);

					canvas.drawText("SAMPLE STUDIO PRESENTS", 230 * scale + offsetX ,
							255 * scaleY + offsetY, textPaint);
					canvas.drawRect(0, 0, screenWidth, screenHeight, fadePaint);
					

				} else {
					// Fade from black: 255 falls by 3 per frame to exactly 0 after 85 frames, and
					// then the text is held for two seconds.
					if (alpha > 0) { 
						alpha -= 3;
					} else {
						alpha = 0;
					}

					fadePaint.setAlpha(alpha);

					canvas.drawText("SAMPLE STUDIO PRESENTS", 230 * scale + offsetX,
							255 * scaleY + offsetY, textPaint);
					canvas.drawRect(0, 0, screenWidth, screenHeight, fadePaint);

					if  (alpha == 0) { 
						Thread.sleep(2000); 
						introFinished = true;
					}
					
				}													
				// Decodes the loading image, scales it by the DrawEngine factors and draws it
				// above the cover; clearing introPhase sends later frames to loading.
				if (loadingBgReady)
				{				
					InputStream is = activity
							.getAssets().open(
									"data/background/loading.png");
					Bitmap temp = BitmapFactory.decodeStream(is);
					is.close();
					loadingBitmap = Bitmap.createScaledBitmap(temp,
							Math.round(temp.getWidth()
									* DrawEngine.getInstance().getScaleX()),
							Math.round(temp.getHeight()
									* DrawEngine.getInstance().getScaleY()),
							true);
					// At scale 1 createScaledBitmap hands back temp itself, which must then stay.
					if (loadingBitmap != temp) temp.recycle();
					
					canvas.drawBitmap(loadingBitmap,posX,posY,null);
					
					
					introPhase = false;					
				}
					
			} catch (Exception e) {
				
			}			
		}
		else 
		{
			if (!assetsLoaded)
			{
				
				try {
					// Each loop covers every resource config before the next one starts, so all
					// asset folders are registered before any font, sound or music loads.
					ScriptsEngine.getInstance().loadResources();
					
					for (ResourceConfig resourceConfig : (Collection<ResourceConfig>) ScriptsEngine.getInstance().getResourceMap().values()) {
						ResourceEngine.getInstance().registerAssets(resourceConfig.assetFolders);
					}
					for (ResourceConfig resourceConfig : (Collection<ResourceConfig>) ScriptsEngine.getInstance().getResourceMap().values()) {
						ResourceEngine.getInstance().loadFonts(resourceConfig.fonts);
					}
					for (ResourceConfig resourceConfig : (Collection<ResourceConfig>) ScriptsEngine.getInstance().getResourceMap().values()) {
						SoundEngine.getInstance().loadSounds(resourceConfig.sounds);
					}
					for (ResourceConfig resourceConfig : (Collection<ResourceConfig>) ScriptsEngine.getInstance().getResourceMap().values()) {
						SoundEngine.getInstance().loadMusic(resourceConfig.music);
					}					
					
					
					((Watchdog)activity).handler.sendEmptyMessage(2);
				
					// A default "PersonelHD" value is written only when none is stored.
					if (GamingScene.readFile(activity, "PersonelHD") == null) {
						GamingScene.writeFile(activity, "PersonelHD",
								"000000000_000000001");
					}
					
					// Preloads by name every image MenuEngine draws, including its help pages,
					// plus every bitmap matching "anim".
					ResourceEngine.getInstance().loadBitmap("background");
					ResourceEngine.getInstance().loadBitmap("cloud1");
					ResourceEngine.getInstance().loadBitmap("cloud2");
					ResourceEngine.getInstance().loadBitmap("cloud3");
					ResourceEngine.getInstance().loadBitmap("fence");
					ResourceEngine.getInstance().loadBitmap("teach1");
					ResourceEngine.getInstance().loadBitmap("teach2");
					ResourceEngine.getInstance().loadBitmap("teach3");
					ResourceEngine.getInstance().loadBitmap("teach4");
					ResourceEngine.getInstance().loadBitmap("title");
					ResourceEngine.getInstance().loadBitmap("start");
					ResourceEngine.getInstance().loadBitmap("option");
					ResourceEngine.getInstance().loadBitmap("setting_bg");
					ResourceEngine.getInstance().loadBitmap("highscore");
					ResourceEngine.getInstance().loadBitmap("help");
					ResourceEngine.getInstance().loadBitmapsMatching("anim");
								
					java.lang.System.gc();
					Thread.sleep(100);
					
					// alpha restarts at 0 for the closing fade; after a caught exception
					// assetsLoaded stays false and the whole load runs again on the next frame.
					alpha = 0;	
					assetsLoaded = true;
				} catch (GameException e) {
					Log.d(e.tag, e.message);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
			// A separate check, so the first closing fade frame is drawn in the same call that
			// finishes loading.
			if (assetsLoaded)
			{
				
				
				float x = 360 * scale + offsetX;
				float y = 240 * scaleY + offsetY;
				float width = 233 * scale;
				float height = 50 * scaleY;
				float posX = x - width / 2;
				float posY = screenHeight - y - height / 2;
	
				// Rises by 12 per frame, reaching 252 after 21 frames and clamped to 255 on the
				// 22nd.
				alpha += 12;
				if (alpha > 255) { 
					alpha = 255; 					
				}
				
				fadePaint.setAlpha(alpha);
				
				Canvas canvas = activity.getEngine().getCanvas();
				canvas.drawBitmap(loadingBitmap,posX,posY,null);
				canvas.drawRect(0, 0, screenWidth, screenHeight, fadePaint);
	
				if  (alpha == 255) { 	
					// Freed only after its last draw beneath the opaque cover; finished follows a
					// one-second pause.
					loadingBitmap.recycle();
					java.lang.System.gc();
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception ex)
					{
						
					}
					finished = true;
				}
				
			}
			
		}
	}

	@Override
	public final void onAccelerometer(float x, float y, float z) {
		/** Not used */
	}

	@Override
	public final boolean onTouchDown(int x, int y) {		
		return true;
	}

	@Override
	public final void onPause() {
		/** Not used */
	}

	@Override
	public final boolean onTouchMove(int x, int y) {
		/** Not used */		
		return true;
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
		/** Not used	 */
		return true;
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public final void onDispose() {

		Log.d("GameLoad", "dispose");		
	}

	@Override
	public final void onResume() {
		
	}

}
