package com.norrara.sdk.utils;

import android.content.Context;

public class DeviceInfo {

    /**
     * "tablet" when the smallest screen width is 600 dp or more, else "mobile".
     */
    public static String getDeviceCategory(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "mobile";
    }
}
