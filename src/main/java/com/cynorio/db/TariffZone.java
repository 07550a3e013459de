/*
 * One zone's charges within a tariff, created by Tariff.createTariff and removed by
 * Tariff.deleteAll. getTariffZone first resolves the tariff row from its server id, then matches
 * the zone id against rows that point at that tariff.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.cynorio.socket.data.TariffZoneData;

/**
 * What a tariff charges in a zone: on entering it, on ending the trip in it, and for passing it.
 */
@Table(name = "TariffZone")
public class TariffZone extends Model {

    @Column(name = "Tariff")
    public Tariff tariff;
    @Column(name = "ZoneId")
    public int zoneId;
    @Column(name = "StartCharge")
    public float startCharge;
    @Column(name = "EndCharge")
    public float endCharge;
    @Column(name = "ZoneCharge")
    public float zoneCharge;

    public TariffZone() {
    }

    public TariffZone(Tariff tariff, TariffZoneData data) {
        // Stores a reference to the tariff row itself, so the tariff has to be saved before the
        // zone, as createTariff does.
        this.tariff = tariff;
        zoneId = data.zoneId;
        startCharge = data.startCharge;
        endCharge = data.endCharge;
        zoneCharge = data.zoneCharge;
    }

    public static TariffZone getTariffZone(int tariffId, int zoneId) {
        return new Select().from(TariffZone.class).where("Tariff = ?", Tariff.getTariff(tariffId))
                .where("ZoneId = ?", zoneId).executeSingle();
    }
}
