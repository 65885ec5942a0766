/*
 * Copies a value by encoding it to bytes when constructed and decoding a fresh object on each
 * read. The runtime class seen at construction picks the format: Float as four bytes, String as a
 * length-prefixed byte array, Externalizable via writeExternal and readExternal, other
 * Serializable types via object streams; null is kept as a flag. Any other type fails in the
 * constructor with a RuntimeException.
 */
package de.brilaro.core.mbus.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class SerializedObject {
    private final boolean isNull;
    private final byte[] data;
    /**
     * Remembered so read takes the same branch serialize took; null exactly when isNull is set.
     */
    private final Class<?> clazz;

    public SerializedObject(Object obj) {
        if (obj == null) {
            this.isNull = true;
            this.data = null;
            this.clazz = null;
        } else {
            this.clazz = obj.getClass();
            this.isNull = false;
            try {
                this.data = serialize(obj);
            } catch (IOException e) {
                // Wrapped unchecked, so the constructor declares no exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    Object read() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (isNull) {
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        if (clazz == Float.TYPE || clazz == Float.class) {
            DataInputStream din = new DataInputStream(in);
            return din.readFloat();
        } else if (clazz == String.class) {
            // variant string deserializer
            DataInputStream din = new DataInputStream(in);
            // Example: "abc" was stored as the int 3 followed by three bytes, seven bytes in all;
            // the String is rebuilt with the platform default charset, the one getBytes used.
            int len = din.readInt();
            byte[] data = new byte[len];
            din.read(data);
            din.close();
            return new String(data);
        } else if (Externalizable.class.isAssignableFrom(clazz)) {
            ObjectInputStream oin = new ObjectInputStream(in);
            // Needs an accessible no-argument constructor; otherwise newInstance throws
            // InstantiationException or IllegalAccessException, which read declares.
            Externalizable e = (Externalizable) clazz.newInstance();
            e.readExternal(oin);
            return e;
        } else if (Serializable.class.isAssignableFrom(clazz)) {
            ObjectInputStream oin = new ObjectInputStream(in);
            return oin.readObject();
        } else {
            throw new RuntimeException("obviously something new has been serialized but the read method has not been updated for that");
        }

    }

    private byte[] serialize(Object o) throws IOException {
        ByteArrayOutputStream out = new de.brilaro.core.io.ByteArrayOutputStream();
        Class<?> clazz = o.getClass();
        // Branch order matters: Float and String are Serializable, and Externalizable extends
        // Serializable, so the specific formats must be tested before the generic one.
        if (clazz == Float.TYPE || clazz == Float.class) {
            // variant float serializer
            DataOutputStream dout = new DataOutputStream(out);
            dout.writeFloat((Float) o);
            dout.close();
            return out.toByteArray();
        } else if (clazz == String.class) {
            // variant string serializer
            DataOutputStream dout = new DataOutputStream(out);
            byte[] data = ((String) o).getBytes();
            dout.writeInt(data.length);
            dout.write(data);
            dout.close();
            return out.toByteArray();
        } else if (Externalizable.class.isAssignableFrom(clazz)) {
            ObjectOutputStream oout = new ObjectOutputStream(out);
            ((Externalizable) o).writeExternal(oout);
            oout.close();
            return out.toByteArray();
        } else if (Serializable.class.isAssignableFrom(clazz)) {
            ObjectOutputStream oout = new ObjectOutputStream(out);
            oout.writeObject(o);
            oout.close();
            return out.toByteArray();
        } else {
            throw new RuntimeException("only native/primitive types are supported or externalizable/serializable, but not " + clazz);
        }

    }

}
