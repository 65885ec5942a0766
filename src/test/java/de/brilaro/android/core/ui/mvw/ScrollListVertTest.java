/*
 * Checks a vertical list widget by giving it 40 string items through an array adapter, laying it
 * out at 300 by 400 pixels and tapping it with synthetic touch events. It reads back which child
 * views exist, where they sit and which positions the click listener receives. It does this first
 * at the top of the list, then after scrolling down by twenty row heights.
 */
package de.brilaro.android.core.ui.mvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.model.AdapterArray;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListVert;

/**
 * The modular vertical list (as the side menu and the array dialog use it) lays out the items of
 * its adapter one below the other, recycles those scrolled away, and reports a tap on an item with
 * the item's position.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollListVertTest {

    /**
     * Sends a down and an up at the same point 50 ms apart, so the pair reads as a tap rather than
     * a drag. Idling the main looper afterwards delivers any click that was queued there before
     * the caller asserts.
     */
    private static void tap(View target, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void laysOutItemsAndReportsTheTappedPosition() {
        Context context = RuntimeEnvironment.getApplication();
        UIProperties.create(new UIProperties.Builder(context, ColorStateList.valueOf(Color.BLACK)));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            items.add("item " + i);
        }
        MVW_ScrollListVert<AdapterArray<String>> list = new MVW_ScrollListVert<>(context);
        list.setAdapter(new AdapterArray<>(context, items));
        List<Integer> clicked = new ArrayList<>();
        list.getClickedHandler().registerListner((view, position) -> clicked.add(position));

        // Exact specs fix the list at 300 wide and 400 tall, so only rows that fit into 400 pixels
        // need views, and each row should span the full 300.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        ShadowLooper.idleMainLooper();

        ViewGroup content = list.getModview().getViewGroup();
        int shown = content.getChildCount();
        // Any count from 1 to 39 passes: at least one row must be shown, but not all 40.
        assertTrue("only the visible items get views: " + shown, shown > 0 && shown < items.size());
        // Views are reached through the modview in two steps: from an item position to its view
        // id, then from that id to the view.
        View second = list.getModview().getViewByItemId(list.getModview().getViewIdByItemPosition(1));
        View first = list.getModview().getViewByItemId(list.getModview().getViewIdByItemPosition(0));
        // Adjacent rows touch: item 0 ends exactly where item 1 begins, with no gap between them.
        assertEquals(first.getBottom(), second.getTop());
        assertEquals(300, second.getWidth());

        // The tap lands at x 150, the middle of the 300-pixel width, and halfway down row 1, so
        // the listener must receive exactly position 1.
        tap(list, 150, (second.getTop() + second.getBottom()) / 2f);
        assertEquals(Arrays.asList(1), clicked);

        // scrolled down, the items above leave and the tapped one is the item under the finger
        list.scrollTo(0, second.getHeight() * 20);
        // Layout runs again after scrollTo so that rows which left the window can be recycled and
        // rows for the new window made. A scrollY of 20 row heights puts item 20 at the top, and
        // the check accepts positions 19 to 28 around it.
        list.layout(0, 0, 300, 400);
        for (int i = 0; i < content.getChildCount(); i++) {
            int position = list.getModview().getViewPositionByItemId(content.getChildAt(i).getId());
            assertTrue("only items in the window have views: " + position, position >= 19 && position <= 28);
        }
        Integer id = list.getModview().getViewIdByItemPosition(22);
        View lower = list.getModview().getViewByItemId(id);
        assertTrue(lower != null && content.indexOfChild(lower) >= 0);
        // Child bounds are in the scrolled content space, but touch points are relative to the
        // list, so scrollY is subtracted. With row height h, row 22 spans 22h to 23h, and the tap
        // lands 22.5h − 20h = 2.5h below the list's top.
        tap(list, 150, (lower.getTop() + lower.getBottom()) / 2f - list.getScrollY());
        // Clicks accumulate across both taps, so the expected history is the first tap's 1
        // followed by 22.
        assertEquals(Arrays.asList(1, 22), clicked);
    }
}
