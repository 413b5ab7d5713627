package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash-reporting SDK, which no package registry serves. Crash
 * reporting is an outside service, so start does nothing.
 */
public class Crashlytics {

    public static void start(Context context) {
    }
}
