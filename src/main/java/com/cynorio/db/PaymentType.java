/*
 * A payment method built from the server's PaymentTypeData. Orders list these rows, and
 * OrderTypePaymentType links them to order types. getPaymentType looks one up by server id and
 * returns null when it is absent.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cynorio.socket.data.PaymentTypeData;

@Table(name = "PaymentType")
public class PaymentType extends Model {

    @Column(name = "PaymentTypeId")
    public int paymentTypeId;
    @Column(name = "Name")
    public String name;

    public PaymentType() {
    }

    public PaymentType(PaymentTypeData data) {
        paymentTypeId = data.id;
        name = data.name;
    }

    public static PaymentType getPaymentType(int paymentTypeId) {
        return new Select().from(PaymentType.class).where("PaymentTypeId = ?", paymentTypeId).executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(PaymentType.class).execute();
    }

    @Override
    public String toString() {
        // Gives only the name, so Android adapters that display items through toString show the
        // name. It returns null when the name is unset.
        return name;
    }
}
