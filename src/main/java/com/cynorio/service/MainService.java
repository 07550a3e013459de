/*
 * Ties the server connection to the service's life. Each start command connects, and a StopEvent
 * on the event bus closes the client and stops the service.
 */
package com.cynorio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cynorio.App;

/**
 * Keeps the connection to the dispatch server while the driver works.
 */
public class MainService extends Service {

    /**
     * Closes the connection and stops the service.
     */
    public static class StopEvent {
    }

    private App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (App) getApplication();
        // The event bus finds onEvent by its name, so that name and its one-argument form must
        // stay.
        app.getEventBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app.getClient().connect();
        // START_STICKY makes the system restart the service after it is killed. connect does
        // nothing while a connection thread runs, so repeated starts do not open a second
        // connection.
        return START_STICKY;
    }

    public void onEvent(StopEvent event) {
        app.getClient().close();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
