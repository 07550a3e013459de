/*
 * A strategy where the driver's idle toggle, not the car's speed, decides when waiting time is
 * billed; both methods ignore speed.
 */
package com.cynorio.taximeter;

/**
 * Charges all distance, and time only while the driver has set the meter idle.
 */
public class DistanceOrManualTimeCalcStrategy implements TaximeterCalcStrategy {

    @Override
    public void addTime(Taximeter taximeter, Statement statement, double time, double speed) {
        if (taximeter.isIdle()) {
            statement.addPaidTime(time);
        }
    }

    @Override
    public void addDistance(Taximeter taximeter, Statement statement, float distance, float speed) {
        // Distance is always counted and charged, whatever the idle state.
        statement.addDistance(distance);
        statement.addPaidDistance(distance);
    }
}
