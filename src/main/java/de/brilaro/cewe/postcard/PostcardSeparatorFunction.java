/*
 * Singleton Function that passes a DSErr to a static PostcardEditor method and ends by throwing,
 * so apply never returns a value.
 */
package de.brilaro.cewe.postcard;

import std.Function;
import std.datasource.DSErr;

public final class PostcardSeparatorFunction implements Function {

    public static final PostcardSeparatorFunction INSTANCE = new PostcardSeparatorFunction();

    private PostcardSeparatorFunction() {
    }

    @Override
    public final Object apply(Object err) {
        PostcardEditor._lambda$setSeparator$2((DSErr) err);
        throw null;
    }
}
