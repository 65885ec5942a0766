/*
 * A test activity creates its UIController in onCreate and exports it through the service
 * container. It saves the controller state under the "ui" key and restores it from there. The test
 * uses UIStates to go forward to Start and then Details, goes back, and goes forward again. After
 * each switch it lets the threads and the main looper settle. It then re-creates the activity and
 * expects the new controller to show Details.
 */
package de.brilaro.android.core.ui.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.UIProperties;

import std.services.ServiceDSL;

/**
 * The UI controller goes forward to a state (through UIStates, as the app switches its screens),
 * back to the one before, and after the activity is re-created it shows the last state again.
 */
@RunWith(RobolectricTestRunner.class)
public class UIStatesTest {

    /**
     * A minimal controller whose only override makes isDebug return false.
     */
    public static class Controller extends UIController<Screen> {
        public Controller(Screen activity) {
            super(activity);
        }

        @Override
        public boolean isDebug() {
            return false;
        }
    }

    public static class Screen extends WDYActivity {
        Controller controller;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            // A new controller is made on every create, so a re-created activity depends on the
            // saved state to get its screen back.
            controller = new Controller(this);
            setContentView(controller.getContentView());
            // Declares a module that exports this activity's controller, then starts the service
            // container.
            getServiceContainer().declare(new ServiceDSL.Module() {
                ServiceDSL.export<UIController> provide = () -> controller;
            }).start();
            // Runs only on re-creation, and it reads the same "ui" key that onSaveInstanceState
            // writes.
            if (savedInstanceState != null) {
                controller.restoreInstanceState(savedInstanceState.getParcelable("ui"));
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putParcelable("ui", controller.saveInstanceState());
        }
    }

    /**
     * Each state shows a single TextView holding its text.
     */
    public abstract static class TextState extends AbsUserInterfaceState<Controller> {
        TextState(Controller controller, String text) throws SwitchingException {
            super(controller, text);
            TextView view = new TextView(controller.getContext());
            view.setText(text);
            addView(view);
        }

        @Override
        protected boolean releasePriorStateChange(Runnable switchToNewState) {
            return false;
        }

        /**
         * onLayout and onMeasure are left empty, since the test checks only which state is
         * current.
         */
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        }

        @Override
        protected void release() {
        }
    }

    /**
     * Start and Details differ only in their text and class, and the test tells them apart by
     * class.
     */
    public static class Start extends TextState {
        public Start(Controller controller) throws SwitchingException {
            super(controller, "start");
        }
    }

    public static class Details extends TextState {
        public Details(Controller controller) throws SwitchingException {
            super(controller, "details");
        }
    }

    /** Lets the service container's threads and the main looper run until the switch is done. */
    private static void settle() {
        // Always runs all 40 rounds, with no early exit: 4 seconds of looper time and 40 × 25 =
        // 1000 ms of real sleep.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void forwardBackAndRestoredAfterRecreation() {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        ActivityController<Screen> activity = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = activity.get();

        // Passes a factory, so the state is built with the controller when the switch runs.
        UIStates.setGoingForward(screen, () -> new Start(screen.controller));
        settle();
        assertTrue(screen.controller.getCurrentUIS() instanceof Start);

        UIStates.setGoingForward(screen, () -> new Details(screen.controller));
        settle();
        assertTrue(screen.controller.getCurrentUIS() instanceof Details);

        // goBackward reports true here because Start lies behind Details.
        assertTrue(screen.controller.goBackward());
        settle();
        assertTrue(screen.controller.getCurrentUIS() instanceof Start);

        // Going forward to Details again makes it the last state before the re-creation.
        UIStates.setGoingForward(screen, () -> new Details(screen.controller));
        settle();
        // recreate saves the instance state, destroys the activity and creates a new one from the
        // saved Bundle.
        activity.recreate();
        settle();
        Screen recreated = activity.get();
        assertTrue(recreated != screen);
        // Compares the exact class, not just the TextState type.
        assertEquals(Details.class, recreated.controller.getCurrentUIS().getClass());
    }
}
