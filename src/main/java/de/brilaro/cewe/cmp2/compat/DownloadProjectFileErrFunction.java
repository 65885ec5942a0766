/*
 * Singleton Function that casts its argument to DSErr, hands it to a static CompatSession helper
 * for project-file downloads, then returns that same error unchanged.
 */
package de.brilaro.cewe.cmp2.compat;

import std.Function;
import std.datasource.DSErr;

final public class DownloadProjectFileErrFunction implements Function {
    public static final DownloadProjectFileErrFunction INSTANCE = new DownloadProjectFileErrFunction();

    private DownloadProjectFileErrFunction() {

    }

    @Override
    public final Object apply(Object param) {
        // An argument that is not a DSErr throws ClassCastException here.
        DSErr err = (DSErr) param;
        CompatSession._lambda$downloadProjectFile$25(err);
        return err;
    }
}
