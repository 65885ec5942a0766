package de.brilaro.cewe.applib.core.ui.task.startscreen;

import android.content.Context;

import de.brilaro.android.core.utils.UtilJKVC;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is the storage class for the startscreen
 */
public class UtilStartscreenNew {

	private static List<String> sVisitedStartscreenClasses = new ArrayList<>();

	static AtomicInteger         sWriteOrder = new AtomicInteger();
	static AtomicInteger         sCurrentWriter = new AtomicInteger();

	public static Integer loadActiveTab(Context c) {
		try {
			// Returns null both when nothing was saved and when the load fails or is interrupted.
			return (Integer) UtilJKVC.getInstance().loadDataTransient("savedTab", UtilStartscreenNew.class).get();
		} catch (InterruptedException | ExecutionException e) {
			return null;
		}
	}

	public static void saveActiveTab(Context c, int activetab) {

		UtilJKVC.getInstance().saveDataTransient("savedTab", UtilStartscreenNew.class, activetab);
	}

	public static void removeSavedActiveTab(Context context) {
		UtilJKVC.getInstance().removeDataTransient("savedTab", UtilStartscreenNew.class);
	}

	/**
	 * Removes the current states of every photo titles overview
	 * 
	 * @param context
	 */
	public static void clearSavedStartScreenSelectionState(Context context) {
		// Clears the stored selection state, then resets every scroll position saved so far to 0
		// through the same ordered queue.
		UtilJKVC.getInstance().saveDataTransient("savedState", UtilStartscreenNew.class, null);

		// reset the scrollpos according to the deleted states
		for (String className : sVisitedStartscreenClasses) {
			saveLastStartScreenScrollPos(className, 0);
		}
	}

	/**
	 * Returns the last set scroll position of a specific startscreen (via class name) in pixels.
	 * 
	 * @param context
	 * 
	 * @param className
	 *            The class name of the startscreen
	 * @return The last scroll position
	 */
	public static int loadLastStartScreenScrollPos(Context context, String className) {
		int scrollPosition = 0;
		try {
			// A missing key unboxes null and throws NullPointerException, which is caught so an
			// unsaved screen yields 0.
			int scrollPos = (Integer) UtilJKVC.getInstance().loadDataTransient("lastScrollPos|" + className, UtilStartscreenNew.class).get();
			Log.d(UtilStartscreenNew.class, "Load scroll pos " + className + "  = " + scrollPos);
			return scrollPos;
		} catch (NullPointerException | InterruptedException | ExecutionException e) {
		}
		return scrollPosition;
	}

	/**
	 * Stores the last set scroll position of a specific startscreen (via class name) in pixels.
	 * 
	 * @param className
	 *            The class name of the startscreen
	 * @param lastScrollPos
	 *            The last scroll position
	 */
	public static void saveLastStartScreenScrollPos(final String className, final int lastScrollPos) {
		// Each save takes a ticket from sWriteOrder so the queued tasks write in call order, even
		// if the executor runs them out of order.
		final int writeOrder = sWriteOrder.getAndIncrement();
		GCD.submit("saveScrollPos", new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				InterruptedException exception = null;

				// wait for another save scroll pos
				synchronized (sCurrentWriter) {
					// Blocks until every earlier ticket has finished; a later save therefore never
					// overwrites a newer position with an older one.
					while (sCurrentWriter.get() != writeOrder) {
						try {
							sCurrentWriter.wait();
						} catch (InterruptedException e) {
							// The interrupt is remembered and waiting goes on, so the ticket still
							// gets its turn and passes it on; skipping it would stall every later
							// writer.
							exception = e;
						}
					}
				}

				try {
					if (exception != null) {
						throw exception;
					}
					Log.d(UtilStartscreenNew.class, "Save scroll pos " + className + "  = " + lastScrollPos);
					UtilJKVC.getInstance()
					        .saveDataTransient("lastScrollPos|" + className, UtilStartscreenNew.class, lastScrollPos);
					// The list is only changed here, under the ticket order, so two saves never
					// add at the same time.
					if (!sVisitedStartscreenClasses.contains(className)) {
						sVisitedStartscreenClasses.add(className);
					}
				} finally {
					synchronized (sCurrentWriter) {
						sCurrentWriter.incrementAndGet();
						sCurrentWriter.notifyAll();
					}
				}
				return null;
			}
		});
	}
}
