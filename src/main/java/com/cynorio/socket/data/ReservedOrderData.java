/*
 * Holds a reserved order decoded from a MessagePack message and presents it through the OrderData
 * interface. The message carries only six fields: order id, order type, address, date text, car
 * type and parking id. Every other accessor returns a fixed value: zero coordinates, price,
 * distance, time and markup or discount, null note, seller, destination address and payment types,
 * new empty extras lists, acceptable as true and source OWN. getDate parses the stored date text
 * again on each call.
 */
package com.cynorio.socket.data;

import com.cynorio.db.Order;
import com.cynorio.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class ReservedOrderData implements OrderData {

    @Index(0)
    public int orderId;

    @Index(1)
    public int orderType;

    @Index(2)
    public String address;

    @Index(3)
    public String date;

    /**
     * Holds -1 until a decoded value replaces it; getCarType reports this field, so the car type
     * arrives under this name on the wire.
     */
    @Index(4)
    public int autoTypeId = -1;

    @Index(5)
    public int parkingId = -1;

    @Override
    public int getOrderId() {
        return orderId;
    }

    @Override
    public int getOrderType() {
        return orderType;
    }

    @Override
    public String getAddress() {
        return address;
    }

    /**
     * Reserved orders carry no coordinates, so latitude and longitude are both 0 and any distance
     * measured from them is measured from 0,0.
     */
    @Override
    public double getLat() {
        return 0;
    }

    @Override
    public double getLng() {
        return 0;
    }

    @Override
    public int getCarType() {
        return autoTypeId;
    }

    @Override
    public int getParkingId() {
        return parkingId;
    }

    @Override
    public String getDestinationAddress() {
        return null;
    }

    /**
     * Returns 0 here, while UpUpOrderData starts its destination parking id at -1.
     */
    @Override
    public Integer getDestinationParkingId() {
        return 0;
    }

    @Override
    public double getPrice() {
        return 0;
    }

    /**
     * A fresh list is built on every call, so a caller that adds to it changes nothing for other
     * callers.
     */
    @Override
    public List<Integer> getDriverExtras() {
        return new ArrayList<Integer>();
    }

    @Override
    public List<Integer> getCarExtras() {
        return new ArrayList<Integer>();
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public boolean isAcceptable() {
        return true;
    }

    /**
     * The stored text is parsed on every call, so the result for a null or malformed date is
     * whatever TimeUtils.stringToDate returns.
     */
    @Override
    public Date getDate() {
        return TimeUtils.stringToDate(date);
    }

    @Override
    public String getSellerName() {
        return null;
    }

    @Override
    public int getDistance() {
        return 0;
    }

    @Override
    public Order.Source getSource() {
        return Order.Source.OWN;
    }

    @Override
    public List<Integer> getPaymentTypes() {
        return null;
    }

    @Override
    public float getMarkupPercent() {
        return 0.0f;
    }

    @Override
    public float getMarkupAmount() {
        return 0.0f;
    }

    @Override
    public float getDiscountPercent() {
        return 0.0f;
    }

    @Override
    public float getDiscountAmount() {
        return 0.0f;
    }

    @Override
    public int getTime() {
        return 0;
    }
}
