/*
 * An order type from the server, with its name, colour, callToClient value and the tab it is
 * listed under. getOrderType looks a type up by server id, and deleteAll clears the table.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cynorio.socket.data.OrderTypeData;

@Table(name = "OrderType")
public class OrderType extends Model {

    @Column(name = "TypeId")
    public int typeId;
    @Column(name = "Name")
    public String name;
    @Column(name = "Color")
    public String color;
    @Column(name = "CallToClient")
    public int callToClient;
    @Column(name = "Tab")
    public OrderTab tab;

    public OrderType() {
    }

    /**
     * Takes its tab from the stored tabs, so the tabs are saved first.
     */
    public OrderType(OrderTypeData data) {
        typeId = data.id;
        name = data.name;
        color = data.color;
        callToClient = data.callToClient;
        // If no tab has data.tabId, executeSingle returns null and the type is saved without a
        // tab. OrderTab.getByOrderType then returns null for that type.
        tab = new Select().from(OrderTab.class).where("TabId = ?", data.tabId).executeSingle();
    }

    public static OrderType getOrderType(int typeId) {
        return new Select().from(OrderType.class).where("TypeId = ?", typeId).executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(OrderType.class).execute();
    }
}
