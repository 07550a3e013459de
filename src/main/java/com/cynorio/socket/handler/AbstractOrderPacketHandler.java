/*
 * Processes a batch of broadcast orders of any OrderData type decoded by the template passed to
 * the constructor. Each order goes through BroadcastOrderFilter. Rejected orders are only counted.
 * Eligible orders are created as AUTO_ACCEPTING and queued with the order accept manager. The rest
 * are stored as broadcast orders, with a radius check when filtering is off, and a notification is
 * shown only when the batch holds a single order. After the loop, if at least one order passed,
 * order observers are told about the change once and the broadcast sound may play; the accept
 * manager's accept call comes last.
 */
package com.cynorio.socket.handler;

import android.location.Location;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.filter.BroadcastOrderFilter;
import com.cynorio.location.LocationUtils;
import com.cynorio.notification.SoundManager;
import com.cynorio.order.OrderHelper;
import com.cynorio.order.OrderManager;
import com.cynorio.reminder.BroadcastNotification;
import com.cynorio.reminder.BroadcastNotificationRunner;
import com.cynorio.socket.data.OrderData;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.template.Template;

public abstract class AbstractOrderPacketHandler<T extends OrderData> extends AbstractPacketHandler<List<T>> {

    private static final String TAG = AbstractOrderPacketHandler.class.getSimpleName();

    public AbstractOrderPacketHandler(App app, Template<List<T>> template) {
        super(app, template);
    }

    @Override
    public void handle(List<T> data) {
        // Orders rejected by the filter or outside the radius are collected only so they can be
        // counted against data.size() below.
        List<T> filtered = new ArrayList<T>();
        // A radius setting of 0 or less turns off the distance check further down.
        int showOrdersInRadius = app.getResources().getInteger(R.integer.show_orders_in_radius);

        for (T orderData : data) {
            BroadcastOrderFilter filter = new BroadcastOrderFilter(app, orderData);
            if (filter.isFilter()) {
                filtered.add(orderData);
            } else {
                Order currentOrder = Order.getCurrentOrder();
                boolean notify = true;
                // All three conditions must hold for auto-accept; the order is not added to
                // filtered, so it still counts toward the change notification and sound after the
                // loop.
                if (orderData.isAcceptable() && filter.isAutoAccept() && currentOrder == null) {
                    Order order = OrderManager.createOrder(app, orderData, Order.Status.AUTO_ACCEPTING,
                            Order.Kind.BROADCAST, false);
                    notify = false;

                    // Only orders OrderHelper allows to start are queued; any other order is still
                    // created with AUTO_ACCEPTING status but is not queued.
                    if (OrderHelper.canStartPerforming(order)) {
                        app.getOrderAcceptManager().add(order);
                    }
                } else if (filter.isFilterEnabled()) {
                    Order order = OrderManager.createOrder(app, orderData, Order.Kind.BROADCAST, false);
                    // In a batch of several orders, no order gets a popup; the batch only triggers
                    // the change notification and the sound.
                    if (data.size() == 1) {
                        BroadcastNotification broadcastNotification = new BroadcastNotification(app, order);
                        if (broadcastNotification.canRunNotification()) {
                            runOnUiThread(new BroadcastNotificationRunner(app, order));
                        }
                    }
                } else {
                    // The check needs both a positive setting and a last known location; without a
                    // location the order passes. With a setting of 3000 and a computed distance of
                    // 4500, the order is counted as filtered and never created.
                    if (showOrdersInRadius > 0) {
                        Location location = app.getLocationManager().getLastLocation();

                        if (location != null) {
                            double distance = LocationUtils.distanceBetween(location.getLatitude(),
                                    location.getLongitude(), orderData.getLat(), orderData.getLng());
                            if (distance > showOrdersInRadius) {
                                notify = false;
                                filtered.add(orderData);
                            }
                        }
                    }

                    if (notify) {
                        Order order = OrderManager.createOrder(app, orderData, Order.Kind.BROADCAST, false);
                        if (data.size() == 1) {
                            BroadcastNotification broadcastNotification = new BroadcastNotification(app, order);
                            if (broadcastNotification.canRunNotification()) {
                                runOnUiThread(new BroadcastNotificationRunner(app, order));
                            }
                        }
                    }
                }
            }
        }

        // notify user about incoming orders, but not notify about filtered orders
        if (data.size() > filtered.size()) {

            Order.notifyChanged(Order.class);

            Order currentOrder = Order.getCurrentOrder();
            // When the sound flag is off and an order is current, this return skips the sound and
            // also the accept call at the end.
            if (!app.getResources().getBoolean(R.bool.play_broadcast_sound_on_order)
                    && (currentOrder != null)) {
                return;
            }
            SoundManager soundManager = new SoundManager(app);
            soundManager.playBroadcastSound();
        }

        // Also reached when every order in the batch was filtered.
        app.getOrderAcceptManager().accept();
    }

}
