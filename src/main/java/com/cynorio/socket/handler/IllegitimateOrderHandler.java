/*
 * Handles the server's answer to an illegitimate order request. A result other than 1 only shows a
 * not-allowed toast. A result of 1 creates the current order from the packet and starts the
 * taximeter when TaximeterHelper says it applies. The taximeter's zone is then set only if a
 * tariff is active and a positive zone id was sent. Last, OrderActivity is opened on the UI
 * thread.
 */
package com.cynorio.socket.handler;

import android.content.Intent;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;
import com.cynorio.order.OrderManager;
import com.cynorio.socket.data.IllegitimateOrderData;
import com.cynorio.taximeter.TaximeterHelper;
import com.cynorio.ui.activity.OrderActivity;
import com.cynorio.utils.Utils;

public class IllegitimateOrderHandler extends AbstractPacketHandler<IllegitimateOrderData> {

    private static final int RESULT_OK = 1;

    public IllegitimateOrderHandler(App app) {
        super(app, IllegitimateOrderData.class);
        // A CurrentOrderHandler is built here and not kept; whatever effect it has comes from its
        // constructor.
        new CurrentOrderHandler(app);
    }

    @Override
    public void handle(IllegitimateOrderData data) {
        if (data.result != RESULT_OK) {
            Utils.makeToast(app, app.getString(R.string.action_not_allowed));
        } else {
            Order order = OrderManager.createCurrentOrder(app, data.orderData);
            if (TaximeterHelper.isUseTaximeter(app, order)) {
                TaximeterHelper.startTaximeter(app, app.getTaximeter(), order, order.tariff);
                Tariff tariff = app.getTaximeter().getTariff();
                if (tariff != null) {
                    // A zone id of 0 or below leaves the zone that startTaximeter chose.
                    if (data.zoneId > 0) {
                        TariffZone tariffZone = TariffZone.getTariffZone(tariff.tariffId, data.zoneId);
                        TaximeterHelper.setTariffZone(app.getTaximeter(), order, tariffZone);
                    }
                }
            }
            startOrderActivity(order);
        }
    }

    private void startOrderActivity(final Order order) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, OrderActivity.class);
                intent.putExtra("extra_order_id", order.getId());
                intent.putExtra("extra_tab", 2);
                // The activity is started from the application context rather than an activity,
                // which is why the new-task flag is needed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        });
    }

}
