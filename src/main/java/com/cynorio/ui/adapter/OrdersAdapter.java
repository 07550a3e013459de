/*
 * Supplies rows and sticky date headers for a list of stored orders. Each row shows address,
 * price, time, destination, distances, parking, tariff markup and discount, and tints a marker
 * with the order type colour. getView and getHeaderView both reuse recycled views through holders
 * kept in the view tag, so each bind has to reset what it shows. getHeaderId puts orders whose
 * dates format to the same day text under one header, and that header shows the date. The header
 * at position 0 can show a sort link that opens the sort dialog for the adapter's tab.
 */
package com.cynorio.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.widget.ModelAdapter;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.location.LocationUtils;
import com.cynorio.order.OrderHelper;
import com.cynorio.ui.fragment.dialog.SortOrdersDialog;
import com.cynorio.ui.view.ViewHelper;
import com.cynorio.utils.DistanceUtils;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OrdersAdapter extends ModelAdapter<Order> implements StickyListHeadersAdapter {

    private final App app;
    private final Context context;
    private final int resourceId;

    private final DateFormat mDateFormat;
    private final DateFormat mTimeFormat;

    /**
     * Tab passed to the sort dialog; the two-argument constructor sets -1, which keeps the sort
     * link hidden because the link needs a value above zero.
     */
    private final int tabId;

    private final String distanceUnit;
    /**
     * Read from preferences once, when the adapter is built; a later currency change reaches the
     * rows only through a new adapter.
     */
    private String currency;

    public OrdersAdapter(Context context, List<Order> orders) {
        this(context, orders, -1);
    }

    public OrdersAdapter(Context context, List<Order> orders, int tabId) {
        super(context, R.layout.list_item_order, orders);
        // The application object must be an App, or this cast throws.
        app = (App) context.getApplicationContext();
        this.context = context;
        this.tabId = tabId;
        this.resourceId = R.layout.list_item_order;

        mDateFormat = TimeUtils.getDateFormat();
        mTimeFormat = TimeUtils.getTimeFormat();

        currency = app.getPreferences().getCurrency();
        distanceUnit = context.getString(R.string.distance_unit);
    }

    private class ViewHolder {

        TextView addressTextView;
        TextView destinationTextView;

        TextView priceTextView;
        TextView distanceTextView;
        TextView distanceToClientTextView;

        TextView timeTextView;

        TextView parkingTextView;
        TextView destinationParkingTextView;
        TextView carTypeTextView;
        TextView orderTypeTextView;

        ImageView orderTypeColorView;

        TextView discountTextView;
        TextView markupTextView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row has each view looked up once and kept in a holder on its tag; a recycled row
        // takes that holder back, which is why the branches below set both text and visibility, so
        // the previous order's values are not left showing.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(resourceId, null);
            holder = new ViewHolder();
            holder.addressTextView = view.findViewById(R.id.order_textView_address);
            holder.destinationTextView = view.findViewById(R.id.order_textView_destination);
            holder.priceTextView = view.findViewById(R.id.order_textView_order_price);
            holder.distanceTextView = view.findViewById(R.id.order_textView_distance);
            holder.distanceToClientTextView = view.findViewById(R.id.order_textView_distance_to_client);
            holder.timeTextView = view.findViewById(R.id.order_textView_time);
            holder.parkingTextView = view.findViewById(R.id.order_textView_parking);
            holder.destinationParkingTextView = view.findViewById(R.id.order_textView_destination_parking);
            holder.carTypeTextView = view.findViewById(R.id.order_textView_carType);
            holder.orderTypeTextView = view.findViewById(R.id.order_textView_orderType);
            holder.markupTextView = view.findViewById(R.id.order_textView_markup);
            holder.discountTextView = view.findViewById(R.id.order_textView_discount);

            holder.orderTypeColorView = view.findViewById(R.id.order_type_color_view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Order order = getItem(position);

        holder.addressTextView.setText(order.address);

        holder.priceTextView
                .setText(Format.formatDouble(order.price, currency));

        // A price of zero or below hides the price view.
        holder.priceTextView.setVisibility(order.price > 0 ? View.VISIBLE : View.GONE);

        //
        // Set time of order
        //
        if (order.date != null) {
            holder.timeTextView.setText(mTimeFormat.format(order.date));
        } else {
            holder.timeTextView.setText("");
        }

        if (TextUtils.isEmpty(order.destinationAddress)) {
            holder.destinationTextView.setText("");
            holder.destinationTextView.setVisibility(View.GONE);
        } else {
            // Only the last line of a multi-line destination is shown: "Town\nMain St 5" gives
            // "Main St 5", and text without a line break is shown whole.
            String[] endpointParts = order.destinationAddress.split("\n");
            holder.destinationTextView.setText(endpointParts[endpointParts.length - 1]);
            holder.destinationTextView.setVisibility(View.VISIBLE);
        }

        // Set order's price text
        if (order.price > 0) {
            // This text replaces the one set with the currency above, so a positive price ends up
            // shown without the currency; a price of zero or below clears the text and hides the
            // view.
            holder.priceTextView.setText(Format.formatDouble(order.price));
            holder.priceTextView.setVisibility(View.VISIBLE);
        } else {
            holder.priceTextView.setText("");
            holder.priceTextView.setVisibility(View.GONE);
        }

        // Resource flag: when false, distance text is cleared; when true it is filled but stays
        // INVISIBLE if there is no destination, keeping its space in the row. An order without a
        // distance clears it too, so a recycled row keeps none of the order it showed before.
        if (order.distance > 0 && app.getResources().getBoolean(R.bool.show_distance_without_destination)) {
            if (TextUtils.isEmpty(order.destinationAddress)) {
                holder.distanceTextView.setText(Format.formatDouble(DistanceUtils.mToKm(order.distance)));
                holder.distanceTextView.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(order.destinationAddress)) {
                holder.distanceTextView.setVisibility(View.VISIBLE);
                holder.distanceTextView.setText(Format.formatDouble(DistanceUtils.mToKm(order.distance)));
            }
        } else {
            holder.distanceTextView.setText("");
            holder.distanceTextView.setVisibility(View.INVISIBLE);
        }

        // Distance to the client runs from the last known device location to the order's lat and
        // lng, converted with DistanceUtils.mToKm; with no location yet the view becomes INVISIBLE
        // and keeps its space in the row.
        Location location = app.getLocationManager().getLastLocation();
        if (location != null) {
            double d = LocationUtils.distanceBetween(location.getLatitude(), location.getLongitude(),  order.lat, order.lng);
            holder.distanceToClientTextView.setText(Format.formatDouble(DistanceUtils.mToKm(d)));
            holder.distanceToClientTextView.setVisibility(View.VISIBLE);
        } else {
            holder.distanceToClientTextView.setVisibility(View.INVISIBLE);
        }

        // The parking name is shown only when the order has a parking; otherwise the view is
        // hidden and emptied, so a recycled row shows none.
        if (order.parking != null) {
            holder.parkingTextView.setVisibility(View.VISIBLE);
            holder.parkingTextView.setText(order.parking.name);
        } else {
            holder.parkingTextView.setVisibility(View.GONE);
            holder.parkingTextView.setText("");
        }

        // Destination parking also needs a non-empty destination address, so it disappears
        // together with the destination text.
        if (order.destinationParking != null && !TextUtils.isEmpty(order.destinationAddress)) {
            holder.destinationParkingTextView.setVisibility(View.VISIBLE);
            holder.destinationParkingTextView.setText(order.destinationParking.name);
        } else {
            holder.destinationParkingTextView.setText("");
            holder.destinationParkingTextView.setVisibility(View.GONE);
        }

        if (order.type != null) {
            // mutate() gives this row's drawable its own state, which rows inflated from the same
            // resource otherwise share.
            Drawable background = holder.orderTypeColorView.getBackground().mutate();

            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, so order.type.color must be a valid colour; a background that is none of
            // these three drawable types is left untouched.
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint().setColor(Color.parseColor(order.type.color));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(Color.parseColor(order.type.color));
            } else if(background instanceof ColorDrawable) {
                ((ColorDrawable)background).setColor(Color.parseColor(order.type.color));
            }
        }

        //
        // Markup tariff
        //
        String markupTextValue = OrderHelper.getMarkupTextWithoutCurrency(app, order);

        // Markup text comes without the currency; an empty value makes the view INVISIBLE, so it
        // still takes its space in the row.
        if (!TextUtils.isEmpty(markupTextValue)) {
            holder.markupTextView.setText(markupTextValue);
            holder.markupTextView.setVisibility(View.VISIBLE);
        }  else {
            holder.markupTextView.setVisibility(View.INVISIBLE);
        }

        //
        // Discount tariff
        //
        String discountTextValue = OrderHelper.getDiscountText(app, order, currency);

        // The discount is shown only when the broadcast-visibility resource flag is true, and then
        // with a leading minus, so "5" becomes "-5"; otherwise the view is INVISIBLE.
        if (!TextUtils.isEmpty(discountTextValue) && app.getResources().getBoolean(R.bool.order_discount_visible_in_broadcast)) {
            holder.discountTextView.setText(String.format(
                    "-%s",
                    discountTextValue
            ));
            holder.discountTextView.setVisibility(View.VISIBLE);
        }  else {
            holder.discountTextView.setVisibility(View.INVISIBLE);
        }

        // A broadcast order not marked acceptable is drawn at half opacity; every other order
        // resets alpha to 1, since a recycled row may have been dimmed.
        if (order.kind == Order.Kind.BROADCAST && !order.acceptable) {
            ViewHelper.setAlpha(view, .5f);
        } else {
            ViewHelper.setAlpha(view, 1f);
        }

        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Order order = getItem(position);

        HeaderViewHolder viewHolder;
        // A header is inflated against its parent without attaching, so the list's layout params
        // apply; the sort listener is set only here because the holder, and the view it belongs
        // to, persist through recycling.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new HeaderViewHolder();
            convertView = vi.inflate(R.layout.list_header_orders, parent, false);
            viewHolder.dateTextView = convertView.findViewById(R.id.orders_header_textView_date);
            viewHolder.sortTextView = convertView.findViewById(R.id.orders_header_textView_sort);
            viewHolder.sortTextView.setOnClickListener(sortClickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The sort link is only for the header at position 0 and only when a tab id above zero
        // was given; it is set on each bind, as header views are recycled.
        viewHolder.sortTextView.setVisibility(position == 0 && tabId > 0 ? View.VISIBLE : View.GONE);

        // getItem may return null here; a null order or a null date gives an empty header.
        viewHolder.dateTextView.setText(order == null || order.date == null ? "" : mDateFormat.format(order.date));

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Order order = getItem(position);
        // The id is the hash of the formatted day text, so orders at 09:00 and 17:30 on the same
        // day get the same id and share one header; a null order or date gives 0.
        return order == null || order.date == null ? 0 : mDateFormat.format(order.date).hashCode();
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getContext() must be an AppCompatActivity, or this cast throws; the dialog receives
            // this adapter's tabId.
            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            SortOrdersDialog.show(fm, tabId);
        }

    };

    /**
     * Holder kept in each header view's tag, caching the date and sort views.
     */
    class HeaderViewHolder {
        TextView dateTextView;
        TextView sortTextView;
    }

}
