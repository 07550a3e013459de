/*
 * The caller sets the message and listeners through the setters, and onCreateDialog reads them, so
 * the setters must run before show. Only the message and the two listeners are configurable; the
 * title and button texts are fixed.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * A message with an OK button and, when a negative listener is set, a Cancel button. The message
 * and listeners live in fields, so a dialog recreated by the system shows neither.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Every instance shown through show(FragmentActivity) uses this same tag.
     */
    private static final String TAG = AlertDialogFragment.class.getSimpleName();

    private String mMessage;
    private DialogInterface.OnClickListener mPositiveButtonClickListener;
    private DialogInterface.OnClickListener mNegativeButtonClickListener;

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
        mPositiveButtonClickListener = listener;
    }

    public void setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
        mNegativeButtonClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, mPositiveButtonClickListener);
        // Without a negative listener the dialog has a single OK button.
        if (mNegativeButtonClickListener != null) {
            builder.setNegativeButton(android.R.string.cancel, mNegativeButtonClickListener);
        }
        return builder.create();
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }
}
