/*
 * Rows carry no server id, so no single row can be looked up or updated. The only operation on the
 * table is deleteAll, which removes every row in one statement.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * A time, in minutes, the driver can name for reaching the client, with its colour.
 */
@Table(name = "DeliveryTime")
public class DeliveryTime extends Model {

    @Column(name = "Time")
    public int time;
    @Column(name = "Color")
    public String color;

    public DeliveryTime() {
    }

    public DeliveryTime(int time, String color) {
        this.time = time;
        this.color = color;
    }

    public static void deleteAll() {
        new Delete().from(DeliveryTime.class).execute();
    }
}
