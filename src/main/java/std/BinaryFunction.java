/*
 * A function of two arguments that returns an R.
 */
package std;

public interface BinaryFunction<R, A1, A2>
{
	R apply(A1 a1, A2 a2);
}
