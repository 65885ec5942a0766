/*
 * A function from V to R whose body may throw E.
 */
package std;

public interface ExceptionalFunction<R, V, E extends Throwable>
{
	R apply(V v) throws E;
}
