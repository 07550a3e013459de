/*
 * One tab of the orders screen; order types point at it through OrderTypeData.tabId, and the
 * booleans are per-tab switches.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * A tab of the orders screen with the server's filter switches for it.
 */
@Message
public class OrderTabData {

    public int id;
    public String name;
    public boolean autoAccept;
    public boolean radiusFilter;
    public boolean priceFilter;
    public boolean destinationFilter;
}
