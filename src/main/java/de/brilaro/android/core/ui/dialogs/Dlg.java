/*
 * Static entry point for plain messages, error dialogs and one shared progress dialog for running
 * tasks and futures. Each fixShowError variant logs where it was called from, prints the error and
 * publishes its text on the standard broadcasting bus. It then fills empty source-name and
 * internet-error Optionals from the static defaults and builds and shows an error dialog through
 * DialogBuilderFactory. showTask and showFuture register work in the TaskListener singleton, which
 * holds pending tasks, pending futures and one progress dialog per Context. The first call for a
 * Context builds that dialog and adds every pending entry to it; later calls add single rows, and
 * completion callbacks remove entries from TaskListener.
 */
package de.brilaro.android.core.ui.dialogs;

import android.content.Context;
import android.view.Gravity;

import de.brilaro.android.core.R;
import de.brilaro.android.core.error.ErrorBroadcast;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.DefaultDialogTaskProgress;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.TaskListener;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.ListenableProgressFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.mbus.MessageBusFactory;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;

/**
 * All members are static, so the two default fields are shared by every caller.
 */
public class Dlg
{

	/**
	 * Default passed to error dialogs when a caller gives an empty source-name Optional; the
	 * retry/close Throwable variant always uses it.
	 */
	private static ISourceNameProvider sDefaultSourceNameProvider;

	/**
	 * Default internet-error callback, filled in the same way as the source-name default.
	 */
	private static IInternetErrorCallback sDefaultInternetErrorCallback;

	/**
	 * Each single-message overload passes a null title to the three-argument form.
	 */
	public static DialogMessage showMessage(Context context, int message)
	{
		return showMessage(context, null, TextRes.from(message));
	}

	public static DialogMessage showMessage(Context context, String message)
	{
		return showMessage(context, null, TextRes.from(message));
	}

	public static DialogMessage showMessage(Context context, TextRes message)
	{
		return showMessage(context, null, message);
	}

	public static DialogMessage showMessage(Context context, String title, String message)
	{

		return buildMessage(context).createMessageDialog(TextRes.from(title), TextRes.from(message)).show();
	}

	public static DialogMessage showMessage(Context context, TextRes title, TextRes message)
	{

		return buildMessage(context).createMessageDialog(title, message).show();
	}

	/**
	 * Show an dialog for a given error incl a short proposal how to fix this
	 */
	public static Dialog fixShowError(Context context, Err<?> err, Optional<ISourceNameProvider> sourceNameProvider)
	{
		// The caller's stack is logged at debug level before the error prints itself, so both
		// appear in the log ahead of any dialog work.
		printStackTrace();
		err.print();

		// An empty Optional is replaced by the default provider; a non-empty one is passed through
		// unchanged.
		if (sourceNameProvider.asNullable() == null)
		{
			sourceNameProvider = Optional.some(sDefaultSourceNameProvider);
		}

		// broadcast error to other receivers
		MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class)
				.onShowError(err.toString());

