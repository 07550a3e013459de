/*
 * A parking area built from the server's ParkingData, with its id and name. Order links one as its
 * parking and one as its destination parking. getParking returns the first row with that server
 * id, or null, and deleteAll empties the table.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cynorio.socket.data.ParkingData;

@Table(name = "Parking")
public class Parking extends Model {

    @Column(name = "ParkingId")
    public int parkingId;
    @Column(name = "Name")
    public String name;

    public Parking() {
    }

    public Parking(ParkingData data) {
        parkingId = data.id;
        name = data.name;
    }

    public static Parking getParking(int parkingId) {
        return new Select().from(Parking.class).where("ParkingId = ?", parkingId).executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(Parking.class).execute();
    }
}
