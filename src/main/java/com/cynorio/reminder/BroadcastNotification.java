/*
 * Pairs an order with the app to decide whether its broadcast popup may appear. All conditions are
 * read afresh on each call.
 */
package com.cynorio.reminder;

import android.provider.Settings;

import com.cynorio.App;
import com.cynorio.db.Order;

public class BroadcastNotification {

    private final App app;
    private final Order order;

    public BroadcastNotification(App app, Order order) {
        this.app = app;
        this.order = order;
    }

    /**
     * The popup is shown for an acceptable order while no order is performed, when the app is in
     * front or may draw over other apps.
     */
    public boolean canRunNotification() {
        // canDrawOverlays is checked only when the app is not in the foreground.
        return order.acceptable && Order.getCurrentOrder() == null
                && (app.getActivityLifecycleObserver().isForeground() || Settings.canDrawOverlays(app));
    }
}
