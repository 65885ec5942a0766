/*
 * A single-argument function. Note that the result type R comes before the argument type V.
 */
package std;

public interface Function<R, V>
{
	R apply(V value);
}
