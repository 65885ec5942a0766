package de.brilaro.core.lang;

/**
 * A progress callback is used to describe the progress of the operation on a scalar dimension.
 *
 */
public interface ProgressCallback<Progress> extends Interruptable{
	/**
	 * The meaning and range of Progress are set by the producer. ComposedProgress expects Float
	 * values in [0, 1].
	 */
	void notifyProgress(Progress progress);
}
