/*
 * Registers an extra prefetch job that prefetches offline event-box designs when
 * ServicePrefetchDLC runs it with a DLC manager, logging any failure instead of rethrowing it.
 */
package de.brilaro.applib.eventbox;

import android.content.Context;

import de.brilaro.applib.eventbox.styles.EventBoxStyle;
import de.brilaro.cewe.applib.core.modules.ServicePrefetchDLC;
import de.brilaro.core.log.Log;

public class applib_eventbox {

	public static void init( Context context ) {


		ServicePrefetchDLC.addExtraJob(dlcManager -> {
			try {
				EventBoxStyle.prefetchOfflineDesigns(context,dlcManager);
			} catch (Throwable t) {
				Log.e(applib_eventbox.class,t);
			}
		});

	}
}
