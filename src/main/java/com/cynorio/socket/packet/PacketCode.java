/*
 * Byte codes that tag each packet type on the socket connection; packet classes return one from
 * getCode, as AddTariffPacket returns ADD_TARIFF. Interface fields are implicitly public, static
 * and final, so these are compile-time constants usable as switch labels.
 */
package com.cynorio.socket.packet;

public interface PacketCode {

    /**
     * The constants are not listed in numeric order, and each has a distinct value. They run from
     * 1 to 72 with gaps at 15, 19, 35 and 43 to 45, plus the acknowledgement code. A new code must
     * take an unused value or it shares a tag with an existing type.
     */
    byte ACCEPT_ORDER_PACKET_CODE = 11;
    byte ACCEPT_UPUP_ORDER = 52;
    byte ACCEPT_RBT_ORDER = 57;
    /**
     * 0x7F is 127, the largest value a signed Java byte holds, so the cast leaves it unchanged.
     */
    byte ACK_PACKET_CODE = (byte) 0x7F;
    byte ANSWER_PACKET_CODE = 21;
    byte BANK_CARD_PAYMENT_STATE = 62;
    byte AUTH_PACKET_CODE = 2;
    byte BAN_PACKET_CODE = 34;
    byte BREAK_PACKET_CODE = 28;
    byte BROADCAST_PACKET_CODE = 8;
    byte CALL_CLIENT_PACKET_CODE = 33;
    byte CANCEL_ORDER_PACKET_CODE = 17;
    byte CHECK_UPDATE_PACKET_CODE = 41;
    byte CLEAN_BROADCAST_PACKET_CODE = 29;
    byte CLOSE_SESSION_PACKET_CODE = 4;
    byte CONFIG_PACKET_CODE = 1;
    byte DELETE_ORDER_PACKET_CODE = 12;
    byte DELETE_DRIVER_FROM_ALL_PARKINGS_CODE = 23;
    byte CURRENT_ORDER_PACKET_CODE = 30;
    byte DISCONNECT_PACKET_CODE = 31;
    byte DRIVER_BALANCE_UPDATE_PACKET_CODE = 49;
    byte DRIVER_IB_DANGER_PACKET_CODE = 26;
    byte DRIVER_STATE_PACKET_CODE = 40;
    byte GET_DRIVER_LOCATION_PACKET_CODE = 27;
    byte ILLEGITIMATE_ORDER_PACKET_CODE = 50;
    byte LEAVE_ALL_PARKINGS_PACKET_CODE = 22;
    byte MESSAGE_PACKET_CODE = 20;
    byte OPEN_SESSION_PACKET_CODE = 3;
    byte ORDER_DETAILS_PACKET_CODE = 14;
    byte ORDER_DONE_PACKET_CODE = 32;
    byte ORDER_PACKET_CODE = 7;
    /**
     * Several order sources each use a family of codes: orders, accept, accepted, delete and
     * tariff. These families are exchange 36 to 39 plus 37, UPUP 51 to 55, RBT 56 to 60 and
     * multi-taxi 65 to 69.
     */
    byte MULTI_TAXI_ORDERS = 65;
    byte MULTI_TAXI_TARIFF = 69;
    byte UPUP_ORDERS = 51;
    byte UPUP_TARIFF = 54;
    byte UPUP_ORDER_ACCEPTED = 53;
    byte MULTI_TAXI_ORDER_ACCEPTED = 67;
    byte EXCHANGE_ORDER_ACCEPT = 37;
    byte RBT_ORDER_ACCEPTED = 58;
    byte UPUP_ORDER_DELETE = 55;
    byte MULTI_TAXI_ORDER_DELETE = 68;
    byte EXCHANGE_ORDER_DELETE = 38;
    byte RBT_ORDER_DELETE = 60;
    byte ORDER_RESTORE_PACKET_CODE = 48;
    byte ORDER_STATE_PACKET_CODE = 13;
    byte ORDER_UPDATE_PACKET_CODE = 47;
    byte PARCKINGS_QUEUES_PACKET_CODE = 5;
    byte PARKING_UPDATE_PACKET_CODE = 6;
    byte PULL_TAXIMETER_STATE = 10;
    byte PUSH_TAXIMETER_STATE = 9;
    byte RATING_PACKET_CODE = 46;
    byte ACCEPT_MULTI_TAXI_ORDER = 66;
    byte EXCHANGE_ORDERS = 36;
    byte EXCHANGE_TARIFF = 39;
    byte RBT_ORDERS = 56;
    byte RBT_TARIFF = 59;
    byte RESERVED_ORDERS_PACKET_CODE = 25;
    byte SESSION_OPENED_PACKET_CODE = 24;
    byte SHOW_QR_CODES = 63;
    byte SHOW_NOTIFICATION = 64;
    byte SOS_PACKET_CODE = 16;
    byte TAKE_PARKING_PACKET_CODE = 18;
    byte TARIFF_ZONE_PACKET_CODE = 42;
    byte TRANSFER = 61;
    byte ADD_TARIFF = 70;
    byte LOAD_AUDIO_FILE = 71;
    byte PLAY_AUDIO_FILES = 72;

}
