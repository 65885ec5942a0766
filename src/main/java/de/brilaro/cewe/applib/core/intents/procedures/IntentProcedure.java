/*
 * Contract for an intent action: apply performs it with the activity, the intent extras and a
 * launch flag, and getNecessaryKeysWithType lists the extras it needs with their types.
 */
package de.brilaro.cewe.applib.core.intents.procedures;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

import std.services.Services;

public interface IntentProcedure extends Services.Procedure3<Activity, Bundle, Boolean> {

    @Override
    void apply(Activity activity, Bundle state, Boolean isLaunch);

    Map<String, Class<? extends Serializable>> getNecessaryKeysWithType();
}
