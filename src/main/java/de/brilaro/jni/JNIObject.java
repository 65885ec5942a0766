package de.brilaro.jni;

/**
 * Android parent class to JNI classes
 */

public class JNIObject {
    /**
     * Equality compares only mId, so two Java wrappers around the same native object are equal.
     */
    private long mPointer = 0;    //class pointer to native c++ class
    private long mId =0;          //to compare if two object pointers are the same, even if they are two different java objects


    protected JNIObject(){}

    @Override
    public boolean equals(Object obj) {
        // hashCode is derived from mId as well, so equal objects land in the same hash bucket.
        if(obj instanceof JNIObject && ((JNIObject)obj).mId == this.mId)
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        return (int)(mId ^ (mId >>> 32));
    }
}
