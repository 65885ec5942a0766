/*
 * Keeps one boolean override flag in memory and in the file override inside MAIC_OVERRIDE_CONFIG
 * under the app's files directory. getInstance lazily creates one shared instance, reading the
 * flag from the file's first line. setOverride rewrites the file and then updates the flag. Both
 * refuse to run on the main thread because they touch disk.
 */
package de.brilaro.cewe.applib.core.maic.config;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MaicOverrideConfig {

    private static MaicOverrideConfig sInstance = null;
    /**
     * Guards writes in setOverride; it is separate from sInstanceLock, which guards only creation
     * of the instance.
     */
    private static final Object sConfigLock = new Object();
    private static final Object sInstanceLock = new Object();

    private static final String CONFIG_DIR_NAME = "MAIC_OVERRIDE_CONFIG";

    private static final String CONFIG_FILE_NAME = "override";


    private final File mConfigDir;
    private boolean isOverrideEnabled;

    public static MaicOverrideConfig getInstance(Context context) {

        // initialization reads from disk, so the main thread must not be involved
        main.assertNotInMain();

        if (sInstance == null) {
            synchronized (sInstanceLock) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (sInstance == null) {
                    init(context);
                }
            }
        }

        return sInstance;
    }

    private static void init(Context context) {
        main.assertNotInMain();
        sInstance = new MaicOverrideConfig(context);

        try {

            // A missing directory leaves the flag false, and the file check below then returns
            // early.
            if (!sInstance.mConfigDir.isDirectory()) {
                sInstance.isOverrideEnabled = false;
            }

            File configFile = new File(sInstance.mConfigDir, CONFIG_FILE_NAME);

            if (!configFile.isFile()) {
                //default is false until setOverride is called
                return;
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
                String firstLine = reader.readLine();
                // parseBoolean gives true only for "true" in any letter case; an empty file yields
                // a null line and thus false.
                sInstance.isOverrideEnabled = Boolean.parseBoolean(firstLine);
            }

        } catch (IOException e) {
            throw new RuntimeException("Failed to initalize MaicOverrideConfig", e);
        }
    }

    private MaicOverrideConfig(Context context) {
        mConfigDir = new File(context.getFilesDir(), CONFIG_DIR_NAME);
    }

    public boolean getOverride() {
        return isOverrideEnabled;
    }

    public void setOverride(boolean setTo) throws IOException {
        main.assertNotInMain();
        synchronized (sConfigLock) {

            // mkdirs runs only when the directory is missing; if it fails, IOException is thrown
            // and the flag keeps its value.
            if (!mConfigDir.isDirectory() && !mConfigDir.mkdirs()) {
                throw new IOException("Maic override Dir could not be created");
            }

            File configFile = new File(mConfigDir, CONFIG_FILE_NAME);

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(configFile))) {
                writer.write(String.valueOf(setTo));
                writer.newLine();
            }

            // Set only after the write completes, so an IOException from writing leaves the
            // in-memory flag at its old value.
            isOverrideEnabled = setTo;
        }
    }
}
