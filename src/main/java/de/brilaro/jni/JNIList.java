/*
 * Index-based read, write, insert and remove operations over JNIObject elements.
 */
package de.brilaro.jni;

public interface JNIList<T extends JNIObject> {
    T get(int pos);

    void set(int pos, T t);

    int size();

    void remove(int pos);

    void clear();

    void add(int pos, T t);

}
