package de.brilaro.core.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Collection of methods which suppress interruptions.
 */
public final class Uninterruptibles {

	/**
	 * Waits for the given future to complete and ignores intermediate
	 * interruptions by restoring the interrupted state on {@link Future#get()}
	 */
	public static <V> V getUninterruptibly(Future<V> pFuture) throws ExecutionException {
		boolean interrupted = false;
		try {

			// Interrupts only set a flag and the wait is repeated; the flag is restored in
			// finally, even when get throws ExecutionException.
			while (true) {
				try {
					return pFuture.get();
				} catch (InterruptedException ex) {
					interrupted = true;
				}
			}
		} finally {
			if (interrupted) {// recover the state
				Thread.currentThread().interrupt();
			}
		}
	}
}
