/*
 * Turns resource names into ids of the given type in the app's own package through
 * Resources.getIdentifier. The activity finds its layout, views and server string this way.
 */
package com.lormebex.promoter.util;

import android.content.Context;

/**
 * Finds the app's resources by name.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, and the lookup is
        // a search at run time, slower than a compiled id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
