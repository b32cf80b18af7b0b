/*
 * Runs one level of the watchdog game: it builds the physics world, two non-physics worlds, sprite
 * stores and three UI layers, and registers them with the shared DrawEngine. startLevel loads
 * score and wave from the "PersonelHD" save file and derives how many water shots and wolves the
 * level has; the win path of the result screen writes the next wave back to that file. Each
 * onTouch call advances the simulation by one step, handles the given touch (which may be null)
 * and draws. It runs in one of three modes: the pause dialog, the result screen once levelOver is
 * set, or play, where the dog moves, aims, sprays water and throws bones. Helper systems receive
 * this screen, and addScore, addBone and decrementWolvesLeft let code outside onTouch change the
 * shared counters.
 */
package com.bratevia.watchdog.level;

import android.graphics.Color;
import android.graphics.PointF;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.surface.host.DrawEngine;
import com.bratevia.game.engine.graphics.text.TextLayer;
import com.bratevia.game.engine.graphics.ui.UiLayer;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.engine.world.anim.Animator;
import com.bratevia.game.engine.world.anim.SoundListener;
import com.bratevia.game.nonphysics.NonPhysicsWorld;
import com.bratevia.game.nonphysics.SceneObject;
import com.bratevia.game.physics.PhysicsWorld;
import com.bratevia.game.error.GameException;
import com.bratevia.game.geometry.TouchEvent;
import com.bratevia.watchdog.Watchdog;
import com.bratevia.watchdog.bone.BoneLocator;
import com.bratevia.watchdog.collision.CollisionHandler;
import com.bratevia.watchdog.dog.DogController;
import com.bratevia.watchdog.ground.GroundScanner;
import com.bratevia.watchdog.item.ItemSpawner;
import com.bratevia.watchdog.level.water.WaterWolfSpawner;
import com.bratevia.watchdog.level.wolf.WolfLevel;
import com.bratevia.watchdog.scene.GamingScene;
import com.bratevia.watchdog.score.ScoreStore;
import com.scoreloop.android.coreui.ScoreloopManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Gaming screen.
 * 
 */
public final class GameScreen implements SoundListener {

	// Game platform handle.
	private GameSurfaceActivity activity=null;

	/**
	 * menuLayer shows the sliding result panel and its end-of-level buttons, pauseLayer the
	 * growing pause dialog, and gameLayer the on-screen pause button. All three are drawn only
	 * when the constructor ran with newGame true.
	 */
	private UiLayer menuLayer=null;
	private UiLayer pauseLayer=null;
	private UiLayer gameLayer=null;

	/**
	 * Background holds the sky and the four drifting clouds; foreground holds the fence and, for a
	 * new game, the aim line, power bar and cutline.
	 */
	private ScoreStore backgroundSprites=null;
	private ScoreStore foregroundSprites=null;

	private Animator animations=null;

	/**
	 * Bodies of type "water", "bone" and "wolf" are looked up here by type each play frame.
	 * wolfWorld holds scene objects, and its "wolfwalk" objects are checked against bones and the
	 * dog.
	 */
	private PhysicsWorld physicsWorld=null;
	private NonPhysicsWorld itemWorld=null;
	private NonPhysicsWorld wolfWorld=null;
	private TextLayer textLayer=null;

	// Game systems.
	private GroundScanner groundScanner=null;
	private DogController dog=null;
	private WaterWolfSpawner waterSystem=null;
	private WolfLevel wolfLevel=null;
	private BoneLocator boneSystem=null;
	private ItemSpawner itemSpawner=null;

	/**
	 * score is cumulative across waves because startLevel reloads it from the save. waterCount
	 * starts at waveNumber*4 and drops by one per spray. wolvesLeft starts at waveNumber, and the
	 * level is won when it reaches zero. boneCount goes up through addBone and down on each
	 * pickup.
	 */
	private int score,waveNumber,boneCount,waterCount,wolvesLeft,laneA,laneB,laneC,laneD,laneE,laneF,laneG,combo,bonusCounter;

	/**
	 * powerBar's width runs between 1 and 51 while aiming, and that width sets the spray power.
	 * aimLine's rotation sets the launch angle for both water and bones.
	 */
	private ObjectSnapshot powerBar=null,aimLine=null,spareSnapshot=null,playerButton=null,resultPanel=null;
	private HashMap buttonStates=null;

	private CollisionHandler collisionHandler=null;

	/**
	 * Set to true when the pause "to menu" action fires or the result screen's menu button is
	 * pressed; pressing the pause sound or to-menu buttons resets it to false first.
	 */
	private boolean toMenuRequested;

	/**
	 * This is an int, so the compound "+= 1.8f" truncates back to an int: from 2 it becomes 3,
	 * then 4, 5 and so on, growing by one per frame.
	 */
	private int resultStep=2;
	/**
	 * Growth increments for the end-menu buttons and the pause dialog. startLevel resets them only
	 * for a new game.
	 */
	private int menuGrowStep=2;
	private int pauseGrowStep=2;

	/**
	 * Id of the pause button pressed most recently. Its action runs 0.3 seconds of accumulated
	 * delta time after the press, so the highlight image has time to show.
	 */
	private String activeButton=null;

	private float pauseWidth,pauseHeight,menuWidth,menuHeight;
	/**
	 * shoutTimer advances by a fixed 0.02 per play-mode call, not by delta time. pauseTimer
	 * measures the 0.3 second delay before a pause button's action runs.
	 */
	private float pauseTimer,idleTime,shoutTimer,lastShoutTime,sfxTimer;

	private boolean wolfInRange,carryingBone,paused,aimLocked,aimHeld,throwing,pauseInput;
	private boolean resultShown;

	// Progress data storage.
	private String saveData=null;


	private boolean moveRight,moveLeft;
	/**
	 * One PointF instance each, reused and reassigned as the pivot every time the aim line or
	 * power bar is repositioned.
	 */
	private PointF aimPivot=null;
	private PointF powerBarPivot=null;
	private boolean aiming;
	/**
	 * Step sign for the power-bar width: +1 while it grows, -1 while it shrinks.
	 */
	private int direction;

