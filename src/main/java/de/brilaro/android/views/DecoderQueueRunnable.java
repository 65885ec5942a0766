/*
 * Adapts a ViewImage2 decoder queue to Runnable, so an executor or thread can call its
 * processNext.
 */
package de.brilaro.android.views;

public final class DecoderQueueRunnable implements Runnable {

	public final ViewImage2.DecoderQueue queue;
	
	public DecoderQueueRunnable(ViewImage2.DecoderQueue decoderQueue) {
		this.queue = decoderQueue;
	}
	@Override
	public void run() {
		// Each run makes exactly one processNext call, so draining the queue needs repeated
		// scheduling.
		queue.processNext();
	}
   
}
