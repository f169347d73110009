/*
 * Looks up strings and sizes in Android resources: a localized label for an enum constant that
 * falls back to its name, the thumbnail edge size in pixels, and the system navigation bar height.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public final class ResUtils {
    /**
     * The resource name is "enum." plus the enum's simple class name and constant name, so
     * Color.RED looks up "enum.Color.RED". A missing resource gives id 0, whose getString throws
     * the NotFoundException caught here.
     */
    public static String getEnumLabel(Context context, Enum enumValue) {
        String text;
        try {
            String name = "enum." + enumValue.getClass().getSimpleName() + "." + enumValue.name();
            Resources resources = context.getResources();
            int strId = resources.getIdentifier(name, "string", context.getPackageName());
            text = resources.getString(strId);
        } catch (Resources.NotFoundException e) {
            Log.e("RES_UTIL", "Couldn't find label for: " +enumValue);
            text = enumValue.name();
        }
        return text;
    }

    /**
     * Converts 50 density-independent pixels to pixels and truncates: density 2.625 gives 131.
     */
    public static int getThumbnailSize() {
        return (int) (50* Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The system's navigation bar height in pixels, 0 when the system has no such dimension.
     */
    public static int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
