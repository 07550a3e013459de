/*
 * Adds no fields or behaviour; it only exposes Location's copy constructor under this type.
 */
package com.cynorio.location;

import android.location.Location;

/**
 * A copy of a fix, so changes to it do not reach the original.
 */
public class GPSLocation extends Location {

    public GPSLocation(Location location) {
        super(location);
    }
}
