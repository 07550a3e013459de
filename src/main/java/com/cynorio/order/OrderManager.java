/*
 * Turns server order data into ActiveAndroid Order rows. build removes any earlier copy with the
 * same id and kind, creates the pickup and destination Address rows, copies the fields and
 * resolves extra and payment ids to stored rows. createOrder and createCurrentOrder then save the
 * result; createCurrentOrder first adds client details and afterwards records the order as
 * current.
 */
package com.cynorio.order;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.db.Address;
import com.cynorio.db.CarExtra;
import com.cynorio.db.CarType;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.db.OrderType;
import com.cynorio.db.Parking;
import com.cynorio.db.PaymentType;
import com.cynorio.db.TariffOrderType;
import com.cynorio.socket.data.CurrentOrderData;
import com.cynorio.socket.data.OrderData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

/**
 * Builds and stores orders from the server's order data.
 */
public class OrderManager {

    public static Order createOrder(App app, OrderData data, Order.Kind kind, boolean notify) {
        return createOrder(app, data, Order.Status.NEW, kind, notify);
    }

    public static Order createOrder(App app, OrderData data, Order.Status status, Order.Kind kind, boolean notify) {
        Order order = build(data, status, kind);
        // notify is passed on to Order.save(boolean). The shorter createOrder overload always
        // starts the order as NEW.
        order.save(notify);
        return order;
    }

    /**
     * Stores the order the driver is performing and remembers its id.
     */
    public static Order createCurrentOrder(App app, CurrentOrderData data) {
        // The current order is always stored as ACCEPTED with Kind.CURRENT, so a repeat for the
        // same server id replaces the earlier row.
        Order order = build(data, Order.Status.ACCEPTED, Order.Kind.CURRENT);
        order.client = data.client;
        order.phoneNumber = data.phoneNumber;
        order.clientBonusBalance = data.clientBonusBalance;
        order.commission = data.commission;
        // The tariff follows the order type that build has just resolved.
        order.tariff = TariffOrderType.getTariff(order.type);
        order.save();
        // getId is the local row id assigned by save, not the server's orderId.
        app.getPreferences().setCurrentOrderId(order.getId());
        return order;
    }

    private static Order build(OrderData data, Order.Status status, Order.Kind kind) {
        // A stored order with the same server id and kind is replaced.
        Order old = new Select().from(Order.class).where("OrderId = ?", data.getOrderId())
                .where("Kind = ?", kind).executeSingle();
        // Addresses are separate rows, so they are deleted first; otherwise a replaced order would
        // leave them behind.
        if (old != null) {
            if (old.pickupAddress != null) {
                old.pickupAddress.delete();
            }
            for (Address address : old.destinations) {
                address.delete();
            }
            old.delete();
        }

        Order order = new Order();
        order.orderId = data.getOrderId();
        order.kind = kind;
        order.status = status;
        order.source = data.getSource();
        order.type = OrderType.getOrderType(data.getOrderType());
        order.carType = CarType.getCarType(data.getCarType());
        order.parking = Parking.getParking(data.getParkingId());
        // Without a destination parking id, destinationParking stays null.
        if (data.getDestinationParkingId() != null) {
            order.destinationParking = Parking.getParking(data.getDestinationParkingId());
        }

        order.pickupAddress = new Address(data.getAddress(), data.getLat(), data.getLng());
        // Saved before the order, so the pickup already has a row id when the order row refers to
        // it.
        order.pickupAddress.save(false);
        // The address and coordinates are also copied onto the order itself.
        order.address = data.getAddress();
        order.lat = data.getLat();
        order.lng = data.getLng();

        order.destinationAddress = data.getDestinationAddress();
        if (!TextUtils.isEmpty(order.destinationAddress)) {
            // Creates one Address per line, with coordinates 0,0. A two-line text gives two
            // destinations; a null or empty text gives none.
            for (String line : order.destinationAddress.split("\n")) {
                Address address = new Address(line, 0, 0);
                address.save(false);
                order.destinations.add(address);
            }
        }

        order.price = data.getPrice();
        order.distance = data.getDistance();
        order.date = data.getDate();
        order.time = data.getTime();
        order.note = data.getNote();
        order.acceptable = data.isAcceptable();
        order.sellerName = data.getSellerName();
        // Each id list becomes stored rows through its lookup, and unknown ids are dropped.
        order.carExtras = lookUp(data.getCarExtras(), new IntFunction<CarExtra>() {
            @Override
            public CarExtra apply(int id) {
                return CarExtra.getCarExtra(id);
            }
        });
        order.driverExtras = lookUp(data.getDriverExtras(), new IntFunction<DriverExtra>() {
            @Override
            public DriverExtra apply(int id) {
                return DriverExtra.getDriverExtra(id);
            }
        });
        order.paymentTypes = lookUp(data.getPaymentTypes(), new IntFunction<PaymentType>() {
            @Override
            public PaymentType apply(int id) {
                return PaymentType.getPaymentType(id);
            }
        });
        order.markupPercent = data.getMarkupPercent();
        order.markupAmount = data.getMarkupAmount();
        order.discountPercent = data.getDiscountPercent();
        order.discountAmount = data.getDiscountAmount();
        return order;
    }

    /**
     * The stored rows for the ids; a null list gives an empty one and unknown ids are left out.
     */
    private static <T> List<T> lookUp(List<Integer> ids, IntFunction<T> get) {
        // The order of ids is kept. For example, ids [3, 9, 5] where 9 is unknown give the rows
        // for 3 and 5.
        List<T> items = new ArrayList<T>();
        if (ids != null) {
            for (int id : ids) {
                T item = get.apply(id);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
