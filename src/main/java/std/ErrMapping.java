/*
 * Maps one Err value to another Err of any type.
 */
package std;

public interface ErrMapping
{
	Err<?> map(Err<?> err);
}
