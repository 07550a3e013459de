/*
 * Has no columns of its own beyond ActiveAndroid's Id. deleteAll removes every row in one
 * statement.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * The driver's place in a parking queue; the config only clears them.
 */
@Table(name = "DriverParking")
public class DriverParking extends Model {

    public static void deleteAll() {
        new Delete().from(DriverParking.class).execute();
    }
}
