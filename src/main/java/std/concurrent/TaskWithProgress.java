/*
 * Extends Task so that the running function receives a TaskContext through which it reports
 * progress. Each report goes first, on the reporting thread, to the optional consumer given at
 * creation, and is then submitted to the executor of every listener registered with withProgress.
 * When the future completes, futureIsDone drops the listeners and the synchronous consumer, so
 * later reports reach none of them. The context's isInterrupted reflects cancellation of the
 * future.
 */
package std.concurrent;

import java.util.ArrayList;
import java.util.List;

import std.Callable;
import std.Err;
import std.None;
import std.RefObject;
import std.Result;

/**
 * A task that publishes progress to its listener.
 * See {@link std.concurrent.Task} for more information. 
 * 
 * @param <V>   the type of the result of the task
 * @param <P>   the type of the progress information of the task
 */
public class TaskWithProgress<V,P> extends Task<V> {
	private final TaskContext<P>	mContext;
	private final List<ProgressListener<P>>	mListener = new ArrayList<ProgressListener<P>>();
	private ProgressConsumer<P> mSynchronousCallback;
	
	public interface ProgressFunction<R, P> {
		R apply(TaskContext<P> context);
	}
	
	public interface ProgressConsumer<P> {
		void onProgress(Interruptible interruptible, P progress);
	}
	
	public static <NewRes, T> TaskWithProgress<NewRes, T> create(
			final Executor executor, final Class<T> type, final ProgressFunction<Result<NewRes,? extends Err<?>>, T> function) {
		return create(executor, type, function, null);
	}
	
	public static <NewRes, T> TaskWithProgress<NewRes, T> create(
			final Executor executor, final Class<T> type, final ProgressFunction<Result<NewRes,? extends Err<?>>, T> function, ProgressConsumer<T> consumer) {
		
		// The callable needs the task it belongs to, which does not exist yet while the callable
		// is being built; the holder is filled right after construction and before submission, so
		// call() finds it set.
		final RefObject<TaskWithProgress<NewRes, T>> object = new RefObject<TaskWithProgress<NewRes, T>>();
		
		final TaskWithProgress<NewRes, T> task = new TaskWithProgress<NewRes, T>(new Callable<Result<NewRes,? extends Err<?>>>() {
			
			@Override
			public Result<NewRes, ? extends Err<?>> call() {
				return function.apply(object.get().getContext());
			}
		}, consumer);
		
		object.set(task);
		
		Result<None, AsyncErr> settle = executor.submit(task.getFuture());
		
		if (settle.hasErr()) {
			task.getFuture().setException(settle.getErr().asException());
		}
		
		return task;
	}
	
	private static class ProgressListener<P> {
		final Executor	executor;
		final ProgressConsumer<P>	consumer;
		
		public ProgressListener(Executor executor, ProgressConsumer<P> consumer) {
			this.executor = executor;
			this.consumer = consumer;
		}
	}
	
	TaskWithProgress(Callable<Result<V, ? extends Err<?>>> callable, ProgressConsumer<P> consumer) {
		super(callable);
		mSynchronousCallback = consumer;
		
		mContext = new TaskContext<P>() {
			
			@Override
			public void publishProgress(final P progress) {
				if (mSynchronousCallback != null) {
					mSynchronousCallback.onProgress(TaskWithProgress.this, progress);
				}
				
				List<ProgressListener<P>> copy;
				
				synchronized (mListener) {
					// Listeners are copied under the lock and dispatched outside it, so
					// withProgress calls made during dispatch neither wait on the lock nor change
					// the list being iterated.
					copy = new ArrayList<TaskWithProgress.ProgressListener<P>>(mListener);
				}
				
				for (final ProgressListener<P> listener : copy) {
					listener.executor.submit(new Runnable() {
						
						@Override
						public void run() {
							listener.consumer.onProgress(TaskWithProgress.this, progress);
						}
					});
				}
			}
			
			@Override
			public boolean isInterrupted() {
				return getFuture().isCancelled();
			}
		};
	}
	
	@Override
	protected void futureIsDone() {
		super.futureIsDone();
		
		synchronized(mListener) {
			mListener.clear();
		}
		
		// Both the listeners and the synchronous consumer are released once the task is done.
		mSynchronousCallback = null;
	}
	
	TaskContext<P> getContext() {
		return mContext;
	}
	
	/**
	 * A listener added here receives only reports published after this call.
	 */
	public TaskWithProgress<V, P> withProgress(Executor executor, ProgressConsumer<P> consumer) {
		synchronized (mListener) {
			mListener.add(new ProgressListener<P>(executor, consumer));
			return this;
		}
	}

	public static final class SettableTaskWithProgress<Value, Progress> extends TaskWithProgress<Value, Progress> {
		SettableTaskWithProgress() {
			super(new Callable<Result<Value,? extends Err<?>>>() {
				
				@Override
				public Result<Value, ? extends Err<?>> call() {
					return null;
				}
			}, null);
		}
	}
	
}
