/*
 * tariffs and paymentTypes hold ids from the config's tariff and payment-type lists, and tabId
 * chooses the OrderTabData tab under which this type's orders are listed.
 */
package com.cynorio.socket.data;

import java.util.List;

import org.msgpack.annotation.Message;

/**
 * An order type with the ids of its tab, its tariffs and its payment types.
 */
@Message
public class OrderTypeData {

    public int id;
    public String name;
    public String color;
    public int callToClient;
    public int tabId;
    public List<Integer> tariffs;
    public List<Integer> paymentTypes;
}
