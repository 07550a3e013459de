/*
 * Defines the event types the socket client posts on the event bus, so screens can react to
 * sign-in success, connection state, failures and outstanding requests. Each event is immutable
 * and holds at most one final value, set in its constructor.
 */
package com.cynorio.socket;

/**
 * Events the Client posts on the app's event bus.
 */
public class SocketEvents {

    /**
     * The server accepted the login and password.
     */
    public static class AuthEvent {
    }

    /**
     * 3 while connecting, 4 once connected. Posted sticky.
     */
    public static class ConnectionStateEvent {
        public final int state;

        public ConnectionStateEvent(int state) {
            this.state = state;
        }
    }

    /**
     * The connection failed or dropped; the Client retries.
     */
    public static class ExceptionEvent {
    }

    /**
     * True when a packet was sent, false when the server acknowledged it.
     */
    public static class PendingResponseEvent {
        public final boolean pending;

        public PendingResponseEvent(boolean pending) {
            this.pending = pending;
        }
    }
}