	/**
	 * levelOver moves onTouch from play into the result-screen branch. wolfWon picks the wolf-win
	 * image and stops the score from being saved.
	 */
	private boolean levelOver;
	private boolean wolfWon;
	/**
	 * Kept so that resetGame can call startLevel with the same flag the constructor received.
	 */
	private boolean newGame;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 * @param newGame
	 */
	public GameScreen(GameSurfaceActivity activity,boolean newGame) throws GameException {
		// Every world, layer and helper system must exist before startLevel runs at the end,
		// because startLevel fills and registers them.
		this.activity=activity;
		this.newGame=newGame;

		textLayer=new TextLayer();


		itemWorld=new NonPhysicsWorld();
		wolfWorld=new NonPhysicsWorld();
		backgroundSprites=new ScoreStore();
		foregroundSprites=new ScoreStore();
		menuLayer=new UiLayer();
		pauseLayer=new UiLayer();
		gameLayer=new UiLayer();

		// Two values from the script engine's game config are passed straight to the PhysicsWorld
		// constructor.
		int ticksPerSecond=ScriptsEngine.getInstance().getGameConfig().designWidth;
		int pixelHeight=ScriptsEngine.getInstance().getGameConfig().scale;

		physicsWorld=new PhysicsWorld(ticksPerSecond,pixelHeight);

		animations=new Animator();

		animations.reset();
		animations.setListener(this);

		// clearSources drops whatever an earlier screen registered, then the sources are added in
		// a fixed order: background, physics, items, wolves, foreground.
		DrawEngine.getInstance().addListener(animations);
		DrawEngine.getInstance().clearSources();
		DrawEngine.getInstance().addSource(backgroundSprites);
		DrawEngine.getInstance().addSource(physicsWorld);
		DrawEngine.getInstance().addSource(itemWorld);
		DrawEngine.getInstance().addSource(wolfWorld);
		DrawEngine.getInstance().addSource(foregroundSprites);

		// When newGame is false the UI layers and text layer are not registered, so their content
		// is built but not drawn.
		if(newGame){
			DrawEngine.getInstance().addSource(gameLayer);
			DrawEngine.getInstance().addSource(pauseLayer);
			DrawEngine.getInstance().addSource(menuLayer);
			DrawEngine.getInstance().addSource(textLayer);
		}

		buttonStates=new HashMap();


		// The handler gets the physics world, the text layer and this screen; startLevel registers
		// it as a physics action only for a new game.
		collisionHandler=new CollisionHandler(physicsWorld,textLayer,this);

		// The power bar starts with zero width and no image; both are set only while aiming.
		powerBar=new ObjectSnapshot();
		powerBar.width=0;
		powerBar.height=7f;
		powerBar.id="direct_p";
		powerBar.image="";

		aimLine=new ObjectSnapshot();
		aimLine.id="direct";
		aimLine.image="";
		aimLine.width=73f;
		aimLine.height=17f;
		aimLine.x=0f;
		aimLine.y=0;

		playerButton=new ObjectSnapshot();
		playerButton.id="p_id";
		playerButton.image="gaming_p";
		playerButton.width=70f;
		playerButton.height=70f;
		// The pause button's x is shifted by the draw engine's offset divided by its scale, the
		// same correction the touch zones and HUD text use.
		playerButton.x=60f-DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		playerButton.y=400f;

		resultPanel=new ObjectSnapshot();
		resultPanel.id="result_id";
		resultPanel.image="result";
		resultPanel.width=400f;
		resultPanel.height=320f;
		resultPanel.x=360f;
		resultPanel.y=450f;

		aimPivot=new PointF();
		powerBarPivot=new PointF();

		direction=1;

		groundScanner=new GroundScanner();
		itemSpawner=new ItemSpawner();
		dog=new DogController();
		waterSystem=new WaterWolfSpawner();
		boneSystem=new BoneLocator();
		wolfLevel=new WolfLevel();


		// startLevel does the per-level setup, and resetGame calls it again after clearing
		// everything.
		this.startLevel(newGame);
	}

