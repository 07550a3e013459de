/*
 * Reads every Message row when the dialog is built and copies the texts into an array in query
 * order. A tap on item i sends texts[i] as a MessagePacket through the app's client. The list has
 * no buttons: one tap both sends the message and closes the dialog.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Message;
import com.cynorio.socket.packet.MessagePacket;

import java.util.List;

/**
 * Lists the ready-made messages from the config; a pick sends its text to the dispatcher.
 */
public class SendMessageDialogFragment extends DialogFragment {
    private static final String TAG = SendMessageDialogFragment.class.getSimpleName();

    public static void show(FragmentActivity activity) {
        new SendMessageDialogFragment().show(activity.getSupportFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Message> messages = new Select().from(Message.class).execute();
        // The array is final so the listener can index it. The click position i is the same
        // position as in the query result.
        final String[] texts = new String[messages.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = messages.get(i).text;
        }
        // The App is taken here, while the fragment is attached, and kept for the click.
        final App app = (App) getActivity().getApplication();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.send_message)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The message is sent at once on the tap, with no confirmation step.
                        app.getClient().send(new MessagePacket(texts[i]));
                    }
                })
                .create();
    }
}
