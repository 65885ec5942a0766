/*
 * A Function yielding Boolean for a T; Function lists its result type first.
 */
package std;

public interface Predicate<T> extends Function<Boolean, T> {
}
