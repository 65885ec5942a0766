/*
 * Creates a DLC manager, attaches it to the resources factory owned by the resources module, and
 * then starts the prefetch with that same factory and manager. The resources module must already
 * exist, because its factory is looked up during this module's creation. Destroying this module
 * does nothing.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.core.app.ModuleDependency;

public class CWMResourcesPrefetch extends CWModule {

	private Context mContext;

	public CWMResourcesPrefetch(Context context, ModuleDependency... dependencies) {
		super(ID, dependencies);
		mContext = context;
	}


	private static final String ID = CWMResourcesPrefetch.class.getName();

	@Override
	protected void cwModuleCreate(CWModuleManager mgr) throws CriticalModuleException {
		DLCManager dlcManager = DLCManagerFactory.createDLCManager(mContext);
		CWResourcesFactory factory = mgr.getModule(de.brilaro.cewe.resources.module.CWMResources.ID, CWMResources.class).getFactory();
		// The factory is bound to the manager before the prefetch starts, so the prefetch runs
		// against a factory that already uses it.
		factory.setDlcManager(dlcManager);
		ServicePrefetchDLC.prefetch(mContext, factory, dlcManager);
	}

	@Override
	protected void cwModuleDestroy(CWModuleManager manager) {

	}
}
