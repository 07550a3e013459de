/*
 * Forwards every click, with its view, to onViewClick, which subclasses implement instead of
 * onClick.
 */
package com.cynorio.ui.view;

import android.view.View;

/**
 * Click listener whose subclasses implement onViewClick.
 */
public abstract class ViewOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
