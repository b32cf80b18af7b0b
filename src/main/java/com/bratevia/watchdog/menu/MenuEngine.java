/*
 * Runs the main menu as a per-frame state machine: each update call advances the background game
 * screen, then draws one frame of the active stage, which is the intro, the start transition, the
 * help pages, the settings overlay or the idle buttons. Stage flags kept in fields carry state
 * between frames. The constructor registers the draw layers and init creates the buttons, so init
 * must run before the first update. Callers then poll isFinished and getSelectedName and end with
 * release.
 */
package com.bratevia.watchdog.menu;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.surface.host.DrawEngine;
import com.bratevia.game.engine.graphics.ui.UiLayer;
import com.bratevia.game.engine.graphics.text.TextLayer;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.error.GameException;
import com.bratevia.game.geometry.TouchEvent;
import com.bratevia.watchdog.Watchdog;
import com.bratevia.watchdog.level.GameScreen;
import com.bratevia.watchdog.scene.GamingScene;
import com.bratevia.watchdog.score.ScoreStore;
import com.scoreloop.android.coreui.HighscoresActivity;

import java.util.ArrayList;

public final class MenuEngine {

	/**
	 * Set only when the start fade-in has ended; opening highscores leaves it false.
	 */
	private boolean finished = false;

	private UiLayer renderer = null;
	private UiLayer overlay = null;

	/**
	 * Holds the help pages, one "teach" entry per step, and is cleared when help closes.
	 */
	private ScoreStore tutorial = null;
	private TextLayer hint = null;

	protected GameSurfaceActivity activity = null;

	private ObjectSnapshot titleButton = null;
	private ObjectSnapshot startButton = null;
	private ObjectSnapshot highscoreButton = null;
	private ObjectSnapshot optionButton = null;
	private ObjectSnapshot helpButton = null;

	private GameScreen gameEngine = null;

	/**
	 * Empty until start or help is chosen, then that button's id, which getSelectedName returns.
	 */
	private String selectedName;
	/**
	 * Creates the menu engine and registers its drawing sources.
	 * 
	 * @param activity
	 *            The application activity.
	 * @throws GameException
	 */
	public MenuEngine(GameSurfaceActivity activity) throws GameException {

		/** Hold a reference to the application activity */
		this.activity = activity;

		/** Create the renderer */
		renderer = new UiLayer();
		overlay = new UiLayer();
		hint = new TextLayer();
		tutorial = new ScoreStore();
		/** Create the game screen shown behind the menu */
		gameEngine = new GameScreen(activity, false);

		selectedName = "";

		/** Register the drawing sources with DrawEngine */
		DrawEngine.getInstance().addSource(renderer);
		DrawEngine.getInstance().addSource(overlay);
		DrawEngine.getInstance().addSource(hint);
		DrawEngine.getInstance().addSource(tutorial);
		// Starting at 1 makes teach1 the first help page shown.
		teachStep = 1;
	}

	/**
	 * The buttons start at alpha 0 so the intro can fade them in, and the slide and fade speeds
	 * set here are consumed by update.
	 */
	public final void init() throws GameException {

		titleButton = new ObjectSnapshot();
		titleButton.id = "title";
		titleButton.image = "title";
		titleButton.width = 226;
		titleButton.height = 40;
		titleButton.x = 360;
		titleButton.y = 280;

		startButton = new ObjectSnapshot();
		highscoreButton = new ObjectSnapshot();
		optionButton = new ObjectSnapshot();
		helpButton = new ObjectSnapshot();

		startButton.id = "start";
		startButton.image = "start";
		startButton.width = 166;
		startButton.height = 52;
		startButton.x = 455;
		startButton.y = 373;
		startButton.alpha = 0;

		highscoreButton.id = "highscore";
		highscoreButton.image = "highscore";
		highscoreButton.width = 166;
		highscoreButton.height = 52;
		highscoreButton.x = 455;
		highscoreButton.y = 280;
		highscoreButton.alpha = 0;

		optionButton.id = "option";
		optionButton.image = "option";
		optionButton.width = 166;
		optionButton.height = 52;
		optionButton.x = 455;
		optionButton.y = 94;
		optionButton.alpha = 0;

		helpButton.id = "help";
		helpButton.image = "help";
		helpButton.width = 166;
		helpButton.height = 52;
		helpButton.x = 455;
		helpButton.y = 187;
		helpButton.alpha = 0;

		// The slide loses 1 speed per frame before moving, so from x 360 the title goes 333, 307,
		// 282, 258, 235, then 213, which is clamped to 230: six frames.
		slideSpeed = 28;
		slideAcceleration = 2;
		fadeStep = 10;
		spareStep1 = 10;
		spareStep2 = 10;
		spareStep3 = 10;

		/** Restart the menu music */
		SoundEngine.getInstance().stopMusic();
		SoundEngine.getInstance().playMusic("music_bg1");
	}

