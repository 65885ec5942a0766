package de.brilaro.cewe.applib.core.utils.googlePhotosMigration;

import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
import de.brilaro.google.GoogleClient;

import java.io.File;
import java.io.IOException;

/**
 * Store important information about the migration process in a file.
 */
public class MigrationStateMarker {
    State currentState;

    File markerFile;

    public MigrationStateMarker(File markerFile) {
        this.markerFile = markerFile;
        readState();
    }

    /**
     * Locking on the class object covers all marker instances, so reads and writes of the file
     * don't interleave.
     */
    protected void readState() {
        synchronized (getClass()) {
            try {
                currentState = GoogleClient.gson().fromJson(UtilText.readUTF(markerFile), State.class);
            } catch (Throwable err) {
                // On interrupt the previous state is kept and the file is left alone; any other
                // failure, including a missing file, resets to a blank state.
                if (!Interrupt.traceContainsInterrupt(err)) {
                    // If the file didn't exist or was malformed, create a new blank State.
                    currentState = new State();
                    // Remove the unreadable file.
                    markerFile.delete();
                }
            }
        }
    }

    protected void writeState() {
        synchronized (getClass()) {
            try {
                UtilText.writeUTF(markerFile, GoogleClient.gson().toJson(currentState));
            } catch (IOException err) {
                Log.e(getClass(), err);
            }
        }
    }

    public boolean migrationNotNeeded() {
        // The file is re-read each time so changes written by other instances are seen.
        readState();
        return currentState.migrationNotNeeded;
    }

    /**
     * Unlike setCartWasCleared this write isn't wrapped in the class lock, so the field change and
     * the write aren't atomic.
     */
    public void setMigrationNotNeeded(boolean notNeeded) {
        currentState.migrationNotNeeded = notNeeded;
        writeState();
    }

    public boolean getCartWasCleared() {
        readState();
        return currentState.cartWasCleared;
    }

    public void setCartWasCleared(boolean wasCleared) {
        synchronized (getClass()) {
            currentState.cartWasCleared = wasCleared;
            writeState();
        }
    }

    protected static class State {
        // Migration Not Needed:
        // a signal that there is no reason to look at any old projects for google photos images.
        boolean migrationNotNeeded = false;
        // Whether the cart has been cleared
        boolean cartWasCleared = false;
    }
}
