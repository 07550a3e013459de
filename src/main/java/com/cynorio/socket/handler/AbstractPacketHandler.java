/*
 * Base of every incoming-packet handler. A subclass passes either a Class for a single value or a
 * msgpack Template for generic shapes such as lists, and decodeAndHandle turns the raw payload
 * into that type before calling handle. Only one of the two is set, depending on which constructor
 * was used.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.utils.Utils;

import org.msgpack.MessagePack;
import org.msgpack.template.Template;

import java.io.IOException;

/**
 * Decodes the msgpack payload of one packet code and handles the data. Runs on the Client's
 * reading thread.
 */
public abstract class AbstractPacketHandler<T> {

    private static final MessagePack msgpack = new MessagePack();

    protected App app;
    private Template<T> template;
    private Class<T> type;

    public AbstractPacketHandler(App app, Template<T> template) {
        this.app = app;
        this.template = template;
    }

    public AbstractPacketHandler(App app, Class<T> type) {
        this.app = app;
        this.type = type;
    }

    public abstract void handle(T data);

    public void decodeAndHandle(byte[] payload) throws IOException {
        // A payload that does not decode throws IOException before handle runs, so handle only
        // ever sees decoded data.
        handle(template != null ? msgpack.read(payload, template) : msgpack.read(payload, type));
    }

    protected void runOnUiThread(Runnable runnable) {
        Utils.runOnUiThread(runnable);
    }
}
