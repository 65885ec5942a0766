package de.brilaro.cewe.applib.print.util;

import android.content.Context;

import de.brilaro.android.sourcemanager.BmpInfoProvider_Err;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilDS;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.core.collections.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import std.Err;
import std.datasource.abstractions.dao.Id;

/**
 * Builds the error info provider that records failures in knownErrors and clears them when they
 * are fixed.
 */
public class UtilBmpInfoProvider {
    /**
     * Get the standard IBitmapInfoProvider for {@link Print}s with error handling
     */
    public static List<IBitmapInfoProvider> getPrintBmpInfoProviders(Context ctx, final List<Print> prints, final ConcurrentMap<Id, Err> knownErrors) {
        List<IBitmapInfoProvider> infoProviders = new ArrayList<>();
        UIController uiController = UIController.getInstance(ctx);
        BmpInfoProvider_Err bmpInfoErr = new BmpInfoProvider_Err(uiController);
        bmpInfoErr.setOnFail(knownErrors::put);
        bmpInfoErr.setOnFix(
                (old, newId) -> knownErrors.remove(old)
        );
        bmpInfoErr.setSimilarFailsProvider(new BmpInfoProvider_Err.SimilarFailsProvider() {
            @Override
            public List<Id> getSimilarFails(Id id, Err err) {
                // if we have a general problem with a data source, e.g. a local file has vanished, than we
                // can try to fix not so many cases but as much as possible. However, we must try to avoid
                // duplicates
                if (UtilDS.isFileNotFoundError(err)) {
                    // if we know, that is a local file, we can rule out connection problems
                    if (UtilDS.hasDataSourceBlobLocator(id)) {
                        // For a local file that is missing, other known missing-file errors from
                        // the same data source are offered for fixing too, leaving out the id
                        // itself.
                        return Collections.filter(knownErrors.keySet(), anotherId -> {
                            return !id.equals(anotherId)
                                    && UtilDS.isSameDataSource(id, anotherId)
                                    && UtilDS.isFileNotFoundError(knownErrors.get(anotherId));
                        });
                    } else {
                        // if this is a generic error, e.g. connection, we cannot assume anything else other than
                        // the ids of the current project is correct
                        List<Id> ids = new ArrayList<>();
                        // Otherwise every distinct resource id of the project's prints is
                        // returned, with duplicates removed, in print order.
                        for (Print p : prints) {
                            if (!ids.contains(p.resource().get())) {
                                ids.add(p.resource().get());
                            }
                        }
                        return ids;
                    }
                }
                // Errors other than file-not-found yield no similar fails.
                return Collections.emptyList();
            }
        });

        infoProviders.add(bmpInfoErr);
        return infoProviders;
    }
}
