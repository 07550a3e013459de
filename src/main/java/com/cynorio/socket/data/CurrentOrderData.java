/*
 * The order assigned to this driver, decoded by CurrentOrderHandler and passed to
 * OrderManager.createCurrentOrder. It carries every field of UpUpOrderData plus the client's and
 * the payment's, and overrides the source, payment-type and markup/discount getters of OrderData
 * so they answer from its own fields.
 */
package com.cynorio.socket.data;

import com.cynorio.db.Order;

import java.util.List;

import org.msgpack.annotation.Message;

/**
 * The order the driver performs: the fields of an UpUp order, then the client's and the payment's.
 */
@Message
public class CurrentOrderData extends UpUpOrderData {

    public String client;
    public String phoneNumber;
    public double clientBonusBalance;
    public String commission;
    public List<Integer> paymentTypes;
    public float markupPercent;
    public float markupAmount;
    public float discountPercent;
    public float discountAmount;

    @Override
    public Order.Source getSource() {
        // Every current order reports OWN, even though its other fields come from the UpUp shape.
        return Order.Source.OWN;
    }

    @Override
    public List<Integer> getPaymentTypes() {
        return paymentTypes;
    }

    @Override
    public float getMarkupPercent() {
        return markupPercent;
    }

    @Override
    public float getMarkupAmount() {
        return markupAmount;
    }

    @Override
    public float getDiscountPercent() {
        return discountPercent;
    }

    @Override
    public float getDiscountAmount() {
        return discountAmount;
    }
}
