/*
 * Robolectric tests of OrderActivity and the screens it opens. Each test saves models through
 * ActiveAndroid, hands config to ConfigHandler, posts events on the App's event bus or answers
 * from DispatchServer and ApiServer. It then waits until the views show the result. Work done off
 * the main thread is awaited with waitUntil, while idle alone advances the looper's fake time for
 * delays and animations. The static helpers are package-private, so other tests in this package
 * can call them.
 */
package com.cynorio.ui.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.Model;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.*;
import com.cynorio.service.MainService;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.data.ConfigData;
import com.cynorio.socket.data.OrderTabData;
import com.cynorio.socket.handler.ConfigHandler;
import com.cynorio.socket.handler.ConfigHandlerTest;
import com.cynorio.socket.packet.PacketCode;
import com.cynorio.stubs.ApiServer;
import com.cynorio.stubs.DispatchServer;
import com.cynorio.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** Orders tabs, details, BaseActivity as they host it, the archive. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    static void idle(long millis) {
        // idleFor moves the looper's fake clock ahead by millis and runs every task due by then;
        // with 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitUntil(BooleanSupplier done) throws Exception {
        // Runs at most 500 rounds of a 10 ms real sleep plus a looper idle, about 5 s. This lets
        // other threads finish and their posts to the main thread run. The final assertTrue fails
        // the test on a timeout instead of letting it go on.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private void post(Object event, long millis) {
        // The idle runs whatever the post queued on the main looper; millis also lets a caller
        // wait out delays such as a snackbar leaving.
        app.getEventBus().post(event);
        idle(millis);
    }

    private OrderActivity start(Intent intent) {
        // setClass overrides the intent's component, so an intent captured from another activity
        // can be replayed into a fresh OrderActivity. setup takes it through create, start, resume
        // and visible.
        return Robolectric.buildActivity(OrderActivity.class, intent.setClass(app, OrderActivity.class)).setup().get();
    }

    static AlertDialog dialog(OrderActivity activity, String tag) {
        // Idles first so a pending fragment transaction that shows the dialog is run. With no
        // fragment under the tag, getDialog is called on null and the test fails with a
        // NullPointerException.
        idle(0);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /**
     * Saved at once so the order has an Id before callers set more fields and save it again; its
     * date is the current time.
     */
    static Order order(Order.Kind kind, String address, double price, boolean acceptable) {
        Order order = new Order();
        order.kind = kind;
        order.address = address;
        order.price = price;
        order.acceptable = acceptable;
        order.date = new Date();
        order.save();
        return order;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsListTheirOwnOrdersResortAndOpenOne() throws Exception {
        OrderActivity activity = start(new Intent());
        ConfigData config = ConfigHandlerTest.config();
        OrderTabData later = new OrderTabData();
        later.id = 4;
        later.name = "Later";
        // Sets up two tabs: the config's first tab renamed Now, and a new Later with id 4. Order
        // type 12 is moved to tab 4, and the three types are red, blue and green.
        config.tabs.get(0).name = "Now";
        config.tabs = List.of(config.tabs.get(0), later);
        config.orderTypes = List.of(ConfigHandlerTest.type(10), ConfigHandlerTest.type(11), ConfigHandlerTest.type(12));
        String[] colors = {"#FF0000", "#0000FF", "#00FF00"};
        for (int i = 0; i < 3; i++) {
            config.orderTypes.get(i).color = colors[i];
        }
        config.orderTypes.get(2).tabId = 4;
        new ConfigHandler(app).handle(config);
        Order cheap = order(Order.Kind.BROADCAST, "Main 1", 120, true);
        cheap.destinationAddress = "Gate\nPark 5";
        cheap.distance = 1500;
        Order dear = order(Order.Kind.BROADCAST, "Oak 2", 300, false);
        Order elm = order(Order.Kind.BROADCAST, "Elm 3", 50, true);
        Order[] orders = {cheap, dear, elm, order(Order.Kind.CURRENT, "Elm 4", 50, true)};
        // 10 + i % 3 gives cheap type 10, dear type 11, elm type 12 and the CURRENT Elm 4 type 10
        // again. The first tab is expected to list only cheap and dear.
        for (int i = 0; i < 4; i++) {
            orders[i].type = OrderType.getOrderType(10 + i % 3);
            orders[i].save();
        }
        TabLayout tabs = activity.findViewById(R.id.orders_tabs);
        StickyListHeadersListView list = activity.findViewById(R.id.orders_list);
        // Tabs and rows are built asynchronously from the config and the database, so the test
        // waits for both.
        waitUntil(() -> tabs.getTabCount() == 2 && list.getWrappedList().getChildCount() == 2);
        assertEquals("Now", tabs.getTabAt(0).getText());
        assertEquals("Later", tabs.getTabAt(1).getText());
        View first = ((WrapperView) list.getWrappedList().getChildAt(0)).getItem();
        View second = ((WrapperView) list.getWrappedList().getChildAt(1)).getItem();
        assertEquals("Main 1", text(first, R.id.order_textView_address));
        // Only the last line of the destination is shown, and the price has two decimals.
        assertEquals("Park 5", text(first, R.id.order_textView_destination));
        assertEquals("120.00", text(first, R.id.order_textView_order_price));
        assertEquals("Oak 2", text(second, R.id.order_textView_address));
        // dear was saved with acceptable false, so its row is drawn half transparent.
        assertEquals(.5f, second.getAlpha(), 0);
        assertEquals(TimeUtils.getDateFormat().format(dear.date), text(list, R.id.orders_header_textView_date));
        View[] rows = {first, second};
        for (int i = 0; i < 2; i++) {
            // A 1 by 1 bitmap holds the strip's fill at its top-left pixel: red for cheap's type
            // 10 and blue for dear's type 11.
            Bitmap strip = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            View color = rows[i].findViewById(R.id.order_type_color_view);
            color.draw(new Canvas(strip));
            assertEquals(Color.parseColor(colors[i]), strip.getPixel(0, 0));
            // each row's drawable keeps its own colour
            assertEquals(Color.parseColor(colors[i]), ((GradientDrawable) color.getBackground()).getColor().getDefaultColor());
        }
        // recycled for another order, a row and a header show only that order's distance and link
        assertEquals("1.50", text(first, R.id.order_textView_distance));
        // cheap's 1500 m shows as 1.50. Re-binding that row's view to dear, which has no distance,
        // must clear the field rather than keep 1.50.
        assertEquals("", text(list.getAdapter().getView(1, first, list), R.id.order_textView_distance));
        // The sort label's parent is the header view; re-binding that header for position 1 is
        // expected to hide the label.
        View header = (View) list.findViewById(R.id.orders_header_textView_sort).getParent();
        assertEquals(View.GONE, list.getAdapter().getHeaderView(1, header, list).findViewById(R.id.orders_header_textView_sort).getVisibility());

        list.findViewById(R.id.orders_header_textView_sort).performClick();
        // The second sort option is expected to put dear (300) ahead of cheap (120).
        dialog(activity, "SortOrdersDialog").getListView().performItemClick(null, 1, 1);
        waitUntil(() -> list.getAdapter().getItemId(0) == dear.getId());
        tabs.getTabAt(1).select();
        waitUntil(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItemId(0) == elm.getId());
        idle(0);
        shadowOf(list.getWrappedList()).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((long) elm.getId(), next.getLongExtra("extra_order_id", 0));
    }

    @Test
    public void detailsShowOrderAndOpenNavigation() throws Exception {
        OrderType type = new OrderType();
        type.color = "#FFCC00";
        type.callToClient = 2;
        Address pickup = new Address("Main 1", 55.5, 37.5);
        Address gate = new Address("Gate", 55.25, 37.25);
        Address nowhere = new Address("None", 0, 0);
        CarExtra seat = new CarExtra();
        seat.name = "Seat";
        // Related models are saved first: the ActiveAndroid stub stores a model as its Id and
        // drops list members that have no Id, so unsaved ones would be lost.
        for (Model model : Arrays.asList(type, pickup, gate, nowhere, seat)) {
            model.save();
        }
        Order order = order(Order.Kind.CURRENT, "Main 1", 100, true);
        for (String name : new String[]{"Cash", "Card"}) {
            PaymentType payment = new PaymentType();
            payment.name = name;
            payment.save();
            order.paymentTypes.add(payment);
        }
        order.pickupAddress = pickup;
        order.type = type;
        order.client = "Ann";
        order.phoneNumber = "+100";
        // The second destination sits at 0, 0, and its row is expected to have no click listener.
        order.destinations = Arrays.asList(gate, nowhere);
        order.carExtras.add(seat);
        order.save();
        OrderActivity activity = start(new Intent().putExtra("extra_order_id", order.getId()));
        View root = activity.getWindow().getDecorView();
        // Details load asynchronously; a non-empty pickup address shows they are on screen.
        waitUntil(() -> !text(root, R.id.order_details_textView_addressFrom).isEmpty());
        assertEquals("Client: Ann", text(root, R.id.order_details_textView_client));
        assertEquals("+100", text(root, R.id.order_details_textView_client_phone));
        assertEquals("Seat", text(root, R.id.order_details_textView_extras));
        // Payment types are joined with a comma and a space, in the order they were added.
        assertEquals("Cash, Card", text(root, R.id.order_details_textView_payment_types));
        ViewGroup destinations = root.findViewById(R.id.order_details_layout_destinations);
        assertFalse(destinations.getChildAt(1).hasOnClickListeners());

        root.findViewById(R.id.order_details_textView_addressFrom).performClick();
        AlertDialog navigate = dialog(activity, "NavigateDialogFragment");
        assertEquals("Main 1", message(navigate));
        // Confirming the dialog starts a geo intent that uses the pickup's latitude and longitude
        // both as the point and as the query.
        navigate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("geo:55.5,37.5?q=55.5,37.5", shadowOf(activity).getNextStartedActivity().getDataString());
        destinations.getChildAt(0).performClick();
        assertEquals("Gate", message(dialog(activity, "NavigateDialogFragment")));

        // callToClient 2 showed the phone. With 1 and no pickup address, saving alone is expected
        // to refresh the open screen and hide the phone.
        type.callToClient = 1;
        type.save();
        order.pickupAddress = null;
        order.save();
        waitUntil(() -> root.findViewById(R.id.order_details_textView_client_phone).getVisibility() == View.GONE);
    }

    @Test
    public void baseScreenAsksLocationShowsConnectingAndProgress() {
        // A running service, so the snackbar action below can be checked to stop it.
        MainService service = Robolectric.setupService(MainService.class);
        OrderActivity activity = start(new Intent());
        assertEquals(app.getString(R.string.location_permission_request_message), message(dialog(activity, "AlertDialogFragment")));
        // Empty permission and result arrays, as when a request is interrupted, must be handled
        // without a crash.
        activity.onRequestPermissionsResult(1000, new String[0], new int[0]); // an interrupted request

        View root = activity.getWindow().getDecorView();
        // State 3 shows the connecting snackbar and state 4 removes it; the 1000 ms idle lets the
        // snackbar's exit finish before it is looked up.
        post(new SocketEvents.ConnectionStateEvent(3), 0);
        assertEquals(app.getString(R.string.conecting_message), text(root, R.id.snackbar_text));
        post(new SocketEvents.ConnectionStateEvent(4), 1000);
        assertNull(root.findViewById(R.id.snackbar_text));

        View progress = root.findViewById(R.id.progress_layout);
        post(new SocketEvents.PendingResponseEvent(true), 0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        post(new SocketEvents.PendingResponseEvent(false), 1000);
        assertEquals(View.GONE, progress.getVisibility());

        // With the snackbar back, its action is expected to finish the screen, stop the service
        // and open AuthActivity.
        post(new SocketEvents.ConnectionStateEvent(3), 0);
        root.findViewById(R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuSendsMessageAndSettingsRestartInTheme() throws Exception {
        DispatchServer server = new DispatchServer();
        app.getPreferences().setServerPort(server.getPort());
        app.getClient().connect();
        // Taking the AUTH packet shows the client is connected before a message is sent.
        server.take(PacketCode.AUTH_PACKET_CODE);
        Message message = new Message();
        message.text = "Late";
        // The saved Message is offered in the send-message dialog, and choosing it sends its text
        // in a MESSAGE packet.
        message.save();
        OrderActivity activity = start(new Intent());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_item_send_message, 0);
        dialog(activity, "SendMessageDialogFragment").getListView().performItemClick(null, 0, 0);
        assertEquals("Late", new MessagePack().read(server.take(PacketCode.MESSAGE_PACKET_CODE), String.class));
        app.getClient().close();
        server.close();

        menu.performIdentifierAction(R.id.menu_item_settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
        ((ListPreference) settingsActivity.findPreference("theme")).setValue("dark");
        // Returning RESULT_OK from settings is expected to restart the screen. The restarted one,
        // built from the intent it started, must resolve isLightTheme to 0, the dark theme.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        TypedValue light = new TypedValue();
        start(shadowOf(activity).getNextStartedActivity()).getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void forbiddenAppAndGpsOffShowDialogs() {
        // Every permission and overlay access is granted, so only the blacklisted app and GPS
        // dialogs can appear.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        String pkg = app.getResources().getStringArray(R.array.blacklisted_apps)[0];
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installing the first blacklisted package makes the screen show a dialog tagged with that
        // package name and naming it.
        shadowOf(app.getPackageManager()).installPackage(info);
        OrderActivity activity = start(new Intent());
        assertTrue(message(dialog(activity, pkg)).contains(pkg));

        // Turning GPS off while the screen is open brings up the enable-GPS dialog, tagged with
        // its class name; dialog() idles first so the change is handled.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertNotNull(dialog(activity, "com.cynorio.ui.fragment.dialog.EnableGpsDialogFragment"));
    }

    @Test
    public void archiveItemFollowsTheConfigAndOpensTheArchive() throws Exception {
        ApiServer api = new ApiServer();
        app.getPreferences().setApiUrl(api.getUrl());
        for (int i = 0; i < 2; i++) {
            // Two archived orders, 5400000 ms (90 minutes) apart, each with its own address and
            // state.
            api.addArchiveOrder("Main " + i, new Date(i * 5400000L), "state " + i);
        }
        OrderActivity activity = start(new Intent());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        ConfigData config = ConfigHandlerTest.config();
        config.archiveEnabled = true;
        // Enabling the archive in the config is expected to show the menu item once the looper
        // idles.
        new ConfigHandler(app).handle(config);
        idle(0);
        assertTrue(menu.findItem(R.id.menu_item_archive).isVisible());
        menu.performIdentifierAction(R.id.menu_item_archive, 0);
        ListView list = Robolectric.buildActivity(ArchiveActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.archive_list);
        // The archive loads from the ApiServer off the main thread, so the test waits for both
        // rows.
        waitUntil(() -> list.getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("Main " + i, text(row, R.id.order_textView_address));
            assertEquals(TimeUtils.getTimeFormat().format(new Date(i * 5400000L)), text(row, R.id.order_textView_time));
            // The order's state text appears in the price field of the row.
            assertEquals("state " + i, text(row, R.id.order_textView_order_price));
        }

        config.archiveEnabled = false;
        new ConfigHandler(app).handle(config);
        idle(0);
        assertFalse(menu.findItem(R.id.menu_item_archive).isVisible());
        api.close();
    }
}
