/*
 * A car feature that an order may ask for, filled from the server's ExtrasData. Order keeps a list
 * of them, and its getExtras joins their names. getCarExtra returns the first row with that server
 * id, or null. deleteAll empties the table.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cynorio.socket.data.ExtrasData;

@Table(name = "CarExtra")
public class CarExtra extends Model {

    @Column(name = "ExtraId")
    public int extraId;
    @Column(name = "Name")
    public String name;

    public CarExtra() {
    }

    public CarExtra(ExtrasData data) {
        extraId = data.id;
        name = data.name;
    }

    public static CarExtra getCarExtra(int extraId) {
        return new Select().from(CarExtra.class).where("ExtraId = ?", extraId).executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(CarExtra.class).execute();
    }
}
