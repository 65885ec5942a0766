/*
 * Intent procedure that, only on launch, saves the tab index from the target_tab extra as the
 * start screen's active tab; on other calls it does nothing.
 */
package de.brilaro.cewe.applib.core.intents.procedures;

import android.app.Activity;
import android.os.Bundle;

import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProcedureJumpTab implements IntentProcedure {

    public static String TARGET_TAB_KEY = "target_tab";

    @Override
    public void apply(Activity context, Bundle extras, Boolean isLaunch) {
        if (isLaunch) {
            //set as active tab
            UtilStartscreenNew.saveActiveTab(context, extras.getInt(TARGET_TAB_KEY));
        }
    }

    @Override
    public Map<String, Class<? extends Serializable>> getNecessaryKeysWithType() {
        HashMap<String, Class<? extends Serializable>> retval = new HashMap<>();
        // Declaring Integer makes checkIntentExtras reject non-Integer values before apply reads
        // them with getInt.
        retval.put(TARGET_TAB_KEY, Integer.class);
        return retval;
    }
}
