/*
 * Decodes a CurrentOrderData payload and hands it to OrderManager.createCurrentOrder, all on the
 * reading thread.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.order.OrderManager;
import com.cynorio.socket.data.CurrentOrderData;

public class CurrentOrderHandler extends AbstractPacketHandler<CurrentOrderData> {

    public CurrentOrderHandler(App app) {
        super(app, CurrentOrderData.class);
    }

    @Override
    public void handle(CurrentOrderData data) {
        OrderManager.createCurrentOrder(app, data);
    }
}
