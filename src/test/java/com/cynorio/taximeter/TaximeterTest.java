/*
 * Drives the App's Taximeter with simulated GPS fixes and checks what it charges. Each test saves
 * a tariff priced 10 per km and 6 per minute with an idle speed of 20 km/h. It also saves a zone
 * whose start, end and zone charges are 1, 2 and 3 times a base charge. The meter is started
 * through TaximeterHelper and then fed fixes stamped by a fake clock. @After stops the meter so
 * its location updates and its timer end with each test.
 */
package com.cynorio.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cynorio.App;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * The meter under test is the one the App owns; only restoredTripGoesOnCharging builds a
     * second Taximeter.
     */
    private final Taximeter t = app.getTaximeter();
    private final Order order = new Order();
    /**
     * Fake clock in seconds. Each fix advances it, and fix turns it into both wall time in
     * milliseconds and elapsed time in nanoseconds, so the two always agree.
     */
    private long clock = 1000;

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() {
        t.stop();
    }

    private Tariff tariff(Tariff.Algorithm algorithm) {
        Tariff tariff = new Tariff();
        tariff.algorithm = algorithm;
        tariff.kmPrice = 10;
        tariff.minutePrice = 6;
        tariff.idleSpeed = 20;
        tariff.save();
        return tariff;
    }

    private TariffZone zone(Tariff tariff, float charge) {
        TariffZone zone = new TariffZone();
        zone.tariff = tariff;
        zone.startCharge = charge;
        zone.endCharge = 2 * charge;
        zone.zoneCharge = 3 * charge;
        zone.save();
        return zone;
    }

    /** The timer counts real seconds: a minute on the meter lets fixes seconds apart be charged. */
    private void start(Tariff tariff, TariffZone zone) {
        TaximeterHelper.startTaximeter(app, t, order, tariff);
        TaximeterHelper.setTariffZone(t, order, zone);
        t.getStatements().get(0).setTime(60);
    }

    /** A GPS fix on the equator, metres east of 0, seconds after the previous fix. */
    private void fix(double metres, int seconds, float accuracy) {
        clock += seconds;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // 111319.49 m is one degree of longitude on the equator. With latitude left at 0, all
        // fixes lie on one line, and the metres between two fixes are the difference of their
        // arguments.
        l.setLongitude(metres / 111319.49);
        l.setAccuracy(accuracy);
        l.setTime(clock * 1000);
        l.setElapsedRealtimeNanos(clock * 1000000000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling the main looper delivers the simulated fix to the meter before fix returns, so
        // assertions right after it see the update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tripIsChargedByTheTariffAlgorithm() {
        // TIME_AND_DISTANCE, TIME_OR_DISTANCE (idle speed 20 km/h), DISTANCE_OR_MANUAL_TIME
        double[] paidDistance = {140, 100, 140};
        int[] paidTime = {16, 10, 3};
        double[] price = {1.4 + 1.6 + 3, 1 + 1 + 3, 1.4 + 0.3 + 3};
        // The arrays are indexed by ordinal, so they must follow the declaration order of
        // Tariff.Algorithm. Each pass restarts the same meter and order, and the assertions expect
        // the restart to begin from zero.
        for (Tariff.Algorithm algorithm : Tariff.Algorithm.values()) {
            Tariff tariff = tariff(algorithm);
            start(tariff, zone(tariff, 1));
            fix(0, 0, 5);
            fix(40, 10, 5); // 14.4 km/h
            fix(90, 3, 5); // 60 km/h
            t.setIdle(true);
            fix(190, 1, 5); // 360 km/h: ignored
            fix(150, 1, 200); // inaccurate: ignored
            // The clock reads 1016 here against 1013 at the 90 m fix, so neither rejected fix is
            // expected to become the reference point.
            fix(140, 1, 5); // 50 m in 3 s from the fix at 90 m
            int i = algorithm.ordinal();
            assertEquals(140, t.getDistance(), 0.01);
            assertEquals(paidDistance[i], t.getPaidDistance(), 0.01);
            assertEquals(paidTime[i], t.getPaidTime());
            assertEquals(price[i], t.getStatementsPrice(order), 0.1);
            assertEquals(3, t.getZonesCharge(), 0);
            assertEquals(1, t.getStartCharge(), 0);
            assertEquals(2, t.getEndCharge(), 0);
        }
    }

    @Test
    public void zoneChangeRetagsTheStatementUntil200mThenOpensOne() {
        Tariff tariff = tariff(Tariff.Algorithm.TIME_AND_DISTANCE);
        // Base charges of 1, 10 and 100 keep each zone's start, end and zone charges apart in the
        // totals.
        TariffZone z1 = zone(tariff, 1), z2 = zone(tariff, 10), z3 = zone(tariff, 100);
        final List<TariffZone> heard = new ArrayList<>();
        // Registered before start, so the zone set inside start is heard too.
        t.addTaximeterUpdateListener(new TaximeterUpdateListener() {
            public void onTaximeterUpdate(Taximeter taximeter) {
            }

            public void onTariffChanged(Tariff tariff) {
            }

            public void onTariffZoneChanged(TariffZone tariffZone) {
                heard.add(tariffZone);
            }

            public void onStatusChanged(int status) {
            }

            public void onIdleChanged(boolean idle) {
            }
        });
        start(tariff, z1);
        fix(0, 0, 5);
        fix(100, 4, 5);
        // Set after 100 m, which is under 200 m, so the open statement is expected to be retagged
        // to z2 rather than a new one opened.
        TaximeterHelper.setTariffZone(t, order, z2);
        fix(200, 4, 5);
        fix(300, 4, 5);
        // The statement now holds 300 m, so z3 is expected to open a second statement that takes
        // the last 100 m.
        TaximeterHelper.setTariffZone(t, order, z3);
        fix(400, 4, 5);
        List<Statement> statements = t.getStatements();
        assertEquals(2, statements.size());
        assertEquals(z2, statements.get(0).getTariffZone());
        assertEquals(300, statements.get(0).getDistance(), 0.01);
        assertEquals(z3, statements.get(1).getTariffZone());
        assertEquals(100, statements.get(1).getDistance(), 0.01);
        assertEquals(Arrays.asList(z1, z2, z3), heard);
        // Retagging replaced z1 entirely: the start charge is z2's 10, the end charge is z3's 2 *
        // 100, and the zone charges are 3 * 10 + 3 * 100 = 330.
        assertEquals(10, t.getStartCharge(), 0);
        assertEquals(200, t.getEndCharge(), 0);
        assertEquals(330, t.getZonesCharge(), 0.01);
    }

    @Test
    public void pauseChargesNothingUntilAFixFasterThanIdleSpeed() throws Exception {
        start(tariff(Tariff.Algorithm.TIME_AND_DISTANCE), null);
        fix(0, 0, 5);
        t.pause(true);
        Statement statement = t.getStatements().get(0);
        double time = statement.getTime();
        // Under the idle speed of 20 km/h, so the pause is expected to hold.
        fix(40, 10, 5); // 14.4 km/h
        // Real time passes so the meter's real-second timer gets to run; the statement's time must
        // still be unchanged.
        Thread.sleep(600);
        assertTrue(t.isPause());
        assertEquals(time, statement.getTime(), 0);
        assertEquals(0, t.getDistance(), 0);
        assertEquals(0, t.getPaidTime());
        // Above the idle speed, so the meter is expected to resume and charge only this leg's 50
        // m, with the paused 40 m not counted at all.
        fix(90, 2, 5); // 90 km/h
        assertEquals(Taximeter.Status.STARTED, t.getStatus());
        assertEquals(50, t.getPaidDistance(), 0.01);
        assertEquals(0, t.getPaidTime());
    }

    @Test
    public void restoredTripGoesOnCharging() throws Exception {
        Tariff tariff = tariff(Tariff.Algorithm.TIME_AND_DISTANCE);
        TariffZone zone = zone(tariff, 1);
        TaximeterHelper.startTaximeter(app, t, order, tariff);
        TaximeterHelper.setTariffZone(t, order, zone);
        fix(0, 0, 5);
        fix(50, 3, 5);
        t.getStatements().get(0).setTime(59.9); // the timer saves at each 10 s
        // Waits in real time for the meter's timer to write its state to preferences; the restored
        // meter is expected to come from that saved state.
        while (app.getPreferences().getTaximeterState() == null) {
            Thread.sleep(10);
        }
        t.stop();
        Taximeter restored = new Taximeter(app, app.getLocationManager());
        restored.restore();
        assertEquals(Taximeter.Status.STARTED, restored.getStatus());
        assertEquals(tariff, restored.getTariff());
        assertEquals(zone, restored.getTariffZone());
        assertEquals(1, restored.getStatements().size());
        assertEquals(50, restored.getDistance(), 0.01);
        double time = restored.getStatements().get(0).getTime();
        // fix still posts to the app's location service, and the restored meter, built on the
        // app's LocationManager, is expected to hear it.
        fix(100, 3, 5);
        fix(150, 3, 5);
        Thread.sleep(600);
        restored.stop();
        assertEquals(100, restored.getPaidDistance(), 0.01);
        assertEquals(3, restored.getPaidTime());
        assertTrue(restored.getStatements().get(0).getTime() > time);
    }
}
