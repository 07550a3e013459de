// Stand-in for the Yandex core library's CoreApplication: an Application that keeps the last resumed activity.
package ru.yandex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class CoreApplication extends Application {

    private static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sActivity = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sActivity == activity) {
                    sActivity = null;
                }
            }
        });
    }
}
