/*
 * Shows the full details of one stored order, loaded by the id given in the fragment arguments.
 * onActivityCreated reads the id and starts a loader whose query selects that row. When the load
 * finishes, the first result is kept and setupView fills the views looked up in onCreateView.
 * Clicking the pickup address or a destination opens the navigation dialog for that address,
 * unless its coordinates are exactly 0,0. Destination rows are rebuilt on each finished load.
 */
package com.cynorio.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.Address;
import com.cynorio.db.CarExtra;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.db.PaymentType;
import com.cynorio.order.OrderHelper;
import com.cynorio.ui.fragment.dialog.NavigateDialogFragment;
import com.cynorio.ui.loader.OrdersLoader;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.util.List;
import java.util.Locale;

public class OrderDetailsFragment extends BaseFragment {

    /**
     * Loader id for the order query; it must not clash with other loaders in this fragment's
     * loader manager.
     */
    private static final int LOADER_ORDER = 302;

    private TextView mAddressFromTextView;
    private TextView mParkingTextView;
    private TextView mDestinationParkingTextView;
    private TextView mOrderDateTextView;
    private TextView mOrderTimeTextView;
    private TextView mPriceTextView;
    private TextView mClientTextView;
    private TextView mOrderTypeTextView;
    private TextView mCarTypeTextView;
    private TextView mSellerNameTextView;
    private TextView mNoteTextView;
    private TextView mClientBalanceTextView;
    private TextView mClientPhoneTextView;
    private TextView mCommissionTextView;

    private LinearLayout mDestinationsLayout;
    private LinearLayout mNotesLayout;
    private LinearLayout mCommissionLayout;

    private View mExtrasLayout;
    private TextView mExtrasTextView;

    private View mPaymentTypesLayout;
    private TextView mPaymentTypesTextView;

    private View mMarkupLayout;
    private TextView mMarkupTextView;

    private View mDiscountLayout;
    private TextView mDiscountTextView;

    /**
     * Currency from preferences, set in onActivityCreated and used for the price, markup and
     * discount text.
     */
    private String currency;

    /**
     * Order id taken from the arguments; it is -1 when the argument is missing, and the query then
     * looks for that value as an Id.
     */
    private long mOrderId;

    /**
     * The loaded order; null before the first finished load and again after a loader reset.
     */
    private Order mOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; every view below is looked up once here and kept in a field
        // for setupView.
        View view = inflater.inflate(R.layout.fragment_order_details, null, false);

        mAddressFromTextView = view.findViewById(R.id.order_details_textView_addressFrom);
        mParkingTextView = view.findViewById(R.id.order_details_textView_parking);
        mDestinationParkingTextView = view.findViewById(R.id.order_details_textView_destination_parking);

        mOrderTypeTextView = view.findViewById(R.id.order_details_textView_orderType);
        mCarTypeTextView = view.findViewById(R.id.order_details_textView_carType);

        mOrderDateTextView = view.findViewById(R.id.order_details_textView_date);
        mOrderTimeTextView = view.findViewById(R.id.order_details_textView_time);

        mDestinationsLayout = view.findViewById(R.id.order_details_layout_destinations);

        mExtrasLayout = view.findViewById(R.id.order_details_layout_extras);
        mExtrasTextView = view.findViewById(R.id.order_details_textView_extras);

        mClientTextView = view.findViewById(R.id.order_details_textView_client);
        mClientBalanceTextView = view.findViewById(R.id.order_details_textView_client_balance);
        mClientPhoneTextView = view.findViewById(R.id.order_details_textView_client_phone);
        mSellerNameTextView = view.findViewById(R.id.order_details_textView_seller_name);

        mPriceTextView = view.findViewById(R.id.order_details_textView_price);

        mNoteTextView = view.findViewById(R.id.order_details_textView_note);
        mNotesLayout = view.findViewById(R.id.order_details_layout_notes);

        mCommissionLayout = view.findViewById(R.id.order_details_layout_commission);
        mCommissionTextView = view.findViewById(R.id.order_details_textView_commission);

        mPaymentTypesLayout = view.findViewById(R.id.order_details_layout_payment_types);
        mPaymentTypesTextView = view.findViewById(R.id.order_details_textView_payment_types);

        mMarkupLayout = view.findViewById(R.id.order_details_layout_markup);
        mMarkupTextView = view.findViewById(R.id.order_details_textView_markup);

        mDiscountLayout = view.findViewById(R.id.order_details_layout_discount);
        mDiscountTextView = view.findViewById(R.id.order_details_textView_discount);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must not return null. The id is read before initLoader because
        // onCreateLoader builds its query from mOrderId.
        mOrderId = getArguments().getLong("extra_order_id", -1);

