/*
 * A static-only helper that reads the ANDROID_ID string from the secure settings through the
 * context's content resolver.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdUtils {

    private DeviceIdUtils() {
    }

    /** The device's id, Settings.Secure.ANDROID_ID. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
