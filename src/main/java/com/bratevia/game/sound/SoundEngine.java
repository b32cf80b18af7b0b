/*
 * Singleton that plays short sound effects from a SoundPool and one looping music track from a
 * MediaPlayer, with both loaded from assets. init must run before getInstance, which throws until
 * then. release clears the instance, so after it getInstance throws again until init is called.
 * Effects are loaded once by name into pool ids. Music entries are only recorded by name and are
 * opened from assets each time playMusic runs. currentTrack links playMusic, stopMusic, stopAll
 * and resumeMusic.
 */
package com.bratevia.game.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.display.item.SoundResource;
import com.bratevia.game.error.GameException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SoundEngine
{
	private static SoundEngine                instance              = null;

	/**
	 * Reassigned on every init call, even when the instance already exists, so asset reads use the
	 * newest activity.
	 */
	private static GameSurfaceActivity        activity              = null;

	private static SoundPool                  soundPool             = null;

	private static MediaPlayer                mediaPlayer           = null;

	private boolean                           sfxEnabled            = true;

	private boolean                           musicEnabled          = true;

	private boolean                           looping              ;

	private String                            currentTrack         ;

	private ArrayList                         soundList             = new ArrayList();

	private ArrayList                         musicList             = new ArrayList();

	/**
	 * Maps a sound name to the pool id returned by load.
	 */
	private HashMap                           soundIds              = new HashMap();

	// stream ids that play() returned, which stopAll stops
	private ArrayList                         streamIds             = new ArrayList();

	/**
	 * Maps a track name to its SoundResource, and playMusic accepts only names found here.
	 */
	private HashMap                           musicTracks           = new HashMap();

	private SoundEngine()
	{
		// Up to 5 streams at once on the music stream, which the activity's volume keys control.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
		mediaPlayer = new MediaPlayer();
	}

	public static SoundEngine getInstance() throws GameException
	{
		if ( instance == null )
		{
			throw new GameException("SoundEngine not initialized");
		}
		else
		{
			return instance;
		}
	}

	/**
	 * The constructor runs only on the first call. Later calls only replace the activity and
	 * always return true.
	 */
	public static boolean init(GameSurfaceActivity act)
	{
		boolean result = false;
		activity = act;
		if ( instance == null )
		{
			Log.d("SoundEngine", "new SoundEngine");
			instance = new SoundEngine();
		}
		result = true;
		return result;
	}

	public final void loadSounds(ArrayList snds) throws IOException
	{
		if ( snds != null && snds.size() != 0 )
		{
			this.soundList.clear();
			this.soundList.addAll(snds);
			// Ids are loaded only while the map is empty, so a second call replaces soundList but
			// does not load the new sounds into the pool.
			if ( this.soundIds == null || this.soundIds.size() <= 0 )
			{
				SoundResource sr;
				for (Iterator it = this.soundList.iterator(); it.hasNext(); )
				{
					sr = (SoundResource) it.next();
					AssetFileDescriptor afd = activity.getAssets().openFd(sr.assetPath);
					// Priority 1. The id is stored as a boxed Integer, which playSound unboxes.
					this.soundIds.put(sr.name, soundPool.load(afd, 1));
					afd.close();
				}

			}
		}
	}

	public final void setSfxEnabled(boolean flag)
	{
		sfxEnabled = flag;
	}

	public final boolean playMusic(String track)
	{
		boolean result = false;
		// Unknown or null names return false and leave the current track untouched.
		if ( track != null && musicTracks.get(track) != null )
		{
			if ( currentTrack != null && musicTracks.get(currentTrack) != null
					&& mediaPlayer.isPlaying() )
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			// Every track played through here loops.
			looping = true;
			currentTrack = track;
			// With music disabled, the track is still recorded as current and true is returned,
			// but nothing plays.
			if ( musicEnabled )
			{
				mediaPlayer.setLooping(looping);
				try
				{
					SoundResource sr = (SoundResource) musicTracks
							.get(currentTrack);
					AssetFileDescriptor afd = activity.getAssets().openFd(
							sr.assetPath);
					// A player left stopped by stopAll or failed by an earlier prepare takes no
					// new source until it is reset.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd
							.getStartOffset(), afd.getLength());
					afd.close();
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
				catch ( Exception e )
				{
				}
			}
			result = true;
		}
		return result;
	}

	public final void loadMusic(ArrayList trks)
	{
		if ( trks != null && trks.size() > 0 )
		{
			musicList.clear();
			musicList.addAll(trks);
			// As with sounds, tracks are recorded only while the map is empty.
			if ( musicTracks == null || musicTracks.size() <= 0 )
			{
				SoundResource sr;
				for ( Iterator it = musicList.iterator(); it.hasNext(); )
				{
					sr = (SoundResource) it.next();
					if ( mediaPlayer != null )
					{
						musicTracks.put(sr.name, sr);
					}
				}

			}
		}
	}

	public final boolean isSfxEnabled()
	{
		return sfxEnabled;
	}

	/**
	 * True is returned whether or not a sound played, including for unknown names or with effects
	 * disabled.
	 */
	public final boolean playSound(String snd)
	{
		boolean result = false;
		if ( sfxEnabled && soundIds.get(snd) != null )
		{
			// Full volume on both channels, priority 100, no loop (0) and normal rate (1.0). The
			// returned stream id is kept for stopAll.
			streamIds.add(soundPool.play(((Integer) soundIds.get(snd)).intValue(), 1.0F,
					1.0F, 100, 0, 1.0F));
			result = true;
		}
		else
		{
			result = true;
		}
		return result;
	}

	public final void stopMusic()
	{
		// Only a track that is actually playing is stopped and forgotten. Otherwise currentTrack
		// keeps its value.
		if ( currentTrack != null && musicTracks.get(currentTrack) != null
				&& mediaPlayer.isPlaying() )
		{
			mediaPlayer.stop();
			mediaPlayer.reset();
			currentTrack = null;
		}
	}

	public final void release()
	{
		soundPool.release();
		mediaPlayer.pause();
		mediaPlayer.release();
		soundIds.clear();
		musicTracks.clear();
		// These maps are nulled, so loadSounds, loadMusic and the play methods on this same object
		// fail afterwards. init is needed to get a fresh engine.
		soundIds = null;
		musicTracks = null;
		instance = null;
	}

	public final void stopAll()
	{
		if ( currentTrack != null && musicTracks.get(currentTrack) != null
				&& mediaPlayer.isPlaying() )
		{
			// Unlike stopMusic, this leaves currentTrack set, which is what lets resumeMusic
			// restart the same track.
			mediaPlayer.stop();
		}
		// The stop call sits in the loop's update clause, so each stored stream id is stopped
		// once.
		for (Iterator it = streamIds.iterator(); it.hasNext(); soundPool
				.stop(((Integer) it.next()).intValue()))
		{
			;
		}
		streamIds.clear();
	}

	public final void resumeMusic()
	{
		// Runs only with a known current track that is not playing and with music enabled.
		if ( currentTrack != null && mediaPlayer != null
				&& musicTracks.get(currentTrack) != null
				&& !mediaPlayer.isPlaying() && musicEnabled )
		{
			try
			{
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			catch ( IllegalStateException e )
			{
				e.printStackTrace();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
	}
}
