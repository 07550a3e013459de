/*
 * A reason, by id and text, that the driver can pick when rejecting.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

@Message
public class RejectReasonData {

    public int id;
    public String text;
}
