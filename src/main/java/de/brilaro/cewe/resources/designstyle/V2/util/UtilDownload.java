/*
 * Downloads the resources a design style depends on in parallel. Each layout collection, clipart,
 * passepartout, font and background name gathered from the style becomes one job, and
 * Forked.forked runs all of them with the given thread count. dlcFuture wraps each job: it times
 * the job, logs the duration, and stores the first DLCManagerException raised in a shared
 * AtomicReference. That stored error is rethrown only after forked returns. Failures are also
 * reported per resource through the optional ErrorCallback as they occur.
 */
package de.brilaro.cewe.resources.designstyle.V2.util;

import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.dlp.DLCManager.DLCManagerException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class UtilDownload {

	/**
	 * When true, each job logs one success or failure line per resource; being static, it affects
	 * every call.
	 */
	protected static boolean sVerbose = true;

	/**
	 * Invoked from inside the jobs, so calls may arrive concurrently; resourceType is a fixed
	 * label such as "clipart" or "font".
	 */
	public static interface ErrorCallback {
		void onError(String resourceType, String resourceName, Throwable t);
	}

	/**
	 * Download body whose declared checked exceptions let dlcFuture handle DLCManagerException
	 * apart from interruption.
	 */
	interface DLCJob {
		void run() throws DLCManagerException, InterruptedException;
	}

	/**
	 * The finally block logs the elapsed milliseconds even when the job fails. Only
	 * DLCManagerException is caught here, so an InterruptedException from the job propagates
	 * unchanged.
	 */
	private static Forked.Job dlcFuture(
			final String resPathForLogging, final AtomicReference<DLCManagerException> errorRef,
			final boolean interruptOnError, final DLCJob job) {
		return () -> {
			long start = System.currentTimeMillis();
			try {
				job.run();
			} catch (DLCManagerException e) {
				// Keeps only the first failure; errors from later jobs are dropped.
				errorRef.compareAndSet(null, e);
				if (interruptOnError) {
					throw new InterruptedException();
				}
			} finally {
				long dur = System.currentTimeMillis() - start;
				Log.d(UtilDownload.class, resPathForLogging + " " + dur);
			}
		};
	}

	// download design dependencies (fonts, layout collections, clipart, passepartout, backgrounds)
	public static void downloadStyleDependencies
	(DLCManager dlc, DesignStyleV2 style, int numThreads,
	 boolean ignoreErrors, ErrorCallback errorCallback)
			throws InterruptedException, DLCManagerException {
		List<Forked.Job> jobs = new ArrayList<>(16);
		AtomicReference<DLCManagerException> errorRef = new AtomicReference<>();

		for (final String layoutCollectionName : style.gatherRequiredLayoutCollections(null)) {
			// With ignoreErrors true a failure no longer interrupts, but it is still recorded and
			// thrown once all jobs finish.
			jobs.add(dlcFuture("layouts " + layoutCollectionName, errorRef, !ignoreErrors, () -> {
				try {
					dlc.getLayoutCollection(layoutCollectionName);
					if (sVerbose)
						Log.d(UtilDownload.class, "Loaded layoutCollection " + layoutCollectionName);
				} catch (Exception e) {
					if (sVerbose)
						Log.e(UtilDownload.class, "Failed layoutCollection " + layoutCollectionName);
					if (errorCallback != null)
						errorCallback.onError("layoutCollection", layoutCollectionName, e);
					// Rethrows as-is, so an InterruptedException skips errorRef while still
					// reaching the callback.
					throw e;
				}
			}));
		}
		for (final String clipartName : style.gatherRequiredCliparts()) {
			jobs.add(dlcFuture("clipart " + clipartName, errorRef, !ignoreErrors, () -> {
				try {
					dlc.getClipart(clipartName).await().get();
				if (sVerbose)
					Log.d(UtilDownload.class, "Loaded clipart " + clipartName);
				} catch (Throwable t) {
					if (sVerbose)
						Log.e(UtilDownload.class, "Failed clipart " + clipartName, t);
					if (errorCallback != null)
						errorCallback.onError("clipart", clipartName, t);
					// Any Throwable, including interruption while awaiting, becomes a
					// DLCManagerException so that dlcFuture records it.
					throw new DLCManagerException(t);
				}
			}));
		}
		for (final String passepartoutName : style.gatherRequiredPassepartouts()) {
			jobs.add(dlcFuture("passepartout " + passepartoutName, errorRef, !ignoreErrors, () -> {
				try {
					// Passepartouts are fetched through getClipart, the same call used for
					// cliparts.
					dlc.getClipart(passepartoutName).await().get();
				if (sVerbose)
					Log.d(UtilDownload.class, "Loaded passepartout " + passepartoutName);
				} catch (Throwable t) {
					if (sVerbose)
						Log.e(UtilDownload.class, "Failed passepartout " + passepartoutName, t);
					if (errorCallback != null)
						errorCallback.onError("passepartout", passepartoutName, t);
					throw new DLCManagerException(t);
				}
			}));
		}
		for (final String fontName : style.gatherRequiredFonts()) {
			// Font jobs pass false, so a font failure is recorded but never interrupts the others,
			// regardless of ignoreErrors.
			jobs.add(dlcFuture("font " + fontName, errorRef, false, () -> {
				try {
					dlc.ensureFont(fontName).await().get();
				if (sVerbose)
					Log.d(UtilDownload.class, "Loaded font " + fontName);
				} catch (Throwable t) {
					if (sVerbose)
						Log.e(UtilDownload.class, "Failed font " + fontName, t);
					if (errorCallback != null)
						errorCallback.onError("font", fontName, t);
					throw new DLCManagerException(t);
				}
			}));
		}
		for (final String backgroundName : style.gatherRequiredBackgrounds()) {
			jobs.add(dlcFuture("background " + backgroundName, errorRef, !ignoreErrors, () -> {
				try {
					dlc.getBackground(backgroundName).await().get();
				if (sVerbose)
					Log.d(UtilDownload.class, "Loaded background " + backgroundName);
				} catch (Throwable t) {
					if (sVerbose)
						Log.e(UtilDownload.class, "Failed background " + backgroundName, t);
					if (errorCallback != null)
						errorCallback.onError("background", backgroundName, t);
					throw new DLCManagerException(t);
				}
			}));
		}
		Forked.forked(jobs, numThreads);
		// Reached only after forked returns; for example, if two cliparts failed, the
		// earlier-recorded exception is thrown here.
		if (errorRef.get() != null) {
			throw errorRef.get();
		}
	}

	public static void downloadStyleDependencies
			(DLCManager dlc, DesignStyleV2 style, int numberOfThreads)
			throws InterruptedException, DLCManagerException {
		downloadStyleDependencies(dlc, style, numberOfThreads, false, null);
	}
}
