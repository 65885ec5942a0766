/*
 * A single-method contract for tearing down an object's held resources.
 */
package std;

public interface Destroyable
{
	void destroy();
}
