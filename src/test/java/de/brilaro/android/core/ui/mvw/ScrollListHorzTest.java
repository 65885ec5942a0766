/*
 * Builds a horizontal list of 30 text items with Gravity.FILL. The test measures it at exactly 400
 * by 120 pixels, lays it out and lets posted work run. The first two item views must touch edge to
 * edge, the second must span the full 120-pixel height, and fewer views than items must exist.
 */
package de.brilaro.android.core.ui.mvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.model.AdapterArray;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListHorz;

/**
 * The modular horizontal list as the photo picker sets it up (Gravity.FILL) places its items side
 * by side, each over the list's full height; as the editor's bars set it up (Gravity.CENTER) a
 * short row stands in the middle.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollListHorzTest {

    @Test
    public void fillGravityLaysItemsSideBySideOverTheFullHeight() {
        Context context = RuntimeEnvironment.getApplication();
        UIProperties.create(new UIProperties.Builder(context, ColorStateList.valueOf(Color.BLACK)));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            items.add("item " + i);
        }
        MVW_ScrollListHorz<AdapterArray<String>> list = new MVW_ScrollListHorz<>(context);
        // AdapterArray supplies the 30 strings as the list's items.
        list.setAdapter(new AdapterArray<>(context, items));
        list.setGravity(Gravity.FILL);

        // EXACTLY specs fix the list at 400 by 120 pixels, whatever its content.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 120);
        // Runs the work posted during layout before the views are read.
        ShadowLooper.idleMainLooper();

        // Looks up an item's view in two steps: from its position to a view id, then from the id
        // to the view.
        View first = list.getModview().getViewByItemId(list.getModview().getViewIdByItemPosition(0));
        View second = list.getModview().getViewByItemId(list.getModview().getViewIdByItemPosition(1));
        // The second item starts where the first ends, with no gap between them.
        assertEquals(first.getRight(), second.getLeft());
        // Under FILL the item takes the list's whole 120-pixel height.
        assertEquals(120, second.getHeight());
        // Fewer child views than the 30 items means views are not created for every item in the
        // list.
        assertTrue(list.getModview().getViewGroup().getChildCount() < items.size());
    }
}