	/**
	 * A GameException is only logged at the end, so the rest of that frame, including its draw, is
	 * skipped.
	 */
	public final void update(TouchEvent touchEvent) {
		try {
			gameEngine.update();

			if (!introDone) {
				if (introTouched) {

					if (titleButton.x > 230) {
						slideSpeed -= 1;
						titleButton.x -= slideSpeed;
						if (titleButton.x < 230)
							titleButton.x = 230;
						renderer.add(titleButton);
					} else {
						if (startButton.alpha < 255) {

							// The step grows by 2 before use, so from 10 the alphas run 12, 26,
							// 42, 60 and so on, passing 255 on the thirteenth frame (242 + 34),
							// where they are clamped.
							fadeStep += 2;
							startButton.alpha += fadeStep;
							optionButton.alpha += fadeStep;
							highscoreButton.alpha += fadeStep;
							helpButton.alpha += fadeStep;

							if (startButton.alpha > 255) {
								startButton.alpha = 255;
								optionButton.alpha = 255;
								highscoreButton.alpha = 255;
								helpButton.alpha = 255;
							}
							renderer.add(startButton);
							renderer.add(optionButton);
							renderer.add(highscoreButton);
							renderer.add(helpButton);

						} else {
							// Reached on the frame after clamping; ending the intro here sends
							// later frames to the menu stages.
							startButton.alpha = 255;
							optionButton.alpha = 255;
							highscoreButton.alpha = 255;
							helpButton.alpha = 255;
							renderer.add(startButton);
							renderer.add(optionButton);
							renderer.add(highscoreButton);
							renderer.add(helpButton);
							introDone = true;
						}
					}

					DrawEngine.getInstance().draw(
							activity.getEngine().getCanvas());
				} else {
					// Until the first down touch only the title and the hint are drawn; that touch
					// hides the hint and starts the slide on the next frame.
					renderer.add(titleButton);
					hint.setText("info_touch", "game_touch_font", "touch to start",
							Color.WHITE, 479, 38);
					if (touchEvent != null) {
						if (touchEvent.down == true) {
							hint.hide("info_touch");
							introTouched = true;

							SoundEngine.getInstance().playSound("sound_click");

							((Watchdog) activity).handler.sendEmptyMessage(1);
						}
					}
					DrawEngine.getInstance().draw(
							activity.getEngine().getCanvas());
				}
			} else {
				// Keeps drawing until the DrawEngine fade-in begun by the start button ends, then
				// reports finished.
				if (gameStarting) {
					DrawEngine.getInstance().draw(
							activity.getEngine().getCanvas());
					if (!DrawEngine.getInstance().isFadingIn()) {
						finished = true;
					}
				} else {
					if (helpOpen) {
						// Pages teach1 to teach4 appear only after the fade-in has ended. Each
						// down touch advances a page; the fourth raises teachStep to 5 and starts
						// a fade-out, and when that ends the pages are cleared and help closes.
						// The idle menu resets teachStep to 1, so help always reopens on the first
						// page.
						if ((!DrawEngine.getInstance().isFadingOut())
								&& teachStep == 5) {
							tutorial.clearAll();
							helpOpen = false;
						}
						if ((!DrawEngine.getInstance().isFadingIn())
								&& teachStep < 5) {
							tutorial.addEntry("teach" + teachStep, "teach"
									+ teachStep, 854, 480, 360, 240);
							if (touchEvent != null) {
								if (touchEvent.down == true) {

									teachStep++;
									if (teachStep > 4) {
										DrawEngine.getInstance().startFadeOut();
									}
								}
							}
						}
						DrawEngine.getInstance().draw(
								activity.getEngine().getCanvas());
					} else {
						if (optionsOpen) {
							if (touchEvent != null && touchEvent.down == true) {
								// Both touch boxes span y 111 to 190 (480 minus 369 and 480 minus
								// 290). The box at x 208 to 335 stores the same default
								// "PersonelHD" value the splash screen writes when none exists;
								// the box at x 349 to 539 stores nothing. Either one puts the
								// buttons back and closes the overlay.
								if ((touchEvent.x >= 208 && touchEvent.x <= 335)
										&& (touchEvent.y >= 480 - 369 && touchEvent.y <= 480 - 290)) {

									SoundEngine.getInstance()
											.playSound("sound_click");
									overlay.clear();
									renderer.add(titleButton);
									renderer.add(startButton);
									renderer.add(optionButton);
									renderer.add(highscoreButton);
									renderer.add(helpButton);
									GamingScene.writeFile(activity,
											"PersonelHD",
											"000000000_000000001");
									optionsOpen = false;
									((Watchdog) activity).handler
											.sendEmptyMessage(1);

								}
								if ((touchEvent.x >= 349 && touchEvent.x <= 539)
										&& (touchEvent.y >= 480 - 369 && touchEvent.y <= 480 - 290)) {

									SoundEngine.getInstance()
											.playSound("sound_click");
									overlay.clear();
									renderer.add(titleButton);
									renderer.add(startButton);
									renderer.add(optionButton);
									renderer.add(highscoreButton);
									renderer.add(helpButton);
									optionsOpen = false;
									((Watchdog) activity).handler
											.sendEmptyMessage(1);
								}
							}

							DrawEngine.getInstance().draw(
									activity.getEngine().getCanvas());

						} else {
							teachStep = 1;
							if (touchEvent != null && touchEvent.down == true) {
								float x = touchEvent.x;
								float y = touchEvent.y;
								// Every item under the touch is handled, in the order hitTest
								// returns them.
								for (ObjectSnapshot item : (ArrayList<ObjectSnapshot>) renderer.hitTest(x, y)) {
									Log.d("MenuEngine", item.id + " clicked");
									// Highscores opens a separate activity and leaves this menu
									// running.
									if (item.id.equals("highscore")) {
										SoundEngine.getInstance().playSound(
												"sound_click");
										activity.startActivity(new Intent(
												activity,
												HighscoresActivity.class));
										finished = false;
									} else {
										if (item.id.equals("start")) {
											SoundEngine.getInstance()
													.playSound("sound_click");
											DrawEngine.getInstance()
													.startFadeIn();
											gameStarting = true;

											selectedName = item.id;
											
											((Watchdog) activity).handler.sendEmptyMessage(1);
										} else {
											if (item.id.equals("option")) {
												SoundEngine.getInstance()
														.playSound(
																"sound_click");
												// The settings background replaces the buttons:
												// emptying renderer means nothing else draws or
												// hit-tests until an option box restores them.
												overlay.setButton(
														"setting_bg",
														"setting_bg",
														369,
														268, 360, 240);

												renderer.clear();

												optionsOpen = true;
												
												((Watchdog) activity).handler.sendEmptyMessage(2);
											} else {
												if (item.id.equals("help")) {
													SoundEngine.getInstance()
															.playSound(
																	"sound_click");
													DrawEngine.getInstance()
															.startFadeIn();
													helpOpen = true;
													selectedName = item.id;
												}
											}
										}
									}

								}

							}

							DrawEngine.getInstance().draw(
									activity.getEngine().getCanvas());
						}

					}
				}
			}
		} catch (GameException e) {
			Log.d("eeee", e.getMessage());
		}
	}

	public final boolean isFinished() {
		return finished;
	}

	public final String getSelectedName() {
		return selectedName;
	}

	/**
	 * Empties the menu layer, then clears the DrawEngine sources, stops the music and disposes the
	 * game screen; a GameException from an earlier call skips the later ones.
	 */
	public final void release() {
		((Watchdog) activity).handler.sendEmptyMessage(1);
		/** Dispose all renderer resources */
		if (renderer != null) {
			renderer.clear();

		}
		/** Release the drawing sources, the music and the game screen */
		try {
			DrawEngine.getInstance().clearSources();

			SoundEngine.getInstance().stopMusic();

			gameEngine.dispose();
		} catch (GameException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stage state for update; the flags start false by Java default, so a new menu begins in the
	 * untouched intro.
	 */
	private float slideSpeed;
	private float slideAcceleration;
	private boolean introDone;
	private boolean introTouched;
	private float fadeStep;
	private float spareStep1;
	private float spareStep2;
	private float spareStep3;
	private boolean gameStarting;
	private int teachStep;
	private boolean optionsOpen;
	private boolean helpOpen;

}
