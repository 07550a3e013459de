/*
 * Activity-side binding to MainService. Both callbacks are empty, so binding only keeps the
 * service alive and the returned binder is not used.
 */
package com.cynorio.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds an activity to MainService while it is started.
 */
public class ServiceConnection implements android.content.ServiceConnection {

    private final Activity activity;

    public ServiceConnection(Activity activity) {
        this.activity = activity;
    }

    public void bindService() {
        // BIND_AUTO_CREATE creates the service if needed. Binding alone does not call
        // onStartCommand, so it does not connect.
        activity.bindService(new Intent(activity, MainService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        // Throws IllegalArgumentException when called without a matching bind.
        activity.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
