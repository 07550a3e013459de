/*
 * show goes through Utils.showDialog, which tags the fragment with its class name and skips
 * showing while one is already present. Repeated requests therefore give at most one dialog. The
 * dialog keeps no state, so a recreated instance is identical.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.cynorio.R;
import com.cynorio.utils.Utils;

/**
 * Asks the driver to turn location on and opens the system location settings.
 */
public class EnableGpsDialogFragment extends DialogFragment {

    public static EnableGpsDialogFragment newInstance() {
        return new EnableGpsDialogFragment();
    }

    public static void show(FragmentActivity activity) {
        Utils.showDialog(newInstance(), activity.getSupportFragmentManager());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has a single button and no title.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.enable_gps_message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nothing is read back from the settings screen. The dialog closes after
                        // the click whatever the user does there.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .create();
    }
}
