/*
 * Stores the server's zones as ActiveAndroid rows. createZone copies the id and name from ZoneData
 * and saves at once, and deleteAll clears every zone.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.cynorio.socket.data.ZoneData;

/**
 * A taximeter zone; tariffs charge by zone through their TariffZones.
 */
@Table(name = "Zone")
public class Zone extends Model {

    @Column(name = "ZoneId")
    public int zoneId;
    @Column(name = "Name")
    public String name;

    public static void createZone(ZoneData data) {
        Zone zone = new Zone();
        // zoneId holds the server's id; the row's own id comes from save.
        zone.zoneId = data.id;
        zone.name = data.name;
        zone.save();
    }

    public static void deleteAll() {
        new Delete().from(Zone.class).execute();
    }
}
