/*
 * Carries a result code, full current-order data and a zone id in one msgpack record.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * The server's answer about an order the driver took himself; result 1 makes it current.
 */
@Message
public class IllegitimateOrderData {

    public int result;
    public CurrentOrderData orderData;
    public int zoneId;
}
