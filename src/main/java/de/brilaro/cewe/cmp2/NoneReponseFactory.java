package de.brilaro.cewe.cmp2;

import std.None;

/**
 * the response factory to create a NoneResponse. The API already guards against errors.
 */

public class NoneReponseFactory {

    public static CMPResponseFactory<None> factory() {
        // Ignores the body completely; this is for calls where only success or failure matters.
        return (String json) -> None.NIL;
    }
}
