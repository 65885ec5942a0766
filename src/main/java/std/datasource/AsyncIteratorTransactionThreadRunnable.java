package std.datasource;

import std.Panic;

/**
 * Runnable that marks a crashed transaction thread as destroyed and rethrows its throwable.
 */
public final class AsyncIteratorTransactionThreadRunnable implements Runnable {

  public final AsyncIterator.TransactionThread thread;
  public final Throwable error;

  public AsyncIteratorTransactionThreadRunnable(AsyncIterator.TransactionThread thread, Throwable error) {
    this.thread = thread;
    this.error = error;
  }

  @Override
  public final void run() {
    thread.mDestroyed.set(true);
    throw new Panic("unexpected crash, rethrow in main", error);
  }

}
