/*
 * Fetches newsletters from the server, shows each one as a system notification, and keeps a
 * repeating alarm aimed at NewsletterAlarmReceiver. The constructor gets the notification and
 * alarm services, reads the company name used as subtext, decodes the large icon and subscribes to
 * the app event bus. The first AuthEvent enables BootReceiver, schedules the alarm and
 * unsubscribes, so that setup runs once per instance. fetchNewsletters sends a request with this
 * object as listener, and onResponse posts one notification per newsletter. Each notification is
 * tagged with TAG and keyed by the newsletter id, so newsletterRead and cancelNotification can
 * remove it. Request errors are ignored.
 */
package com.cynorio.news;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.NewsletterReadRequest;
import com.cynorio.http.request.NewslettersRequest;
import com.cynorio.json.Company;
import com.cynorio.json.Newsletter;
import com.cynorio.json.Response;
import com.cynorio.receiver.BootReceiver;
import com.cynorio.receiver.NewsletterAlarmReceiver;
import com.cynorio.socket.SocketEvents;
import com.cynorio.ui.activity.NewslettersActivity;

public class NewsletterManager implements HttpRequest.OnResponseListener<Response<Newsletter>> {
    private static final String TAG = NewsletterManager.class.getSimpleName();
    /**
     * Repeat interval of the alarm: 1000 * 60 * 30 ms, which is 30 minutes.
     */
    private static final int SCHEDULE_INTERVAL = 1000 * 60 * 30;
    /**
     * The first alarm is requested about 5 seconds after scheduling.
     */
    private static final int SCHEDULE_DELAY = 5 * 1000;
    private final Bitmap largeIcon;
    private App app;

    private final NotificationManager notificationManager;
    private final String companyName;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    public NewsletterManager(App app) {
        this.app = app;
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Company company = app.getPreferences().getCompany();
        // The company name is read once here and kept in a final field, so later company changes
        // don't reach notifications from this instance.
        companyName = company != null ? company.name : "";

        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(app, NewsletterAlarmReceiver.class);
        // scheduleAlarm and cancelAlarm both use this single PendingIntent, so a cancel matches
        // the alarm that was set.
        alarmIntent = PendingIntent.getBroadcast(app, 0, intent, 0);

        largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
        app.getEventBus().register(this);
    }


    public void onEvent(SocketEvents.AuthEvent event) {
        ComponentName receiver = new ComponentName(app, BootReceiver.class);
        PackageManager pm = app.getPackageManager();
        // Turns on the BootReceiver component at runtime without stopping the app process.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        scheduleAlarm();
        // Unsubscribing here keeps later AuthEvents from enabling the receiver and rescheduling
        // the alarm again.
        app.getEventBus().unregister(this);
    }

    public void scheduleAlarm() {
        // Any earlier alarm for this intent is removed first. RTC with inexact repeating lets the
        // system batch the firings, and it won't wake a sleeping device.
        cancelAlarm();
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + SCHEDULE_DELAY,
                SCHEDULE_INTERVAL, alarmIntent);
    }

    public void cancelAlarm() {
        alarmManager.cancel(alarmIntent);
    }

    @Override
    public void onResponse(Response<Newsletter> response) {
        // Shows one notification per newsletter in the response; an empty list posts nothing.
        if (!response.objects.isEmpty()) {
            for (Newsletter newsletter : response.objects) {
                showNotification(newsletter);
            }
        }
    }

    @Override
    public void onException(Exception e) {

    }

    private void showNotification(Newsletter newsletter) {
        String title;
        // Uses the generic newsletter string when the title is null or empty.
        if (TextUtils.isEmpty(newsletter.title)) {
            title = app.getString(R.string.newsletter);
        } else {
            title = newsletter.title;
        }
        Intent openIntent = new Intent(app, NewslettersActivity.class);
        openIntent.setAction("action_newsletter_open");
        openIntent.putExtra("extra_newsletter", newsletter);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The newsletter id is the request code, so each newsletter gets its own open intent.
        // FLAG_CANCEL_CURRENT rebuilds it with the current extras, so tapping a notification opens
        // that newsletter.
        PendingIntent pendingOpenIntent = PendingIntent.getActivity(app, newsletter.id, openIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent newslettersIntent = new Intent(app, NewslettersActivity.class);
        newslettersIntent.putExtra("extra_newsletter", newsletter);
        newslettersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is shared by every notification, so all of them use one PendingIntent for
        // the "all newsletters" action.
        PendingIntent pendingNewslettersIntent = PendingIntent.getActivity(app, 0, newslettersIntent, 0);

        // Android O and newer need a channel. Calling createNotificationChannel again with the
        // same id on every notification does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String ANDROID_CHANNEL_ID = "TxNewsletterNotificationChannelID";
            final String ANDROID_CHANNEL_NAME = "TxNewsletterNotificationChannel";
            NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                    ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.enableLights(true);
            androidChannel.enableVibration(true);
            androidChannel.setLightColor(Color.BLUE);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(androidChannel);
            Notification.Builder notification = new Notification.Builder(app.getBaseContext(), ANDROID_CHANNEL_ID)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_newsletter) // icon of the notification on the status bar
                    .setContentTitle(title)
                    .setContentText(newsletter.text)
                    .setSubText(companyName)
                    .setStyle(new Notification.BigTextStyle().bigText(newsletter.text))
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingOpenIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_stat_file_folder, app.getString(R.string.all_newsletters), pendingNewslettersIntent);

            // TAG plus the newsletter id identify the notification, so the same newsletter
            // arriving again replaces its own notification instead of adding another.
            notificationManager.notify(TAG, newsletter.id, notification.build());
        } else {
            Notification notification = new NotificationCompat.Builder(app)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_newsletter) // icon of the notification on the status bar
                    .setContentTitle(title)
                    .setContentText(newsletter.text)
                    .setSubText(companyName)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(newsletter.text))
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingOpenIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_stat_file_folder, app.getString(R.string.all_newsletters), pendingNewslettersIntent).build();

            notificationManager.notify(TAG, newsletter.id, notification);
        }
    }

    public void newsletterRead(Newsletter newsletter) {
        // Reports the newsletter as read and then removes its notification. The request's result
        // is not checked here.
        new NewsletterReadRequest(app, newsletter.id).execute();
        cancelNotification(newsletter);
    }

    public void cancelNotification(Newsletter newsletter) {
        notificationManager.cancel(TAG, newsletter.id);
    }

    public void fetchNewsletters() {
        NewslettersRequest newslettersRequest = new NewslettersRequest(app, true);
        // Results come back to onResponse, or to onException, where they are dropped.
        newslettersRequest.setOnResponseListener(this);
        newslettersRequest.execute();
    }
}
