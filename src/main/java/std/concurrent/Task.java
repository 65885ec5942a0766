/*
 * Wraps a Callable that produces a Result in a FutureTask and chains follow-up work onto it.
 * whenDone builds a new Task whose DoneFunction reads the source future's outcome, turns failures,
 * cancellations and non-AsyncErr errors into an AsyncErr Result, and hands that Result to the
 * caller's function. The follow-up task is registered with the source future's
 * DeferredExecutionList together with its executor, and done() triggers that list. The static
 * factories submit the future to an executor and complete it with the error if submission fails.
 * withAll waits for several tasks and then runs a combining function over their results.
 */
package std.concurrent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import std.Callable;
import std.Err;
import std.Function;
import std.Lang;
import std.None;
import std.Result;

public class Task<Value> implements Interruptible {
	private final Callable<Result<Value, ? extends Err<?>>>	mFunction;
	final InternalFutureTask<Result<Value, ? extends Err<?>>>		mFuture;

	/**
	 * @deprecated use {@link #logErr()}
	 */
	@Deprecated
	public Task<Value> printOnError() {
		return logErr();
	}

	public Result<Value, AsyncErr> await() {
		try {
			// The future's own Result may carry any Err type, so it is mapped through
			// AsyncErr.failed and the caller gets an AsyncErr.
			return mFuture.get().flatMapErr(err -> AsyncErr.failed(err));
		} catch (InterruptedException e) {
			return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, "await has been interrupted - the Task may still be pending", e));
		} catch (ExecutionException e) {
			// The callable threw, and its cause is kept rather than the ExecutionException
			// wrapper.
			return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "the execution failed", e.getCause()));
		} catch (CancellationException e) {
			return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, "await has been interrupted - the Task may still be pending", e));
		}
	}

	public Task<Value> assertOk() {
		// The call stack is captured here, at the call site, because the check runs later on the
		// main executor, where this stack no longer exists.
		final String callStack = Lang.getCallStack();

		whenDone(Exec.inMain(), new Function<Result<None, ? extends Err<?>>, Result<Value, AsyncErr>>() {

			@Override
			public Result<None, ? extends Err<?>> apply(Result<Value, AsyncErr> input) {
				if (input.hasErr()) {
					Lang.println("assertion violated: ");
					Lang.println(callStack);
					input.getErr().print();
					// After the report has been printed, input.assertOk() is posted as its own
					// main-executor job.
					Exec.inMain().submit(new Runnable() {

						@Override
						public void run() {
							input.assertOk();
						}
					});
				}

				return Result.none();
			}
		});

		return this;
	}

	public static <Value> Task<Value> withAll(final Executor executor,
			final Function<Result<Value, ? extends Err<?>>, List<Result<?, AsyncErr>>>	then,
			Task<?>...	tasks) {

		// One slot per input task, filled by index, so the list handed to then keeps the order of
		// the tasks whatever order they finish in.
		final Result<?,AsyncErr>[] results = new Result[tasks.length];

		final Task<Value> task = new Task<Value>(new Callable<Result<Value,? extends Err<?>>>() {

			@Override
			public Result<Value, ? extends Err<?>> call() {
				return then.apply(Arrays.asList(results));
			}
		});

		// With no input tasks no callback would ever fire, so the combining task is submitted at
		// once over an array with no elements.
		if (tasks.length == 0) {
			Result<None, AsyncErr> settle = executor.submit(task.getFuture());

			if (settle.hasErr()) {
				task.getFuture().setException(settle.getErr().asException());
			}

			return task;
		}

		final AtomicInteger integer = new AtomicInteger();

		for (int i = 0; i < tasks.length; i++) {
			final int index = i;
			Task<?> task2 = tasks[i];

			// Each callback receives its source's AsyncErr-wrapped outcome and stores it at that
			// task's own index.
			task2.whenDone(Exec.blocking(), input -> {
				results[index] = input;

				// the combined task is scheduled once the last task has finished
				if (integer.incrementAndGet() == tasks.length) {
					Result<None, AsyncErr> map = executor.submit(task.getFuture());

					if (map.hasErr()) {
						task.getFuture().setException(map.getErr().asException());
					}
				}

				return Result.none();
			});
		}

		return task;
	}
	
	/**
	 * Builds an already completed task: an ok value is cast across, an AsyncErr result is passed
	 * on as it is, and any other error is wrapped as Failed.
	 */
	public static <Value, E extends Err<?>> Task<Value> create(Result<Value, E> val) {
		SettableTask<Value> settableTask = SettableTask.create();
		
		if (val.isOk()) {
			settableTask.set(Result.castOk(val));
		} else if (val.getErr() instanceof AsyncErr) {
			settableTask.set((Result<Value, AsyncErr>) (Result<Value, ?>) val);
		} else {
			settableTask.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, val.getErr())));
		}
		
		return settableTask;
	}

	public static <Value> Task<Value> create(Executor executor, Callable<Result<Value, ? extends Err<?>>> function) {
		final Task<Value> task = new Task<Value>(function);

		// If the executor refuses the future, the task is completed with that error, so get() and
		// await() return instead of blocking on a future that never runs.
		Result<None, AsyncErr> val = executor.submit(task.getFuture());

		if (val.hasErr()) {
			task.getFuture().setException(val.getErr().asException());
		}

		return task;
	}

	public Task<Value> logErr() {
		whenDone(Exec.inMain(), new Function<Result<None, ? extends Err<?>>, Result<Value, AsyncErr>>() {

			@Override
			public Result<None, ? extends Err<?>> apply(Result<Value, AsyncErr> input) {
				if (input.hasErr()) {
					input.getErr().print();
				}
				return Result.none();
			}
		});

		return this;
	}

	Task(Callable<Result<Value, ? extends Err<?>>> function) {
		mFunction = function;
		mFuture = new InternalFutureTask<Result<Value, ? extends Err<?>>>(function);
	}

	@Override
	public void interrupt() {
		// cancel(true) interrupts the running thread if the callable has started, and it also
		// completes the future, so tasks chained with whenDone then see an Ignored AsyncErr.
		mFuture.cancel(true);
	}

	InternalFutureTask<Result<Value, ? extends Err<?>>> getFuture() {
		return mFuture;
	}

	public <NewRes> Task<NewRes> whenDone(Executor executor, Function<Result<NewRes, ? extends Err<?>>, Result<Value, AsyncErr>> doneFunction) {
		// The DoneFunction exists before the Task that wraps it and is filled in by init
		// afterwards; it reads its fields only when the follow-up task runs.
		DoneFunction<NewRes, Value> func = new DoneFunction<NewRes, Value>();

		Task<NewRes> task = new Task<NewRes>(func);
		func.init(this, doneFunction);

		mFuture.addCallbackTask(executor, task);

		return task;
	}

	/**
	 * Called from the future's done() after the callbacks have been dispatched; subclasses release
	 * per-task state here.
	 */
	protected void futureIsDone() {
	}

	public static class SettableTask<Value> extends Task<Value> {
		SettableTask() {
			// The callable returns null and is not submitted by create(Result); the value arrives
			// through set.
			super(new Callable<Result<Value,? extends Err<?>>>() {

				@Override
				public Result<Value, ? extends Err<?>> call() {
					return null;
				}
			});
		}

		public static <T> SettableTask<T> create() {
			return new SettableTask<T>();
		}

		public void set(Result<Value, AsyncErr> val) {
			// Completing the future fires done(), so tasks registered through whenDone are
			// dispatched at this point.
			mFuture.set(val);
		}
	}

	class InternalFutureTask<V> extends FutureTask<V> {
		private final DeferredExecutionList	mExecutionList	= new DeferredExecutionList();

		public InternalFutureTask(Callable<V> callable) {
			super(callable);
		}

		@Override
		protected void done() {
			// Callbacks are dispatched before futureIsDone, so a subclass clears its state only
			// after the callbacks have been handed off.
			super.done();
			mExecutionList.execute();

			futureIsDone();
		}
		
		void addCallbackTask(Executor executor, Task<?> task) {
			mExecutionList.addOrExecute(executor, task);
		}

		/**
		 * Overridden to open the protected FutureTask completion methods to this package, so tasks
		 * can be completed from outside their callable.
		 */
		@Override
		protected void set(V v) {
			super.set(v);
		}

		@Override
		protected void setException(Throwable t) {
			super.setException(t);
		}
	}

	private static final class DoneFunction<NewRes, Value> implements Callable<Result<NewRes,? extends Err<?>>> {
		private Function<Result<NewRes, ? extends Err<?>>, Result<Value, AsyncErr>> mFunc;
		private Task<Value> mSourceTask;

		void init(Task<Value> sourceTask, Function<Result<NewRes, ? extends Err<?>>, Result<Value, AsyncErr>> func) {
			mFunc = func;
			mSourceTask = sourceTask;
		}

		public Result<NewRes, ? extends Err<?>> call() {
			Function<Result<NewRes, ? extends Err<?>>, Result<Value, AsyncErr>> func = mFunc;
			Task<Value> sourceTask = mSourceTask;
			
			if (func == null || sourceTask == null) {
				return func.apply(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "function has been discarded")));
			}

			Result<Value, ? extends Err<?>> input;

			try {
				input = sourceTask.mFuture.get();

				// A callable that returns null becomes a Failed error instead of a null input.
				if (input == null) {
					input = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "the task returned null, which is not allowed"));
				}

				if (input.hasErr() && !(input.getErr() instanceof AsyncErr)) {
					input = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, input.getErr()));
				}

			} catch (InterruptedException e) {
				// Interruption while waiting skips func entirely and returns the error directly.
				return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
			} catch (ExecutionException e) {
				// A cancellation cause counts as Ignored, like a direct cancellation; other causes
				// become Failed with the cause unwrapped.
				if (e.getCause() instanceof CancellationException) {
					input = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, e));
				} else {
					input = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e.getCause()));
				}
			} catch (CancellationException e) {
				input = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, e));
			} catch (Throwable e) {
				input = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
			}

			// any error has been wrapped into an AsyncErr above
			Result<NewRes, ? extends Err<?>> applied = func.apply((Result<Value, AsyncErr>) input);

			return applied;
		}
	}

}