	/**
	 * Initialize or refresh the current level.
	 * 
	 * @param newGame
	 * @throws GameException
	 */
	private void startLevel(boolean newGame) throws GameException {



		// startLevel resets the per-level state and reloads saved progress. The defaults here are
		// overwritten by the parse below unless it fails.
		score=0;
		waveNumber=1;
		boneCount=0;
		carryingBone=false;
		aiming=false;



		levelOver=false;

		saveData="000000000_000000001";
		// The result of readFile replaces the default string; if the read yields null or a string
		// without an underscore, the parse below throws and the catch applies.
		saveData=GamingScene.readFile(activity,"PersonelHD");

		// The save holds "score_wave". For example, "000000120_000000003" gives score 120 and wave
		// 3, so waterCount is 12 and wolvesLeft is 3.
		try {
			score=Integer.parseInt(saveData.split("_")[0]);
			waveNumber=Integer.parseInt(saveData.split("_")[1]);

		}
		catch (Exception ex) {
			// Any parse failure, such as null, missing parts or non-digits, falls back to score 0
			// at wave 1.
			score=0;
			waveNumber=1;

		}
		// Water shots scale with the wave (4 per wave) and the level needs one wolf decrement per
		// wave number.
		waterCount=waveNumber*4;
		wolvesLeft=waveNumber;

		groundScanner.applyToGroundItems(physicsWorld);

		itemSpawner.start(itemWorld,this);

		if(dog!=null)
			dog.reset();

		// dog.setup links the dog to wolfWorld only for a new game; reset runs on every level
		// start.
		if(newGame){
			dog.setup(wolfWorld);
		}

		// Initialize level parameters.
		waterSystem.findWater();
		boneSystem.findBone();
		wolfLevel.reset();
		wolfLevel.init(physicsWorld,animations,wolfWorld,textLayer,this);

		// resetGame clears both sprite stores, so these entries are added again on every level
		// start.
		backgroundSprites.addEntry("background","background",854,480,360f,240f);
		backgroundSprites.addEntry("cloud1","cloud1",51,34,332f,384f);
		backgroundSprites.addEntry("cloud2","cloud2",63,33,522f,350f);
		backgroundSprites.addEntry("cloud3","cloud3",110,21,57f,230f);         
		backgroundSprites.addEntry("cloud4","cloud3",110,21,760f,285f);

		foregroundSprites.addEntry("fence","fence",178,70,53f,41f);

		// The aim line and power bar snapshots are the same objects across levels, and are merged
		// back into the foreground store for a new game.
		if(newGame){
			foregroundSprites.mergeEntry(aimLine);
			foregroundSprites.mergeEntry(powerBar);

			foregroundSprites.addEntry("cutline","cutline",300,26,497f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX(),436f);

		}

		if(newGame)
			physicsWorld.addAction(collisionHandler);

		// The pause dialog starts at 5 by 4 and grows from there in the paused branch of onTouch.
		if(newGame){
			gameLayer.add(playerButton);

			pauseWidth=5f;
			pauseHeight=4;
			pauseGrowStep=2;
			resultStep=2;
			menuGrowStep=2;

		}
		bonusCounter=0;
		shoutTimer=0;
		// Starting at -45 lets the first shout check pass right away whenever the random
		// threshold, which lies in [30, 60), is at most about 45.
		lastShoutTime=0-45;
		sfxTimer=0;

		wolfInRange=false;

		laneA=1;
		laneB=1;
		laneC=1;
		laneD=1;
		laneE=1;
		laneF=1;
		laneG=1;

		combo=0;
		pauseTimer=0;
		idleTime=0;

		aimLocked=false;
		aimHeld=false;
		throwing=false;
		pauseInput=false;
		resultShown=false;

		// The result panel goes back to its start at y 450 with the default image, and wolfWon is
		// cleared so the next result screen starts fresh.
		buttonStates.clear();
		resultPanel.image="result";
		resultPanel.y=450f;
		wolfWon=false;

		textLayer.showFloatingText("waveid","game_result_font","WAVE "+waveNumber,Color.RED,340f,240f);

	}


	/**
	 * Each cloud drifts left by its own step per frame. Past its limit it is reset to getY plus
	 * a random offset in [-10, 10).
	 */
	private void updateClouds(){
		backgroundSprites.moveX("cloud1",-0.3f);
		backgroundSprites.moveX("cloud2",-0.4f);
		backgroundSprites.moveX("cloud3",-0.2f);
		backgroundSprites.moveX("cloud4",-0.3f);

		// At 0.4 per call from x 522, cloud2 needs 1556 calls to pass -100 before it is reset.
		if(backgroundSprites.getX("cloud1")<-95f)
			backgroundSprites.resetPosition("cloud1",backgroundSprites.getY("cloud1")+(float)Math.random()*20f-10f);

		if(backgroundSprites.getX("cloud2")<-100f)
			backgroundSprites.resetPosition("cloud2",backgroundSprites.getY("cloud2")+(float)Math.random()*20f-10f);

		if(backgroundSprites.getX("cloud3")<-125f)
			backgroundSprites.resetPosition("cloud3",backgroundSprites.getY("cloud3")+(float)Math.random()*20f-10f);

		if(backgroundSprites.getX("cloud4")<-125f)
			backgroundSprites.resetPosition("cloud4",backgroundSprites.getY("cloud4")+(float)Math.random()*20f-10f);

	}

