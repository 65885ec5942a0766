package de.brilaro.cewe.applib.core.service.projects;

/**
 * State of a {@link ProjectJob} within the implementation of the queue
 */
public enum QueueJobStatus {
	/**
	 * Lifecycle states a job passes through and reports via onStatusChanged.
	 */
	WAIT,
	PROCESSING,
	FAILED,
	CANCELLED,
	SUCCESS,
	UNKOWN
}
