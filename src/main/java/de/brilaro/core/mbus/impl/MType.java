package de.brilaro.core.mbus.impl;

/**
 * Defines the semantics of signaling.
 *
 */
enum MType {
	/**
	 * A buffered invocation is guaranteed to be called exactly once as long as a handler is assigned to a bus.
	 * A buffered invocation is guaranteed to blocking until it has been executed (or its timeout elapsed).
	 * If no handler is registered, the buffered invocation is kept in a queue. If a handler is registered,
	 * all previous buffered invocations will be signaled in FIFO. Each buffered invocation returns the
	 * return value of its own invocation to the real handler.
	 */
	BufferedInvocation,

	/**
	 * A Signal invocation is send directly to the handler. If no handler is or has been registered, so the
	 * signaling event gets lost.
	 *
	 */
	SignalInvocation
}
