/*
 * Models one order and its links to reference rows. Type, car type, parkings, pickup address and
 * tariff are columns that point at rows of their own tables. Kind separates broadcast offers from
 * the current order. getExtras builds one display string from both extras lists, and
 * getCurrentOrder selects the newest CURRENT row.
 */
package com.cynorio.db;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An order: a broadcast one offered to the driver or the current one he performs. The table is
 * "Orders", since ORDER is an SQL keyword.
 */
@Table(name = "Orders")
public class Order extends Model {

    public enum Kind {BROADCAST, CURRENT}

    public enum Status {NEW, AUTO_ACCEPTING, ACCEPTED}

    public enum Source {OWN, UPUP}

    @Column(name = "OrderId")
    public int orderId;
    @Column(name = "Kind")
    public Kind kind;
    @Column(name = "Status")
    public Status status;
    @Column(name = "Source")
    public Source source;
    @Column(name = "Type")
    public OrderType type;
    @Column(name = "CarType")
    public CarType carType;
    @Column(name = "Parking")
    public Parking parking;
    @Column(name = "DestinationParking")
    public Parking destinationParking;
    @Column(name = "PickupAddress")
    public Address pickupAddress;
    @Column(name = "Address")
    public String address;
    @Column(name = "Lat")
    public double lat;
    @Column(name = "Lng")
    public double lng;
    @Column(name = "DestinationAddress")
    public String destinationAddress;
    @Column(name = "Destinations")
    public List<Address> destinations = new ArrayList<>();
    @Column(name = "Price")
    public double price;
    @Column(name = "Distance")
    public int distance;
    @Column(name = "Date")
    public Date date;
    @Column(name = "Time")
    public int time;
    @Column(name = "Note")
    public String note;
    @Column(name = "Acceptable")
    public boolean acceptable;
    @Column(name = "SellerName")
    public String sellerName;
    @Column(name = "Client")
    public String client;
    @Column(name = "ClientBonusBalance")
    public double clientBonusBalance;
    @Column(name = "PhoneNumber")
    public String phoneNumber;
    @Column(name = "Commission")
    public String commission;
    @Column(name = "CarExtras")
    public List<CarExtra> carExtras = new ArrayList<>();
    @Column(name = "DriverExtras")
    public List<DriverExtra> driverExtras = new ArrayList<>();
    @Column(name = "PaymentTypes")
    public List<PaymentType> paymentTypes = new ArrayList<>();
    @Column(name = "MarkupPercent")
    public float markupPercent;
    @Column(name = "MarkupAmount")
    public float markupAmount;
    @Column(name = "DiscountPercent")
    public float discountPercent;
    @Column(name = "DiscountAmount")
    public float discountAmount;
    @Column(name = "Tariff")
    public Tariff tariff;

    /**
     * The pickup address.
     */
    public Address getAddress() {
        // Returns the linked Address row, not the text in the address field. It is null when no
        // pickup address was linked.
        return pickupAddress;
    }

    /**
     * Names of the car extras, then of the driver extras, joined with ", ".
     */
    public String getExtras() {
        // For example, car extra "Air con" and driver extra "Non-smoker" give "Air con,
        // Non-smoker". With no extras, TextUtils.join gives an empty string.
        List<String> names = new ArrayList<>();
        for (CarExtra extra : carExtras) {
            names.add(extra.name);
        }
        for (DriverExtra extra : driverExtras) {
            names.add(extra.name);
        }
        return TextUtils.join(", ", names);
    }

    /**
     * The order the driver performs, or null: the last one made current, which
     * Preferences.getCurrentOrderId() names.
     */
    public static Order getCurrentOrder() {
        // Ordering by Id DESC takes the most recently inserted CURRENT row when more than one
        // exists. The row's Id is not compared with the stored order id.
        return new Select().from(Order.class).where("Kind = ?", Kind.CURRENT).orderBy("Id DESC").executeSingle();
    }
}
