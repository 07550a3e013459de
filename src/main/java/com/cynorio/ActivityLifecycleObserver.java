/*
 * Counts the activities that are currently started, and isForeground reports whether any of the
 * app's screens is visible. Only the start and stop callbacks change the count; the other
 * callbacks do nothing.
 */
package com.cynorio;

import android.app.Activity;

/**
 * Told of BaseActivity's lifecycle; the app is in front while one of its activities is started.
 */
public class ActivityLifecycleObserver {
    private int started;

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
        started++;
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
        started--;
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isForeground() {
        // Two screens started and one stopped leaves 1, so the app is still in front. A value of 0
        // or below means none is visible.
        return started > 0;
    }
}
