/*
 * The tab id travels in the arguments. R.array.orders_sort_titles gives the shown items and
 * R.array.orders_sort_values the stored ones, matched by position. After storing,
 * Model.notifyChanged(Order.class) fires the content observer of every OrdersLoader, and they run
 * their queries again.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.activeandroid.Model;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;

/**
 * Offers the sorts of R.array.orders_sort_values; a pick is stored for the tab and the orders are
 * notified as changed, so their loaders run again.
 */
public class SortOrdersDialog extends DialogFragment {
    private static final String TAG = SortOrdersDialog.class.getSimpleName();

    public static void show(FragmentManager fm, int tabId) {
        SortOrdersDialog dialog = new SortOrdersDialog();
        Bundle args = new Bundle();
        args.putInt("tab_id", tabId);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int tabId = getArguments().getInt("tab_id");
        // This array must have the same order and length as orders_sort_titles: the tapped
        // position i indexes it directly.
        final String[] values = getResources().getStringArray(R.array.orders_sort_values);
        final App app = (App) getActivity().getApplication();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort)
                .setItems(R.array.orders_sort_titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The sort is stored per tab id, so each tab keeps its own order.
                        app.getPreferences().setOrdersSort(tabId, values[i]);
                        // Notifies even when the same sort is picked again. Every loader observing
                        // the Order URI reloads, not just this tab's.
                        Model.notifyChanged(Order.class);
                    }
                })
                .create();
    }
}
