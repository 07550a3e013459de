/*
 * Sends a free-text message to the server as one msgpack string under MESSAGE_PACKET_CODE.
 */
package com.cynorio.socket.packet;

public class MessagePacket extends ClientPacket<String> {

    private final String text;

    public MessagePacket(String text) {
        this.text = text;
    }

    @Override
    public byte getCode() {
        return PacketCode.MESSAGE_PACKET_CODE;
    }

    @Override
    public String getData() {
        return text;
    }
}
