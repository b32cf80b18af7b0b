package com.bratevia.game.surface;

/**
 * Render loop: while the surface runs, waits on its lock while paused, measures the seconds since
 * the last frame into elapsed and hands the locked canvas to the listener. lockCanvas paces the
 * loop to the display.
 */
final class SurfaceThread extends Thread
{
	private final GameSurface surface;

	SurfaceThread(GameSurface surface)
	{
		this.surface = surface;
	}

	@Override
	public void run()
	{
		long last = System.currentTimeMillis();
		while (this.surface.running)
		{
			synchronized (this.surface.lock)
			{
				while (this.surface.paused && this.surface.running)
				{
					try
					{
						this.surface.lock.wait();
					}
					catch (InterruptedException e)
					{
					}
					last = System.currentTimeMillis();
				}
			}
			if (!this.surface.running)
			{
				break;
			}
			this.surface.canvas = this.surface.holder.lockCanvas();
			long now = System.currentTimeMillis();
			this.surface.elapsed = (now - last) / 1000.0f;
			last = now;
			if (this.surface.canvas != null)
			{
				try
				{
					if (this.surface.listener != null)
					{
						this.surface.listener.draw(this.surface.canvas);
					}
				}
				finally
				{
					this.surface.holder.unlockCanvasAndPost(this.surface.canvas);
				}
			}
		}
	}
}
