/*
 * Intent procedure that opens order info for the order id in the "value" extra. It waits until the
 * activity's service container exports CWMFinish and then CWMXTCIService with Running status, and
 * only then starts OrderInfoQueryActivity.
 */
package de.brilaro.cewe.applib.core.intents.procedures;

import android.app.Activity;
import android.os.Bundle;

import de.brilaro.cewe.applib.core.modules.CWMFinish;
import de.brilaro.cewe.applib.core.ui.task.order_status.OrderInfoQueryActivity;
import de.brilaro.cewe.xtci.CWMXTCIService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import std.services.ServiceContainer;
import std.services.ServiceContainerHolder;
import std.services.ServiceDSL;
import std.services.Services;

public class ProcedureOrderId implements IntentProcedure {

    public static String KEY_ORDER_ID = "value";


    @Override
    public Map<String, Class<? extends Serializable>> getNecessaryKeysWithType() {
        HashMap<String, Class<? extends Serializable>> retval = new HashMap<>();
        retval.put(KEY_ORDER_ID, String.class);
        return retval;
    }

    @Override
    public void apply(Activity context, Bundle state, Boolean isLaunch) {
        // The activity is cast to ServiceContainerHolder below, so this procedure needs an
        // activity implementing that interface; any other activity causes a ClassCastException.
        String orderId = state.getString(KEY_ORDER_ID);
        //open order info
        Services.runOnce((ServiceContainerHolder) context, ServiceDSL.ifExport(CWMFinish.class, ServiceContainer.ServiceStatus.Running), () -> {
            // Nested so the CWMXTCIService check is only set up after the CWMFinish condition has
            // been met.
            Services.runOnce((ServiceContainerHolder) context, ServiceDSL.ifExport(CWMXTCIService.class, ServiceContainer.ServiceStatus.Running), () -> {
                // On launch the current activity is finished; order info is started either way.
                if (isLaunch) {
                    context.finish();
                }
                OrderInfoQueryActivity.start(context, orderId, isLaunch);
            });
        });
    }
}
