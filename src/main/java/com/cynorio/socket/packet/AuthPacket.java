/*
 * The server's answer comes back through AuthHandler as a result code. getData builds a new
 * two-element array on every call, so the packet itself keeps only the two strings.
 */
package com.cynorio.socket.packet;

/**
 * Sign-in: the data is the login and the password, in that order.
 */
public class AuthPacket extends ClientPacket<String[]> {

    private final String login;
    private final String password;

    public AuthPacket(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    public byte getCode() {
        return PacketCode.AUTH_PACKET_CODE;
    }

    @Override
    public String[] getData() {
        return new String[]{login, password};
    }
}
