/*
 * Extends the base resources module so that the H2 tweak settings include a LOCK_TIMEOUT before
 * the base module is created. Afterwards it registers itself as a service and starts that
 * registration. reset and destroy remove the registration.
 */
package de.brilaro.cewe.applib.core.modules;

import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWCResources;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.app.ModuleLifecycle;

import std.services.ServiceContainer;
import std.services.Services;

public class CWMResources extends de.brilaro.cewe.resources.module.CWMResources {
    private ServiceContainer.DeclaredModule mRef;
    private final AbsApplicationCewe mApp;

    public CWMResources(AbsApplicationCewe app, ResourceDatabase res, DLCManager dlc_manager, ModuleDependency... deps) {
        super(res, dlc_manager, deps);
        mApp = app;
    }

    @Override
    public ModuleLifecycle onModuleCreate(CWModuleManager cwModuleManager ) {
        // we want to set the lock timeout for the database by default
        CWCResources cr = new CWCResources(mApp.getCEWEModuleManager()
                .getModule(CWMConfiguration.class).getConfiguration());


        String tweaks = cr.getH2Tweaks();
        // If LOCK_TIMEOUT appears anywhere in the tweaks, they are left unchanged. Otherwise it is
        // appended after a ";". For example, null gives "LOCK_TIMEOUT=30000" and "A=1" gives
        // "A=1;LOCK_TIMEOUT=30000", since 120 * 250 = 30000.
        if (tweaks == null || !tweaks.contains("LOCK_TIMEOUT")) {
            if (tweaks == null) {
                tweaks = "";
            } else {
                tweaks += ";";
            }
            tweaks += "LOCK_TIMEOUT=" + (120 * 250); // 30 seconds fail transactions, not the complete application
            cr.setH2Tweaks(tweaks);
        }

        // The tweak is written before super.onModuleCreate runs, and the service is provided only
        // after base creation succeeds.
        ModuleLifecycle life =  super.onModuleCreate(cwModuleManager);
        mRef = Services.provide(mApp, this);
        mRef.start();
        return life;
    }

    @Override
    public void reset(CWModuleManager cwModuleManager) {
        super.reset(cwModuleManager);
        if (mRef != null) {
            mRef.remove();
        }
    }

    @Override
    public void onModuleDestroy(CWModuleManager cwModuleManager) {
        super.onModuleDestroy(cwModuleManager);
        // The null check covers destroy after a create that failed before mRef was assigned.
        if (mRef != null) {
            mRef.remove();
        }
    }
}
