/*
 * Adapts a BaseSource to the Function interface: apply casts its argument to a Result, hands it to
 * the source's onLoginResult and returns it unchanged.
 */
package de.brilaro.android.sourcemanager;

import std.Function;
import std.Result;

public final class BaseSourceLoginFunction implements Function {
    public final BaseSource source;

    public BaseSourceLoginFunction(BaseSource source) {
        this.source = source;
    }

    @Override
    public final Object apply(Object i) {
        Result result = (Result) i;
        this.source.onLoginResult(result);
        return result;
    }
}
