package std;

import java.io.InterruptedIOException;

/**
 * An Uninterruptible is any implementation which handles various {@link InterruptedException} mechanisms.
 */
public interface Uninterruptible
{
  /**
   * Handles an interrupt by applying the related internal handling of the class to return to the operational state.
   *
   * @throws InterruptedException the interrupted exception
   * @throws InterruptedIOException the interrupted IO exception
   */
  void handleInterrupt() throws InterruptedException, InterruptedIOException;
}
