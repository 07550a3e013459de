/*
 * Client packet whose payload is a single order id, sent under the ADD_TARIFF code. The
 * no-argument constructor leaves that id at -1, which getData then returns.
 */
package com.cynorio.socket.packet;

import org.msgpack.annotation.Message;

    @Message
    public class AddTariffPacket extends ClientPacket<Integer>{

        private int orderId;

        public AddTariffPacket(int orderId) {
            this.orderId = orderId;
        }

        public AddTariffPacket() {
            this.orderId = -1;
        }

        @Override
        public byte getCode() {
            return PacketCode.ADD_TARIFF;
        }

        @Override
        public Integer getData() {
            return orderId;
        }
    }
