/*
 * A Runnable whose run method may throw the checked exception E.
 */
package std;

public interface ExceptionalRunnable<E extends Throwable>
{
	void run() throws E;
}
