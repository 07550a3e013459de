/*
 * Drives order intake end to end. setUp seeds tab 1, order type 5 in that tab, parking 3 and car
 * extra 4, points the client at a local DispatchServer and consumes its AUTH packet. Each test
 * pushes msgpack order packets from the server and checks the stored Order rows and which popup
 * (an OrderActivity start) follows. Tests also check what the per-tab filters drop, which order
 * auto-accept sends back, and how an accepted illegitimate order sets up the taximeter. tearDown
 * closes the client and the server so that every test opens its own connection.
 */
package com.cynorio.order;

import static android.location.LocationManager.GPS_PROVIDER;
import static com.cynorio.socket.packet.PacketCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.*;
import com.cynorio.filter.FilterPreferences;
import com.cynorio.socket.data.*;
import com.cynorio.stubs.DispatchServer;
import com.cynorio.taximeter.Taximeter;
import com.cynorio.ui.activity.OrderActivity;
import com.cynorio.ui.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private DispatchServer server;
    /**
     * Kept as a field so that illegitimateOrder can link a tariff to type 5.
     */
    private OrderType type = new OrderType();

    @Before
    public void setUp() throws Exception {
        OrderTab tab = new OrderTab();
        // Tab id 1 is the suffix of the per-tab preference keys used below, such as
        // filter_enabled_1.
        tab.tabId = 1;
        tab.save();
        // Orders pushed with type 5 resolve to this row; no row exists for type 6.
        type.typeId = 5;
        type.color = "#FFCC00";
        type.tab = tab;
        type.save();
        Parking parking = new Parking();
        parking.parkingId = 3;
        parking.name = "Center";
        parking.save();
        CarExtra extra = new CarExtra();
        extra.extraId = 4;
        extra.name = "Rack";
        extra.save();
        ShadowSettings.setCanDrawOverlays(true);
        server = new DispatchServer();
        // Host, port, login and password must be set before connect(), which uses them.
        app.getPreferences().setServerHost("127.0.0.1");
        app.getPreferences().setServerPort(server.getPort());
        app.getPreferences().setLogin("d");
        app.getPreferences().setPassword("s");
        app.getClient().connect();
        // Consumes the client's AUTH packet so that later server.take calls see only the packets
        // under test.
        server.take(AUTH_PACKET_CODE);
    }

    @After
    public void tearDown() throws Exception {
        app.getClient().close();
        server.close();
    }

    /**
     * Fills every field with ids seeded in setUp: parking 3 at both ends, car extra 4, one stop
     * "Bridge" and destination "Park 2". The pickup coordinates are the same ones the filter test
     * uses as the driver's fix. Because it is generic, it also fills the CurrentOrderData used for
     * illegitimate orders.
     */
    private static <T extends UpUpOrderData> T order(T d, int id, int type, double price) {
        d.orderId = id;
        d.orderType = type;
        d.address = "Main 1";
        d.lat = 55.75;
        d.lng = 37.62;
        d.date = "";
        d.parkingId = 3;
        d.destinationParkingId = 3;
        d.destinationAddress = "Park 2";
        d.destinations = Arrays.asList("Bridge");
        d.price = price;
        d.carExtras = Arrays.asList(4);
        d.driverExtras = new ArrayList<>();
        return d;
    }

    private static UpUpOrderData order(int id, int type, double price) {
        return order(new UpUpOrderData(), id, type, price);
    }

    private void push(byte code, Object... orders) throws Exception {
        // All the given orders go out as one list inside a single packet with that code.
        server.send(code, Arrays.asList(orders));
    }

    private static List<Order> stored() {
        // Sorted by OrderId so list positions follow ids; for example, ids 1, 2 and 4 sit at
        // indexes 0, 1 and 2.
        return new Select().from(Order.class).orderBy("OrderId").execute();
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        stored().forEach(o -> ids.add(o.orderId));
        return ids;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s, idling the main looper so that posted work runs.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The order that the next popup (OrderActivity) shows. */
    private Order popup() throws InterruptedException {
        // peek leaves the start recorded while polling; getNextStartedActivity then consumes it,
        // so each call returns the next popup in turn.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        // The popup names the stored order by its row id in extra_order_id.
        return Model.load(Order.class, intent.getLongExtra("extra_order_id", -1));
    }

    @Test
    public void broadcastOrdersAreStoredAndAnnounced() throws Exception {
        push(UPUP_ORDERS, order(1, 5, 100));
        Order order = popup();
        assertEquals(Order.Kind.BROADCAST, order.kind);
        assertEquals(Order.Status.NEW, order.status);
        assertEquals(5, order.type.typeId);
        assertEquals("Center", order.parking.name);
        assertEquals("Center", order.destinationParking.name);
        assertEquals("Rack", order.getExtras());
        assertEquals("Main 1", order.getAddress().address);
        assertEquals("Bridge", order.destinations.get(0).address);
        // Intermediate stops come first and the destination address is appended last, giving
        // [Bridge, Park 2].
        assertEquals("Park 2", order.destinations.get(1).address);
        // the live-now sound vibrates too
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Awaited, since the vibration may begin only after the popup has started.
        await(() -> shadowOf(vibrator).getPattern() != null);

        // a batch gets no popup, and replaces order 1; order 2 has no destination
        UpUpOrderData none = order(2, 5, 100);
        none.destinationAddress = null;
        none.destinations = null;
        // Order 1 arrives again with price 120; the store must update its row rather than add a
        // second one.
        push(UPUP_ORDERS, order(1, 5, 120), none);
        ReservedOrderData reserved = new ReservedOrderData();
        reserved.orderId = 4;
        reserved.orderType = 5;
        reserved.address = "Depot";
        reserved.date = "";
        // The reserved order is pushed after the batch, so a next popup of order 4 shows that the
        // batch started none.
        push(RESERVED_ORDERS_PACKET_CODE, reserved);
        order = popup();
        assertEquals(4, order.orderId);
        assertEquals(Order.Source.OWN, order.source);
        // Order 1 still has one row, and order 4 from the reserved packet has joined the stored
        // list.
        assertEquals(Arrays.asList(1, 2, 4), ids());
        assertEquals(120, stored().get(0).price, 0);
        // A null destination address and null stops yield an empty list rather than a failure.
        assertTrue(stored().get(1).destinations.isEmpty());
    }

    @Test
    public void filterDropsOrdersOfItsTab() throws Exception {
        // These tab flags decide which per-tab preferences the settings screen built next offers.
        // Auto-accept was not enabled, so its preference is absent.
        FilterPreferences filter = new FilterPreferences(app, 1);
        filter.setRadiusFilterEnable(true);
        filter.setDestinationFilterEnable(true);
        filter.setPriceFilterEnable(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(settings.findPreference("auto_accept_1"));
        ((CheckBoxPreference) settings.findPreference("filter_enabled_1")).setChecked(true);
        ((EditTextPreference) settings.findPreference("radius_filter_1")).setText("1000");
        ((MultiSelectListPreference) settings.findPreference("destination_parking_filter_1")).setValues(Set.of("3"));
        ((EditTextPreference) settings.findPreference("price_filter_1")).setText("50");
        ((CheckBoxPreference) settings.findPreference("none_price_orders_1")).setChecked(true);
        // The driver's fix is placed at the orders' pickup point, so only an order moved away
        // falls outside the radius.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getLocationManager().start();
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Delivers the simulated fix to the app's listener before any orders arrive.
        shadowOf(Looper.getMainLooper()).idle();

        UpUpOrderData far = order(1, 5, 100);
        // 0.05 degrees north is about 5.6 km, well beyond the radius of 1000.
        far.lat = 55.8;
        UpUpOrderData elsewhere = order(2, 5, 100);
        // Parking 9 is not in the allowed destination set {3}.
        elsewhere.destinationParkingId = 9;
        // 3 is under the price; 4 has no price; type 6 has no tab; 50 is the threshold
        push(UPUP_ORDERS, far, elsewhere, order(3, 5, 49), order(4, 5, 0), order(5, 6, 10), order(6, 5, 50));
        // Order 6 is last in the batch, so once it is stored the filter has judged all six.
        await(() -> ids().contains(6));
        // Dropped: order 1 by radius, order 2 by destination and order 3 by price.
        assertEquals(Arrays.asList(4, 5, 6), ids());
    }

    @Test
    public void autoAcceptSendsFirstQueuedOrder() throws Exception {
        // Enabling the tab's auto-accept flag first makes the auto_accept_1 preference appear on
        // the screen built next.
        new FilterPreferences(app, 1).setAutoAcceptFilterEnable(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("filter_enabled_1")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("auto_accept_1")).setChecked(true);
        MessagePack msgpack = new MessagePack();
        push(UPUP_ORDERS, order(1, 5, 100));
        // The client answers the first matching order at once with an accept packet carrying its
        // id, 1.
        assertEquals(1, (int) msgpack.read(server.take(ACCEPT_ORDER_PACKET_CODE), Integer.class));
        // an order for later is not queued; the queue was emptied
        UpUpOrderData later = order(2, 5, 100);
        later.date = "2100-01-01 10:00:00";
        push(UPUP_ORDERS, later, order(3, 5, 100), order(4, 5, 100));
        // Order 2 is not queued, so the accept goes to 3, the earliest queued order, and not to 4.
        assertEquals(3, (int) msgpack.read(server.take(ACCEPT_ORDER_PACKET_CODE), Integer.class));
        assertEquals(Arrays.asList(1, 2, 3, 4), ids());
        for (Order order : stored()) {
            // Every stored order is marked AUTO_ACCEPTING, including the later-dated one and order
            // 4, which was not sent back.
            assertEquals(Order.Status.AUTO_ACCEPTING, order.status);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No popup is started for auto-accepted orders.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** An illegitimate order of type 5, whose tariff 8 charges 10 a km, in zone 2 that starts at 5. */
    private IllegitimateOrderData illegitimateOrder() {
        Tariff tariff = new Tariff();
        tariff.tariffId = 8;
        // Only a km price is set on this tariff, so the meter's price comes from distance plus the
        // zone's start charge.
        tariff.algorithm = Tariff.Algorithm.TIME_AND_DISTANCE;
        tariff.kmPrice = 10;
        tariff.save();
        TariffZone zone = new TariffZone();
        zone.tariff = tariff;
        zone.zoneId = 2;
        zone.startCharge = 5;
        zone.save();
        // Links tariff 8 to order type 5, which is how the accepted order gets its tariff.
        new TariffOrderType(tariff, type).save();
        app.getPreferences().setTaximeterEnabled(true);
        IllegitimateOrderData data = new IllegitimateOrderData();
        data.orderData = order(new CurrentOrderData(), 7, 5, 100);
        data.orderData.client = "Ann";
        data.orderData.phoneNumber = "+100";
        // Zone 2 selects TariffZone (8, 2) for the meter.
        data.zoneId = 2;
        return data;
    }

    @Test
    public void illegitimateOrderBecomesCurrent() throws Exception {
        IllegitimateOrderData data = illegitimateOrder();
        // result is left at its default here, so the order is refused: a toast appears and nothing
        // is stored.
        server.send(ILLEGITIMATE_ORDER_PACKET_CODE, data);
        await(() -> app.getString(R.string.action_not_allowed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored().isEmpty());

        // With result 1, the same packet is accepted and the order becomes current.
        data.result = 1;
        server.send(ILLEGITIMATE_ORDER_PACKET_CODE, data);
        Order order = popup();
        assertEquals(order, Order.getCurrentOrder());
        assertEquals(Order.Status.ACCEPTED, order.status);
        assertEquals("Ann", order.client);
        assertEquals("+100", order.phoneNumber);
        assertEquals(Tariff.getTariff(8), order.tariff);
        // The current order's row id is also persisted in preferences.
        assertEquals((long) order.getId(), app.getPreferences().getCurrentOrderId());
        assertEquals(Tariff.getTariff(8), app.getTaximeter().getTariff());
        assertEquals(TariffZone.getTariffZone(8, 2), app.getTaximeter().getTariffZone());
        // Stops the meter that accepting the order started.
        app.getTaximeter().stopAndReset();
    }

    @Test
    public void currentOrderScreenShowsAndDrivesTheMeter() throws Exception {
        IllegitimateOrderData data = illegitimateOrder();
        data.result = 1;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getLocationManager().start();
        // another order was current before; the illegitimate order replaces it as the current one
        server.send(CURRENT_ORDER_PACKET_CODE, order(new CurrentOrderData(), 6, 5, 100));
        await(() -> Order.getCurrentOrder() != null);
        server.send(ILLEGITIMATE_ORDER_PACKET_CODE, data);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Builds the popup from the started intent so that its views can be driven.
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View block = activity.findViewById(R.id.taximeter_layout);
        ToggleButton pause = block.findViewById(R.id.taximeter_pause);
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals("0.00 km", ((TextView) block.findViewById(R.id.taximeter_distance)).getText().toString());
        // Three fixes two minutes apart, each 0.01 degrees further north; before the third fix,
        // the driver marks idle and then pauses.
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                block.findViewById(R.id.taximeter_idle).performClick();
                assertTrue(app.getTaximeter().isIdle());
                pause.performClick();
                assertEquals(Taximeter.Status.PAUSED, app.getTaximeter().getStatus());
            }
            // 0.01 degrees north every two minutes: 1.113 km at 33 km/h, 11.13 on the tariff
            Location fix = new Location(GPS_PROVIDER);
            fix.setLatitude(55.75 + i * 0.01);
            fix.setLongitude(37.62);
            fix.setTime(i * 120000L);
            shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the car moved faster than the idle speed, so the meter resumed on its own
        await(() -> !pause.isChecked() && ((TextView) block.findViewById(R.id.taximeter_price)).getText().toString().equals("27.27"));
        assertEquals("2.23 km", ((TextView) block.findViewById(R.id.taximeter_distance)).getText().toString());
        // Stops the meter for this test's order.
        app.getTaximeter().stopAndReset();
    }
}
