/*
 * Adds one tariff from a packet to the local database, but only if no tariff with that id is
 * stored yet. The new tariff is linked to each order type whose tariff list contains its id. Both
 * steps run in a single ActiveAndroid transaction.
 */
package com.cynorio.socket.handler;

import com.activeandroid.ActiveAndroid;
import com.cynorio.App;
import com.cynorio.db.OrderType;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffOrderType;
import com.cynorio.socket.data.OrderTypeData;
import com.cynorio.socket.data.TariffOrdersData;

public class AddTariffHandler extends AbstractPacketHandler<TariffOrdersData> {

    private static final String TAG = AddTariffHandler.class.getSimpleName();

    public AddTariffHandler(App app) {
        super(app, TariffOrdersData.class);
    }

    @Override
    public void handle(TariffOrdersData data) {
        saveConfig(data);
    }

    private void saveConfig(TariffOrdersData data) {
        ActiveAndroid.beginTransaction();
        try {
            // If a tariff with this id already exists, nothing is written, so a repeated packet
            // adds no duplicate links.
            if (Tariff.getTariff(data.tariff.tariffId) == null) {
                Tariff tariff = Tariff.createTariff(data.tariff);
                for (OrderTypeData orderTypeData : data.orderTypes) {
                    if (orderTypeData.tariffs.contains(tariff.tariffId)) {
                        OrderType orderType = OrderType.getOrderType(orderTypeData.id);
                        new TariffOrderType(tariff, orderType).save();
                    }
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            // After an exception the transaction ends without being marked successful, so the
            // tariff and any links already written are rolled back.
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
