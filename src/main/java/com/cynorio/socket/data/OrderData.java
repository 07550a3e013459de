/*
 * The read-only view shared by every kind of order packet, so OrderManager can build a stored
 * Order from current, UpUp or reserved order data alike. getSource tells which kind the data came
 * from; CurrentOrderData always answers OWN.
 */
package com.cynorio.socket.data;

import com.cynorio.db.Order;

import java.util.Date;
import java.util.List;

/**
 * An order as a packet carries it; OrderManager builds the stored Order from it.
 */
public interface OrderData {

    int getOrderId();

    int getOrderType();

    String getAddress();

    double getLat();

    double getLng();

    int getCarType();

    int getParkingId();

    /**
     * Every destination, one per line.
     */
    String getDestinationAddress();

    /**
     * Boxed, so an implementation may return null when the order has no destination parking,
     * unlike getParkingId.
     */
    Integer getDestinationParkingId();

    double getPrice();

    List<Integer> getDriverExtras();

    List<Integer> getCarExtras();

    String getNote();

    boolean isAcceptable();

    Date getDate();

    String getSellerName();

    int getDistance();

    Order.Source getSource();

    List<Integer> getPaymentTypes();

    float getMarkupPercent();

    float getMarkupAmount();

    float getDiscountPercent();

    float getDiscountAmount();

    int getTime();
}
