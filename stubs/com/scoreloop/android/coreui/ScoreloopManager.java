/*
 * Stand-in for the outside high-score service's client. Submitted scores are kept in this process,
 * per mode and best first, for HighscoresActivity to show; nothing reaches a server.
 */
package com.scoreloop.android.coreui;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public final class ScoreloopManager
{
	private static final ArrayList<int[]> scores = new ArrayList<int[]>();

	private static final Object observer = new Object();

	private static int modes = 1;

	private ScoreloopManager()
	{
	}

	public static void init(Context context, String gameId, String gameSecret)
	{
		Log.i("ScoreloopManager", "init " + gameId + " for " + context.getPackageName());
	}

	public static void setNumberOfModes(int numberOfModes)
	{
		modes = numberOfModes;
	}

	/**
	 * Keeps the score under its mode; a mode outside 0 to modes-1 is refused.
	 */
	public static void submitScore(int score, int mode, Object submitObserver)
	{
		if (mode < 0 || mode >= modes)
		{
			Log.w("ScoreloopManager", "mode " + mode + " refused");
			return;
		}
		synchronized (scores)
		{
			scores.add(new int[] { mode, score });
		}
		Log.i("ScoreloopManager", "score " + score + " submitted for mode " + mode);
	}

	public static Object getSubmitObserver()
	{
		return observer;
	}

	/**
	 * The scores submitted in this process, best first.
	 */
	static ArrayList<Integer> getScores()
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		synchronized (scores)
		{
			for (int[] entry : scores)
			{
				result.add(entry[1]);
			}
		}
		Collections.sort(result, Collections.reverseOrder());
		return result;
	}
}
