/*
 * Stand-in for the native SVG engine (not available here): the target that a document is
 * rendered into (the document's render fills its shapes on the layout engine's output context).
 */
package de.brilaro.svg;

import java.io.Closeable;

/**
 * A render target of the SVG engine: an output context of the layout engine and the bindings for
 * the files the document refers to.
 */
public class OutputContext implements Closeable {
	private final de.brilaro.bellerophonjni.api.OutputContext mTarget;
	private final InputBindings mBindings;

	public OutputContext(de.brilaro.bellerophonjni.api.OutputContext target, InputBindings bindings) {
		mTarget = target;
		mBindings = bindings;
	}

	public de.brilaro.bellerophonjni.api.OutputContext getTarget() {
		return mTarget;
	}

	public InputBindings getBindings() {
		return mBindings;
	}

	@Override
	public void close() {
	}
}
