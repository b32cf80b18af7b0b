/*
 * SurfaceView that owns a SurfaceThread and coordinates it with the surface lifecycle. Shared
 * state is the running and paused flags plus the lock object that resumeThread notifies.
 * surfaceCreated resets the elapsed time and then starts the thread, or wakes it if it is already
 * alive. surfaceDestroyed only marks the view paused. stopThread clears running, wakes any waiter,
 * and joins, after which the next surfaceCreated builds a new thread. The size from surfaceChanged
 * is kept in width and height, and the listener is told of each lifecycle step.
 */
package com.bratevia.game.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback
{
	// surface thread object
	private SurfaceThread thread = null;
	
	protected boolean running = false;
	
	protected final Object lock = new Object();
	
	protected boolean paused = false;
	
	protected SurfaceHolder holder = null;
	
	protected Canvas canvas = null;
	
	/**
	 * Stays at 1 until the first surfaceChanged reports the real size.
	 */
	protected int width = 1;
	
	protected int height = 1;
	
	float elapsed = 0;
	
	long startTime = 0;
	
	int frameDelay = 200;
	
	Context context = null;
	
	GameSurfaceListener listener = null;
			
	
	
	public GameSurface(Context context, AttributeSet attrs) 
    {
		super(context,attrs);
		
		this.context = context;
		
		holder = getHolder();
		// Registers this view for the surface created, changed and destroyed callbacks below.
		holder.addCallback(this);
		
		// -----------------------------------------------------------------------------------------------
		// Create thread
		// -----------------------------------------------------------------------------------------------
		this.thread = new SurfaceThread(this);	
    }		
	 
	private final void resumeThread()
	{
		if ( this.paused )
		{
			// notify wakes only one thread waiting on lock, and the flag is cleared inside the
			// same lock.
			synchronized ( this.lock )
			{
				this.paused = false;
				this.lock.notify();
				Log.d("gamesurface", "thread resume");
			}

		}
	}
	 
	public final void stopThread()
	{
		if ( this.thread != null )
		{
			boolean retry = true;
			this.running = false;
			// A paused waiter is woken before join so that join is not left blocked behind it.
			resumeThread();
			// An interrupt during join just retries, so this blocks until the thread has ended.
			while (retry)
			{
				try
				{
					this.thread.join();
					retry = false;
					// an ended thread cannot start again, so surfaceCreated makes a new one
					this.thread = null;
				} catch ( InterruptedException e )
				{}
			}
		}
	}
	
	public final void setListener(GameSurfaceListener l)
	{
		this.listener = l;
	}
	
	public final float getElapsed()
	{
		return this.elapsed;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) 
	{
		this.width = w;
		this.height = h;
		
		if ( this.listener != null )
		{
			this.listener.onSurfaceChanged();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) 
	{		
		elapsed = 0;
		startTime = System.currentTimeMillis();
		
		if (this.thread == null)
		{			
			this.thread = new SurfaceThread(this);
		}
				 
		// The listener hears of creation before the thread is started or resumed.
		if (this.listener != null)
		{
			this.listener.onSurfaceCreated();	
		}
				
		if ( this.thread != null )
		{
			this.running = true;
			
			if ( this.thread.isAlive() )
			{
				this.resumeThread();
			}
			else
			{
				this.thread.start();	
			}			
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) 
	{
		this.paused = true;
		
		if ( this.listener != null )
		{
			this.listener.onSurfaceDestroyed();
		}
	}	
}
