/*
 * A strategy that ignores both speed and the idle toggle: every time slice and every metre passed
 * in is paid, so the fare grows with both.
 */
package com.cynorio.taximeter;

/**
 * Charges all time and all distance.
 */
public class TimeAndDistanceCalcStrategy implements TaximeterCalcStrategy {

    @Override
    public void addTime(Taximeter taximeter, Statement statement, double time, double speed) {
        statement.addPaidTime(time);
    }

    @Override
    public void addDistance(Taximeter taximeter, Statement statement, float distance, float speed) {
        statement.addDistance(distance);
        statement.addPaidDistance(distance);
    }
}