		// The builder receives the Err itself, not its text; the dialog is created and shown in
		// one chain, and the shown dialog is returned.
		return DialogBuilderFactory.getInstance().newDialogBuilderError(context).setError(err)
				.setSourceNameProvider(sourceNameProvider).create().show();
	}

	/**
	 * Same flow as above, plus an internet-error callback that is resolved from its default in the
	 * same way.
	 */
	public static Dialog fixShowError(Context context, Err<?> err, Optional<ISourceNameProvider> sourceNameProvider,
			Optional<IInternetErrorCallback> internetErrorCallback)
	{
		printStackTrace();
		err.print();

		// broadcast error to other receivers
		MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class)
				.onShowError(err.toString());

		if (sourceNameProvider.asNullable() == null)
		{
			sourceNameProvider = Optional.some(sDefaultSourceNameProvider);
		}

		if (internetErrorCallback.asNullable() == null)
		{
			internetErrorCallback = Optional.some(sDefaultInternetErrorCallback);
		}

		return DialogBuilderFactory.getInstance().newDialogBuilderError(context).setError(err)
				.setSourceNameProvider(sourceNameProvider).setInternetErrorCallback(internetErrorCallback).create()
				.show();
	}

	/**
	 * Show an dialog with error notification incl a short proposal how to fix this
	 */
	public static Dialog fixShowError(Context context, Throwable throwable,
			Optional<ISourceNameProvider> sourceNameProvider)
	{
		// Throwable variant: the throwable prints its own stack trace after the call-site trace is
		// logged, and its toString is what gets broadcast.
		printStackTrace();
		throwable.printStackTrace();

		// broadcast error to other receivers
		MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class)
				.onShowError(throwable.toString());
		if (sourceNameProvider.asNullable() == null)
		{
			sourceNameProvider = Optional.some(sDefaultSourceNameProvider);
		}
		// Uses setThrowable instead of setError; otherwise the dialog is built as in the Err
		// variants.
		return DialogBuilderFactory.getInstance().newDialogBuilderError(context).setThrowable(throwable)
				.setSourceNameProvider(sourceNameProvider).create().show();
	}

	public static Dialog fixShowError(Context context, Throwable throwable,
			Optional<ISourceNameProvider> sourceNameProvider,
			Optional<IInternetErrorCallback> internetErrorCallback)
	{
		printStackTrace();
		throwable.printStackTrace();

		// broadcast error to other receivers
		MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class)
				.onShowError(throwable.toString());

		if (sourceNameProvider.asNullable() == null)
		{
			sourceNameProvider = Optional.some(sDefaultSourceNameProvider);
		}

		if (internetErrorCallback.asNullable() == null)
		{
			internetErrorCallback = Optional.some(sDefaultInternetErrorCallback);
		}

		return DialogBuilderFactory.getInstance().newDialogBuilderError(context).setThrowable(throwable)
				.setSourceNameProvider(sourceNameProvider).setInternetErrorCallback(internetErrorCallback).create()
				.show();
	}

	/**
	 * Replaces the default for later calls only; builders that already got an Optional keep the
	 * object they were given.
	 */
	public static void setDefaultSourceNameProvider(ISourceNameProvider defaultSourceNameProvider)
	{
		sDefaultSourceNameProvider = defaultSourceNameProvider;
	}

	/**
	 * Same rule as the source-name default, for the internet-error callback.
	 */
	public static void setDefaultInternetErrorCallback(IInternetErrorCallback defaultInternetErrorCallback)
	{
		sDefaultInternetErrorCallback = defaultInternetErrorCallback;
	}

	/**
	 * Show an dialog for a given error incl a short proposal how to fix this
	 */
	public static Dialog fixShowError(Context context, boolean enableCatchAll, Throwable throwable, Runnable retry,
			Runnable close)
	{
		printStackTrace();
		throwable.printStackTrace();

		// broadcast error to other receivers
		MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class)
				.onShowError(throwable.toString());
		// Records whether retry was chosen, so the close handler can skip close. Example: if the
		// user taps retry, retried becomes true and retry runs, and when the dialog closes, close
		// is skipped. If the user just closes, retried stays false and close runs when it is
		// non-null.
		AtomicBoolean retried = new AtomicBoolean(false);
		// This variant takes no Optionals and always passes the static defaults; the catch-all
		// flag comes from enableCatchAll.
		Dialog dialog = DialogBuilderFactory.getInstance().newDialogBuilderError(context).setThrowable(throwable)
				.setSourceNameProvider(Optional.some(sDefaultSourceNameProvider))
				.setInternetErrorCallback(Optional.some(sDefaultInternetErrorCallback)).setRetry(() -> {
					// The flag is set before retry.run(), so it is already true if retry itself
					// closes the dialog.
					retried.set(true);
					retry.run();
				}).setEnableCatchAll(enableCatchAll).setClose((dialog1) -> {
					if (!retried.get())
					{
						// close is optional here; null means nothing extra runs on close.
						if (close != null)
						{
							close.run();
						}
					}
				}).create();
		// create() is not chained with show() here: the dialog is shown only when the builder
		// returned one, and a null result is returned as is.
		if (dialog != null)
		{
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Show an dialog for a given error incl a short proposal how to fix this
	 */
	public static Dialog fixShowError(Context context, Err<?> err, Runnable retry, DialogBuilderError.RunClose close,
			Optional<ISourceNameProvider> sourceNameProvider)
	{
		// Retry and close handlers go straight to the builder, without the retried flag the
		// Throwable variant uses.
		printStackTrace();
		err.print();

		// broadcast error to other receivers
		MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class)
				.onShowError(err.toString());

		if (sourceNameProvider.asNullable() == null)
		{
			sourceNameProvider = Optional.some(sDefaultSourceNameProvider);
		}

		return DialogBuilderFactory.getInstance().newDialogBuilderError(context).setError(err).setRetry(retry)
				.setClose(close).setSourceNameProvider(sourceNameProvider).create().show();
	}

	/**
	 * Show an dialog for a given error incl a short proposal how to fix this
	 */
	public static Dialog fixShowError(Context context, Err<?> err, Runnable retry, DialogBuilderError.RunClose close,
			Optional<ISourceNameProvider> sourceNameProvider, Optional<IInternetErrorCallback> internetErrorCallback)
	{
		printStackTrace();
		err.print();

		// broadcast error to other receivers
		MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class)
				.onShowError(err.toString());

		if (sourceNameProvider.asNullable() == null)
		{
			sourceNameProvider = Optional.some(sDefaultSourceNameProvider);
		}

		if (internetErrorCallback.asNullable() == null)
		{
			internetErrorCallback = Optional.some(sDefaultInternetErrorCallback);
		}

		return DialogBuilderFactory.getInstance().newDialogBuilderError(context).setError(err).setRetry(retry)
				.setClose(close).setSourceNameProvider(sourceNameProvider)
				.setInternetErrorCallback(internetErrorCallback).create().show();
	}

	/**
	 * Show an dialog for a given error incl a short proposal how to fix this
	 * and display an additional message
	 */
	public static Dialog fixShowError(Context context, String text, Err<?> err, Runnable retry,
			DialogBuilderError.RunClose close, Optional<ISourceNameProvider> sourceNameProvider)
	{
		// Adds the given text, converted with TextRes.from, as the dialog message alongside the
		// error.
		printStackTrace();
		err.print();

		// broadcast error to other receivers
		MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class)
				.onShowError(err.toString());

		if (sourceNameProvider.asNullable() == null)
		{
			sourceNameProvider = Optional.some(sDefaultSourceNameProvider);
		}

		return DialogBuilderFactory.getInstance().newDialogBuilderError(context).setMessage(TextRes.from(text))
				.setError(err).setSourceNameProvider(sourceNameProvider).setRetry(retry).setClose(close).create()
				.show();
	}

	/**
	 * Logs the current call stack at debug level. A local exception type is thrown and caught at
	 * once, so the logged trace carries the type name DialogShownAtException and nothing escapes
	 * this method.
	 */
	protected static void printStackTrace()
	{
		class DialogShownAtException extends Exception
		{


		}

		try
		{
			throw new DialogShownAtException();
		}
		catch (DialogShownAtException e)
		{
			LoggerFactory.getLogger(Dlg.class).debug("Dialog shown here", e);
		}
	}

	/**
	 * Progress tasks share the same path; showTask picks the progress row by checking instanceof
	 * TaskWithProgress.
	 */
	public static Dialog showTaskWithProgress(Context activity, Optional<String> name, ViewProgressTaskList.TaskType taskType,
											  TaskWithProgress<?, Float> task)
	{
		return showTask(activity, name, taskType, task);
	}

	public static Dialog showTask(Context activity, Optional<String> name, ViewProgressTaskList.TaskType taskType, Task<?> task)
	{
		// TaskListener keeps pending tasks and futures across calls, plus one progress dialog per
		// Context, so several callers share one dialog.
		TaskListener taskListener = TaskListener.getInstance();
		// The task is registered before the branch, so in the new-dialog branch the loop over
		// tasks picks it up together with any earlier tasks.
		taskListener.addTask(Pair.of(name, task));
		List<Pair<Optional<String>, Task<?>>> tasks = taskListener.getTasks();

		// An existing dialog for this Context only gets a row for the new task, since earlier rows
		// are already in it.
		if (taskListener.getDialogInstance(activity) != null)
		{
			LoggerFactory.getLogger(Dlg.class).info("### use existing dialog instance");
			DialogTaskProgress dialogInstance = taskListener.getDialogInstance(activity);
			ViewProgressTaskList view = dialogInstance.getCurrentView();
			// The row id is the pair's hash, which TaskListener uses again to remove the row, so
			// removing other rows first does not change it.
			int rowId = Pair.of(name, task).hashCode();
			if (task instanceof TaskWithProgress)
			{
				view.addTaskWithProgress(name, rowId, taskType, (TaskWithProgress) task);
			}
			else
			{
				view.addTask(name, rowId, taskType, task);
			}
			// Once the task is done, this runs on the main thread and removes the task's entry
			// from TaskListener; logErr logs any error of the returned result.
			task.whenDone(Exec.inMain(), result -> {
				taskListener.removeTask(Pair.of(name, task));
				return Result.none();
			}).logErr();
			// An existing instance that is not showing is shown again rather than rebuilt.
			if (!dialogInstance.isShowing())
			{
				dialogInstance.show();
			}
			return dialogInstance;
		}
		else
		{
			// Futures come first, then tasks; each row's id is its pair's hash, as in the branch
			// above.
			LoggerFactory.getLogger(Dlg.class).info("### create dialog instance");
			// The task list view becomes the dialog's content; DefaultDialogTaskProgress ties the
			// built dialog and this view together.
			ViewProgressTaskList content = new ViewProgressTaskList(activity);
			DialogBuilderContent dialogBuilder = DialogBuilderFactory.getInstance().newDialogBuilderContent(activity);
			// The width weight is 0.6 on smartphone screens and 0.4 otherwise; the dialog is also
			// built as not cancelable.
			DialogBuilderContent.SizeSpecDlg size = DialogBuilderContent.SizeSpecDlg
					.weightWidth(UIProperties.IsScreenSmarphone() ? 0.6f : 0.4f);
			dialogBuilder.setSizeSpec(size);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setContent(content, Gravity.CENTER | Gravity.FILL);
			dialogBuilder.setTitle(TextRes.from(R.string.libwdy_pleasewait));
			DialogContent dialog = dialogBuilder.create();
			DefaultDialogTaskProgress dialogTaskProgress = new DefaultDialogTaskProgress(dialog, content);
			// Registered before any rows are added, so from now on getDialogInstance returns it
			// for this Context, and later showTask or showFuture calls take the first branch.
			taskListener.addDialogInstance(activity, dialogTaskProgress);
			// Gives the view a back reference to its dialog wrapper.
			content.setParentDialog(dialogTaskProgress);
			Iterator<Pair<Optional<String>, Future>> iterator = taskListener.getFutures().iterator();
			while (iterator.hasNext())
			{
				Pair<Optional<String>, Future> pair = iterator.next();

				// Each pending future is cast to ListenableFuture for the callback below, so
				// TaskListener must hold only ListenableFuture instances or the cast throws
				// ClassCastException.
				Future f = pair.getSecond();
				if (f instanceof ListenableProgressFuture)
				{
					// Progress futures added from showTask always get continueTask false.
					content.addTaskWithProgress(pair.getFirst(), pair.hashCode(), taskType, (ListenableProgressFuture<?, ?>) f, false);
				}
				else
				{
					content.addTask(pair.getFirst(), pair.hashCode(), taskType, (ListenableFuture<?>) f);
				}
				((ListenableFuture<?>) f).addCallback(new PostFutureCallback()
				{
					@Override
					public void onFinished()
					{
						super.onFinished();
						// Runs after the base class's onFinished and removes this exact pair from
						// TaskListener.
						taskListener.removeFuture(pair);
					}
				});
			}
			Iterator<Pair<Optional<String>, Task<?>>> taskIterator = tasks.iterator();
			while (taskIterator.hasNext())
			{
				Pair<Optional<String>, Task<?>> taskPair = taskIterator.next();

				Task<?> t = taskPair.getSecond();

				if (t instanceof TaskWithProgress)
				{
					content.addTaskWithProgress(taskPair.getFirst(), taskPair.hashCode(), taskType, (TaskWithProgress) t);
				}
				else
				{
					content.addTask(taskPair.getFirst(), taskPair.hashCode(), taskType, t);
				}

				// Same completion cleanup as in the existing-dialog branch, done for each task
				// pair.
				t.whenDone(Exec.inMain(), result -> {
					taskListener.removeTask(taskPair);
					return Result.none();
				}).logErr();
			}

			// show() returns the dialog, which is what the caller receives.
			return dialogTaskProgress.show();
		}
	}

	/**
	 * Mirrors showTask for a ListenableFuture; continueTask is passed to progress rows and, in the
	 * existing-dialog branch, forces a plain row when true.
	 */
	public static Dialog showFuture(Context activity, Optional<String> name, ViewProgressTaskList.TaskType taskType,
			ListenableFuture<?> future, boolean continueTask)
	{
		TaskListener taskListener = TaskListener.getInstance();
		// Registered first, so the new-dialog branch below finds it in futures.
		taskListener.addFuture(Pair.of(name, future));
		List<Pair<Optional<String>, Future>> futures = taskListener.getFutures();

		if (taskListener.getDialogInstance(activity) != null)
		{
			LoggerFactory.getLogger(Dlg.class).info("### use existing dialog instance");
			DialogTaskProgress dialogInstance = taskListener.getDialogInstance(activity);
			ViewProgressTaskList view = dialogInstance.getCurrentView();
			int rowId = Pair.of(name, future).hashCode();
			// Example: continueTask true with a ListenableProgressFuture gives a plain row.
			// continueTask false with a progress future gives a progress row, and the false value
			// is passed on to it.
			if (continueTask || !(future instanceof ListenableProgressFuture))
			{
				view.addTask(name, rowId, taskType, future);
			}
			else
			{
				view.addTaskWithProgress(name, rowId, taskType, (ListenableProgressFuture) future, continueTask);
			}
			((ListenableFuture<?>) future).addCallback(new PostFutureCallback()
			{
				@Override
				public void onFinished()
				{
					super.onFinished();
					// Removes the entry for this name and future after the base class's onFinished
					// runs.
					taskListener.removeFuture(Pair.of(name, future));
				}
			});
			// The existing instance is returned without checking isShowing, unlike in showTask.
			return dialogInstance;
		}
		else
		{
			LoggerFactory.getLogger(Dlg.class).info("### create dialog instance");
			ViewProgressTaskList content = new ViewProgressTaskList(activity);
			DialogBuilderContent dialogBuilder = DialogBuilderFactory.getInstance().newDialogBuilderContent(activity);
			DialogBuilderContent.SizeSpecDlg size = DialogBuilderContent.SizeSpecDlg
					.weightWidth(UIProperties.IsScreenSmarphone() ? 0.6f : 0.4f);
			dialogBuilder.setSizeSpec(size);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setContent(content, Gravity.CENTER | Gravity.FILL);
			dialogBuilder.setTitle(TextRes.from(R.string.libwdy_pleasewait));
			DialogContent dialog = dialogBuilder.create();
			DefaultDialogTaskProgress dialogTaskProgress = new DefaultDialogTaskProgress(dialog, content);
			taskListener.addDialogInstance(activity, dialogTaskProgress);
			content.setParentDialog(dialogTaskProgress);
			Iterator<Pair<Optional<String>, Future>> iterator = futures.iterator();
			while (iterator.hasNext())
			{
				Pair<Optional<String>, Future> pair = iterator.next();

				Future f = pair.getSecond();
				if (f instanceof ListenableProgressFuture)
				{
					// Every pending progress future gets this call's continueTask, including
					// futures registered by earlier calls.
					content.addTaskWithProgress(pair.getFirst(), pair.hashCode(), taskType, (ListenableProgressFuture<?, ?>) f,
							continueTask);
				}
				else
				{
					content.addTask(pair.getFirst(), pair.hashCode(), taskType, (ListenableFuture<?>) f);
				}
				((ListenableFuture<?>) f).addCallback(new PostFutureCallback()
				{
					@Override
					public void onFinished()
					{
						super.onFinished();
						taskListener.removeFuture(pair);
					}
				});
			}
			Iterator<Pair<Optional<String>, Task<?>>> taskIterator = taskListener.getTasks().iterator();
			while (taskIterator.hasNext())
			{
				Pair<Optional<String>, Task<?>> taskPair = taskIterator.next();

				Task<?> t = taskPair.getSecond();
				if (t instanceof TaskWithProgress)
				{
					content.addTaskWithProgress(taskPair.getFirst(), taskPair.hashCode(), taskType, (TaskWithProgress) t);
				}
				else
				{
					content.addTask(taskPair.getFirst(), taskPair.hashCode(), taskType, t);
				}
				// Pending tasks get the same completion cleanup as in showTask.
				t.whenDone(Exec.inMain(), result -> {
					taskListener.removeTask(taskPair);
					return Result.none();
				}).logErr();
			}

			return dialogTaskProgress.show();
		}
	}

	/**
	 * Returns an unbuilt builder; the caller must create and show the dialog, as showMessage does.
	 */
	public static DialogBuilderMessage buildMessage(Context activity)
	{
		return DialogBuilderFactory.getInstance().newDialogBuilderMessage(activity);
	}

	/**
	 * Returns an unbuilt content builder from the same factory singleton.
	 */
	public static DialogBuilderContent buildContent(Context activity)
	{
		return DialogBuilderFactory.getInstance().newDialogBuilderContent(activity);
	}
}
