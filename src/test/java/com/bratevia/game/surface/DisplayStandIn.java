package com.bratevia.game.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device display (the host's part): a SurfaceHolder whose canvas draws into a
 * bitmap and whose lockCanvas paces frames at 50 a second, as a display's refresh does. Every
 * Nth posted frame can be saved as PNG, and the latest frame is kept for reading.
 */
public final class DisplayStandIn implements SurfaceHolder
{
	private static final long FRAME_MS = 20;

	private final Bitmap bitmap;

	private final Canvas canvas;

	private final File dir;

	private final int every;

	private Bitmap latest;

	private long next = 0;

	private int frames = 0;

	public DisplayStandIn(int width, int height, File dir, int every)
	{
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
		this.dir = dir;
		this.every = every;
		if (dir != null)
		{
			dir.mkdirs();
		}
	}

	/** Puts this display under the surface and tells it the surface exists, as the system does. */
	public void attach(GameSurface surface)
	{
		surface.holder = this;
		show(surface);
	}

	public void show(GameSurface surface)
	{
		surface.surfaceCreated(this);
		surface.surfaceChanged(this, PixelFormat.RGBA_8888, this.bitmap.getWidth(), this.bitmap.getHeight());
	}

	public void hide(GameSurface surface)
	{
		surface.surfaceDestroyed(this);
	}

	public synchronized int frames()
	{
		return this.frames;
	}

	/** A copy of the last posted frame, or null before the first. */
	public synchronized Bitmap latest()
	{
		return this.latest == null ? null : this.latest.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Waits until n more frames have been posted, or the time runs out. */
	public void awaitFrames(int n, long timeoutMs) throws InterruptedException
	{
		int target = frames() + n;
		long end = System.currentTimeMillis() + timeoutMs;
		while (frames() < target && System.currentTimeMillis() < end)
		{
			Thread.sleep(5);
		}
	}

	@Override
	public Canvas lockCanvas()
	{
		long wait = this.next - System.currentTimeMillis();
		if (wait > 0)
		{
			try
			{
				Thread.sleep(wait);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		this.next = Math.max(this.next, System.currentTimeMillis() - FRAME_MS) + FRAME_MS;
		return this.canvas;
	}

	@Override
	public Canvas lockCanvas(Rect dirty)
	{
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas c)
	{
		Bitmap copy = this.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		int n;
		synchronized (this)
		{
			this.latest = copy;
			n = ++this.frames;
		}
		if (this.dir != null && this.every > 0 && n % this.every == 0)
		{
			save(copy, new File(this.dir, String.format("frame_%05d.png", n)));
		}
	}

	public static void save(Bitmap frame, File file)
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public Rect getSurfaceFrame()
	{
		return new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
	}

	@Override
	public Surface getSurface()
	{
		return null;
	}

	@Override
	public boolean isCreating()
	{
		return false;
	}

	@Override
	public void addCallback(Callback callback)
	{
	}

	@Override
	public void removeCallback(Callback callback)
	{
	}

	@Override
	public void setType(int type)
	{
	}

	@Override
	public void setFixedSize(int width, int height)
	{
	}

	@Override
	public void setSizeFromLayout()
	{
	}

	@Override
	public void setFormat(int format)
	{
	}

	@Override
	public void setKeepScreenOn(boolean screenOn)
	{
	}
}
