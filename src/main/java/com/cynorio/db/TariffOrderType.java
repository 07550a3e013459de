/*
 * Join rows that map order types to tariffs. getTariff finds the link for an order type's row and
 * returns its tariff. When one type has several links, executeSingle takes the first the database
 * returns; when it has none, the result is null. deleteAll clears only the links, not the tariffs
 * or the types.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * Links a tariff to an order type that uses it.
 */
@Table(name = "TariffOrderType")
public class TariffOrderType extends Model {

    @Column(name = "Tariff")
    public Tariff tariff;
    @Column(name = "OrderType")
    public OrderType orderType;

    public TariffOrderType() {
    }

    public TariffOrderType(Tariff tariff, OrderType orderType) {
        this.tariff = tariff;
        this.orderType = orderType;
    }

    /**
     * The tariff of that order type, null when it has none.
     */
    public static Tariff getTariff(OrderType orderType) {
        TariffOrderType link = new Select().from(TariffOrderType.class).where("OrderType = ?", orderType)
                .executeSingle();
        return link != null ? link.tariff : null;
    }

    public static void deleteAll() {
        new Delete().from(TariffOrderType.class).execute();
    }
}
