/*
 * Converts objects and bundle contents into other forms. marshallInto serializes an object to XML
 * under a root element named by the key, gzips it and stores the bytes in a bundle. unmarshallFrom
 * reverses those steps for the same key and target class. toJSON copies bundle entries into a
 * JSONObject, and BundleBuilder chains string and parcelable puts onto one bundle.
 */
package de.brilaro.android.core.utils;

import android.os.Bundle;
import android.os.Parcelable;

import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class UtilBundle {

    /**
     * Similar to putParcelable but can transfer more data
     */
    public static Bundle marshallInto(Bundle bundle, String key, Object obj) {
        // A null object leaves the bundle untouched, so the result is null when no bundle was
        // passed in either.
        if (obj == null) {
            return bundle;
        }
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
            // The gzip stream is closed before bos.toByteArray() is read, so the trailer is
            // written and the stored bytes form a complete gzip stream.
            try (GZIPOutputStream gos = new GZIPOutputStream(bos);) {
                Document d = XMLHelper.createDocument(key);
                new XMLMarshaller().marshal(d.getDocumentElement(), obj);
                XMLHelper.transform(d, gos);
            } catch (Throwable t) {throw new RuntimeException(t);}
            // A new bundle is created only when there is data to store.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putByteArray(key, bos.toByteArray());
            return bundle;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T unmarshallFrom(Bundle bundle, String key, Class<T> clazz) {
        // A missing bundle or key gives null. Bytes that are not valid gzip or XML surface as
        // RuntimeException.
        if (bundle == null) {
            return null;
        }
        byte[] bytes = bundle.getByteArray(key);
        if (bytes == null) {
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        try (GZIPInputStream gis = new GZIPInputStream(bis);) {
            Document d = XMLHelper.load(gis);
            return new XMLUnmarshaller().unmarshal(d.getDocumentElement(), clazz);
        } catch (Throwable e) {throw new RuntimeException(e);}

    }

    public static JSONObject toJSON(Bundle bundle) {
        JSONObject obj = new JSONObject();
        if (bundle == null) {
            return obj;
        }

        for (String key : bundle.keySet()) {
            try {
                // Values that JSONObject rejects, such as a non-finite double, are skipped without
                // notice.
                obj.put(key, bundle.get(key));
            } catch (JSONException e) {
            }
        }

        return obj;
    }

    /**
     * Utility to quick add key-value pairs to bundles
     */
    public static class BundleBuilder {

        private Bundle mb;

        /**
         * Creates a new Bundle with the given root entity as reference
         */
        public BundleBuilder(Bundle rootEntity) {
            // A given bundle is written to in place, not copied.
            mb = rootEntity;
            if (mb == null) {
                mb = new Bundle();
            }
        }

        public BundleBuilder putString(String name, String value) {
            mb.putString(name, value);
            return this;
        }

        public BundleBuilder putParcelable(String name, Parcelable p) {
            mb.putParcelable(name, p);
            return this;
        }

        public Bundle getBundle() {
            return mb;
        }
    }

}
