/*
 * Tests how config and add-tariff packets rebuild the local tables. config() builds a version-3
 * config whose ids refer to each other: tab 3, payment type 4, order types 10 and 11 naming
 * tariffs 1 and 2, and tariff 1 with zone 8. The first test sends it over a live connection,
 * checks every table and preference it fills, and shows that a second config is ignored while an
 * order is current. The second test feeds add-tariff packets straight to the handler and checks
 * the links it makes.
 */
package com.cynorio.socket.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.db.*;
import com.cynorio.filter.FilterPreferences;
import com.cynorio.socket.data.*;
import com.cynorio.socket.packet.PacketCode;
import com.cynorio.socket.packet.SosPacket;
import com.cynorio.stubs.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigHandlerTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final MessagePack msgpack = new MessagePack();

    /**
     * Reads the stored config version, which is 0 when none was saved.
     */
    private int version() {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("version", 0);
    }

    private static int count(Class<? extends Model> type) {
        return new Select().from(type).execute().size();
    }

    /**
     * Every type sits in tab 3 and accepts payment type 4, both of which exist in config();
     * tariffs lists the tariff ids the type may use.
     */
    public static OrderTypeData type(int id, Integer... tariffs) {
        OrderTypeData type = new OrderTypeData();
        type.id = id;
        type.tabId = 3;
        type.tariffs = List.of(tariffs);
        type.paymentTypes = List.of(4);
        return type;
    }

    private static CommonTariffData tariff(int id) {
        CommonTariffData tariff = new CommonTariffData();
        tariff.tariffId = id;
        // Algorithm 1 is read back as TIME_OR_DISTANCE.
        tariff.algorithm = 1;
        TariffZoneData zone = new TariffZoneData();
        zone.zoneId = 8;
        zone.zoneCharge = 50;
        tariff.zones = List.of(zone);
        return tariff;
    }

    public static ConfigData config() {
        ConfigData c = new ConfigData();
        c.version = 3;
        c.currency = "EUR";
        ParkingData south = new ParkingData();
        south.id = 2;
        south.name = "South";
        // A blank parking sits next to South, so the table ends up with two rows.
        c.parkings = List.of(new ParkingData(), south);
        MessageData message = new MessageData();
        message.text = "Late";
        c.messages = List.of(message);
        QuestionData question = new QuestionData();
        question.text = "Ok?";
        question.answers = List.of(new AnswerData());
        c.questions = List.of(question);
        c.rejectReasons = List.of();
        c.autoTypes = List.of();
        c.driverExtras = c.carExtras = List.of();
        PaymentTypeData cash = new PaymentTypeData();
        cash.id = 4;
        cash.name = "Cash";
        c.paymentTypes = List.of(cash);
        OrderTabData tab = new OrderTabData();
        tab.id = 3;
        // autoAccept and priceFilter on this tab turn on the matching filters in tab 3's
        // FilterPreferences.
        tab.autoAccept = tab.priceFilter = true;
        c.tabs = List.of(tab);
        // Type 10 names tariff 1; type 11 names tariffs 1 and 2, but only tariff 1 is in this
        // config.
        c.orderTypes = List.of(type(10, 1), type(11, 1, 2));
        WebAppData webApp = new WebAppData();
        webApp.type = 1;
        c.webApps = List.of(webApp);
        DeliveryTimes time = new DeliveryTimes();
        time.time = 5;
        c.deliveryTimes = List.of(time);
        c.taximeterConfig = new TaximeterConfigData();
        c.taximeterConfig.zones = List.of(new ZoneData());
        c.taximeterConfig.tariffs = List.of(tariff(1));
        return c;
    }

    @Test
    public void configReplacesEverythingUnlessAnOrderIsCurrent() throws Exception {
        // Parking 9 is not in the config, so a full replace must delete it.
        Parking old = new Parking();
        old.parkingId = 9;
        old.save();
        DispatchServer server = new DispatchServer();
        app.getPreferences().setServerHost("127.0.0.1");
        app.getPreferences().setServerPort(server.getPort());
        app.getClient().connect();
        try {
            server.take(PacketCode.AUTH_PACKET_CODE);
            server.send(PacketCode.CONFIG_PACKET_CODE, config());
            // Right after the config, the client sends an ADD_TARIFF packet whose payload reads as
            // -1.
            assertEquals(-1, (int) msgpack.read(server.take(PacketCode.ADD_TARIFF), Integer.class));

            assertNull(Parking.getParking(9));
            assertEquals("South", Parking.getParking(2).name);
            assertEquals("Late", new Select().from(Message.class).<Message>executeSingle().text);
            assertEquals("Ok?", new Select().from(Answer.class).<Answer>executeSingle().question.text);
            OrderType type = OrderType.getOrderType(11);
            assertEquals(3, OrderTab.getByOrderType(10).tabId);
            assertEquals("Cash", new Select().from(OrderTypePaymentType.class).where("OrderType = ?", type)
                    .<OrderTypePaymentType>executeSingle().paymentType.toString());
            // There are three tariff references, but tariff 2 does not exist, so only two links
            // are made: tariff 1 to types 10 and 11.
            assertEquals(2, count(TariffOrderType.class));
            assertEquals(Tariff.Algorithm.TIME_OR_DISTANCE, TariffOrderType.getTariff(type).algorithm);
            assertEquals(50, TariffZone.getTariffZone(1, 8).zoneCharge, 0);
            assertEquals(WebApp.Type.EXTERNAL, new Select().from(WebApp.class).<WebApp>executeSingle().type);
            assertEquals(5, new Select().from(DeliveryTime.class).<DeliveryTime>executeSingle().time);
            assertEquals(3, version());
            assertEquals("EUR", app.getPreferences().getCurrency());
            FilterPreferences filter = new FilterPreferences(app, 3);
            assertTrue(filter.isAutoAcceptFilterEnabled() && filter.isPriceFilterEnabled());
            // The radius and destination filters stay off because the tab does not set them.
            assertFalse(filter.isRadiusFilterEnabled() || filter.isDestionationFilterEnabled());

            // With a current order stored, the next config must not be applied.
            app.getPreferences().setCurrentOrderId(7);
            ConfigData other = config();
            other.currency = "USD";
            other.parkings = List.of();
            new ConfigHandler(app).decodeAndHandle(msgpack.write(other));
            // The version drops to -1, while currency and parkings keep the first config's values:
            // two parkings instead of none.
            assertEquals(-1, version());
            assertEquals("EUR", app.getPreferences().getCurrency());
            assertEquals(2, count(Parking.class));
            // packets go out in order: no AddTariffPacket came before this one
            app.getClient().send(new SosPacket(false));
            server.take(PacketCode.SOS_PACKET_CODE);
            assertTrue(server.received.isEmpty());
        } finally {
            // Closed in finally so that a failing assert does not leave the connection open for
            // later tests.
            app.getClient().close();
            server.close();
        }
    }

    @Test
    public void addTariffLinksItOnce() throws Exception {
        // Loads the base config straight through the handler, with no connection, so that tariff 1
        // and types 10 and 11 exist.
        new ConfigHandler(app).decodeAndHandle(msgpack.write(config()));
        TariffOrdersData data = new TariffOrdersData();
        // Tariff 2 also carries a single zone 8, so tariffs and zones both count two.
        data.tariff = tariff(2);
        data.orderTypes = List.of(type(10, 1), type(11, 1, 2));
        // The same packet is handled twice; the counts and links must not grow.
        for (int i = 0; i < 2; i++) {
            new AddTariffHandler(app).decodeAndHandle(msgpack.write(data));
            assertEquals(2, count(Tariff.class));
            assertEquals(2, count(TariffZone.class));
            List<TariffOrderType> links = new Select().from(TariffOrderType.class)
                    .where("Tariff = ?", Tariff.getTariff(2)).execute();
            assertEquals(1, links.size());
            // Only type 11 lists tariff 2, so it gets the single link and type 10 gets none.
            assertEquals(11, links.get(0).orderType.typeId);
        }
    }
}
