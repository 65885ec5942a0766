package std.datasource;

/**
 * Runnable that replays a transaction thread's error handling with a stored throwable.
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
    // Expected to throw, so control never reaches the statement below.
    thread._lambda$run$6$AsyncIterator$TransactionThread(error);
    // the call above is expected to throw
    throw null;
  }

}
