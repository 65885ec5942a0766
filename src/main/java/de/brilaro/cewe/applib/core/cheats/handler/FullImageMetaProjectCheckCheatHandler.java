/*
 * Cheat that switches the boolean config entry PROJECT_CHECK_FULL_IMAGE_META_DECODE on or off and
 * tracks itself in ActiveCheatCodeStorage. Apply writes true, commits, then registers the cheat.
 * Revert writes false, commits, then marks the cheat for removal with a callback that only logs.
 * The apply, revert and active-state calls all assert they are off the main thread, because the
 * config is read and committed directly on the calling thread.
 */
package de.brilaro.cewe.applib.core.cheats.handler;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.cheats.ActiveCheatCodeStorage;
import de.brilaro.cewe.applib.core.cheats.Cheat;
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullImageMetaProjectCheckCheatHandler extends Cheat {

    private final static Logger sLogger = LoggerFactory.getLogger(FullImageMetaProjectCheckCheatHandler.class);

    private final static String CHEAT_CODE = "meta.full.check.o";

    @Override
    public synchronized void applyCheat(Context ctx) throws Exception {
        main.assertNotInMain();
        applyInternal(true, ctx);
        // Reached only if the write and commit did not throw, so a failed write leaves the storage
        // registry untouched.
        ActiveCheatCodeStorage.getInstance().addActiveCheat(this);
    }

    @Override
    public synchronized void revertCheat(Context ctx) throws Exception {
        main.assertNotInMain();
        applyInternal(false, ctx);
        // The lambda runs whenever ActiveCheatCodeStorage calls it back; here it only writes a
        // debug line.
        ActiveCheatCodeStorage.getInstance().markActiveCheatForRemoval(this, () -> sLogger
                .debug("deactivated full image meta check cheat code"));
    }

    @Override
    public String getCheatCode(Context ctx) {
        return CHEAT_CODE;
    }

    @Override
    public boolean isCheatActive(Context ctx) {
        // The active state comes from the persisted config entry, not from ActiveCheatCodeStorage.
        main.assertNotInMain();
        return SharedPreferencesConfig.getInstance().getEntry("PROJECT_CHECK_FULL_IMAGE_META_DECODE")
                .getBoolean();
    }

    @Override
    public int getTitleResource(Context ctx) {
        return R.string.app_settings_full_image_meta_check;
    }

    @Override
    public int getInfoResource(Context ctx) {
        return R.string.app_settings_maic_override_info;
    }

    private void applyInternal(boolean enable, Context ctx) throws IOException {
        main.assertNotInMain();
        sLogger.debug("Applied cheatcode {}", getCheatCode(ctx));
        // The same entry is used for both directions: true on apply, false on revert.
        SharedPreferencesConfig.getInstance().getEntry("PROJECT_CHECK_FULL_IMAGE_META_DECODE")
                .setBoolean(enable);
        // Any IOException from writing or committing propagates out through applyCheat or
        // revertCheat.
        SharedPreferencesConfig.getInstance().commit();
    }
}
