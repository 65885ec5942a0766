package std;

/**
 * Three-argument function returning R.
 */
public interface Functions$Function3<R, T0, T1, T2>
{
	R apply(T0 value0, T1 value1, T2 value2);
}
