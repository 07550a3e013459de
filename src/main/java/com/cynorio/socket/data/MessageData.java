/*
 * A ready-made message text from the config's messages list.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

@Message
public class MessageData {

    public String text;
}
