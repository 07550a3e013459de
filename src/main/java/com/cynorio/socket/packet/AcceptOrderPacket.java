/*
 * Tells the server that the driver accepts the order with this id, sent as a bare integer.
 */
package com.cynorio.socket.packet;

public class AcceptOrderPacket extends ClientPacket<Integer> {

    private final int orderId;

    public AcceptOrderPacket(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public byte getCode() {
        return PacketCode.ACCEPT_ORDER_PACKET_CODE;
    }

    @Override
    public Integer getData() {
        return orderId;
    }
}
