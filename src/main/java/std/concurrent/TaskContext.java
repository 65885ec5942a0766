package std.concurrent;

/**
 * Provides progress to an asynchronous task during its execution. The interface
 * shall be used by the Task operation only. Consumers of the task communicate with
 * the Task through the <code>TaskWithProgress</code> interface only.
 * 
 * @param <ProgressType>	The data type the task produces as progress.
 */
public interface TaskContext<ProgressType> extends Progress<ProgressType> {
	/**
	 * Called by the running operation, and possibly many times. How it is delivered is up to the
	 * implementation.
	 */
	void publishProgress(ProgressType progress);
}
