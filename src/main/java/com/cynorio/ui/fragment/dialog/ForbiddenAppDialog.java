/*
 * The app's label and package travel in the arguments bundle, so a dialog recreated by the system
 * still knows which app it names. The only button hands the package to the system uninstaller; the
 * dialog itself removes nothing.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.cynorio.R;

/**
 * Names an installed app that must not run beside this one and offers to uninstall it.
 */
public class ForbiddenAppDialog extends DialogFragment {

    /**
     * The package name is the tag, so each forbidden app gets its own dialog.
     */
    public static void show(FragmentActivity activity, String label, String pkg) {
        ForbiddenAppDialog dialog = new ForbiddenAppDialog();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putString("pkg", pkg);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), pkg);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read into a final local so the click listener below can use it.
        final String pkg = getArguments().getString("pkg");
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.forbidden_app_message, getArguments().getString("label")))
                .setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_DELETE with a "package:" URI asks the system to uninstall that
                        // package, which the user must still confirm.
                        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
                    }
                })
                .create();
    }
}
