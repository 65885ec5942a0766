/*
 * Inflates and drives shared views under Robolectric. Before each test, UIProperties are created
 * and an inflater is built over the application wrapped in a Material Components theme. The tests
 * cover four views. The bottom bar's buttons, texts and listeners are checked, and HtmlTextView is
 * checked for turning bold markup into a span. The cart icon must redraw when its count changes. A
 * FragmentView that is removed and attached again must not gain a second fragment.
 */
package de.brilaro.cewe.applib.core.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.cewefotowelt.R;

/**
 * The shared views inflate from the app's layouts and behave as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

    /**
     * An inflater over the themed context, rebuilt before every test.
     */
    private LayoutInflater mInflater;

    @Before
    public void setUp() {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        // Wraps the application in a Material Components theme, so inflated views resolve their
        // theme attributes from it.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light_NoActionBar);
        mInflater = LayoutInflater.from(context);
    }

    @Test
    public void bottomBarButtonsAndCallbacks() {
        // Inflated with a null parent, so the layout's root becomes a standalone view.
        View root = mInflater.inflate(R.layout.uis_frame_with_bottombar, null);
        ViewButtonNavigationBottomBar bar = root.findViewById(R.id.frame_bottom_bar);
        View next = bar.findViewById(R.id.next_button);
        View info = bar.findViewById(R.id.info_button);

        bar.setNextButtonText("Weiter");
        assertEquals(View.VISIBLE, bar.findViewById(R.id.next_button_text_big).getVisibility());
        // A subtext of one space counts as empty: the small text line is set to GONE.
        bar.setNextButtonSubText(" ");
        assertEquals(View.GONE, bar.findViewById(R.id.next_button_text_small).getVisibility());

        List<View> clicked = new ArrayList<>();
        // The cast selects the OnClickListener overload for the method reference. Each click
        // appends the clicked view, so list indexes give the click order.
        bar.setNextButtonClickListener((View.OnClickListener) clicked::add);
        assertTrue(next.performClick());
        assertSame(next, clicked.get(0));
        bar.setNextButtonEnabled(false);
        assertFalse(next.isEnabled());

        // the info button only takes taps once someone listens; a popup text brings its own listener
        assertFalse(info.isEnabled());
        bar.setInfoClickListener((View.OnClickListener) clicked::add);
        assertTrue(info.isEnabled());
        info.performClick();
        assertSame(info, clicked.get(1));
        bar.setPopupText("Preisinfo");
        assertTrue(info.isEnabled());
        // A blank popup text disables the info button again, even though a click listener was set
        // before.
        bar.setPopupText("  ");
        assertFalse(info.isEnabled());
    }

    @Test
    public void htmlTextViewShowsParsedHtml() throws InterruptedException {
        HtmlTextView view = (HtmlTextView) mInflater.inflate(R.layout.start_disclaimer, null);
        view.setText("<b>Fett</b> und normal");
        // Waits up to 200 rounds of 10 ms, idling the main looper each round, because the parsed
        // text may not be set yet right after setText.
        for (int i = 0; i < 200 && view.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Fett und normal", view.getText().toString().trim());
        // Characters 0 to 4 are "Fett", the bold part of the markup; the first StyleSpan there
        // must be bold.
        StyleSpan[] spans = ((Spanned) view.getText()).getSpans(0, 4, StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
    }

    @Test
    public void cartIconRedrawsWhenTheCountChanges() {
        // A one-element array, so the anonymous subclass can change the count.
        int[] invalidated = {0};
        ViewIconShoppingCart cart = new ViewIconShoppingCart(mInflater.getContext()) {
            @Override
            public void invalidate() {
                invalidated[0]++;
                super.invalidate();
            }
        };
        cart.setNumberOfItems(2);
        // Reset after the first change, so only invalidations caused by going from 2 to 3 are
        // counted.
        invalidated[0] = 0;
        cart.setNumberOfItems(3);
        assertTrue(invalidated[0] > 0);
    }

    @Test
    public void fragmentViewAttachedAgainGetsAFragmentAgain() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, because AppCompatActivity needs an AppCompat-derived
        // theme when it creates its views.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        FrameLayout root = new FrameLayout(activity);
        FragmentView<Fragment> view = new FragmentView<>(activity);
        // An id is set before attaching; fragment containers are found by view id.
        view.setId(View.generateViewId());
        view.setFragmentFactory(Fragment::new);
        root.addView(view);
        activity.setContentView(root);
        // Runs posted UI tasks, delayed ones included, so any pending fragment work completes
        // before the count.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        // The view is detached and attached again. Exactly one fragment afterwards means the
        // fragment was restored and not duplicated.
        root.removeView(view);
        root.addView(view);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
