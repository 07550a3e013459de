/*
 * Subclasses pick a PacketCode constant and return their value; the data's Java type decides how
 * it is encoded.
 */
package com.cynorio.socket.packet;

/**
 * A packet the app sends: its code and the data written as msgpack after it.
 */
public abstract class ClientPacket<T> {

    public abstract byte getCode();

    public abstract T getData();

}
