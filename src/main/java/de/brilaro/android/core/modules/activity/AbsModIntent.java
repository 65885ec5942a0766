/*
 * Lets a module launch activities for a result and receive that result as a future.
 * createFutureIntent allocates a request code and stores a FutureEvent under it; the caller starts
 * its activity with that code and hands out the future. When onActivityResult sees a code from
 * this map, an accepted result code is turned into a value by getResultInternal. Otherwise the
 * configured UnacceptedResultBehavior decides whether the future gets a default value, fails or is
 * cancelled.
 */
package de.brilaro.android.core.modules.activity;

import android.app.Activity;
import android.content.Intent;

import de.brilaro.android.core.app.ActivityModuleManager;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.FutureEvent;
import de.brilaro.core.concurrent.ListenableFuture;

import java.util.HashMap;

public abstract class AbsModIntent <Result> extends AbsModule
{
	/**
	 * Incremented before use, so the first request code handed out is 1112.
	 */
	private int	mRequestCode = 1111;

	/**
	 * Maps each request code to its pending event; createFutureIntent adds entries and
	 * onActivityResult looks them up.
	 */
	private HashMap<Integer, FutureEvent<Result>> mEvents = new HashMap<Integer,FutureEvent<Result>>();

	public AbsModIntent(String id,ModuleDependency ... dep)
	{
		super(id,dep);
	}

	private int nextRequestCode()
	{
		mRequestCode++;
		return mRequestCode;
	}
	
	public static class FutureIntent<Result>
	{
		private ListenableFuture<Result> future;
		private int requestCode;
		
		public ListenableFuture<Result> getFuture()
		{
			return future;
		}
		
		public int getRequestCode()
		{
			return requestCode;
		}
		
	}

	public enum UnacceptedResultBehavior
	{
		RETURN_UNACCEPTEDRESULT,
		THROW_RUNTIMEEXCEPTION,
		CANCEL_FUTURE
	}

	/**
	 * decides how the future returns in case of a not accepted result (use getUnacceptedResult to specify a return value for RETURN_UNACCEPETEDRESULT, see below)
	 */
	public void setUnacceptedResultBehavior(UnacceptedResultBehavior behavior)
	{
		mResultBehavior = behavior;
	}

	private UnacceptedResultBehavior mResultBehavior = UnacceptedResultBehavior.CANCEL_FUTURE;

	/**
	 * define return code which is accepted by this module, default is just RESULT_OK
	 */
	protected boolean acceptResultCode(int resultCode)
	{
		return resultCode == Activity.RESULT_OK;
	}

	/**
	 * overwrite to define the result published for RETURN_UNACCEPTEDRESULT
	 */
	protected Result getUnacceptedResult()
	{
		return null;
	}

	/**
	 * Synchronized so concurrent callers each get a distinct code and their events all land in the
	 * map.
	 */
	protected synchronized FutureIntent<Result> createFutureIntent()
	{
		final int reqCode = nextRequestCode();
		final FutureEvent<Result> event = new FutureEvent<Result>();
		mEvents.put(reqCode, event);
		
		FutureIntent<Result> futureIntent = new FutureIntent<Result>();
		futureIntent.future = event.getFuture();
		futureIntent.requestCode = reqCode;
		return futureIntent;
	}

	@Override
	public final boolean onActivityResult(final ActivityModuleManager mgm, int requestCode, int resultCode, Intent data)
	{

		final FutureEvent<Result> event = mEvents.get(requestCode);
		// Codes not in the map were not issued by this module, so false is returned and the result
		// is not claimed.
		if ( event!=null )
		{
			if (acceptResultCode(resultCode))
			{
				ListenableFuture<Result> resultFuture = getResultInternal(data);
				// The event completes only when the asynchronous result does, and a failure is
				// forwarded to it as the event's failure.
				resultFuture.addCallback(new FutureCallback<Result>()
				{

					@Override
					public void onSuccess(Result result)
					{
						event.publishResult(result);
					}

					@Override
					public void onFailure(Throwable e)
					{
						event.fail((Exception)e);
					}
				});
			}
			else
			{
				switch (mResultBehavior)
				{
					case RETURN_UNACCEPTEDRESULT:
						Result result = getUnacceptedResult();
						event.publishResult(result);
						break;
					case THROW_RUNTIMEEXCEPTION:
						event.fail(new RuntimeException("activity result is not ok: "+resultCode));
						break;
					case CANCEL_FUTURE:
						event.cancel();
						break;
				}

			}
			return true;
		}
		return false;
	}

	/**
	 * @return a future which is called back with your result
	 */
	protected abstract ListenableFuture<Result> getResultInternal(Intent data);
}
