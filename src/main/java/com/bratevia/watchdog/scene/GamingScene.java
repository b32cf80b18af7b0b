/*
 * Hosts the game's screens: it takes surface, sensor, touch and draw callbacks and passes them to
 * one current scene at a time. Each draw call runs one frame of that scene. Once the scene reports
 * it is finished, the class disposes it and picks the next: splash to menu, menu to game loop
 * after a "start" choice, and game loop back to menu, reloading the bitmaps the next scene needs.
 * onSurfaceCreated must run before drawing or touch handling, since it sets the static screen size
 * and initialises the script, draw, resource and sound engines that the other methods use.
 * onSurfaceDestroyed pauses those engines, and onExit releases them once. Two static helpers read
 * and write short strings in the activity's private files.
 */
package com.bratevia.watchdog.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bratevia.game.error.GameException;
import com.bratevia.game.input.TouchListener;
import com.bratevia.game.math.PointUtil;
import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.a.e.resource.ResourceEngine;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.surface.host.DrawEngine;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.render.source.DrawListener;
import com.bratevia.game.render.source.SensorListener;
import com.bratevia.game.surface.GameSurfaceListener;
import com.bratevia.watchdog.Watchdog;
import com.bratevia.watchdog.scene2.LoopScene;
import com.bratevia.watchdog.scene2.MenuScene;
import com.bratevia.watchdog.scene2.SplashScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class GamingScene implements SensorListener, DrawListener, GameSurfaceListener {
    private GameSurfaceActivity activity = null;
    /**
     * Receives every forwarded event; it stays null until the first draw call creates the splash
     * screen, so touch and accelerometer events before then are dropped.
     */
    private TouchListener currentScene = null;

    /**
     * Landscape size in pixels, set in onSurfaceCreated with width always the larger side; being
     * static, the scene constructors and the touch mapping read the size of the last created
     * surface.
     */
    public static int screenWidth;
    public static int screenHeight;

    private static float density;
    private int sceneState;

    /**
     * Returns null if the file does not exist or cannot be opened or read; otherwise the result
     * comes from one read of at most 19 chars.
     */
    public static String readFile(GameSurfaceActivity activity, String fileName) {
        char[] buffer = new char[19];
        if (activity.getFileStreamPath(fileName).exists()) {
            InputStreamReader reader = null;
            FileInputStream stream = null;
            String content = null;
            // If the file is empty, read returns -1 and the String constructor throws; the catch
            // prints the exception and content stays null.
            try {
                stream = activity.openFileInput(fileName);
                reader = new InputStreamReader(stream);
                // only the chars read, without the rest of the buffer
                content = new String(buffer, 0, reader.read(buffer));
                Log.d("ReadSettings", fileName + ":" + content);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // null when opening failed
                    if (reader != null)
                        reader.close();
                    if (stream != null)
                        stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return content;
        }
        return null;
    }

    /**
     * Replaces the named private file with content. Any exception, including the one a null
     * content raises in write, is printed and swallowed, so callers cannot tell whether the write
     * succeeded.
     */
    public static void writeFile(GameSurfaceActivity activity, String fileName, String content) {
        OutputStreamWriter writer = null;
        FileOutputStream stream = null;
        try {
            File file = activity.getFileStreamPath(fileName);
            if (!file.exists())
                file.createNewFile();
            // MODE_PRIVATE replaces any existing contents instead of appending.
            stream = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(stream);
            writer.write(content);
            // Flush moves the chars buffered in the writer's encoder into the file stream before
            // the streams are closed.
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // null when opening failed
                if (writer != null)
                    writer.close();
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set once by onExit; after that, onExit and onSurfaceDestroyed skip their work, so released
     * engines are not paused or released again.
     */
    private boolean destroyed = false;

    public GamingScene(GameSurfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAccelerometer(float x, float y, float z) {
        if (this.currentScene != null)
            this.currentScene.onAccelerometer(x, y, z);
    }

    @Override
    public final void draw(Canvas canvas) {
        // The canvas is handed to the engine first, so it is in place before the scene's onFrame
        // runs.
        this.activity.getEngine().setCanvas(canvas);
        // Creating the splash scene here, not in the constructor, means it gets the screen size
        // that onSurfaceCreated set; both activity flags start false.
        if (this.currentScene == null) {
            this.currentScene = new SplashScreen(activity, screenWidth, screenHeight);
            activity.running = false;
            activity.paused = false;
        }
        this.currentScene.onFrame();
        // A finished scene is disposed before the next is chosen. The splash-to-menu step keeps
        // the bitmaps already loaded, while the other two steps recycle them first.
        if (this.currentScene.isFinished())
        {
            this.currentScene.onDispose();
            try {
                if ((this.currentScene instanceof SplashScreen)) {
                    activity.running = true;
                    activity.paused = false;
                    this.currentScene = new MenuScene(activity);
                } else if ((this.currentScene instanceof MenuScene)) {
                    String result = ((MenuScene) this.currentScene).getSelectedScreen();
                    // An empty selection returns without changing scenes and skips the final gc;
                    // any result other than "" or "start" also leaves the menu as the current
                    // scene.
                    if ( result.equals("") ) return;
                    if (result.equals("start")) {
                        this.sceneState = 1;

                        // All bitmaps are recycled and a collection is requested before the game
                        // set loads, so menu and game images are not held at the same time.
                        ResourceEngine.getInstance().recycleBitmaps();
                        System.gc();

                        // Pattern-matched groups load first, then the individual background,
                        // result, menu and pause bitmaps named below.
                        ResourceEngine.getInstance().loadBitmapsMatching("anim");
                        ResourceEngine.getInstance().loadBitmapsMatching("objects");

                        ResourceEngine.getInstance().loadBitmap("background");
                        ResourceEngine.getInstance().loadBitmap("cloud1");
                        ResourceEngine.getInstance().loadBitmap("cloud2");
                        ResourceEngine.getInstance().loadBitmap("cloud3");
                        ResourceEngine.getInstance().loadBitmap("fence");
                        ResourceEngine.getInstance().loadBitmap("cutline");

                        ResourceEngine.getInstance().loadBitmap("result");
                        ResourceEngine.getInstance().loadBitmap("result_die");
                        ResourceEngine.getInstance().loadBitmap("result_wolfwin");
                        ResourceEngine.getInstance().loadBitmap("cutline");
                        ResourceEngine.getInstance().loadBitmap("gaming_p");

                        ResourceEngine.getInstance().loadBitmap("menu_continue");
                        ResourceEngine.getInstance().loadBitmap("menu_menu");
                        ResourceEngine.getInstance().loadBitmap("menu_replay");
                        ResourceEngine.getInstance().loadBitmap("menu_submit");

                        ResourceEngine.getInstance().loadBitmap("pause_backgame");
                        ResourceEngine.getInstance().loadBitmap("pause_menubg");
                        ResourceEngine.getInstance().loadBitmap("pause_mute");
                        ResourceEngine.getInstance().loadBitmap("pause_restart");
                        ResourceEngine.getInstance().loadBitmap("pause_soundmute");
                        ResourceEngine.getInstance().loadBitmap("pause_soundunmute");
                        ResourceEngine.getInstance().loadBitmap("pause_tomenu");
                        ResourceEngine.getInstance().loadBitmap("pause_umute");

                        // In this class, paused is set true only on entering the game loop;
                        // onSurfaceDestroyed reads it to mark the activity interrupted.
                        activity.running = false;
                        activity.paused = true;
                        this.currentScene = new LoopScene(activity);
                    }
                } else if ((this.currentScene instanceof LoopScene)) {
                    // Leaving the loop recycles the game bitmaps and reloads the menu set,
                    // including the teach, title and option images, before a new MenuScene is
                    // built.
                    ResourceEngine.getInstance().recycleBitmaps();
                    System.gc();

                    //init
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

                    this.currentScene = new MenuScene(this.activity);
                    activity.running = true;
                    activity.paused = false;
                }
                // Runs after every completed transition, but not after the early return on an
                // empty menu selection.
                System.gc();
            } catch (GameException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onTouchDown(int x, int y) {
        // Returns false only when no scene exists yet; a GameException from the draw engine or the
        // scene is reported as handled.
        boolean handled = false;
        try {
            if (this.currentScene != null) {
                // map the touch into the scaled and offset drawing space
                PointF point = PointUtil.toScreenPoint(x, y, screenHeight);
                // Only scaleX chooses the branch, and when it is 1 neither axis is divided.
                // Example: offset 60, scale 1.5, point.x 360 gives (360 - 60) / 1.5 = 200 in scene
                // coordinates.
                if (DrawEngine.getInstance().getScaleX() != 1.0F)
                    this.currentScene.onTouchDown((int) ((point.x - DrawEngine.getInstance().getOffsetX()) / DrawEngine.getInstance().getScaleX()),
                            (int) ((point.y - DrawEngine.getInstance().getOffsetY()) / DrawEngine.getInstance().getScaleY()));
                else
                    this.currentScene.onTouchDown((int) (point.x - DrawEngine.getInstance().getOffsetX()), (int) (point.y - DrawEngine.getInstance().getOffsetY()));
                handled = true;
            }
            return handled;
        } catch (GameException e) {
            return true;
        }
    }

    @Override
    public final synchronized void onSurfaceDestroyed() {
        try {
            Log.d("GamingScenes", "surfaceDispose");
            // Skipped after onExit, because by then the engines have been released.
            if (!this.destroyed) {
                // Any GameException from these engine calls stops the rest of the block and is
                // logged below.
                ScriptsEngine.getInstance();
                DrawEngine.getInstance();
                DrawEngine.onPause();
                ResourceEngine.getInstance();
                ResourceEngine.pause();
                SoundEngine.getInstance().stopAll();
                if (this.currentScene != null)
                    this.currentScene.onPause();
                // The cast requires the activity to be a Watchdog; only then does losing the
                // surface during the game loop set its interrupted flag.
                if (this.activity.paused)
                    ((Watchdog) this.activity).interrupted = true;
                System.gc();
            }
        } catch (GameException e) {
            Log.e(e.tag, e.message);
        }
    }

    @Override
    public final boolean onTouchUp(int x, int y) {
        boolean handled = false;
        try {
            if (this.currentScene != null) {
                // Same offset and scale mapping as onTouchDown, so down, move and up events share
                // one coordinate space.
                PointF point = PointUtil.toScreenPoint(x, y, screenHeight);
                if (DrawEngine.getInstance().getScaleX() != 1.0F)
                    this.currentScene.onTouchUp((int) ((point.x - DrawEngine.getInstance().getOffsetX()) / DrawEngine.getInstance().getScaleX()),
                            (int) ((point.y - DrawEngine.getInstance().getOffsetY()) / DrawEngine.getInstance().getScaleY()));
                else
                    this.currentScene.onTouchUp((int) (point.x - DrawEngine.getInstance().getOffsetX()), (int) (point.y - DrawEngine.getInstance().getOffsetY()));
                handled = true;
            }
            return handled;
        } catch (GameException e) {
            return true;
        }
    }

    @Override
    public final void onSurfaceChanged() {
        Log.d("GamingScenes", "surfaceChanged");
    }

    @Override
    public final void onSurfaceCreated()
    {
        Log.d("GamingScenes", "surfaceCreated");
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        // always treat the screen as landscape
        if (screenWidth < screenHeight)
        {
            // Example: a 1080 x 1920 portrait display becomes screenWidth 1920 and screenHeight
            // 1080.
            int width = screenWidth;
            screenWidth = screenHeight;
            screenHeight = width;
        }
        try
        {
            // Order matters: DrawEngine is built from the config's size and the screen size, and
            // ResourceEngine then takes the draw engine's scale factors.
            ScriptsEngine.init(this.activity, "scripts/configs", "config1");
            DrawEngine.init(ScriptsEngine.getInstance().getGameConfig().width, ScriptsEngine.getInstance().getGameConfig().height, screenWidth, screenHeight);
            ResourceEngine.init(this.activity.getApplication(), DrawEngine.getInstance().getScaleX(), DrawEngine.getInstance().getScaleY());
            SoundEngine.init(this.activity);
        }
        catch (GameException e)
        {
            // An init failure is only printed, and the resume block below still runs.
            e.printStackTrace();
        }
        try
        {
            ScriptsEngine.getInstance();
            DrawEngine.getInstance();
            DrawEngine.onResume();
            ResourceEngine.getInstance();
            ResourceEngine.resume();
            // Music resumes only for the menu and the game loop, not for the splash scene.
            if ((this.currentScene != null) && ((this.currentScene instanceof MenuScene) || (this.currentScene instanceof LoopScene)))
                SoundEngine.getInstance().resumeMusic();
        }
        catch (GameException e)
        {
            Log.e(e.tag, e.message);
            // Returning here skips the scene's onResume when an engine could not resume.
            return;
        }
        // On the first creation currentScene is still null, so nothing is resumed.
        if (this.currentScene != null)
            this.currentScene.onResume();
    }

    @Override
    public final boolean onTouchMove(int x, int y) {
        boolean handled = false;
        try {
            if (this.currentScene != null) {
                // Same mapping as the other touch handlers; the int cast truncates toward zero, so
                // 200.9 becomes 200.
                PointF point = PointUtil.toScreenPoint(x, y, screenHeight);
                if (DrawEngine.getInstance().getScaleX() != 1.0F)
                    this.currentScene.onTouchMove((int) ((point.x - DrawEngine.getInstance().getOffsetX()) / DrawEngine.getInstance().getScaleX()),
                            (int) ((point.y - DrawEngine.getInstance().getOffsetY()) / DrawEngine.getInstance().getScaleY()));
                else
                    this.currentScene.onTouchMove((int) (point.x - DrawEngine.getInstance().getOffsetX()), (int) (point.y - DrawEngine.getInstance().getOffsetY()));
                handled = true;
            }
            return handled;
        } catch (GameException e) {
            return true;
        }
    }

    @Override
    public final synchronized void onExit() {
        Log.d("GamingScenes", "destroy");
        try {
            // Bitmaps are recycled before the resource engine is released. This method and
            // onSurfaceDestroyed are both synchronized, so a pause and a release cannot
            // interleave.
            if (!this.destroyed) {
                this.destroyed = true;
                ResourceEngine.getInstance().recycleBitmaps();
                ScriptsEngine.getInstance().release();
                DrawEngine.getInstance().release();
                ResourceEngine.getInstance().release();
                SoundEngine.getInstance().release();
                System.gc();
            }
        } catch (GameException e) {
            Log.e(e.tag, e.message);
        }
    }
}
