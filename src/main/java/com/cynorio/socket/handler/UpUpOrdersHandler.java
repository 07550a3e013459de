/*
 * Same as the reserved-orders handler, but for a msgpack list of UpUpOrderData.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.socket.data.UpUpOrderData;

import org.msgpack.MessagePack;
import org.msgpack.template.Templates;

public class UpUpOrdersHandler extends AbstractOrderPacketHandler<UpUpOrderData> {

    public UpUpOrdersHandler(App app) {
        super(app, Templates.tList(new MessagePack().lookup(UpUpOrderData.class)));
    }
}
