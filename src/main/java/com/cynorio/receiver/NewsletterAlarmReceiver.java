/*
 * Ignores the intent's contents. Every delivery makes the App-wide NewsletterManager fetch, so
 * repeated alarms each start a fetch.
 */
package com.cynorio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynorio.App;

/**
 * The newsletter alarm: fetches the unread newsletters.
 */
public class NewsletterAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((App) context.getApplicationContext()).getNewsletterManager().fetchNewsletters();
    }
}
