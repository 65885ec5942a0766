/*
 * A test screenshot source that fills a new bitmap of the requested size with one of four colours,
 * picked by group index modulo 4. The reuse bitmap is ignored. switchDots swaps two entries in the
 * colour list, so later screenshots show the new order.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import de.brilaro.cewe.applib.core.ui.task.editor.views.AdapterGroupScreenshots;

import java.util.ArrayList;

/**
 * ScreenshotAdapter for tests that creates single-coloured bitmaps; the colours can be swapped.
 */
public class TestScreenshotAdapter implements AdapterGroupScreenshots {


    ArrayList<Integer> colorList = new ArrayList<Integer>();

    TestScreenshotAdapter() {
        colorList.add(Color.RED);
        colorList.add(Color.BLACK);
        colorList.add(Color.BLUE);
        colorList.add(Color.GREEN);
    }

    @Override
    public Bitmap getScreenshot(int groupIdx, int width, int height, Bitmap reuse) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Example: group 5 gives 5 % 4 = 1, which is black in the initial order.
        canvas.drawColor(colorList.get(groupIdx % 4));


        return bmp;
    }

    /**
     * Indexes wrap modulo 4 and must be non-negative, since a negative remainder fails the list
     * lookup. For example, switchDots(0, 6) swaps slots 0 and 2, red and blue.
     */
    public void switchDots(int dot1, int dot2) {
        int swap = colorList.get(dot1 % 4);
        colorList.set(dot1 % 4, colorList.get(dot2 % 4));
        colorList.set(dot2 % 4, swap);
    }

}
