/*
 * Checks that a StaticWebView whose screen is sent to the background with saved state, then
 * finished and destroyed, leaves the companion's cache of WebViews empty.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StaticWebViewTest {

    /** A screen saved in the background and then finished leaves no WebView parked. */
    @Test
    public void aFinishedScreenFreesItsParkedWebView() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        StaticWebView view = new StaticWebView(screen.get());
        // An id is set because Android saves instance state only for views that have one.
        view.setId(1);
        screen.get().setContentView(view);
        // The pause, stop and save order matches a screen going to the background before it is
        // finished.
        screen.pause().stop().saveInstanceState(new Bundle());
        screen.get().finish();
        screen.destroy();
        assertEquals(0, StaticWebView.Companion.getCachedWebViews().size());
    }
}
