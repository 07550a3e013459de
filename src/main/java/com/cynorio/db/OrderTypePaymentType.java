/*
 * A join row linking one order type to one payment type. An order type that accepts three payment
 * types therefore has three rows. There is no lookup or deleteAll here.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A payment type that an order type accepts.
 */
@Table(name = "OrderTypePaymentType")
public class OrderTypePaymentType extends Model {

    @Column(name = "OrderType")
    public OrderType orderType;
    @Column(name = "PaymentType")
    public PaymentType paymentType;

    public OrderTypePaymentType() {
    }

    public OrderTypePaymentType(OrderType orderType, PaymentType paymentType) {
        this.orderType = orderType;
        this.paymentType = paymentType;
    }
}
