package de.brilaro.cewe.applib.core.intents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * Puts action names and their data into intents, and runs the matching actions when an activity
 * receives the intent.
 */
public class UtilIntent {


    /**
     * Checks for a certain set of intent data to provide a reliable communication between screens
     *
     * @param context  caller activity
     * @param intent   intent to handle
     * @param isLaunch whether the intent is handled on start of the activity
     */
    public static void handleIntent(Activity context, Intent intent, boolean isLaunch) {
        if (intent.hasExtra(IntentAction.INTENT_ACTION_KEYS)) {
            Bundle extras = intent.getExtras();

            //Call every action prescribed in the intentExtra
            String[] intentActionKeys = extras.getStringArray(IntentAction.INTENT_ACTION_KEYS);
            // Unknown action names match nothing and are skipped without a log entry.
            IntentAction[] availableActions = IntentAction.values();

            for (String intentActionKey : intentActionKeys) {

                //try to find the corresponding action
                for (IntentAction action : availableActions) {
                    if (action.getName().equals(intentActionKey)) {

                        //if the action is used with a false set of data, report it
                        if (action.checkIntentExtras(extras)) {
                            action.run(context, extras, isLaunch);
                        } else {
                            logMalformedIntentExtrasToCrashlytics(extras);
                            LoggerFactory.getLogger(UtilIntent.class.getName()).warn(String.format("IntentExtras did not match for action '%s'", action.getName()));
                        }

                        // Stops at the first action with a matching name, whether or not it ran.
                        break;
                    }
                }
            }

        }
    }

    private static void logMalformedIntentExtrasToCrashlytics(Bundle intentExtras) {

        Exception e = new Exception(String.format("Got a malformed intentaction\n %s", intentExtras.toString()));
        // The stack trace is set to the current thread's trace so the report shows where the
        // malformed intent was handled.
        e.setStackTrace(Thread.currentThread().getStackTrace());

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.recordException(e);
    }


    /**
     * This helper method enriches an intent to perform certain actions. The data needed by @param actionsToSetOn has to be a subset of @param extraData
     *
     * @param intent         intent to be enriched
     * @param actionsToSetOn actions to enrich the intent with
     * @param extraData      data to be attached to the intent for the actions to perform, keyed by extra name
     */
    public static void enrichIntentWithAction(Intent intent, List<IntentAction> actionsToSetOn, Map<String, Serializable> extraData) {

        Set<String> possibleKeys = extraData.keySet();

        List<String> actionNames = new ArrayList<>();
        for (IntentAction action : actionsToSetOn) {

            Map<String, Class<? extends Serializable>> necessaryData = action.getDataKeysWithType();

            // Actions missing any required key are dropped with a warning; actions with a wrong
            // value type are dropped without one.
            if (possibleKeys.containsAll(necessaryData.keySet())) {

                boolean hasCorrectType = true;
                //set the extras which belong to actions
                for (String necessaryDatum : necessaryData.keySet()) {
                    // A required key mapped to null throws a NullPointerException here.
                    if (!necessaryData.get(necessaryDatum).isAssignableFrom(extraData.get(necessaryDatum).getClass())) {
                        hasCorrectType = false;
                    }
                }
                if (hasCorrectType) {

                    // Extras are only written once every value has the right type, so a rejected
                    // action leaves the intent unchanged.
                    for (String necessaryDatum : necessaryData.keySet()) {
                        intent.putExtra(necessaryDatum, extraData.get(necessaryDatum));
                    }

                    actionNames.add(action.getName());
                }
            } else {
                LoggerFactory.getLogger(UtilIntent.class.getName()).warn(String.format("Failed to get all data necessary for action '%s'", action.getName()));
            }

        }
        //set a list of which actions should be called after recreation of activity
        if (!actionNames.isEmpty()) {
            String[] actionsArr = new String[actionNames.size()];
            intent.putExtra(IntentAction.INTENT_ACTION_KEYS, actionNames.toArray(actionsArr));
        }
    }
}
