/*
 * Builds the icon-and-text buttons used by the menu bars. Each button gets two 40 dp icons made
 * from one resource: white for the off state and a second color for the on state. Its text colors
 * match the icons, and its text size is fixed.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.content.Context;
import android.graphics.Bitmap;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.android.views.filepicker.IconFactory;

public class UtilMenuBar {
    /**
     * Uses a default maximum text width of 60 dp.
     */
    public static final ViewIconTextFixedWidth createButton(Context ctx, int resIdIcon,
                                                     int nID, int textLines) {
        return createButton(ctx, resIdIcon, nID, textLines,
                60);
    }

    public static final ViewIconTextFixedWidth createButton(Context ctx, int resIdIcon,
                                                     int nID, int textLines, int nMaxTextWidthDP) {
        // The icon size is converted from dp to pixels once and shared by both bitmaps.
        int size = UIProperties.dipToPix(40.0F);
        Bitmap bitmapOff = IconFactory.createIconSimple(ctx, size, 0xFFFFFFFF, resIdIcon);
        Bitmap bitmapOn = IconFactory.createIconSimple(ctx, size, 0xFFBD0000, resIdIcon);
        ViewIconTextFixedWidth btn = new ViewIconTextFixedWidth(ctx, bitmapOff, bitmapOn, UIProperties.dipToPix(nMaxTextWidthDP), textLines);
        btn.setText(nID);
        btn.setTextColor(0xFFFFFFFF, 0xFFBD0000);
        btn.setTextSize(10.0F);
        return btn;
    }
}
