package std

import kotlin.sequences.Sequence
import kotlin.sequences.SequenceScope
import kotlin.sequences.sequence

private suspend fun SequenceScope<Any>.yieldTraceOfErr(err: Err<*>?) {
  // A null Err yields nothing.
  var e: Err<*>? = err ?: return
  while (e != null) {
    yield(e)
    // Each Err emits its throwable branch fully before moving to its causeErr, so the trace is
    // depth-first.
    yieldTraceOfThrowable(e.causeThrowable.asNullable())
    e = e.causeErr.asNullable()
  }
}

private suspend fun SequenceScope<Any>.yieldTraceOfThrowable(e: Throwable?) {
  var e: Throwable? = e ?: return
  while (e !== null) {
    yield(e)
    // An ErrException carrying an Err switches back to the Err walk, so mutual nesting is followed
    // both ways.
    yieldTraceOfErr((e as? Err.ErrException)?.errCause)
    // a throwable that is its own cause ends the chain
    e = e.cause?.takeIf { it !== e }
  }
}

/**
 * Getting the trace for error and it's linked internally throwables. <br/>
 * Note if the [Err.causeThrowable] contains another Err it will provide that one and getting trace from that one. <br/>
 * This is important as if the causeThrowable non-recursively provide causeErr -> causeThrowable events may be different message and data or be absent.
 */
val Err<*>.traceSequence: Sequence<Any> get() = sequence {
  // Lazy: nothing is walked until the sequence is iterated, and each iteration walks again.
  yieldTraceOfErr(this@traceSequence)
}

/**
 * Getting just all the trace of the throwable and its linked throwables. <br/>
 * Note if the throwable has [Throwable.cause] or [Err.causeThrowable] that contains some larger trace of underlying event is possible
 * that it has some added value info while just simple trace of exception not that much as may also occure in some other case for different stack traces.
 */
val Throwable.traceSequence: Sequence<Any> get() = sequence {
  yieldTraceOfThrowable(this@traceSequence)
}
