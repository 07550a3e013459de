/*
 * Splits the billing by comparing speed with the current tariff's idle speed, so that waiting and
 * driving are each charged once.
 */
package com.cynorio.taximeter;

/**
 * Charges time while the car is slower than the tariff's idle speed, and distance otherwise.
 */
public class TimeOrDistanceCalcStrategy implements TaximeterCalcStrategy {

    @Override
    public void addTime(Taximeter taximeter, Statement statement, double time, double speed) {
        // Example: with an idle speed of 5, a slice at speed 3 is paid as time and its distance is
        // not; at 5 or more the reverse holds, so no moment is billed both ways.
        if (speed < taximeter.getTariff().getIdleSpeed()) {
            statement.addPaidTime(time);
        }
    }

    @Override
    public void addDistance(Taximeter taximeter, Statement statement, float distance, float speed) {
        statement.addDistance(distance);
        if (speed >= taximeter.getTariff().getIdleSpeed()) {
            statement.addPaidDistance(distance);
        }
    }
}
