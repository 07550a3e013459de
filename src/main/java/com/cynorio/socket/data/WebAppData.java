/*
 * A web app entry: name, address and a type code.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

@Message
public class WebAppData {

    public int id;
    public String name;
    public String url;
    public int type;
}
