package de.brilaro.cewe.std;

import go.Seq;

import java.util.Arrays;

/**
 * Box is a boxed universal value with support for most fundamental Go types.
 * Any type X can be boxed into a Box, which allows the wrapping program
 * to labels X as one of several fundamental types. Additionally, for cases
 * where both the wrapper program and the Go code needs to agree on the
 * label, Box can hold a user-defined type name which itself is not
 * otherwise labeled in any fashion by the wrapper or by Box.
 */
public final class Box implements Seq.Proxy {
    static {
        Std.touch();
    }

    /**
     * Go reference number; tracked at construction so Go keeps the value alive while this object
     * lives.
     */
    private final int refnum;

    @Override
    public final int incRefnum() {
        // Adds a Go reference before the number is passed to Go.
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a reference number already made by Go.
     */
    Box(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Makes a new Go value and tracks its number.
     */
    public Box() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();
    

    public native boolean isNil();
    

    public native boolean isString();
    

    public native boolean isInt64();
    

    public native boolean isInt32();
    

    public native boolean isInt16();
    

    public native boolean isInt8();
    

    public native boolean isSlice();
    

    public native boolean isStrMap();
    

    public native boolean isMap();
    

    public native String string();
    

    public native int int32();
    

    public native long int64();
    

    public native long int_();
    

    public native double float64();
    

    public native boolean bool();
    

    public native Slice asSlice();
    

    public native StrMap asStrMap();
    

    public native Map asMap();
    

    public native String asString() throws Exception;
    

    public native int asInt32() throws Exception;
    

    public native short asInt16() throws Exception;
    

    public native byte asInt8() throws Exception;
    

    public native long asInt64() throws Exception;
    

    public native Context asContext();
    

    public native Box set(Box o);
    

    public native Box setString(String str);
    

    public native Box setInt64(long i);
    

    public native Box setInt32(int i);
    

    public native Box setInt16(short i);
    

    public native Box setInt8(byte i);
    

    public native Box setInt(long i);
    

    public native Box setFloat64(double f);
    

    public native Box setFloat32(float f);
    

    public native Box setBool(boolean b);
    

    public native Box setSlice(Slice s);
    

    public native Box setStrSlice(StrSlice s);
    

    public native Box setStrMap(StrMap m);
    

    public native Box setMap(Map m);
    

    public native String typeName();
    

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Box)) {
            return false;
        }
        Box that = (Box)o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        // Shows the boxed content through the native string().
        return string();
    }
}
