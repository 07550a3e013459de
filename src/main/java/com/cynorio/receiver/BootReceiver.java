/*
 * Runs on any broadcast it receives without checking the action, and schedules the newsletter
 * alarm through the App-wide NewsletterManager.
 */
package com.cynorio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynorio.App;

/**
 * Alarms do not survive a reboot: sets the newsletter alarm again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((App) context.getApplicationContext()).getNewsletterManager().scheduleAlarm();
    }
}
