/*
 * Reads a msgpack list of ReservedOrderData and leaves the handling to AbstractOrderPacketHandler;
 * the list template wraps the element template from a new MessagePack.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.socket.data.ReservedOrderData;

import org.msgpack.MessagePack;
import org.msgpack.template.Templates;

public class ReservedOrdersHandler extends AbstractOrderPacketHandler<ReservedOrderData> {

    public ReservedOrdersHandler(App app) {
        super(app, Templates.tList(new MessagePack().lookup(ReservedOrderData.class)));
    }
}
