/*
 * Narrows java.util.concurrent.Callable so that call() declares no checked exception.
 */
package std;

public interface Callable<V> extends java.util.concurrent.Callable<V>
{
	@Override
	V call();
}
