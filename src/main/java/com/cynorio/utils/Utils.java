/*
 * Static helpers for posting work to the main thread, showing a dialog only once per class, and
 * looking up an installed app's label.
 */
package com.cynorio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

public class Utils {

    /** Shows the toast on the main thread, as handlers call it from the socket thread. */
    public static void makeToast(final Context context, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even when already on the main thread. The runnable runs later, in the
        // order it was posted, never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Shows the dialog unless one of its class is already shown. */
    public static void showDialog(DialogFragment dialog, FragmentManager fragmentManager) {
        // The tag is the class name, so a second dialog of a class already present under that tag
        // is not shown.
        String tag = dialog.getClass().getName();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(fragmentManager, tag);
        }
    }

    /** The label of an installed package; null when it is not installed. */
    public static String getApplicationLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 ask for the basic application info only. NameNotFoundException is the
            // not-installed case.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
