/*
 * The config's extras lists give names to the extra ids an order carries.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * A car or driver extra.
 */
@Message
public class ExtrasData {

    public int id;
    public String name;
}
