// Stand-in for the Crashlytics crash reporting library: logged exceptions go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = Crashlytics.class.getSimpleName();

    public static void logException(Throwable throwable) {
        // Only writes to the log here; Crashlytics itself records a non-fatal report.
        Log.e(TAG, "logException", throwable);
    }
}
