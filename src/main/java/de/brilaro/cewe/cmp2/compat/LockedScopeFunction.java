/*
 * Function bound to one Result: each apply casts its argument to CMPProject, passes both to a
 * static CompatSession helper, and returns the bound Result rather than the project.
 */
package de.brilaro.cewe.cmp2.compat;

import de.brilaro.cewe.cmp2.projects.CMPProject;

import std.Function;
import std.Result;

final public class LockedScopeFunction implements Function {
    public final Result result;

    public LockedScopeFunction(Result result) {
        this.result = result;
    }

    @Override
    public final Object apply(Object param) {
        CompatSession._lambda$onLockedScope$1(result, (CMPProject) param);
        return result;
    }
}
