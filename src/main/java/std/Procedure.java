/*
 * Single-argument callback without a result, used by Lang's is_ and unmatched_.
 */
package std;

public interface Procedure<V> {
    void apply(V val);
}
