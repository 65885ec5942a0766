package de.brilaro.cewe.applib.core.utils.googlePhotosMigration;

import android.content.Context;

import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Set;

import std.datasource.abstractions.dao.Id;

/**
 * Gathers the metadata the migration maps with: that of the Picasa images of all projects, then
 * that of the Google Photos library.
 */
class GooglePhotosCollector {

    /**
     * @param wait true collects on the calling thread, false in the background
     */
    static void collectGooglePhotosData(final Context activityContext, final GooglePhotosMigration migration, boolean wait) throws Exception {
        if (!wait) {
            Forked.forkRunIgnoreInterrupt(() -> {
                try {
                    collectGooglePhotosData(activityContext, migration, true);
                } catch (Exception err) {
                    Interrupt.rethrow(err);
                    Log.e(GooglePhotosCollector.class, err);
                }
            });
            return;
        }
        Set<Id> picasaIds = migration.loadRequiredPicasaFiles();
        if (picasaIds != null && !picasaIds.isEmpty()) {
            migration.getMapper().gatherPicasaPaths(new ArrayList<>(picasaIds));
        }
        GooglePhotosMigrationUI.prepareGooglePhotosMigration(migration, activityContext);
    }
}
