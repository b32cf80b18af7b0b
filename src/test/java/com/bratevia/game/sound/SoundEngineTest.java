/*
 * Tests the sound singleton started by Launch.engines, with Robolectric's MediaPlayer shadow set
 * to emulate a real player's response to calls made in the wrong state. The create listener keeps
 * the most recently created player so the test can read its playing state.
 */
package com.bratevia.game.sound;

import static org.junit.Assert.*;

import android.media.MediaPlayer;

import com.bratevia.game.error.GameException;
import com.bratevia.watchdog.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** SoundEngine: music tracks by name, stop and resume of the current track, effects switch, release. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundEngineTest
{
	private MediaPlayer player;

	private SoundEngine sound;

	@Before
	public void start() throws Exception
	{
		ShadowMediaPlayer.setCreateListener((created, shadow) ->
		{
			// Each new player replaces the previous one, so the asserts below check the latest
			// player only.
			player = created;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		Launch.engines();
		sound = SoundEngine.getInstance();
	}

	@After
	public void release()
	{
		Launch.release();
	}

	@Test
	public void knownTrackPlaysAndResumesAfterStopAll()
	{
		// An unknown track name returns false and leaves the already created player stopped.
		assertFalse(sound.playMusic("music_none"));
		assertFalse(player.isPlaying());
		assertTrue(sound.playMusic("music_bg1"));
		assertTrue(player.isPlaying());
		sound.stopAll();
		assertFalse(player.isPlaying());
		// resumeMusic restarts the current track after stopAll.
		sound.resumeMusic();
		assertTrue(player.isPlaying());
		// a stopped player is reset before it takes the track again
		sound.stopAll();
		assertTrue(sound.playMusic("music_bg1"));
		assertTrue(player.isPlaying());
	}

	@Test
	public void effectsOffStillReportPlayedAndReleaseEndsTheEngine()
	{
		sound.setSfxEnabled(false);
		// playSound reports true even while effects are switched off.
		assertTrue(sound.playSound("sound_click"));
		sound.release();
		// After release the singleton is gone and getInstance throws GameException.
		assertThrows(GameException.class, SoundEngine::getInstance);
	}
}
