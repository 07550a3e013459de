/*
 * Accumulates what one stretch of a trip measured and charged, and prices it: the kilometre price
 * on paid distance, the minute price on paid time, plus the zone's flat charge. A calc strategy
 * adds the raw and paid amounts as time and fixes arrive, while start and end stamp the stretch's
 * wall-clock bounds. Statements are saved to JSON with the taximeter state; order is transient, so
 * Gson leaves it out and restored statements have no order.
 */
package com.cynorio.taximeter;

import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;
import com.cynorio.utils.DistanceUtils;

/**
 * One stretch of a trip on one tariff and zone. Time is in seconds, distance in metres; the paid
 * values are the parts the tariff's algorithm charges.
 */
public class Statement {
    private double time;
    private double distance;
    private double paidTime;
    private double paidDistance;
    private Tariff tariff;
    private TariffZone tariffZone;
    private transient Order order;
    private double previousDistance;
    private double previousPaidDistance;
    private int previousTime;
    private int previousPaidTime;
    /**
     * Milliseconds from System.currentTimeMillis; 0 until start or end is called.
     */
    private long startTime;
    private long endTime;

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void addTime(double time) {
        this.time += time;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void addDistance(double distance) {
        this.distance += distance;
    }

    public double getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(double paidTime) {
        this.paidTime = paidTime;
    }

    public void addPaidTime(double time) {
        this.paidTime += time;
    }

    public double getPaidDistance() {
        return paidDistance;
    }

    public void setPaidDistance(double paidDistance) {
        this.paidDistance = paidDistance;
    }

    public void addPaidDistance(double distance) {
        this.paidDistance += distance;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    public TariffZone getTariffZone() {
        return tariffZone;
    }

    public void setTariffZone(TariffZone tariffZone) {
        this.tariffZone = tariffZone;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPreviousDistance(double previousDistance) {
        this.previousDistance = previousDistance;
    }

    public void setPreviousPaidDistance(double previousPaidDistance) {
        this.previousPaidDistance = previousPaidDistance;
    }

    public void setPreviousTime(int previousTime) {
        this.previousTime = previousTime;
    }

    public void setPreviousPaidTime(int previousPaidTime) {
        this.previousPaidTime = previousPaidTime;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void end() {
        endTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getDistancePrice() {
        // Example: 2500 paid metres become 2.5 km, and at a kmPrice of 10 that gives 25; with no
        // tariff the result is 0.
        return tariff == null ? 0 : DistanceUtils.mToKm(paidDistance) * tariff.kmPrice;
    }

    public double getTimePrice() {
        // paidTime is in seconds, so 90 s at a minutePrice of 4 gives 1.5 × 4 = 6.
        return tariff == null ? 0 : paidTime / 60 * tariff.minutePrice;
    }

    public double getZoneCharge() {
        // A flat charge added once per statement, whatever its time or distance; 0 when there is
        // no zone.
        return tariffZone == null ? 0 : tariffZone.zoneCharge;
    }

    public double getSum() {
        // Continuing the examples, 25 + 6 and a zone charge of 3 give 34. The start charge and
        // minimum price are applied on top by the caller, as OrderActivity does.
        return getDistancePrice() + getTimePrice() + getZoneCharge();
    }
}
