/*
 * Runnable that starts OrderActivity for one stored order when it runs.
 */
package com.cynorio.reminder;

import android.content.Intent;

import com.cynorio.App;
import com.cynorio.db.Order;
import com.cynorio.ui.activity.OrderActivity;

/**
 * Opens the order screen on a broadcast order.
 */
public class BroadcastNotificationRunner implements Runnable {

    private final App app;
    private final Order order;

    public BroadcastNotificationRunner(App app, Order order) {
        this.app = app;
        this.order = order;
    }

    @Override
    public void run() {
        Intent intent = new Intent(app, OrderActivity.class);
        // The extra carries the local row id, not the server's orderId.
        intent.putExtra("extra_order_id", order.getId());
        // Started from the Application context, which has no task, so NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
