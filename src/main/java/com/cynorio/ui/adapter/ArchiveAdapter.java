/*
 * Binds archived orders to list rows, showing each order's address, its time in the shared time
 * format, and its state. A row is inflated once and its text views are cached in a holder stored
 * as the view tag, so a recycled row is only rebound.
 */
package com.cynorio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.json.ArchiveOrder;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

public class ArchiveAdapter extends ArrayAdapter<ArchiveOrder> {

    /**
     * Time-only format fetched once in the constructor and reused for every row.
     */
    private final DateFormat mTimeFormat;

    public ArchiveAdapter(Context context, List<ArchiveOrder> orders) {
        super(context, R.layout.archive_list_item_order, orders);
        mTimeFormat = TimeUtils.getTimeFormat();
    }

    private class ViewHolder {

        TextView addressTextView;
        TextView statusTextView;
        TextView timeTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row has its views looked up once and tagged with a holder; a recycled row gets
        // that holder back, so every view passed in must carry a ViewHolder tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.archive_list_item_order, null);
            holder = new ViewHolder();
            holder.addressTextView = convertView.findViewById(R.id.order_textView_address);
            holder.timeTextView = convertView.findViewById(R.id.order_textView_time);
            holder.statusTextView = convertView.findViewById(R.id.order_textView_order_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArchiveOrder order = getItem(position);

        holder.addressTextView.setText(order.address);
        // order.date is formatted with no null check, so each archived order needs a date.
        holder.timeTextView.setText(mTimeFormat.format(order.date));

        holder.statusTextView.setText(order.state);
        holder.statusTextView.setVisibility(View.VISIBLE);

        return convertView;
    }

}
