package de.brilaro.cewe.applib.core.utils

import android.content.Context
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.dsError.ErrorQueue
import de.brilaro.dsError.GlobalErrorQueue
import org.slf4j.LoggerFactory
import std.Result

object UtilErrorQueue {
	/**
	 * Wraps the given [block] and calls [handleThrowable] for a given [Throwable]. If that method returns true the
	 * [Throwable] will be given up to the [GlobalErrorQueue], otherwise it is returned as an error result.
	 */
	private fun <Res> wrap(block: ErrorQueue.Function<Res>, handleThrowable: (Throwable) -> Boolean) = ErrorQueue.Function {
		try {
			Result.ok(block.run())
		} catch (t: Throwable) {
			// Rethrowing lets GlobalErrorQueue handle the Throwable; only a false from
			// handleThrowable turns it into an error result here.
			if (handleThrowable(t)) throw t // only throw, if we want GlobalErrorQueue to handle the Throwable
			else Result.err(t)
		}
	}

	/**
	 * Calls the given function on application global error queue and returns its result. A [Throwable] escaping
	 * the queue is logged and returned as an error result. This method already calls [GlobalErrorQueue.call].
	 */
	@JvmStatic
	fun <Res> call(context: Context, block: ErrorQueue.Function<Res>, handleThrowable: (Throwable) -> Boolean = { true }): Result<Res, Throwable> {
		return try {
			// Handled Throwables come back from the queue as error results or escape it; either
			// way this method returns an error result and never throws.
			GlobalErrorQueue.call(context, wrap(block, handleThrowable))
		} catch (t: Throwable) {
			LoggerFactory.getLogger(UtilErrorQueue::class.java).error("call", t)
			Result.err(t)
		}
	}

	/**
	 * Calls the given function on application global error queue and returns its value, or null on error. A
	 * [Throwable] escaping the queue is logged. This method already calls [GlobalErrorQueue.call].
	 */
	@JvmStatic
	fun <Res> callOrNull(context: Context, block: ErrorQueue.Function<Res>, handleThrowable: (Throwable) -> Boolean = { true }): Res? {
		return try {
			// An error result from the wrapped block becomes null just like an escaping Throwable,
			// so callers cannot tell the two apart.
			GlobalErrorQueue.call(context, wrap(block, handleThrowable)).getOrNull()
		} catch (t: Throwable) {
			LoggerFactory.getLogger(UtilErrorQueue::class.java).error("callOrNull", t)
			null
		}
	}

	/**
	 * Calls the given function on application global error queue and returns its value. A [Throwable] escaping
	 * the queue or an error result is logged and rethrown. This method already calls [GlobalErrorQueue.call].
	 */
	@JvmStatic
	@Throws(Throwable::class)
	fun <Res> callOrThrow(context: Context, block: ErrorQueue.Function<Res>, handleThrowable: (Throwable) -> Boolean = { true }): Res {
		return try {
			// get() throws for an error result, so that Throwable is logged and rethrown together
			// with the ones escaping the queue.
			GlobalErrorQueue.call(context, wrap(block, handleThrowable)).get()
		} catch (t: Throwable) {
			LoggerFactory.getLogger(UtilErrorQueue::class.java).error("call", t)
			throw t
		}
	}

	/**
	 * Executes the specified [job] using a waitingDialog which ignores interrupts.
	 * The [context] and the given [job] are forwarded to [GlobalErrorQueue.runLogError].
	 */
	@JvmStatic
	fun runLogErrorInWaitingDialogIgnoreInterrupt(context: Context, job: ErrorQueue.Block) {
		// The job runs inside the waiting dialog, and its errors go to runLogError rather than to
		// the caller.
		WaitingDialog.forRunnableIgnoreInterrupt(context) {
			GlobalErrorQueue.runLogError(context, job)
		}
	}
}
