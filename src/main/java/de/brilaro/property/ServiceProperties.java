/*
 * Stores property contracts as one JSON file per contract interface inside a directory, and names
 * each file after the interface's fully qualified name. Reading and writing go through
 * Properties.read and Properties.write and hold a per-container lock, so calls on one instance
 * never interleave their file access. Load failures are logged and replaced by a fresh
 * auto-implemented instance. Save failures are logged and never thrown to the caller.
 */
package de.brilaro.property;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.LoggerFactory;

import std.Panic;
import std.Result;

/**
 * This is a small persistence solution for properties, storing one json file per contract in a directory.
 */
@Deprecated
public class ServiceProperties implements PropertiesContainer {
    private final File mDir;
    private final Object mLock;

    /**
     * Creates the directory on demand and raises a Panic if it still does not exist afterwards.
     */
    private ServiceProperties(File dir) {
        mDir = dir;
        mLock = new Object();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.exists()) {
            throw new Panic("failed to create: " + dir);
        }
    }

    /**
     * Creates a properties container which is completely backed up by json.
     *
     * @param dir the directory, which holds existing or will hold new json files.
     * @return a new container instance.
     */
    public static PropertiesContainer createJsonPersistenceInFolder(File dir) {
        return new ServiceProperties(dir);
    }

    @Override
    public <T> T getProperties(Class<T> type) {
        synchronized (mLock) {
            File file = new File(mDir, type.getName());
            if (file.exists()) {
                try {
                    FileInputStream fin = new FileInputStream(file);
                    try {
                        JSONObject obj = JSONObject.read(fin);
                        Result<T, SerializerErr> res = Properties.read(type, obj);
                        if (res.isOk()) {
                            return res.get();
                        }
                        LoggerFactory.getLogger(getClass()).error("failed to load properties ", res.getErr().asException());
                    } finally {
                        fin.close();
                    }
                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error("failed to load properties ", e);
                } catch (JSONException e) {
                    LoggerFactory.getLogger(getClass()).error("failed to load properties ", e);
                }
            }
            T props = Properties.autoImplement(type);
            return props;
        }
    }

    @Override
    public <T> void setProperties(T oldinstance) {
        synchronized (mLock) {
            // The runtime class must implement exactly one interface, which is what an
            // auto-implemented proxy of a single contract has. That interface chooses the file;
            // for example, a proxy of a.b.Settings is stored in a file named "a.b.Settings" in the
            // directory.
            Class<?>[] interfaces = oldinstance.getClass().getInterfaces();
            if (interfaces.length != 1) {
                LoggerFactory.getLogger(getClass()).error("only support 1 single interface, the guy {" +
                        "} has {}", oldinstance, interfaces);
                return;
            }

            Class<T> cls = (Class<T>) interfaces[0];
            File file = new File(mDir, cls.getName());
            try {

                // The instance is serialized before the file is opened, so a serializer error
                // leaves the stored file untouched.
                Result<JSONObject, SerializerErr> obj = Properties.write(cls, oldinstance, JSONObject.class);
                if (!obj.isOk()) {
                    LoggerFactory.getLogger(getClass()).error("failed to save properties ", obj.getErr
                            ().asException());
                    return;
                }
                // Opening the stream truncates any existing file, so a failure while writing can
                // leave the file shorter than before.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    obj.get().write(fout);
                } finally {
                    fout.close();
                }
            } catch (IOException e) {
                LoggerFactory.getLogger(getClass()).error("failed to save properties ", e);
            }
        }
    }
}
