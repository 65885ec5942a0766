package std;

/**
 * Lets an object feed its own fields into a HashCalculator; update(Hashable) calls it.
 */
public interface Hashable
{
	void hash(HashCalculator calculator);
}
