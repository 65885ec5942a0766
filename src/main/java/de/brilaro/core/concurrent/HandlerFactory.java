/*
 * Creates IHandler instances for the current platform and keeps one lazily created default handler
 * that other code posts work to. createHandler resolves the handler class once per factory:
 * CommonHandler on plain Java, a class loaded by name on Android. Any failure in that choice falls
 * back to CommonHandler. setDefaultHandler replaces the default outright, and later
 * getDefaultHandler calls return it.
 */
package de.brilaro.core.concurrent;

import de.brilaro.core.app.Environment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

public class HandlerFactory
{
	private static HandlerFactory mFactory;

	private Class<? extends IHandler> mHandlerClass;
	private IHandler mDefaultHandler;

	private HandlerFactory()
	{
		
	}
	
	public static HandlerFactory getInstance()
	{
		if(mFactory == null)
			mFactory = new HandlerFactory();
		return mFactory;
	}
	
	/**
	 * The chosen class is cached, but every call makes a new instance through its no-argument
	 * constructor, so each call returns a separate handler. If that instantiation fails, the
	 * exception is wrapped in a RuntimeException.
	 */
	public IHandler createHandler()
	{
		if(mHandlerClass == null)
		{
		   try
		   {
               switch (Environment.getInstance().getPlatform().getType())
               {
                   case JAVA_SE:
                   {
                       mHandlerClass = CommonHandler.class;
                       break;
                   }
                   case ANDROID:
                   {
                       mHandlerClass = (Class<? extends IHandler>) Class.forName("de.brilaro.lib.app2.HandlerAndroid");
                       break;
                   }
                   default:
                   {
                       // Thrown on purpose into the catch below, so an unknown platform type is
                       // logged and ends with the CommonHandler fallback.
                       throw new RuntimeException("no handler for " + Environment.getInstance().getPlatform().getType());
                   }
               }
		   }catch(Exception e)
		   {
			   LoggerFactory.getLogger(HandlerFactory.class).warn("cannot use any handler implementation", e);
			   // Fallback
			   mHandlerClass = CommonHandler.class;
		   }
		}
		 
		try
		{
			return mHandlerClass.newInstance();
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public void setDefaultHandler(IHandler handler)
	{
		mDefaultHandler = handler;
	}
	
	/**
	 * Checks the field, then checks it again under the factory's lock, so callers racing on the
	 * first access create only one default handler.
	 */
	public IHandler getDefaultHandler()
	{
		if(mDefaultHandler == null)
		{
			synchronized (this)
			{
				if(mDefaultHandler == null)
					mDefaultHandler = createHandler();
			}
		}
		return mDefaultHandler;
	}

	/**
	 * Runs posted work on one thread of a single-thread scheduled executor, so runnables execute
	 * one at a time in submission order. post and postDelayed always report true.
	 */
	public static class CommonHandler implements IHandler
	{
	    private Thread handlerThread;
		private ScheduledExecutorService service;
		
		public CommonHandler()
		{
			this("commonhandler");
		}
		public CommonHandler(String name)
		{
			service = Executors.newSingleThreadScheduledExecutor(
                new NamedThreadFactory(name, Thread.NORM_PRIORITY, true){
                    @Override
                    public Thread newThread(Runnable r) {
                        // Keeps a reference to the single worker thread the executor creates.
                        handlerThread = super.newThread(r);
                        return handlerThread;
                    }
                });
		}
		
		@Override
		public boolean post(Runnable r)
		{
			service.execute(r);
			return true;
		}
		@Override
		public boolean postDelayed(Runnable r, long delayMillis)
		{
			service.schedule(r, delayMillis, TimeUnit.MILLISECONDS);
			return true;
		}

        @Override
        public void removeCallbacks(Runnable r) {
            //TODO: HandlerFactory has no removeCallback-implementation
        }
    }
	
}
