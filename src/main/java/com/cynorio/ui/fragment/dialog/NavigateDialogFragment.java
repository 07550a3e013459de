/*
 * Only the address row id goes into the arguments. The Address is loaded from the database each
 * time the dialog is built, so a recreated dialog reads the row again. The message is the address
 * text. The Navigate button turns the stored coordinates into a geo URI for any app that handles
 * ACTION_VIEW.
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

import com.activeandroid.Model;
import com.cynorio.R;
import com.cynorio.db.Address;

/**
 * Shows an address and opens a map app on its coordinates.
 */
public class NavigateDialogFragment extends DialogFragment {
    private static final String TAG = NavigateDialogFragment.class.getSimpleName();

    public static void show(FragmentActivity activity, long addressId) {
        NavigateDialogFragment dialog = new NavigateDialogFragment();
        Bundle args = new Bundle();
        args.putLong("address_id", addressId);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The row is read on the main thread while the dialog is being built.
        final Address address = Model.load(Address.class, getArguments().getLong("address_id"));
        return new AlertDialog.Builder(getActivity())
                .setMessage(address.address)
                .setPositiveButton(R.string.navigate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Builds the point from the row's coordinates. For example, lat 55.75 and
                        // lng 37.62 give "55.75,37.62".
                        String point = address.lat + "," + address.lng;
                        // The point appears twice in the URI. The first copy centres the map, and
                        // the q query asks for a marker there, as in
                        // "geo:55.75,37.62?q=55.75,37.62".
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
                    }
                })
                .create();
    }
}
