/*
 * Bundles the arguments of one Autogenerator.autofill run into a Callable, so the run can be
 * handed to whatever executes Callables and started later. The constructor only stores its
 * arguments in public final fields. call() passes them on unchanged and returns autofill's result.
 * The stop flag and the counter are atomic holders, so the same instances can be shared with other
 * callables and threads that watch or update them.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent;

import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.core.lang.ProgressCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import std.Callable;

/**
 * Callable that runs {@link Autogenerator#autofill} with the captured arguments.
 */
public final class AutogeneratorCallable implements Callable {
	public final Thread thread;
	public final AtomicBoolean stopRequested;
	public final int fromIndex;
	public final int toIndex;
	public final CWProjectBook book;
	public final InfoAssistent info;
	public final ProgressCallback progress;
	public final AtomicInteger counter;
	public final ImagePreviews previews;


	public AutogeneratorCallable(ImagePreviews previews, int fromIndex, int toIndex,
								 Thread thread, AtomicBoolean stopRequested, CWProjectBook book, InfoAssistent info, ProgressCallback progress, AtomicInteger counter) {
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		this.thread = thread;
		this.stopRequested = stopRequested;
		this.book = book;
		this.info = info;
		this.progress = progress;
		this.counter = counter;
		this.previews = previews;
	}

	@Override
	public Object call() {
		return Autogenerator.autofill(previews,fromIndex, toIndex, thread, stopRequested, book, info, progress, counter);
	}
}
