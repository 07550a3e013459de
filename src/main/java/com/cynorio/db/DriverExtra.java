/*
 * A driver feature that an order may ask for. It is filled from the same ExtrasData shape as
 * CarExtra but kept in its own table, so equal ids in the two tables never clash. getDriverExtra
 * returns the first row with that id, or null, and deleteAll clears the table.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cynorio.socket.data.ExtrasData;

@Table(name = "DriverExtra")
public class DriverExtra extends Model {

    @Column(name = "ExtraId")
    public int extraId;
    @Column(name = "Name")
    public String name;

    public DriverExtra() {
    }

    public DriverExtra(ExtrasData data) {
        extraId = data.id;
        name = data.name;
    }

    public static DriverExtra getDriverExtra(int extraId) {
        return new Select().from(DriverExtra.class).where("ExtraId = ?", extraId).executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(DriverExtra.class).execute();
    }
}
