package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Resource lookups that android.content.res.Resources has no direct call for.
 */
public final class UtilResources {
    private UtilResources() {
    }

    /** A float resource (a dimen or a value of type float). */
    public static float getFloat(Context context, int resId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return value.type == TypedValue.TYPE_FLOAT ? value.getFloat()
                : value.getDimension(context.getResources().getDisplayMetrics());
    }

    /** The string resource of that name, or the name itself when there is none. */
    public static String getStringResourceByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
