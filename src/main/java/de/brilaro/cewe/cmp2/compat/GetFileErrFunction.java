/*
 * Singleton Function like the download one: it casts the argument to DSErr, passes it to a
 * CompatSession getFile helper and returns it unchanged.
 */
package de.brilaro.cewe.cmp2.compat;

import std.Function;
import std.datasource.DSErr;

final public class GetFileErrFunction implements Function {
    public static final GetFileErrFunction INSTANCE = new GetFileErrFunction();

    private GetFileErrFunction() {

    }

    @Override
    public final Object apply(Object param) {
        DSErr err = (DSErr) param;
        CompatSession._lambda$getFile$22(err);
        return err;
    }
}
