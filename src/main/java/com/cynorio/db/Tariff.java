/*
 * Holds a tariff's prices and its zones, created from the server's CommonTariffData. createTariff
 * saves the tariff before its zones, and deleteAll reverses that order. getTariff finds a tariff
 * by server id and returns null when there is none.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cynorio.socket.data.CommonTariffData;
import com.cynorio.socket.data.TariffZoneData;

@Table(name = "Tariff")
public class Tariff extends Model {

    /**
     * How time and distance are charged; the server sends the ordinal.
     */
    public enum Algorithm {TIME_AND_DISTANCE, TIME_OR_DISTANCE, DISTANCE_OR_MANUAL_TIME}

    @Column(name = "TariffId")
    public int tariffId;
    @Column(name = "Algorithm")
    public Algorithm algorithm;
    @Column(name = "MinPrice")
    public double minPrice;
    @Column(name = "KmPrice")
    public double kmPrice;
    @Column(name = "MinutePrice")
    public double minutePrice;
    @Column(name = "IdleSpeed")
    public float idleSpeed;

    /**
     * Speed in km/h under which the car counts as idle.
     */
    public float getIdleSpeed() {
        return idleSpeed;
    }

    /**
     * Saves the tariff and its zones.
     */
    public static Tariff createTariff(CommonTariffData data) {
        Tariff tariff = new Tariff();
        tariff.tariffId = data.tariffId;
        // The server's number indexes the enum: 0 is TIME_AND_DISTANCE, 1 is TIME_OR_DISTANCE and
        // 2 is DISTANCE_OR_MANUAL_TIME. Any other value throws ArrayIndexOutOfBoundsException.
        tariff.algorithm = Algorithm.values()[data.algorithm];
        tariff.minPrice = data.minPrice;
        tariff.kmPrice = data.kmPrice;
        tariff.minutePrice = data.minutePrice;
        tariff.idleSpeed = data.idleSpeed;
        // Saved first so the tariff has an Id that each zone's Tariff column can point to.
        tariff.save();
        // An empty zones list saves the tariff with no zones.
        for (TariffZoneData zoneData : data.zones) {
            new TariffZone(tariff, zoneData).save();
        }
        return tariff;
    }

    public static Tariff getTariff(int tariffId) {
        return new Select().from(Tariff.class).where("TariffId = ?", tariffId).executeSingle();
    }

    /**
     * Deletes the tariffs with their zones.
     */
    public static void deleteAll() {
        // Zones are removed first so no zone is left pointing at a deleted tariff.
        new Delete().from(TariffZone.class).execute();
        new Delete().from(Tariff.class).execute();
    }
}
