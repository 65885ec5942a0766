package std;

/**
 * Two-argument function returning R.
 */
public interface Functions$Function2<R, T0, T1>
{
	R apply(T0 value0, T1 value1);
}
