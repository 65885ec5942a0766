/*
 * Mutable single-slot holder for a reference; it stays null until set when built with no argument.
 */
package std;

public final class RefObject<T> {
    private T mRef;

    public RefObject() {
    }

    public RefObject(T val) {
        mRef = val;
    }

    public T get() {
        return mRef;
    }

    public void set(T val){
        mRef = val;
    }
}
