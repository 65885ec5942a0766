package de.brilaro.cewe.applib.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import de.brilaro.cewe.applib.core.utils.push.NotificationSetup;

import org.slf4j.LoggerFactory;

/**
 * Runs what an app update needs once, after the update (MY_PACKAGE_REPLACED) or at the next
 * start: the notification channels are set up again for the new version. The version code the
 * updates last ran for is kept in the preferences.
 */
public class AppUpdateReceiver extends BroadcastReceiver {
    private static final String PREFS = "AppUpdateReceiver";
    private static final String KEY_VERSION = "version_code";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            runUpdates(context);
        }
    }

    public static synchronized void runUpdates(Context context) {
        final long version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final long last = prefs.getLong(KEY_VERSION, -1);
        if (last == version) {
            return;
        }
        LoggerFactory.getLogger(AppUpdateReceiver.class).info("running the updates from version {} to {}", last, version);
        NotificationSetup.setupNotificationChannels(context, false);
        prefs.edit().putLong(KEY_VERSION, version).apply();
    }
}
