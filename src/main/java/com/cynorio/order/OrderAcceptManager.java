/*
 * Collects candidates through add; accept then sends one AcceptOrderPacket for the earliest added
 * order and empties the list.
 */
package com.cynorio.order;

import com.cynorio.App;
import com.cynorio.db.Order;
import com.cynorio.socket.packet.AcceptOrderPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues the orders to auto-accept while a packet is handled; only the first one is accepted.
 */
public class OrderAcceptManager {

    private final App app;
    private final List<Order> orders = new ArrayList<Order>();

    public OrderAcceptManager(App app) {
        this.app = app;
    }

    public void add(Order order) {
        orders.add(order);
    }

    public void accept() {
        if (!orders.isEmpty()) {
            app.getClient().send(new AcceptOrderPacket(orders.get(0).orderId));
            // Clearing means the next packet starts with an empty queue; the other candidates are
            // dropped.
            orders.clear();
        }
    }
}
