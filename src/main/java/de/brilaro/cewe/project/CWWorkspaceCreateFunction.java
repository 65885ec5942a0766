package de.brilaro.cewe.project;

import std.Function;
import std.Result;

/**
 * Function used by {@link CWWorkspace} when creating a project; always yields the captured result.
 */
public final class CWWorkspaceCreateFunction implements Function {

	public final Result result;

	public CWWorkspaceCreateFunction(Result result) {
		this.result = result;
	}

	@Override
	public Object apply(Object value) {
		// The handler result is discarded; the captured result is always returned whatever the
		// project value is.
		CWWorkspace._lambda$create$7(result, (de.brilaro.cewe.project.CWProject) value);
		return result;
	}
}
