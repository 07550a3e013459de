/*
 * Wraps the system location service, for GPS only. start registers this object for every fix on
 * the main looper and seeds lastLocation, and the callbacks fan out to two listener lists. Adding
 * either kind of listener calls start again, while removing listeners never stops updates.
 */
package com.cynorio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.cynorio.App;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes GPS fixes from the system, keeps the last one and passes each to the listeners. Without
 * the location permission nothing is received; updates are asked for again whenever a listener
 * is added, so they start once the permission is granted.
 */
public class LocationManager implements LocationListener {
    private static final String TAG = LocationManager.class.getSimpleName();

    private final android.location.LocationManager locationManager;
    /**
     * Copy-on-write lists let a listener remove itself, or another be added, during a dispatch
     * loop without a ConcurrentModificationException.
     */
    private final List<LocationChangeListener> locationChangeListeners = new CopyOnWriteArrayList<>();
    private final List<GpsDisableListener> gpsDisableListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until a fix arrives or the system supplies a last known GPS fix.
     */
    private Location lastLocation;

    public LocationManager(App app) {
        locationManager = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        try {
            // Zero time and zero distance ask for every fix, and the main looper makes the
            // callbacks run on the main thread. Calling again with the same listener replaces the
            // earlier request rather than adding a second one.
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, this,
                    Looper.getMainLooper());
            // A fix already held is kept. The system's last known fix only fills an empty slot,
            // and it may itself be null.
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void addLocationChangeListener(LocationChangeListener listener) {
        locationChangeListeners.add(listener);
        start();
    }

    public void removeLocationChangeListener(LocationChangeListener listener) {
        locationChangeListeners.remove(listener);
    }

    public void addGpsDisableListener(GpsDisableListener listener) {
        gpsDisableListeners.add(listener);
        start();
    }

    public void removeGpsDisableListener(GpsDisableListener listener) {
        gpsDisableListeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the listeners run, so getLastLocation called inside a callback already
        // returns this fix.
        lastLocation = location;
        for (LocationChangeListener listener : locationChangeListeners) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only GPS matters; disabling other providers is ignored.
        if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
            for (GpsDisableListener listener : gpsDisableListeners) {
                listener.onGpsDisabled();
            }
        }
    }

    // Abstract before API 30: systems older than that call these.
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public interface LocationChangeListener {
        void onLocationChanged(Location location);
    }

    public interface GpsDisableListener {
        void onGpsDisabled();
    }
}
