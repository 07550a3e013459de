/*
 * Holds a broadcast order from the UPUP source, decoded from an 18-element MessagePack array, and
 * presents it through OrderData. Most getters return their fields directly. getDestinationAddress
 * joins the optional intermediate destinations with the final address into one multi-line string.
 * Payment types are always null and markup, discount and time are always zero, because the message
 * has no fields for them. getDate parses the stored date text on every call.
 */
package com.cynorio.socket.data;

import android.text.TextUtils;

import com.cynorio.db.Order;
import com.cynorio.utils.TimeUtils;

import java.util.Date;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

@Message
public class UpUpOrderData implements OrderData {

    @Index(0)
    public int orderId;
    @Index(1)
    public int orderType;
    @Index(2)
    public String address;
    @Index(3)
    public double lat;
    @Index(4)
    public double lng;
    @Index(5)
    public String date;
    @Index(6)
    public int carType = -1;
    @Index(7)
    public int parkingId = -1;
    @Index(8)
    public String destinationAddress;
    /**
     * Boxed Integer with a -1 start value, matching the Integer return type of
     * getDestinationParkingId.
     */
    @Index(9)
    public Integer destinationParkingId = -1;
    @Index(10)
    public double price;
    @Index(11)
    public List<Integer> driverExtras;
    @Index(12)
    public List<Integer> carExtras;
    @Index(13)
    public String note;
    /**
     * Starts as true; the broadcast handler auto-accepts an order only when this flag, the
     * filter's auto-accept setting and the absence of a current order all allow it.
     */
    @Index(14)
    public boolean acceptable = true;
    @Index(15)
    public String sellerName;
    @Index(16)
    public int distance;
    @Index(17)
    @Optional
    public List<String> destinations;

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

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLng() {
        return lng;
    }

    @Override
    public int getCarType() {
        return carType;
    }

    @Override
    public int getParkingId() {
        return parkingId;
    }

    @Override
    public String getDestinationAddress() {
        // Intermediate destinations come first, one per line, then the final address. For example,
        // ["A", "B"] with "C" gives "A\nB\nC". When destinations is null or empty, the result is
        // only destinationAddress; a missing destinationAddress adds nothing.
        StringBuilder s = new StringBuilder();
        if ((destinations != null) && (!destinations.isEmpty())) {
            s.append(TextUtils.join("\n", destinations));
            // The newline after the last intermediate stop keeps the final address on its own
            // line; with ["A"] and a null destinationAddress the result is "A\n", ending in a
            // newline.
            s.append("\n");
        }
        if (destinationAddress != null) {
            s.append(destinationAddress);
        }
        return s.toString();
    }

    @Override
    public Integer getDestinationParkingId() {
        return destinationParkingId;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public List<Integer> getDriverExtras() {
        return driverExtras;
    }

    @Override
    public List<Integer> getCarExtras() {
        return carExtras;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public boolean isAcceptable() {
        return acceptable;
    }

    @Override
    public Date getDate() {
        return TimeUtils.stringToDate(date);
    }

    @Override
    public String getSellerName() {
        return sellerName;
    }

    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public Order.Source getSource() {
        // Marks these orders as UPUP, unlike ReservedOrderData, which reports OWN.
        return Order.Source.UPUP;
    }

    /**
     * The message has no payment, markup, discount or time fields, so these getters return fixed
     * null or zero values.
     */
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
