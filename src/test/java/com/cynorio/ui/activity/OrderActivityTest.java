package com.cynorio.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Address;
import com.cynorio.db.CarExtra;
import com.cynorio.db.Order;
import com.cynorio.db.OrderType;
import com.cynorio.db.PaymentType;
import com.cynorio.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog dialog(FragmentActivity activity, String tag) {
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private OrderActivity start(Intent intent) {
        return Robolectric.buildActivity(OrderActivity.class, intent.setClass(app, OrderActivity.class)).setup().get();
    }

    private Order order(Order.Kind kind, String address, String destination, double price, boolean acceptable) {
        Order order = new Order();
        order.kind = kind;
        order.address = address;
        order.destinationAddress = destination;
        order.price = price;
        order.acceptable = acceptable;
        order.date = new Date();
        order.save();
        return order;
    }

    @Test
    public void listShowsBroadcastOrdersResortsAndOpensOne() throws Exception {
        order(Order.Kind.BROADCAST, "1 Main St", "Gate\n5 Park Ave", 120, true);
        Order dear = order(Order.Kind.BROADCAST, "2 Oak St", null, 300, false);
        order(Order.Kind.CURRENT, "3 Elm St", null, 50, true);
        OrderActivity activity = start(new Intent().putExtra("extra_tab", 1));
        StickyListHeadersListView list = activity.findViewById(R.id.orders_list);
        waitUntil(() -> list.getWrappedList().getChildCount() == 2);

        View first = ((WrapperView) list.getWrappedList().getChildAt(0)).getItem();
        assertEquals("1 Main St", text(first, R.id.order_textView_address));
        assertEquals("5 Park Ave", text(first, R.id.order_textView_destination));
        assertEquals("120.00", text(first, R.id.order_textView_order_price));
        assertEquals(1f, first.getAlpha(), 0);
        View second = ((WrapperView) list.getWrappedList().getChildAt(1)).getItem();
        assertEquals("2 Oak St", text(second, R.id.order_textView_address));
        assertEquals(.5f, second.getAlpha(), 0);
        assertEquals(TimeUtils.getDateFormat().format(dear.date), text(activity.getWindow().getDecorView(), R.id.orders_header_textView_date));

        activity.findViewById(R.id.orders_header_textView_sort).performClick();
        AlertDialog sort = dialog(activity, "SortOrdersDialog");
        sort.getListView().performItemClick(null, 1, 1);
        waitUntil(() -> list.getAdapter().getItemId(0) == dear.getId());

        list.getWrappedList().performItemClick(null, 0, dear.getId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((long) dear.getId(), next.getLongExtra("extra_order_id", 0));
    }

    @Test
    public void detailsShowOrderAndOpenNavigation() throws Exception {
        OrderType type = new OrderType();
        type.color = "#FFCC00";
        type.callToClient = 2;
        type.save();
        Address pickup = new Address("1 Main St", 55.5, 37.5);
        Address gate = new Address("Gate", 55.25, 37.25);
        Address nowhere = new Address("Nowhere", 0, 0);
        CarExtra seat = new CarExtra();
        seat.name = "Child seat";
        PaymentType cash = new PaymentType();
        cash.name = "Cash";
        PaymentType card = new PaymentType();
        card.name = "Card";
        for (com.activeandroid.Model model : Arrays.asList(pickup, gate, nowhere, seat, cash, card)) {
            model.save();
        }
        Order order = order(Order.Kind.CURRENT, "1 Main St", null, 100, true);
        order.pickupAddress = pickup;
        order.type = type;
        order.client = "Ann";
        order.phoneNumber = "+100";
        order.note = "";
        order.destinations = Arrays.asList(gate, nowhere);
        order.carExtras = Arrays.asList(seat);
        order.paymentTypes = Arrays.asList(cash, card);
        order.save();
        OrderActivity activity = start(new Intent().putExtra("extra_order_id", order.getId()));
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> !text(root, R.id.order_details_textView_addressFrom).isEmpty());

        assertEquals("Client: Ann", text(root, R.id.order_details_textView_client));
        assertEquals("+100", text(root, R.id.order_details_textView_client_phone));
        assertEquals("Child seat", text(root, R.id.order_details_textView_extras));
        assertEquals("Cash ,Card", text(root, R.id.order_details_textView_payment_types));
        ViewGroup destinations = activity.findViewById(R.id.order_details_layout_destinations);
        assertEquals("Nowhere", ((TextView) destinations.getChildAt(1)).getText().toString());
        assertFalse(destinations.getChildAt(1).hasOnClickListeners());

        activity.findViewById(R.id.order_details_textView_addressFrom).performClick();
        AlertDialog navigate = dialog(activity, "NavigateDialogFragment");
        assertEquals("1 Main St", message(navigate));
        navigate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("geo:55.5,37.5?q=55.5,37.5", shadowOf(activity).getNextStartedActivity().getDataString());
        destinations.getChildAt(0).performClick();
        assertEquals("Gate", message(dialog(activity, "NavigateDialogFragment")));

        type.callToClient = 1;
        type.save();
        order.save();
        waitUntil(() -> root.findViewById(R.id.order_details_textView_client_phone).getVisibility() == View.GONE);
    }
}
