/*
 * Keeps a sliding window of recent fixes and averages their reported speeds, so that one jumpy fix
 * moves the reading only a little.
 */
package com.cynorio.taximeter;

import android.location.Location;

import java.util.LinkedList;

/**
 * The last few accepted fixes, for a steady speed reading.
 */
public class LocationBuffer {
    private static final int SIZE = 5;

    private final LinkedList<Location> locations = new LinkedList<>();

    public void add(Location location) {
        locations.add(location);
        // With SIZE 5, adding a sixth fix drops the first, so speed() always averages at most the
        // last five.
        if (locations.size() > SIZE) {
            locations.removeFirst();
        }
    }

    public void clear() {
        locations.clear();
    }

    /**
     * Mean speed of the buffered fixes in m/s, 0 when there is none.
     */
    public float speed() {
        if (locations.isEmpty()) {
            return 0;
        }
        float sum = 0;
        for (Location location : locations) {
            // Android reports 0 for a fix without a speed, so such fixes pull the mean down.
            sum += location.getSpeed();
        }
        return sum / locations.size();
    }
}
