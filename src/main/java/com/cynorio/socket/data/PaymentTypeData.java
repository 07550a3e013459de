/*
 * A payment type whose id the paymentTypes lists of order types and orders hold.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

@Message
public class PaymentTypeData {

    public int id;
    public String name;
}