	/**
	 * Clears every world, store and layer and the wolf level, then rebuilds through startLevel. A
	 * GameException from startLevel is only printed, which can leave the screen partly built.
	 */
	private void resetGame(){
		try {
			// The physics world must be emptied before startLevel calls the ground scanner, which
			// adds the ground items again.
			physicsWorld.clearAll();
			itemWorld.clear();
			animations.reset();
			backgroundSprites.clearAll();
			foregroundSprites.clearAll();
			menuLayer.clear();
			pauseLayer.clear();
			gameLayer.clear();

			itemWorld.clear();
			wolfWorld.clear();
			wolfLevel.reset();
			startLevel(newGame);
		}
		catch (GameException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update the world.
	 */
	public final void update() {
		// Steps the simulation without any input or drawing. Unlike onTouch, it passes a fixed 20
		// to trySpawn and spawnBone instead of waveNumber.
		float time=activity.getEngine().getDeltaTime();

		physicsWorld.step();
		animations.update(time);

		wolfLevel.trySpawn(physicsWorld,20);

		wolfLevel.update();

		itemSpawner.spawnBone(20);

		updateClouds();

	}

	/**
	 * Add to the score.
	 * 
	 * @param score
	 */
	public final void addScore(int score) {
		this.score+=score;
	}

	/**
	 * Handle touch events.
	 * 
	 * @param touch
	 */
	public final void onTouch(TouchEvent touch) {
		// Each call does one whole frame: it animates, steps the worlds, handles the touch if it
		// is not null, and draws. Any exception thrown inside is printed, and the rest of that
		// frame is skipped.
		try {
			ArrayList list;
			Iterator iter;
			ObjectSnapshot button;

			float time=activity.getEngine().getDeltaTime();
			float posX,posY,velX,velY;

			// While paused, the physics world, animations and spawners are not stepped; only the
			// dialog animates and the pause buttons respond.
			if(paused){

				// Animate pause dialog.
				if(pauseHeight!=326f){
					pauseGrowStep+=5;

					pauseHeight+=pauseGrowStep;
					pauseWidth=pauseHeight*1.25f;

					if(pauseHeight>=375)
					{
						pauseHeight=326;
						pauseWidth=406f;
					}

					// The layer is rebuilt every growth frame so the scaled dialog image replaces
					// the last one; the four hit areas have no image.
					pauseLayer.clear();

					pauseLayer.setButton("pause_id",SoundEngine.getInstance().isSfxEnabled()==false?"pause_mute":"pause_umute",pauseWidth,pauseHeight,360f,240f);
					pauseLayer.setButton("pause_backgame_id",null,145f,40f,362.5f,279.5f);
					pauseLayer.setButton("pause_restart_id",null,145f,40f,362.5f,226.5f);
					pauseLayer.setButton("pause_sound_id",null,145f,40f,362.5f,173.5f);
					pauseLayer.setButton("pause_tomenu_id",null,145f,40f,362.5f,122.5f);

				}

				// Handle touched buttons on the pause dialog.
				if(touch!=null){
					// Only the first matching button in the hit list is handled. Its highlight
					// background and pressed image are drawn, and its action is deferred through
					// activeButton.
					if(touch.down){
						list=pauseLayer.hitTest(touch.x,touch.y);

						if(list.size()>0){
							iter=list.iterator();
							while(iter.hasNext()){
								button=(ObjectSnapshot)iter.next();

								if(button.id.equals("pause_backgame_id")){
									SoundEngine.getInstance().playSound("sound_click");

									pauseLayer.setButton("pause_menubg_id","pause_menubg",177f,70f,362.5f,279.5f);
									pauseLayer.setButton("pause_backgame_id","pause_backgame",145f,40f,362.5f,279.5f);

									activeButton=button.id;
									pauseTimer=0f;
									break;
								}
								else
									if(button.id.equals("pause_restart_id")){
										SoundEngine.getInstance().playSound("sound_click");

										pauseLayer.setButton("pause_menubg_id","pause_menubg",177f,70f,362.5f,226.5f);
										pauseLayer.setButton("pause_restart_id","pause_restart",145f,40f,362.5f,226.5f);

										activeButton=button.id;
										pauseTimer=0f;
										break;
									}
									else
										if(button.id.equals("pause_sound_id")){
											SoundEngine.getInstance().playSound("sound_click");

											toMenuRequested=false;


											// The dialog image shows the opposite of the current
											// sfx state right away, as a preview of the toggle
											// that runs 0.3 seconds later.
											pauseLayer.setButton("pause_id",SoundEngine.getInstance().isSfxEnabled()==false?"pause_umute":"pause_mute",pauseWidth,pauseHeight,360f,240f);

											pauseLayer.setButton("pause_menubg_id","pause_menubg",177f,70f,362.5f,173.5f);
											pauseLayer.setButton("pause_sound_id",SoundEngine.getInstance().isSfxEnabled()==false?"pause_soundunmute":"pause_soundmute",145f,40f,362.5f,173.5f);

											activeButton=button.id;
											pauseTimer=0f;
											break;
										}
										else
											if(button.id.equals("pause_tomenu_id")){
												SoundEngine.getInstance().playSound("sound_click");

												toMenuRequested=false;

												pauseLayer.setButton("pause_menubg_id","pause_menubg",177f,70f,362.5f,122.5f);
												pauseLayer.setButton("pause_tomenu_id","pause_tomenu",145f,40f,362.5f,122.5f);

												activeButton=button.id;
												pauseTimer=0f;
												break;

											}

							}
						}
					}
				}

				// Draw the graphics.
				DrawEngine.getInstance().draw(activity.getEngine().getCanvas());

				// Each deferred action runs once pauseTimer passes 0.3 seconds. Resume and restart
				// also shrink the dialog back to 5 by 4 so the next pause animates again, clear
				// the layer and send message 1 to the activity handler.
				if(activeButton!=null&&activeButton.equals("pause_backgame_id")){
					pauseTimer+=time;

					if(pauseTimer>0.3){
						pauseTimer=0f;
						paused=false;

						pauseHeight=4f;
						pauseWidth=5f;
						pauseGrowStep=2;

						activeButton=null;
						pauseLayer.clear();

						((Watchdog)activity).handler.sendEmptyMessage(1);

					}
				}
				else
					if(activeButton!=null&&activeButton.equals("pause_restart_id")){
						pauseTimer+=time;

						if(pauseTimer>0.3){
							pauseTimer=0f;
							paused=false;

							pauseHeight=4f;
							pauseWidth=5f;
							pauseGrowStep=2;

							// The restart resets before clearing activeButton; resetGame also
							// clears pauseLayer.
							resetGame();

							activeButton=null;
							pauseLayer.clear();

							((Watchdog)activity).handler.sendEmptyMessage(1);

						}
					}
					else
						if(activeButton!=null&&activeButton.equals("pause_sound_id")){
							pauseTimer+=time;

							if(pauseTimer>0.3){
								pauseTimer=0f;
								// The sound button only flips the sfx flag; the dialog stays open
								// and paused is unchanged.
								if(SoundEngine.getInstance().isSfxEnabled()==false)
									SoundEngine.getInstance().setSfxEnabled(true);
								else
									SoundEngine.getInstance().setSfxEnabled(false);

								activeButton=null;


							}
						}
						else
							if(activeButton!=null&&activeButton.equals("pause_tomenu_id")){
								pauseTimer+=time;

								// The to-menu action sets the flag read by isToMenuRequested and
								// sends message 2; paused is left true.
								if(pauseTimer>0.3){
									pauseTimer=0f;
									toMenuRequested=true;
									activeButton=null;

									((Watchdog)activity).handler.sendEmptyMessage(2);
								}
							}

			}
			else{
				// A shout plays when at least a random 30 to 60 units have passed since the last
				// one. At 0.02 per call, that is 1500 to 3000 play-mode calls.
				shoutTimer+=0.02f;

				float diff=(float)Math.random()*30f+30f;

				if(shoutTimer-lastShoutTime>=diff){
					try {
						SoundEngine.getInstance().playSound("sound_shout");
						lastShoutTime=shoutTimer;

					}
					catch (GameException e) {
						e.printStackTrace();
					}
				}

				// The simulation steps before input is handled, so collision checks below see this
				// frame's positions.
				physicsWorld.step();
				animations.update(time);

				wolfLevel.trySpawn(physicsWorld,waveNumber);
				wolfLevel.update();

				textLayer.step();

				itemSpawner.spawnBone(waveNumber);

				updateClouds();

				// Result-screen mode: movement and aiming are cancelled, the panel slides in, then
				// the end buttons grow and accept taps.
				if(levelOver){

					moveLeft=false;
					moveRight=false;
					aiming=false;

					// Message 2 is sent only while the panel is still at its start height of 450,
					// which is the first result frame.
					if(resultPanel.y==450f)
						((Watchdog)activity).handler.sendEmptyMessage(2);

					// The caught dog's result takes priority over a wolf win. Otherwise the default
					// "result" image stays.
					if(dog.isCaught())
						resultPanel.image="result_die";
					else
						if(wolfWon)
							resultPanel.image="result_wolfwin";

					// The panel moves down by resultStep, which grows by one per frame: 450
					// becomes 447, 443, 438 and so on. After 20 frames it reaches 200, which is
					// below 220 and snaps to 240; the final texts are written once at that moment.
					if(resultPanel.y!=240f){
						resultStep+=1.8f;
						resultPanel.y-=resultStep;

						if(resultPanel.y<220f){
							resultPanel.y=240f;

							if(dog.isCaught())
								textLayer.setText("score","game_result_font","-",0xFF669900,405f,281f);
							else
								if(wolfWon)
									textLayer.setText("score","game_result_font","-",0xFF669900,405f,281f);
								else{
									// On a win, the score gains 10 per unused water shot and 100
									// per counted bone. For example, 500 with 3 water and 2 bones
									// becomes 730.
									score=score+(waterCount*10)+(boneCount*100);

									// Both fields are zero-padded to nine digits. At wave 3 this
									// writes "000000730_000000004", so the next startLevel begins
									// at wave 4 with this score.
									GamingScene.writeFile(activity,"PersonelHD",String.format("%09d",score)+"_"+String.format("%09d",waveNumber+1));
									textLayer.setText("score","game_result_font",score+"",0xFF669900,405f,281f);

								}

							textLayer.setText("watercount","game_result_font",waterCount+"",0xFF669900,477f,192f);
							textLayer.setText("bonecount","game_result_font",boneCount+"",0xFF669900,477f,236f);
						}
					}

					menuLayer.add(resultPanel);

					// The buttons grow only after the panel settles at 240. The increment starts
					// at 3, giving heights 3, 7, 12, 18, 25, 33, 42, 52, then 63, which is over 60
					// and snaps to 56 by 100. Growth stops once the width is 100.
					if(resultPanel.y==240f){

						if(menuWidth!=100f){
							menuGrowStep+=1;

							menuHeight+=menuGrowStep;
							menuWidth=menuHeight*1.78f;

							if(menuHeight>60f)
							{
								menuHeight=56f;
								menuWidth=100;
							}

						}

						menuLayer.setButton("menu_menu_id","menu_menu",menuWidth,menuHeight,237f,142f);

						// A loss (dog caught or wolf win) shows menu and replay. A win shows menu,
						// submit and continue.
						if(dog.isCaught()||wolfWon)
							menuLayer.setButton("menu_replay_id","menu_replay",menuWidth,menuHeight,358f,142f);
						else
							menuLayer.setButton("menu_submit_id","menu_submit",menuWidth,menuHeight,358f,142f);

						if(!(dog.isCaught()||wolfWon))
							menuLayer.setButton("menu_continue_id","menu_continue",menuWidth,menuHeight,480f,142f);

					}

					// Taps are ignored until the panel reaches 240, so the buttons cannot be hit
					// while it is sliding.
					if(touch!=null){
						if(touch.down==true&&resultPanel.y==240f){

							list=menuLayer.hitTest(touch.x,touch.y);

							if(list.size()>0){
								iter=list.iterator();
								while(iter.hasNext()){
									button=(ObjectSnapshot)iter.next();

									if(button.id.equals("menu_menu_id")){
										SoundEngine.getInstance().playSound("sound_click");
										menuLayer.clear();

										toMenuRequested=true;
										((Watchdog)activity).handler.sendEmptyMessage(2);

										break;
									}
									else
										if(button.id.equals("menu_replay_id")){
											SoundEngine.getInstance().playSound("sound_click");

											menuLayer.clear();
											menuHeight=menuWidth=0f;
											resetGame();
											((Watchdog)activity).handler.sendEmptyMessage(1);
											break;

										}
										else
											if(button.id.equals("menu_submit_id")){
												SoundEngine.getInstance().playSound("sound_click");

												menuHeight=menuWidth=0f;
												// Submit sends the current score through
												// ScoreloopManager without leaving the result
												// screen. Zeroing the button size only affects a
												// later growth pass.
												ScoreloopManager.submitScore(score,0,ScoreloopManager.getSubmitObserver());

												break;

											}
											else
												if(button.id.equals("menu_continue_id")){
													SoundEngine.getInstance().playSound("sound_click");

													menuLayer.clear();
													menuHeight=menuWidth=0f;

													resetGame();
													((Watchdog)activity).handler.sendEmptyMessage(1);
													break;

												}
								}
							}
						}
					}

					DrawEngine.getInstance().draw(activity.getEngine().getCanvas());
				}
				else{

					// Play mode: input is handled only while the dog is not caught, but the
					// fall-over, win check, HUD and drawing below still run.
					if(!dog.isCaught()){
						if(touch!=null){
							if(touch.down){

								posX=touch.x;
								posY=touch.y;

								// A tap on the pause button enters pause mode, sends message 2 and
								// returns at once, so this frame skips the rest of the play logic
								// and drawing.
								list=gameLayer.hitTest(posX,posY);

								boolean done=false;

								if(list.size()>0){
									iter=list.iterator();

									while(iter.hasNext()){
										button=(ObjectSnapshot)iter.next();

										if(button.id.equals("p_id")){
											done=true;

											break;
										}
									}

								}

								if(done){
									SoundEngine.getInstance().playSound("sound_click");
									paused=true;
									((Watchdog)activity).handler.sendEmptyMessage(2);
									return;

								}

								boolean flag=false;

								// Taps at or left of x 140 walk left, and taps at or right of x
								// 580 walk right, both shifted by offset divided by scale. Taps
								// between them aim.
								if(touch.x<=140f-DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX()){
									flag=true;
									moveLeft=true;
									aimLine.image="";
								}
								else
									if(touch.x>=580f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX()){
										flag=true;
										moveRight=true;
										aimLine.image="";
									}

								if(!flag){
									aiming=true;

									// px and py are the touch position relative to the dog. They
									// become the aim line's angle, and the dog turns to face that
									// side.
									float px=touch.x-dog.getPosition().x;
									float py=touch.y-dog.getPosition().y;

									// px is forced at least 25 away from zero, and px of exactly 0
									// counts as left. Small or downward py is raised to 32 (or to
									// 10 when carrying a bone), so the angle always points upward.
									if(px<=0){
										if(px>-23f)
											px=-25f;

										dog.standLeft();

										if(carryingBone){
											if(py<=11f)
												py=10f;
										}
										else{
											if(py<=31f)
												py=32f;
										}

										aimLine.image="direct_left";
										// For example, px = 100 and py = 100 give atan(1) = 0.785,
										// so the rotation is -0.785 on the right side; px = -100
										// gives +0.785 on the left. The pivot sits on the end of
										// the line nearest the dog.
										aimLine.rotation=-(float)Math.atan(py/px);
										aimPivot.x=aimLine.width;
										aimPivot.y=aimLine.height/2f;
										aimLine.pivot=aimPivot;
										aimLine.x=dog.getPosition().x-75f;
										aimLine.y=dog.getPosition().y+25f;

									}
									else{
										if(px<23f)
											px=25f;

										dog.standRight();

										if(carryingBone){
											if(py<=11f)
												py=10f;
										}
										else{
											if(py<=31f)
												py=32f;
										}

										aimLine.image="direct_right";
										aimLine.rotation=-(float)Math.atan(py/px);
										aimPivot.x=0f;
										aimPivot.y=aimLine.height/2f;
										aimLine.pivot=aimPivot;
										aimLine.x=dog.getPosition().x+75f;
										aimLine.y=dog.getPosition().y+25f;

									}

									// With a bone in its mouth, the dog throws it at once at fixed
									// power 500 instead of starting a water aim. It then drops the
									// bone state and faces the same way again.
									if(carryingBone){
										aimLine.image="";
										aiming=false;

										float power=500f;

										// Because |rotation| is below pi/2, cos is positive and
										// the facing side sets the x sign, while velY is always
										// upward. At rotation 0.785, both velX and velY are about
										// 353.6.
										velY=Math.abs(power*(float)Math.sin(aimLine.rotation));
										Vector2 spawnPos;

										if(dog.isFacingLeft()){
											velX=-power*(float)Math.cos(aimLine.rotation);
											spawnPos=dog.getLeftPaw();
										}
										else{
											velX=power*(float)Math.cos(aimLine.rotation);
											spawnPos=dog.getRightPaw();
										}

										SoundEngine.getInstance().playSound("sound_throwbone");
										boneSystem.throwBone(physicsWorld,spawnPos.x,spawnPos.y,velX,velY);
										carryingBone=false;

										dog.setHoldingBone(false);

										if(dog.isFacingLeft())
											dog.standLeft();
										else
											dog.standRight();

									}
								}
							}
						}

						// Dragging while aiming updates the angle the same way as a press, but
						// always with the 32 minimum for py.
						if(touch!=null){
							if(touch.move){
								if(aiming){
									float px=touch.x-dog.getPosition().x;
									float py=touch.y-dog.getPosition().y;

									if(px<=0){
										if(px>-23f)
											px=-25f;

										dog.standLeft();

										if(py<=31f)
											py=32f;

										aimLine.image="direct_left";
										aimLine.rotation=-(float)Math.atan(py/px);
										aimPivot.x=aimLine.width;
										aimPivot.y=aimLine.height/2f;
										aimLine.pivot=aimPivot;
										aimLine.x=dog.getPosition().x-75f;
										aimLine.y=dog.getPosition().y+25f;

									}
									else{
										if(px<23f)
											px=25f;

										dog.standRight();

										if(py<=31f)
											py=32f;

										aimLine.image="direct_right";
										aimLine.rotation=-(float)Math.atan(py/px);
										aimPivot.x=0f;
										aimPivot.y=aimLine.height/2f;
										aimLine.pivot=aimPivot;
										aimLine.x=dog.getPosition().x+75f;
										aimLine.y=dog.getPosition().y+25f;

									}
								}

								// Dragging out of a walk zone stops the walk at once and stops the
								// dog animation, so the next walk can restart it.
								if(touch.x>140f-DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX()){
									if(moveLeft){
										moveLeft=false;
										dog.standLeft();
										animations.stop("dog");

									}
								}

								if(touch.x<580f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX()){
									if(moveRight){
										moveRight=false;
										dog.standRight();
										animations.stop("dog");

									}
								}
							}
						}
						if(touch!=null){
							if(touch.up){
								if(aiming){
									// Spray power scales with the power-bar width: width 51 gives
									// 400, width 25 gives about 196 and width 1 about 7.8.
									float power=400f*powerBar.width/51f;

									velY=Math.abs(power*(float)Math.sin(aimLine.rotation));

									Vector2 spawnPos;

									if(dog.isFacingLeft()){
										velX=-power*(float)Math.cos(aimLine.rotation);
										spawnPos=dog.getLeftPaw();
									}
									else{
										velX=power*(float)Math.cos(aimLine.rotation);
										spawnPos=dog.getRightPaw();
									}

									// Water is fired only while shots remain. The aim and power
									// bar are reset either way, and direction is set back to
									// growing.
									if(waterCount>0){
										int waterDirection;

										SoundEngine.getInstance().playSound("sound_firewater");
										if(dog.isFacingLeft())
											waterDirection=-5;
										else
											waterDirection=5;

										waterSystem.spawnWater(physicsWorld,spawnPos.x,spawnPos.y,velX,velY,waterDirection);
										waterCount--;
									}

									powerBar.image="";
									powerBar.width=0f;
									direction=1;
									aimLine.image="";
									aiming=false;

								}

								// Releasing inside either walk zone stops walking and leaves the
								// dog standing in the direction it was moving.
								if(touch.x<=140f-DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX()){
									if(moveLeft)
										dog.standLeft();
									else
										if(moveRight)
											dog.standRight();

									moveRight=false;
									moveLeft=false;
									animations.stop("dog");
								}

								if(touch.x>=580f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX()){
									if(moveLeft)
										dog.standLeft();
									else
										if(moveRight)
											dog.standRight();

									moveLeft=false;
									moveRight=false;
									animations.stop("dog");
								}
							}
						}

						// Each walking frame moves the dog and starts the walk animation if none
						// is playing, choosing the bone-carrying variant when the dog holds a
						// bone.
						if(moveLeft){
							dog.moveLeft();

							if(animations.getAnimation("dog")==null){
								if(dog.isHoldingBone())
									animations.play("dog","anim_dog_left_bone");
								else
									animations.play("dog","anim_dog_left_walk");
							}

							// The first bone within 10 pixels horizontally is picked up if the dog
							// is not already holding one. Stopping the animation lets the next
							// frame start the carrying variant.
							list=itemSpawner.getBones();

							iter=list.iterator();
							while(iter.hasNext()){
								SceneObject bone=(SceneObject)iter.next();

								if(Math.abs(bone.getPosition().x-dog.getPosition().x)<=10f){
									if(!dog.isHoldingBone()){
										itemSpawner.removeItem(bone.getId());

										dog.setHoldingBone(true);
										carryingBone=true;
										animations.stop("dog");
										boneCount--;
										SoundEngine.getInstance().playSound("sound_pickup");

										break;
									}
								}
							}
						}
						else
							if(moveRight){
								dog.moveRight();

								if(animations.getAnimation("dog")==null){
									if(dog.isHoldingBone())
										animations.play("dog","anim_dog_right_bone");
									else
										animations.play("dog","anim_dog_right_walk");
								}

								list=itemSpawner.getBones();
								iter=list.iterator();

								while(iter.hasNext()){
									SceneObject bone=(SceneObject)iter.next();
									if(Math.abs(bone.getPosition().x-dog.getPosition().x)<=10f){
										if(!dog.isHoldingBone()){
											itemSpawner.removeItem(bone.getId());

											dog.setHoldingBone(true);
											carryingBone=true;
											animations.stop("dog");
											boneCount--;
											SoundEngine.getInstance().playSound("sound_pickup");

											break;
										}
									}
								}
							}

						// The width changes by one per frame. From 0 it rises to 51, falls back to
						// 1, then rises again, and whole-number steps keep the float comparisons
						// exact.
						if(aiming){
							powerBar.image="direct_p";

							// Power bar width oscillates between 1 and 51.
							powerBar.width+=1*direction;

							if(powerBar.width==51f)
								direction=-1;

							if(powerBar.width==1f)
								direction=1;

							// The bar is shifted by half of the width it is missing from 51 and
							// placed near the aim line. It uses the aim line's rotation, with a
							// pivot set by the dog's facing.
							if(dog.isFacingLeft()){
								powerBar.x=aimLine.x+10f-(51f-powerBar.width)/2f;
								powerBarPivot.x=51f+1f;
								powerBarPivot.y=powerBar.height/2f;

							}
							else{
								powerBar.x=aimLine.x-10f+(51f-powerBar.width)/2f;
								powerBarPivot.x=powerBar.width-(51f+1f);
								powerBarPivot.y=powerBar.height/2f;

							}

							powerBar.y=dog.getPosition().y+25f;
							powerBar.rotation=aimLine.rotation;
							powerBar.pivot=powerBarPivot;

						}

						// Wolf and water bodies are listed before culling. Water removed below can
						// still be in waterBodies when wolves are checked.
						ArrayList wolfBodies=physicsWorld.getBodiesByType("wolf");

						// Remove water that left the screen.

						ArrayList waterBodies=physicsWorld.getBodiesByType("water");
						iter=waterBodies.iterator();

						Body wBody;
						while(iter.hasNext()){
							wBody=(Body)iter.next();

							// Water is removed when its center is at or beyond x -70 or x 790 in
							// pixels.
							if(physicsWorld.toPixels(wBody.getWorldCenter()).x<=0f-70f){
								physicsWorld.removeBody(wBody);
								continue;
							}

							if(physicsWorld.toPixels(wBody.getWorldCenter()).x>=640f+150f){
								physicsWorld.removeBody(wBody);
								continue;
							}
						}

						iter=wolfBodies.iterator();

						while(iter.hasNext()){
							Body body=(Body)iter.next();

							Vector2 wolfPosition=physicsWorld.toPixels(body.getWorldCenter());

							float wolfWidth=50f;
							float wolfHeight=80f;

							// A wolf body within a 50 by 80 box centred on the dog (|dx| < 25 and
							// |dy| < 40) catches the dog and ends the wolf loop for this frame.
							float xDiff=Math.abs(wolfPosition.x-dog.getPosition().x);
							float yDiff=Math.abs(wolfPosition.y-dog.getPosition().y);

							// The wolf is visually on dog.

							if(xDiff<wolfWidth/2f){
								if(yDiff<wolfHeight/2f){
									SoundEngine.getInstance().playSound("sound_die");
									dog.markCaught();

									break;
								}
							}

							// Check for wolf colliding with water.

							Iterator iterT=waterBodies.iterator();

							while(iterT.hasNext()){
								Body wBody2=(Body)iterT.next();

								Vector2 wPos=physicsWorld.toPixels(wBody2.getWorldCenter());

								// Water hits a wolf when it is within 34 pixels horizontally and
								// between 1 below and 40 above the wolf's center. Only the first
								// such water per wolf is removed and reported to wolfLevel.
								if(Math.abs(wPos.x-wolfPosition.x)<=34f)
									if((wPos.y-wolfPosition.y)>=-1f)
										if((wPos.y-wolfPosition.y)<=40f){
											physicsWorld.removeBody(wBody2);

											wolfLevel.onWolfHitWater(body,wolfPosition);

											SoundEngine.getInstance().playSound("sound_waterup");

											break;
										}

							}
						}

						// Remove bones that left the screen or hit a wolf.

						list=physicsWorld.getBodiesByType("bone");
						// Thrown bones are removed at x -70 or less, x 790 or more, or y 500 or
						// more.
						iter=list.iterator();

						ArrayList wolves2=wolfWorld.getObjectsByType("wolfwalk");

						Iterator iter2=null;

						while(iter.hasNext()){
							Body body=(Body)iter.next();

							if(physicsWorld.toPixels(body.getWorldCenter()).x<=0f-70f
									||physicsWorld.toPixels(body.getWorldCenter()).x>=640f+150f
									||physicsWorld.toPixels(body.getWorldCenter()).y>=480f+20f){
								physicsWorld.removeBody(body);
								continue;
							}

							iter2=wolves2.iterator();

							while(iter2.hasNext()){
								SceneObject wolf=(SceneObject)iter2.next();

								// A bone within 15 pixels horizontally and 40 vertically of a
								// walking wolf is removed and scores 70. The wolf stays in
								// wolfWorld with a changed pivot.
								if(Math.abs(wolf.getPosition().x-physicsWorld.toPixels(body.getWorldCenter()).x)<15f){
									if(Math.abs(wolf.getPosition().y-physicsWorld.toPixels(body.getWorldCenter()).y)<40f){
										SoundEngine.getInstance().playSound("sound_wolfdown");

										physicsWorld.removeBody(body);

										wolf.setPivot(new PointF(0f,54f));

										// The floating text's y is the wolf's y flipped against
										// 480.
										textLayer.showFloatingText(wolf.getId()+"_"+"walkscore","game_info_font","+70",Color.BLUE,wolf.getPosition().x+30f,480f-wolf.getPosition().y);
										score+=70;

										break;
									}
								}
							}
						}
						iter2=wolves2.iterator();

						// Check wolves reaching the dog or the right edge.

						while(iter2.hasNext()){
							SceneObject wolf=(SceneObject)iter2.next();

							// A walking wolf within 25 pixels horizontally of the dog catches it
							// regardless of height.
							if(Math.abs(wolf.getPosition().x-dog.getPosition().x)<25f){
								SoundEngine.getInstance().playSound("sound_die");
								dog.markCaught();

								break;
							}

							// A walking wolf at x 790 or more is removed and ends the level as a
							// wolf win. The loop continues, so other wolves are still checked this
							// frame.
							if(wolf.getPosition().x>=640f+150f){
								SoundEngine.getInstance().playSound("sound_wolfwin");

								wolfWorld.removeObject(wolf.getId());

								wolfWon=true;

								levelOver=true;

							}
						}
					}

					// After the dog is caught, the level ends only when fallOver returns 0.
					if(dog.isCaught())
						if(dog.fallOver()==0)
							levelOver=true;

					// decrementWolvesLeft counts wolves down. Reaching zero wins the level.
					if(wolvesLeft==0){
						SoundEngine.getInstance().playSound("sound_win");
						levelOver=true;

					}

					// The HUD is rewritten every play frame and anchored to the screen edges with
					// the same offset divided by scale correction.
					textLayer.setText("score","game_info_font","SCORE  "+score,Color.WHITE,40f-DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX(),49f);
					textLayer.setText("bonecount","game_info_font",""+boneCount,Color.WHITE,640f+23f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX(),49f);
					textLayer.setText("watercount","game_info_font",""+waterCount,Color.WHITE,640f-96f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX(),49f);
					textLayer.setText("wave","game_info_font",""+wolvesLeft,Color.WHITE,480f-64f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX(),49f);

					// Render content.
					DrawEngine.getInstance().draw(activity.getEngine().getCanvas());
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Listener callback; plays the splash sound for identifiers
	 * containing "_water1".
	 * 
	 * @param resourceId
	 */
	@Override
	public final void onSound(String resourceId) {
		try {

			// The match is a substring check, so any resource id that contains "_water1" anywhere
			// triggers the splash.
			if(resourceId.indexOf("_water1")!=-1)
				SoundEngine.getInstance().playSound("sound_s2");

		}
		catch (GameException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Increment the bone count.
	 */
	public final void addBone() {
		// Each pickup decrements this counter, and a win adds 100 points per remaining count.
		boneCount++;

	}

	/**
	 * onTouch checks after each play frame whether this has reached exactly zero, and ends the
	 * level as a win when it has.
	 */
	public final void decrementWolvesLeft() {
		wolvesLeft--;

	}

	/**
	 * Set when the result-screen menu button or the pause to-menu action fires.
	 */
	public final boolean isToMenuRequested() {
		return toMenuRequested;
	}

	/**
	 * Empties every layer, store and world, and the physics world is cleared before it is
	 * disposed. The other methods still use these objects, so update and onTouch should not be
	 * called afterwards.
	 */
	public final void dispose(){
		textLayer.clear();
		backgroundSprites.clearAll();
		menuLayer.clear();
		pauseLayer.clear();

		gameLayer.clear();
		animations.reset();
		physicsWorld.clearAll();
		physicsWorld.dispose();
		itemWorld.clear();
		itemWorld.clearAll();
		wolfWorld.clear();
		wolfWorld.clearAll();
		wolfLevel.reset();

	}

}
