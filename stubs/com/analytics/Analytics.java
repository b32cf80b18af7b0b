/*
 * Stand-in for the outside analytics service's client. It keeps the session state on this device
 * and logs each change under the tag "Analytics"; it sends nothing anywhere.
 */
package com.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics
{
	private final String app;

	private String state = "new";

	public Analytics(Context context)
	{
		this.app = context.getPackageName();
	}

	public void start()
	{
		change("started");
	}

	public void stop()
	{
		change("stopped");
	}

	public void pause()
	{
		change("paused");
	}

	public void resume()
	{
		change("resumed");
	}

	private void change(String next)
	{
		Log.i("Analytics", this.app + " session " + this.state + " -> " + next);
		this.state = next;
	}
}
