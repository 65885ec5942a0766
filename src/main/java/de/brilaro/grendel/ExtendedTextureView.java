package de.brilaro.grendel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * A texture view with its own render thread: jobs posted to it run there in order, and while the
 * thread runs, the frame callback is called once per frame.
 */
public class ExtendedTextureView extends TextureView
{
	private static final long FRAME_MILLIS = 16;

	private final List<Runnable> mPendingJobs = new ArrayList<>();
	private HandlerThread mRenderThread;
	private Handler mHandler;
	private Runnable mCallback;
	private Runnable mOnRenderThreadExit;

	private final Runnable mFrame = new Runnable()
	{
		@Override
		public void run()
		{
			Runnable callback = mCallback;
			if (callback != null)
			{
				callback.run();
			}
			Handler handler = mHandler;
			if (handler != null)
			{
				handler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	public ExtendedTextureView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The work of one frame, run on the render thread.
	 */
	public void setCallback(Runnable callback)
	{
		mCallback = callback;
	}

	public Runnable getCallback()
	{
		return mCallback;
	}

	/**
	 * Runs the job on the render thread; while the thread is stopped, jobs wait for its start.
	 */
	public synchronized void postJob(Runnable job)
	{
		if (mHandler != null)
		{
			mHandler.post(job);
		} else
		{
			mPendingJobs.add(job);
		}
	}

	/**
	 * Runs on the render thread when it stops.
	 */
	public synchronized void setOnRenderThreadExit(Runnable onExit)
	{
		mOnRenderThreadExit = onExit;
	}

	public synchronized void startRenderThread()
	{
		if (mRenderThread != null)
		{
			return;
		}
		mRenderThread = new HandlerThread("render");
		mRenderThread.start();
		mHandler = new Handler(mRenderThread.getLooper());
		for (Runnable job : mPendingJobs)
		{
			mHandler.post(job);
		}
		mPendingJobs.clear();
		mHandler.post(mFrame);
	}

	/**
	 * Stops the render thread after the jobs posted so far, and waits for it.
	 */
	public void stopRenderThread()
	{
		HandlerThread thread;
		synchronized (this)
		{
			if (mRenderThread == null)
			{
				return;
			}
			thread = mRenderThread;
			final Handler handler = mHandler;
			final Runnable onExit = mOnRenderThreadExit;
			handler.removeCallbacks(mFrame);
			handler.post(() -> {
				if (onExit != null)
				{
					onExit.run();
				}
			});
			thread.quitSafely();
			mRenderThread = null;
			mHandler = null;
		}
		try
		{
			thread.join();
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
