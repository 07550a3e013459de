package com.cynorio.order;

import static android.location.LocationManager.GPS_PROVIDER;
import static com.cynorio.socket.packet.PacketCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.*;
import com.cynorio.filter.FilterPreferences;
import com.cynorio.socket.data.*;
import com.cynorio.stubs.DispatchServer;
import com.cynorio.ui.activity.OrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private DispatchServer server;
    private OrderType type = new OrderType();

    @Before
    public void setUp() throws Exception {
        OrderTab tab = new OrderTab();
        tab.tabId = 1;
        tab.save();
        type.typeId = 5;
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
        app.getPreferences().setServerHost("127.0.0.1");
        app.getPreferences().setServerPort(server.getPort());
        app.getPreferences().setLogin("d");
        app.getPreferences().setPassword("s");
        app.getClient().connect();
        server.take(AUTH_PACKET_CODE);
    }

    @After
    public void tearDown() throws Exception {
        app.getClient().close();
        server.close();
    }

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
        server.send(code, Arrays.asList(orders));
    }

    private static List<Order> stored() {
        return new Select().from(Order.class).orderBy("OrderId").execute();
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        stored().forEach(o -> ids.add(o.orderId));
        return ids;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The order that the next popup (OrderActivity) shows. */
    private Order popup() throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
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
        assertEquals("Park 2", order.destinations.get(1).address);
        // the live-now sound vibrates too
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        await(() -> shadowOf(vibrator).getPattern() != null);

        // a batch gets no popup, and replaces order 1
        push(UPUP_ORDERS, order(1, 5, 120), order(2, 5, 100));
        ReservedOrderData reserved = new ReservedOrderData();
        reserved.orderId = 4;
        reserved.orderType = 5;
        reserved.address = "Depot";
        reserved.date = "";
        push(RESERVED_ORDERS_PACKET_CODE, reserved);
        order = popup();
        assertEquals(4, order.orderId);
        assertEquals(Order.Source.OWN, order.source);
        assertEquals(Arrays.asList(1, 2, 4), ids());
        assertEquals(120, stored().get(0).price, 0);
    }

    @Test
    public void filterDropsOrdersOfItsTab() throws Exception {
        FilterPreferences filter = new FilterPreferences(app, 1);
        filter.setRadiusFilterEnable(true);
        filter.setDestinationFilterEnable(true);
        filter.setPriceFilterEnable(true);
        prefs.edit().putBoolean("filter_enabled_1", true).putInt("radius_filter_1", 1000)
                .putStringSet("destination_parking_filter_1", java.util.Collections.singleton("3"))
                .putInt("price_filter_1", 50).putBoolean("none_price_orders_1", true).apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getLocationManager().start();
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        UpUpOrderData far = order(1, 5, 100);
        far.lat = 55.8;
        UpUpOrderData elsewhere = order(2, 5, 100);
        elsewhere.destinationParkingId = 9;
        // 3 is under the price; 4 has no price; type 6 has no tab; 50 is the threshold
        push(UPUP_ORDERS, far, elsewhere, order(3, 5, 49), order(4, 5, 0), order(5, 6, 10), order(6, 5, 50));
        await(() -> ids().contains(6));
        assertEquals(Arrays.asList(4, 5, 6), ids());
    }

    @Test
    public void autoAcceptSendsFirstQueuedOrder() throws Exception {
        new FilterPreferences(app, 1).setAutoAcceptFilterEnable(true);
        prefs.edit().putBoolean("filter_enabled_1", true).putBoolean("auto_accept_1", true).apply();
        MessagePack msgpack = new MessagePack();
        push(UPUP_ORDERS, order(1, 5, 100));
        assertEquals(1, (int) msgpack.read(server.take(ACCEPT_ORDER_PACKET_CODE), Integer.class));
        // an order for later is not queued; the queue was emptied
        UpUpOrderData later = order(2, 5, 100);
        later.date = "2100-01-01 10:00:00";
        push(UPUP_ORDERS, later, order(3, 5, 100), order(4, 5, 100));
        assertEquals(3, (int) msgpack.read(server.take(ACCEPT_ORDER_PACKET_CODE), Integer.class));
        assertEquals(Arrays.asList(1, 2, 3, 4), ids());
        for (Order order : stored()) {
            assertEquals(Order.Status.AUTO_ACCEPTING, order.status);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void illegitimateOrderBecomesCurrent() throws Exception {
        Tariff tariff = new Tariff();
        tariff.tariffId = 8;
        tariff.algorithm = Tariff.Algorithm.TIME_AND_DISTANCE;
        tariff.save();
        TariffZone zone = new TariffZone();
        zone.tariff = tariff;
        zone.zoneId = 2;
        zone.save();
        new TariffOrderType(tariff, type).save();
        app.getPreferences().setTaximeterEnabled(true);
        IllegitimateOrderData data = new IllegitimateOrderData();
        data.orderData = order(new CurrentOrderData(), 7, 5, 100);
        data.orderData.client = "Ann";
        data.orderData.phoneNumber = "+100";
        data.zoneId = 2;
        server.send(ILLEGITIMATE_ORDER_PACKET_CODE, data);
        await(() -> app.getString(R.string.action_not_allowed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored().isEmpty());

        data.result = 1;
        server.send(ILLEGITIMATE_ORDER_PACKET_CODE, data);
        Order order = popup();
        assertEquals(order, Order.getCurrentOrder());
        assertEquals(Order.Status.ACCEPTED, order.status);
        assertEquals("Ann", order.client);
        assertEquals("+100", order.phoneNumber);
        assertEquals(tariff, order.tariff);
        assertEquals((long) order.getId(), app.getPreferences().getCurrentOrderId());
        assertEquals(tariff, app.getTaximeter().getTariff());
        assertEquals(zone, app.getTaximeter().getTariffZone());
        app.getTaximeter().stopAndReset();
    }
}
