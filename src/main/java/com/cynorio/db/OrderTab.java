/*
 * A tab of the orders list, holding the server's id and name. Order types point at their tab, so
 * getByOrderType goes from a type id through OrderType to the tab.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.cynorio.socket.data.OrderTabData;

@Table(name = "OrderTab")
public class OrderTab extends Model {

    @Column(name = "TabId")
    public int tabId;
    @Column(name = "Name")
    public String name;

    public OrderTab() {
    }

    public OrderTab(OrderTabData data) {
        tabId = data.id;
        name = data.name;
    }

    /**
     * The tab of that order type, null when the type is unknown.
     */
    public static OrderTab getByOrderType(int typeId) {
        OrderType orderType = OrderType.getOrderType(typeId);
        // Also returns null when the type exists but its tab link is empty, because the
        // constructor found no tab.
        return orderType != null ? orderType.tab : null;
    }

    public static void deleteAll() {
        new Delete().from(OrderTab.class).execute();
    }
}
