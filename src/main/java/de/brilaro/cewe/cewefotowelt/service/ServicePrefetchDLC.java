/*
 * Prefetches downloadable content: design categories through UtilCard first, then all other
 * categories through the applib base prefetch, which is called explicitly by its qualified name.
 */
package de.brilaro.cewe.cewefotowelt.service;

import android.content.Context;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.UtilCard;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.dlp.DLCManager;

public class ServicePrefetchDLC extends de.brilaro.cewe.applib.core.modules.ServicePrefetchDLC
{
	public static void prefetch(Context context, CWResources cwResources, DLCManager dlcManager)
	{
		UtilCard.prefetchDesignCategories(context);
		// prefetch the other categories:
		de.brilaro.cewe.applib.core.modules.ServicePrefetchDLC.prefetch(context, cwResources, dlcManager);
	}
}
