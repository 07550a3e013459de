/*
 * A car type from the config, with its id, name and colour.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

@Message
public class CarTypeData {

    public int typeId;
    public String name;
    public String color;
}
