/*
 * Turns the server's sign-in result code into either an AuthEvent, which AuthActivity answers by
 * opening the orders screen, or a failure toast.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.socket.SocketEvents;
import com.cynorio.utils.Utils;

/**
 * The server's answer to the AuthPacket: 1 when the login and password are accepted.
 */
public class AuthHandler extends AbstractPacketHandler<Integer> {

    private static final int RESULT_OK = 1;

    public AuthHandler(App app) {
        super(app, Integer.class);
    }

    @Override
    public void handle(Integer result) {
        // Any other code, such as 0, counts as a failed sign-in.
        if (result == RESULT_OK) {
            app.getEventBus().post(new SocketEvents.AuthEvent());
        } else {
            Utils.makeToast(app, app.getString(R.string.auth_failed));
        }
    }
}
