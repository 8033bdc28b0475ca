package com.norrara.sdk.utils;

public class AppTag {

    public static final String GLOBALTAG = "FA.SDK.";

    /**
     * Older variant that prefixes GLOBALTAG and caps the tag at 26 chars, i.e. 24 chars plus "..".
     */
    public static String getAppTag_OLD() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        int i;
        // search for the Class initialising this object.
        for (i = 1; i < stackTraceElements.length; ++i) {
            if ( AppTag.class.getName().equals(stackTraceElements[i].getClassName()) ) {
                ++i;
                break;
            }
        }

        String TAG;

        // stacktrace is too short to find caller.
        if (i >= stackTraceElements.length) {
            TAG = GLOBALTAG;

        } else {
            String fullClassName = stackTraceElements[i].getClassName();
            String simpleClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
            TAG = GLOBALTAG + simpleClassName;

            // check max length
            if (TAG.length() > 26) {
                TAG = TAG.substring(0, 24) + "..";
            }
        }

        return TAG;
    }

    /**
     * Returns the simple name of the class whose code called this, e.g. "GeoApi" when called from
     * GeoApi's static field initializer.
     */
    public static String getAppTag() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        int i;
        // search for the Class initialising this object.
        for (i = 1; i < stackTraceElements.length; ++i) {
            // The first frame of AppTag is this method, so the next frame is its caller.
            if ( AppTag.class.getName().equals(stackTraceElements[i].getClassName()) ) {
                ++i;
                break;
            }
        }

        String TAG;

        // stacktrace is too short to find caller.
        if (i >= stackTraceElements.length) {
            // Reached when no AppTag frame was found (i equals the length) or when AppTag is the
            // last frame.
            TAG = "[UNDEFINED]";

        } else {
            String fullClassName = stackTraceElements[i].getClassName();
            // Example: "com.norrara.sdk.geo.GeoApi" gives "GeoApi". A 30-char name becomes its
            // first 21 chars plus "..", 23 in total.
            String simpleClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
            TAG = simpleClassName;

            // check max length
            if (TAG.length() > 23) { // 23: tag limit allowed length
                TAG = TAG.substring(0, 21) + ".."; // Start at index 0, end at index 21: 2 less than the tag limit
            }
        }

        return TAG;
    }

    public static void main(String[] args) {
        System.out.println(getAppTag());
    }
}
