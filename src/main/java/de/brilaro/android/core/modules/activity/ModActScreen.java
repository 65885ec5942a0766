package de.brilaro.android.core.modules.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import de.brilaro.core.log.Log;

import java.lang.reflect.Method;

public class ModActScreen extends AbsModule
{
    /**
     * The module id is the fully qualified class name.
     */
    public static final String MOD_ID_SCREEN = ModActScreen.class.getName();

    public ModActScreen()
    {
        super(MOD_ID_SCREEN);
    }

    private int    mRealScreenWidth  = -1;
    private int    mRealScreenHeight = -1;


    /**
     * Returns the display size in pixels.
     *
     * @param activity        the activity which is used to get the resource
     * @param includingSystem including the height of the system the keyboard, ...
     * @param alwaysPortrait  swap width and height so that they match the current orientation
     * @return DisplayMetrics with the computed widthPixels and heightPixels
     */
    public static DisplayMetrics getRealDisplayMetrics(final Activity activity, final boolean includingSystem,	final boolean alwaysPortrait)
    {
        // Only widthPixels and heightPixels are overwritten. The other fields come from
        // getRealMetrics or getMetrics, and stay default on the reflection path.
        DisplayMetrics metrics = new DisplayMetrics();


        WindowManager windowManager = activity.getWindowManager();
        if (windowManager == null)
        {
            windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        }

        Display defaultDisplay = windowManager.getDefaultDisplay();
        int displayWidth = 0;
        int displayHeight = 0;

        if (includingSystem)
        {
            // getRealMetrics exists from API 17. Older versions try getRawWidth and getRawHeight
            // by reflection, then fall back to getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                defaultDisplay.getRealMetrics(metrics);
                displayWidth = metrics.widthPixels;
                displayHeight = metrics.heightPixels;
            }
            else
            {
                try
                {
                    Method mGetRealHeight = Display.class.getMethod("getRawHeight");
                    Method mGetRealWidth = Display.class.getMethod("getRawWidth");
                    displayWidth = (Integer) mGetRealWidth.invoke(defaultDisplay);
                    displayHeight = (Integer) mGetRealHeight.invoke(defaultDisplay);

                }
                catch (Exception e)
                {
                    Log.w(ModActScreen.class, e.getMessage());
                    displayWidth = defaultDisplay.getWidth();
                    displayHeight = defaultDisplay.getHeight();
                }
            }
        }
        else
        {
            defaultDisplay.getMetrics(metrics);
            displayWidth = metrics.widthPixels;
            displayHeight = metrics.heightPixels;
        }

        // Despite the name, this matches the current orientation. Portrait 1920x1080 becomes
        // 1080x1920. Other orientation values are left unchanged.
        if (alwaysPortrait)
        {
            int orientation = activity.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                // for some smartphones getWidth and getHeight leads to mSize in landscape
                if (displayWidth > displayHeight)
                {
                    int temp = displayWidth;
                    displayWidth = displayHeight;
                    displayHeight = temp;
                }
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // for some smartphones getWidth and getHeight leads to mSize in portrait
                if (displayWidth < displayHeight)
                {
                    int temp = displayWidth;
                    displayWidth = displayHeight;
                    displayHeight = temp;
                }
            }
        }

        metrics.widthPixels = displayWidth;
        metrics.heightPixels = displayHeight;

        return metrics;
    }
}
