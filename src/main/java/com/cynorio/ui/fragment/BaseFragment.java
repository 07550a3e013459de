/*
 * Base for fragments that need the App. The app field stays null until onAttach runs, so it cannot
 * be used in the constructor.
 */
package com.cynorio.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cynorio.App;

/**
 * Fragment that keeps the application in {@code app} from the moment it is attached.
 */
public class BaseFragment extends Fragment {
    protected App app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (App) context.getApplicationContext();
    }
}
