/*
 * Stateless helpers over android.location.Location.
 */
package com.cynorio.location;

import android.location.Location;

/**
 * Distance (metres), time (seconds) and speed (m/s) from the last fix to a new one; 0 when there
 * is no last fix.
 */
public class LocationUtils {

    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        // results[0] receives the distance in metres as a float, which is widened to double.
        return results[0];
    }

    public static float getDistance(Location location, Location last) {
        return last == null ? 0 : location.distanceTo(last);
    }

    public static float getTime(Location location, Location last) {
        return last == null ? 0 : (location.getTime() - last.getTime()) / 1000f;
    }

    public static float getSpeed(Location location, Location last) {
        float time = getTime(location, last);
        // The time > 0 check avoids dividing by zero and skips out-of-order fixes. For example,
        // 100 m over 8 s gives 12.5 m/s.
        return time > 0 ? getDistance(location, last) / time : 0;
    }
}