        // With a loader already registered under this id, initLoader reuses it instead of calling
        // onCreateLoader again.
        getLoaderManager().initLoader(LOADER_ORDER, null, mOrderLoaderCallbacks);

        currency = app.getPreferences().getCurrency();
    }


    /**
     * Passes the clicked item's row id straight to the navigation dialog.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            NavigateDialogFragment.show(getActivity(), id);
        }
    };

    private View.OnClickListener mAddressClickListener = new ViewOnClickListener() {

        @Override
        public void onViewClick(View v) {
            Address address = mOrder.getAddress();
            // A missing address, or one at exactly 0,0, counts as no location, so the click does
            // nothing.
            if (address == null || (address.lat == 0 && address.lng == 0)) return;

            NavigateDialogFragment.show(getActivity(), address.getId());
        }
    };

    private LoaderManager.LoaderCallbacks<List<Order>> mOrderLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Order>>() {

        @Override
        public Loader<List<Order>> onCreateLoader(int i, Bundle bundle) {
            // Selects by primary key, so the list holds at most one order.
            return new OrdersLoader(getActivity(), new Select().from(Order.class).where("Id = ?", mOrderId));
        }

        @Override
        public void onLoadFinished(Loader<List<Order>> objectLoader, List<Order> orders) {
            // A null or empty result leaves mOrder and the views as they were.
            if (orders != null && orders.size() > 0) {
                mOrder = orders.get(0);

                setupView();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Order>> objectLoader) {
            // Drops the order that came from the reset loader's data.
            mOrder = null;
        }
    };

    private void setupView() {
        if (mOrder != null) {
            // Without a pickup address row the order's own address text is shown.
            mAddressFromTextView.setText(mOrder.getAddress() != null ? mOrder.getAddress().address : mOrder.address);

            String client = mOrder.client;
            if (!TextUtils.isEmpty(client)) {
                // The client line is only ever made visible here; with no client it keeps whatever
                // visibility it already has.
                mClientTextView.setText(getString(R.string.client) + ": " + mOrder.client);
                mClientTextView.setVisibility(View.VISIBLE);
            }
            double clientBalance = mOrder.clientBonusBalance;
            if (clientBalance > 0 && app.getResources().getBoolean(R.bool.show_client_bonus_balance)) {
                // Formatted with Locale.ENGLISH to two decimals, so 12.5 shows as "12.50" with a
                // point in any device locale; the line also needs the bonus-balance resource flag.
                mClientBalanceTextView.setText(getString(R.string.client_bonus_balance) + ": " + String.format(Locale.ENGLISH, "%.2f", clientBalance));
                mClientBalanceTextView.setVisibility(View.VISIBLE);
            }

            // The phone is shown only when the order type exists, its callToClient equals 2, and
            // the number is not empty.
            boolean phoneVisible = mOrder.type != null && mOrder.type.callToClient == 2 && !TextUtils.isEmpty(mOrder.phoneNumber);

            mClientPhoneTextView.setVisibility(phoneVisible ? View.VISIBLE : View.GONE);

            if (phoneVisible) {
                mClientPhoneTextView.setText(mOrder.phoneNumber);
            }

            if (!TextUtils.isEmpty(mOrder.commission)) {
                mCommissionLayout.setVisibility(View.VISIBLE);
                mCommissionTextView.setText(mOrder.commission);
            } else {
                mCommissionLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mOrder.sellerName)) {
                mSellerNameTextView.setText(mOrder.sellerName);
                mSellerNameTextView.setVisibility(View.VISIBLE);
            } else {
                mSellerNameTextView.setVisibility(View.GONE);
            }


            String markupText = OrderHelper.getMarkupText(app, mOrder, currency);
            if (!TextUtils.isEmpty(markupText)) {
                mMarkupLayout.setVisibility(View.VISIBLE);
                mMarkupTextView.setText(markupText);
            }  else {
                mMarkupLayout.setVisibility(View.GONE);
            }


            String discountText = OrderHelper.getDiscountText(app, mOrder, currency);
            if (!TextUtils.isEmpty(discountText)) {
                mDiscountLayout.setVisibility(View.VISIBLE);
                mDiscountTextView.setText(discountText);
            }  else {
                mDiscountLayout.setVisibility(View.GONE);
            }


            String note = mOrder.note;
            // The notes block is hidden only when note, client and seller name are all empty, the
            // balance is zero or below, and the phone is hidden; the note itself is rendered as
            // HTML through Html.fromHtml.
            if(TextUtils.isEmpty(note) && TextUtils.isEmpty(client) &&
                    TextUtils.isEmpty(mOrder.sellerName) && clientBalance <=0 && !phoneVisible) {
                mNotesLayout.setVisibility(View.GONE);
            } else {
                mNotesLayout.setVisibility(View.VISIBLE);
                mNoteTextView.setText(TextUtils.isEmpty(note) ? "" : Html.fromHtml(note));
            }
            // The price is always shown with the currency, zero included.
            mPriceTextView.setText(Format.formatDouble(mOrder.price, currency));

            // An order without a date leaves both fields empty.
            if (mOrder.date != null) {
                mOrderDateTextView.setText(TimeUtils.getDateFormat().format(mOrder.date));
                mOrderTimeTextView.setText(TimeUtils.getTimeFormat().format(mOrder.date));
            }

            if (mOrder.type != null) {
                mOrderTypeTextView.setText(mOrder.type.name);
                // The colour text without "#" is parsed as one hex number and compared with
                // 0x666666: "#FFCC00" (0xFFCC00) gives black text, "#333333" gives white. Because
                // the whole number is compared, red weighs most, so "#700000" also gives black. A
                // value above 0x7FFFFFFF, such as eight hex digits with a high first digit, makes
                // Integer.parseInt throw NumberFormatException.
                int orderTypeTextColor = (Integer.parseInt(mOrder.type.color.replace("#", ""), 16) > 0x666666) ? Color.BLACK : Color.WHITE;
                mOrderTypeTextView.setBackgroundColor(Color.parseColor(mOrder.type.color));
                mOrderTypeTextView.setTextColor(orderTypeTextColor);
            }

            if (mOrder.carType != null) {
                mCarTypeTextView.setText(mOrder.carType.name);
                // The same contrast rule applied to the car type colour.
                int carTypeTextColor = (Integer.parseInt(mOrder.carType.color.replace("#", ""), 16) > 0x666666) ? Color.BLACK : Color.WHITE;
                mCarTypeTextView.setBackgroundColor(Color.parseColor(mOrder.carType.color));
                mCarTypeTextView.setTextColor(carTypeTextColor);
            }

            // With no parking or destination parking, the text views keep whatever they already
            // show.
            if (mOrder.parking != null) {
                mParkingTextView.setText(mOrder.parking.name);
            }

            if (mOrder.destinationParking != null) {
                mDestinationParkingTextView.setText(mOrder.destinationParking.name);
            }

            // Set after the order is loaded, so the address click handler finds mOrder filled.
            mAddressFromTextView.setOnClickListener(mAddressClickListener);

            List<CarExtra> carExtras = mOrder.carExtras;
            List<DriverExtra> driverExtras = mOrder.driverExtras;

            // carExtras and driverExtras must be non-null lists; the block is hidden when both are
            // empty, and getExtras fills it otherwise.
            mExtrasLayout.setVisibility(carExtras.isEmpty() && driverExtras.isEmpty() ? View.GONE : View.VISIBLE);

            if (!carExtras.isEmpty() || !driverExtras.isEmpty()) {
                mExtrasTextView.setText(mOrder.getExtras());
            }

            //
            // Create destinations view
            //
            mDestinationsLayout.setVisibility(View.VISIBLE);
            // Clearing first makes a repeated load replace the destination rows instead of adding
            // more.
            mDestinationsLayout.removeAllViews();

            for (Address address : mOrder.destinations) {
                createDestinationView(address);
            }

            List<PaymentType> paymentTypes = mOrder.paymentTypes;

            // paymentTypes must be a non-null list; an empty one hides the block.
            mPaymentTypesLayout.setVisibility(paymentTypes.isEmpty() ? View.GONE : View.VISIBLE);

            if (!paymentTypes.isEmpty()) {
                // Items are joined with ", " using each item's toString, so two types A and B give
                // "A, B".
                mPaymentTypesTextView.setText(TextUtils.join(", ", paymentTypes));
            }
        }
    }

    /**
     * Builds one destination row, adds it to mDestinationsLayout and returns it; the inflated
     * layout's root must be a TextView for the cast below.
     */
    private View createDestinationView(final Address address) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.list_item_address, null);
        ((TextView) view).setText(address.address);

        // As for the pickup address, coordinates of exactly 0,0 count as no location; any other
        // destination opens the navigation dialog when clicked.
        if (address.lat != 0 || address.lng != 0) {
            view.setOnClickListener(new ViewOnClickListener() {

                @Override
                public void onViewClick(View v) {
                    NavigateDialogFragment.show(getActivity(), address.getId());
                }

            });
        }

        // Rows are added in call order, so destinations appear in the order of
        // mOrder.destinations.
        mDestinationsLayout.addView(view);

        return view;
    }


}
