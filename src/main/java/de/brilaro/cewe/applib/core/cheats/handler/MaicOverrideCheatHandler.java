/*
 * Cheat that switches the override flag in MaicOverrideConfig and tracks itself in
 * ActiveCheatCodeStorage. Apply sets the override and registers the cheat. Revert clears it, then
 * marks the cheat for removal with a callback that re-enables MaicService for the application
 * instance. isCheatActive reads the flag straight from MaicOverrideConfig. The apply, revert and
 * active-state calls all assert they run off the main thread.
 */
package de.brilaro.cewe.applib.core.cheats.handler;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.cheats.ActiveCheatCodeStorage;
import de.brilaro.cewe.applib.core.cheats.Cheat;
import de.brilaro.cewe.applib.core.maic.config.MaicOverrideConfig;
import de.brilaro.cewe.applib.core.maic.service.MaicService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaicOverrideCheatHandler extends Cheat {

    private static Logger sLogger = LoggerFactory.getLogger(MaicOverrideCheatHandler.class);

    private final static String CHEAT_CODE = "maic.override";

    public MaicOverrideCheatHandler() {
    }

    @Override
    public synchronized void applyCheat(Context ctx) throws Exception {
        main.assertNotInMain();
        applyInternal(true, ctx);
        // Registered only after setOverride returned without throwing.
        ActiveCheatCodeStorage.getInstance().addActiveCheat(this);
    }

    @Override
    public synchronized void revertCheat(Context ctx) throws Exception {
        main.assertNotInMain();
        applyInternal(false, ctx);
        // This callback is the only place in this class that calls MaicService. It gets the
        // application from ctx via AbsApplicationCewe.getInstance and passes true.
        ActiveCheatCodeStorage.getInstance().markActiveCheatForRemoval(this, () -> {

            MaicService.setMaicEnabled(AbsApplicationCewe.getInstance(ctx), true);
            sLogger.debug("deactivated maic cheat code");

        });
    }

    @Override
    public String getCheatCode(Context ctx) {
        return CHEAT_CODE;
    }

    @Override
    public boolean isCheatActive(Context ctx) {
        main.assertNotInMain();
        // State comes from the config flag, so it reflects the last applyInternal call rather than
        // the storage registry.
        return MaicOverrideConfig.getInstance(ctx).getOverride();
    }

    @Override
    public int getTitleResource(Context ctx) {
        return R.string.app_settings_maic_override;
    }

    @Override
    public int getInfoResource(Context ctx) {
        return R.string.app_settings_maic_override_info;
    }

    private void applyInternal(boolean enable, Context ctx) throws IOException {
        main.assertNotInMain();
        sLogger.debug("Applied cheatcode {}", getCheatCode(ctx));
        // A single setter serves both directions, so apply and revert differ only in the boolean
        // passed in.
        MaicOverrideConfig.getInstance(ctx).setOverride(enable);
    }
}
