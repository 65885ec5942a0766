/*
 * Adapts a JNIList to the java.util.List contract by extending AbstractList and forwarding every
 * overridden operation to the wrapped list. Inherited methods such as iteration and contains then
 * work through get and size.
 */
package de.brilaro.jni;

import java.util.AbstractList;

/**
 * implement List<T> for T (JNIObject) which implements JNILIST<T>
 */


public class JNIObjectList<T extends JNIObject> extends AbstractList<T> {
    JNIList<T> mJNIList;

    public JNIObjectList(JNIList<T> l){
        mJNIList = l;
    }

    @Override
    public void clear(){
        mJNIList.clear();
    }

    @Override
    public T remove(int pos){
        // Positions at or past size() return null instead of throwing, while set below throws for
        // the same case.
        if(pos >= size())
            return null;
        T t = get(pos);
        mJNIList.remove(pos);
        return t;
    }

    @Override
    public void add(int pos, T t){
        mJNIList.add(pos, t);
    }

    @Override
    public T set(int pos, T t){
        if(pos >= size())
            throw new IndexOutOfBoundsException();

        // The current element is read before it is replaced so it can be returned, as List.set
        // requires.
        T old = get(pos);
        mJNIList.set(pos, t);
        return old;
    }

    @Override
    public T get(int pos){
        return mJNIList.get(pos);
    }

    @Override
    public int size(){
        return mJNIList.size();
    }
}
