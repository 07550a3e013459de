/*
 * Sets a view's alpha directly through View.setAlpha.
 */
package com.cynorio.ui.view;

import android.view.View;

public class ViewHelper {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
