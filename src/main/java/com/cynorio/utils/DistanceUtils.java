/*
 * Converts metres to kilometres: 1500 gives 1.5.
 */
package com.cynorio.utils;

public class DistanceUtils {

    public static double mToKm(double metres) {
        return metres / 1000;
    }
}
