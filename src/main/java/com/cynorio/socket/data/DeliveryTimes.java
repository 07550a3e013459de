/*
 * A delivery time value paired with the colour it is shown in.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

@Message
public class DeliveryTimes {

    public int time;
    public String color;
}
