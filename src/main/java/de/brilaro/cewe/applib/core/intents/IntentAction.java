/*
 * Maps each action name, as listed under INTENT_ACTION_KEYS in an intent's extras, to the
 * IntentProcedure that carries it out. UtilIntent matches these names against that key array,
 * calls checkIntentExtras to confirm the procedure's required extras are present with matching
 * types, and only then calls run.
 */
package de.brilaro.cewe.applib.core.intents;

import android.app.Activity;
import android.os.Bundle;

import de.brilaro.cewe.applib.core.intents.procedures.IntentProcedure;
import de.brilaro.cewe.applib.core.intents.procedures.ProcedureJumpTab;
import de.brilaro.cewe.applib.core.intents.procedures.ProcedureOrderId;

import java.io.Serializable;
import java.util.Map;

public enum IntentAction {
    JUMP_TO_TAB("tab_jump", new ProcedureJumpTab()),
    OPEN_ORDER_STATUS("openOrderStatus", new ProcedureOrderId());


    /**
     * Extra key for the String array of action names; enrichIntentWithAction writes it and
     * handleIntent reads it.
     */
    public static String INTENT_ACTION_KEYS = "intent_action_keys";

    private final String name;
    private final IntentProcedure actionProcedure;

    IntentAction(String name, IntentProcedure actionProcedure) {
        this.name = name;
        this.actionProcedure = actionProcedure;
    }

    public String getName() {
        return name;
    }

    public Map<String, Class<? extends Serializable>> getDataKeysWithType() {
        return actionProcedure.getNecessaryKeysWithType();
    }

    public void run(Activity context, Bundle intentExtra, boolean isRunning) {
        this.actionProcedure.apply(context, intentExtra, isRunning);
    }

    public boolean checkIntentExtras(Bundle intentExtras) {
        Map<String, Class<? extends Serializable>> necessaryKeysAndType = actionProcedure.getNecessaryKeysWithType();

        for (String key : necessaryKeysAndType.keySet()) {
            if (!(intentExtras.containsKey(key))) {
                return false;
            }

            // isAssignableFrom on the value's runtime class also lets subclasses pass; for
            // example, ProcedureJumpTab's target_tab passes only when it holds an Integer.
            if (!necessaryKeysAndType.get(key).isAssignableFrom(intentExtras.getSerializable(key).getClass())) {
                return false;
            }
        }

        return true;
    }


}
