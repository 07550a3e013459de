/*
 * The taximeter hands each elapsed slice of time and each travelled distance to its tariff's
 * strategy, which adds them to the current statement. Every shown addDistance also adds the raw
 * distance to the statement, while addTime adds only paid time.
 */
package com.cynorio.taximeter;

/**
 * A tariff algorithm: decides which time and distance of a statement are paid. Time is in
 * seconds, distance in metres, speed in km/h.
 */
public interface TaximeterCalcStrategy {
    void addTime(Taximeter taximeter, Statement statement, double time, double speed);

    void addDistance(Taximeter taximeter, Statement statement, float distance, float speed);
}
