/*
 * Sends the driver's danger flag; the server's confirmation comes back through DangerHandler,
 * which stores it.
 */
package com.cynorio.socket.packet;

public class SosPacket extends ClientPacket<Boolean> {

    private final boolean danger;

    public SosPacket(boolean danger) {
        this.danger = danger;
    }

    @Override
    public byte getCode() {
        return PacketCode.SOS_PACKET_CODE;
    }

    @Override
    public Boolean getData() {
        return danger;
    }
}
