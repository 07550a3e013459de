/*
 * Checks that the app's location manager passes system fixes and GPS-off events on to its
 * listeners. Events are injected through Robolectric's shadow of the system LocationManager. Each
 * test adds a listener, simulates one system event and runs the main looper's posted work so
 * delivery happens. Then it asserts on what the listener received.
 */
package com.cynorio.location;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.cynorio.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    private App app;
    /**
     * Shadow of the system location service, which is a different object from the app's own
     * manager returned by app.getLocationManager().
     */
    private ShadowLocationManager system;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        system = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Granted after App started listening: adding a listener asks for updates again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void gpsFixReachesLastLocationAndListener() {
        List<Location> fixes = new ArrayList<>();
        app.getLocationManager().addLocationChangeListener(fixes::add);
        // One GPS fix at latitude 55.75 and longitude 37.62. Both values are compared with a 1e-9
        // tolerance because they should pass through unchanged.
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        system.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(55.75, app.getLocationManager().getLastLocation().getLatitude(), 1e-9);
        // One simulated fix must give exactly one listener call.
        assertEquals(1, fixes.size());
        assertEquals(37.62, fixes.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void disablingGpsReachesGpsDisableListener() {
        int[] disabled = {0};
        app.getLocationManager().addGpsDisableListener(() -> disabled[0]++);
        // Switching the GPS provider off once must reach the listener exactly once.
        system.setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, disabled[0]);
    }
}
