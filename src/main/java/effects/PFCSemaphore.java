/*
 * Limits how many callers run a task at once through one process-wide semaphore, four permits by
 * default; setPermits swaps in a new limit, and zero turns limiting off.
 */
package effects;

import de.brilaro.core.lang.InterruptedRuntimeException;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

public class PFCSemaphore
{
	private static Semaphore semaphore = new Semaphore(4);
	
	public static void setPermits(int nPermits){
		synchronized (PFCSemaphore.class) {
			if(nPermits == 0)
				PFCSemaphore.semaphore = null;
			else
				PFCSemaphore.semaphore = new Semaphore(nPermits);
		}
	}
	
	/**
	 * Runs c while holding one permit, released in finally; any exception, interruption included,
	 * reaches the caller wrapped in a RuntimeException.
	 */
	public static <T> T locked( Callable<T> c ){
		try
		{
			// local copy, so acquire and release use the same instance even if setPermits replaces it
			Semaphore s = PFCSemaphore.semaphore;
			if(s == null)
				return c.call();
			
			try
			{
				s.acquire();
			}
			catch ( InterruptedException e )
			{
				throw new InterruptedRuntimeException( e );
			}
			try
			{
				return c.call();
			} finally{
				s.release();
			}
		}
		catch ( Throwable e )
		{
			throw new RuntimeException( e );
		}
	}
}
