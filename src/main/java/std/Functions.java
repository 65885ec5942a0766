package std;

/**
 * Functions of more than one argument.
 */
public final class Functions
{
	/**
	 * Two-argument function returning R.
	 */
	public interface Function2<R, T0, T1>
	{
		R apply(T0 value0, T1 value1);
	}

	/**
	 * Three-argument function returning R.
	 */
	public interface Function3<R, T0, T1, T2>
	{
		R apply(T0 value0, T1 value1, T2 value2);
	}
}
