/*
 * Renders a three-item vertical RecyclerView decorated with FixedDividerItemDecoration into a
 * bitmap. It then samples pixels to check that the red divider fills the gaps after the first two
 * items and nothing covers the last one. Native graphics mode makes the draw produce real pixels.
 * The list is measured and laid out by hand at 100 by 200 px, so the item offsets are fixed and
 * the sampled rows can be worked out in advance.
 */
package de.brilaro.cewe.applib.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A vertical list of three 20 px items without a background under a 4 px red divider: the divider
 * shows in the gaps after the first two items, and the last item, which gets no gap, shows none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FixedDividerItemDecorationTest {

    @Test
    public void theLastItemShowsNoDivider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Each item is exactly 20 px tall; with the 4 px gaps this gives item 0 at 0 to
                // 20, gap 20 to 24, item 1 at 24 to 44, gap 44 to 48, item 2 at 48 to 68.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.RED);
        // The 4 px intrinsic height is the gap size; it is what puts the second item at 24 and the
        // third at 48.
        divider.setSize(100, 4);
        // Vertical, matching the LinearLayoutManager's default orientation, so gaps go below items
        // rather than beside them.
        FixedDividerItemDecoration decoration = new FixedDividerItemDecoration(activity, RecyclerView.VERTICAL);
        decoration.setDrawable(divider);
        list.addItemDecoration(decoration);
        activity.setContentView(list, new ViewGroup.LayoutParams(100, 200));
        // Exact specs fix the list at 100 by 200 px whatever pass the window may run, so the
        // offsets above hold when drawing.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 200);

        // A new ARGB_8888 bitmap starts fully transparent, so any pixel painted by neither an item
        // nor the divider reads back as Color.TRANSPARENT.
        Bitmap drawn = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));

        assertEquals(Color.RED, drawn.getPixel(50, 22)); // after the first item
        assertEquals(Color.RED, drawn.getPixel(50, 46)); // after the second item
        // x 50 is mid-width; y 66 lies inside the third item, which has no background, so it must
        // stay transparent.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(50, 66)); // the last item (48 to 68)
    }
}
