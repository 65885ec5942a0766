package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import org.w3c.dom.Document;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.custom_copyrights.CustomCopyright;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;

/**
 * Finds the custom copyright SVG (CustomCopyright.CUSTOM_COPYRIGHT_FILE) in the data sources of a
 * pool, so that calendars and cards can copy it into their project.
 */
public final class UtilCustomCopyright {

    private UtilCustomCopyright() {
    }

    /**
     * The custom copyright of the first data source of the pool that holds one; none if no source
     * holds one or it can't be read.
     */
    public static Optional<Document> getCustomCopyright(DataSourcePool pool) throws InterruptedException {
        for (DataSource dataSource : pool.getDataSources()) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (CustomCopyright.hasCustomCopyright(dataSource).get(false)) {
                Result<Document, DSErr> document = CustomCopyright.getCustomCopyright(dataSource).logErr();
                if (document.isOk()) {
                    return Optional.some(document.get());
                }
            }
        }
        return Optional.none();
    }

    /**
     * As getCustomCopyright, but only while the customization's COPY_CUSTOM_COPYRIGHT switch is on.
     */
    public static Optional<Document> getCustomCopyrightIfEnabled(Context context, DataSourcePool pool) throws InterruptedException {
        if (!AbsApplicationCewe.getCWMCustomization(context).getConfiguration().isCopyCustomCopyright()) {
            return Optional.none();
        }
        return getCustomCopyright(pool);
    }
}
