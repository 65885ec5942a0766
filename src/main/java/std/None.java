/*
 * Single-value type used as a non-null "nothing" marker, for example by Lang's matchers.
 */
package std;

public enum None {
    NIL
}
