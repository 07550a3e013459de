/*
 * Has no columns of its own beyond ActiveAndroid's Id. deleteAll deletes every reminder row in one
 * statement.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * A reminder about an order; the config only clears them.
 */
@Table(name = "OrderNotification")
public class OrderNotification extends Model {

    public static void deleteAll() {
        new Delete().from(OrderNotification.class).execute();
    }
}
