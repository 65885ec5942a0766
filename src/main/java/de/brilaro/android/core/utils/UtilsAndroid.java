/*
 * Small Android helpers that check for an active mobile connection, find the activity behind a
 * context and hide the soft keyboard. waitForActivity adds a headless ActivityLaunchFragment on
 * the main thread through main.run, blocks on its activity result, then removes the fragment.
 */
package de.brilaro.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.fragment.ActivityLaunchFailedException;
import de.brilaro.android.core.fragment.ActivityLaunchFragment;

import java.util.UUID;

public class UtilsAndroid {

    public static boolean isConnectedMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False with no active network, when that network is not connected, or when it is Wi-Fi or
        // another non-mobile type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static Activity getActivityContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Unwraps ContextWrapper layers recursively, so a wrapping context still leads to its
        // activity. An application context ends in null.
        if (context instanceof ContextWrapper) {
            return getActivityContext(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Convenience function to get the corresponding parent activity from the given context easily
     */
    public static Activity contextToActivity(Context c) {
        Activity a = getActivityContext(c);
        if (a == null) {
            // Callers get an exception here, never null, when no activity is found.
            throw new ClassCastException("No Activity!");
        }
        return a;
    }

    /**
     * Closes the keyboard.
     * @return {@code true}, if the command was successful, {@code false} otherwise.
     * @see InputMethodManager
     */
    public static boolean closeKeyboard(Context context, IBinder token) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
       // The result comes straight from InputMethodManager; flags 0 adds no extra hide conditions.
       return inputManager.hideSoftInputFromWindow(token, 0);

    }

    /**
     * Launches the intent through a temporary fragment and blocks until its activity result arrives.
     * @return the result intent
     */
    @Deprecated
    public static Intent waitForActivity(Context ctx, Intent intent, int requestCode) throws
            InterruptedException,
            ActivityLaunchFailedException {
        // The cast fails unless the found activity is an AppCompatActivity, whose support fragment
        // manager is used below.
        AppCompatActivity act = (AppCompatActivity) contextToActivity(ctx);
        ActivityLaunchFragment fragment = new ActivityLaunchFragment();
        // commitNow attaches the fragment before waiting starts. A random tag keeps concurrent
        // launches from sharing a tag.
        main.run(() -> act.getSupportFragmentManager().beginTransaction().add(fragment, UUID.randomUUID()
                .toString()).commitNow());

        try {
            return fragment.waitForActivityResult(intent, requestCode);
        } finally {
            // Runs in finally, so the fragment is removed even when waiting is interrupted or the
            // launch fails.
            main.run(() -> act.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow());
        }
    }
}
