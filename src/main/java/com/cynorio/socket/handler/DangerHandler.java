/*
 * Decodes a single boolean and writes it straight to preferences on the reading thread.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;

/**
 * Stores the danger flag the server confirms after an SosPacket.
 */
public class DangerHandler extends AbstractPacketHandler<Boolean> {

    public DangerHandler(App app) {
        super(app, Boolean.class);
    }

    @Override
    public void handle(Boolean danger) {
        app.getPreferences().setInDanger(danger);
    }
}
