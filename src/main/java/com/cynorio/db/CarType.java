/*
 * A car class with the server's id, name and colour, which Order links to. There is no constructor
 * that builds one from server data. getCarType finds a row by server id or returns null, and
 * deleteAll clears every row.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

@Table(name = "CarType")
public class CarType extends Model {

    @Column(name = "CarTypeId")
    public int carTypeId;
    @Column(name = "Name")
    public String name;
    @Column(name = "Color")
    public String color;

    public static CarType getCarType(int carTypeId) {
        return new Select().from(CarType.class).where("CarTypeId = ?", carTypeId).executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(CarType.class).execute();
    }
}
