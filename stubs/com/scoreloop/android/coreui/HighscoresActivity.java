/*
 * Stand-in for the outside high-score service's screen: lists the scores submitted through the
 * stand-in ScoreloopManager in this process, best first.
 */
package com.scoreloop.android.coreui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

public class HighscoresActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ArrayList<Integer> scores = ScoreloopManager.getScores();
		StringBuilder text = new StringBuilder("High scores\n");
		for (int i = 0; i < scores.size(); i++)
		{
			text.append(i + 1).append(". ").append(scores.get(i)).append('\n');
		}
		if (scores.isEmpty())
		{
			text.append("No scores submitted yet");
		}
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(24);
		setContentView(view);
	}
}
