/*
 * Runs the newsletter flow against a stub API server that holds three newsletters, one of them
 * already read. An auth event must schedule a single alarm and enable the boot receiver. Firing
 * that alarm must raise one notification per unread newsletter. Opening the list from the "Sale"
 * notification must then report newsletter 2 as read and drop its notification. waitFor is also
 * used by other test classes.
 */
package com.cynorio.news;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.receiver.BootReceiver;
import com.cynorio.socket.SocketEvents;
import com.cynorio.stubs.ApiServer;
import com.cynorio.ui.activity.NewslettersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsletterManagerTest {

    /**
     * Polls up to 800 times with a 10 ms sleep, about 8 s in all. Each round idles the main looper
     * so that work posted to it runs. The final assert fails the test if the condition never held.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void alarmNotifiesUnreadAndOpeningMarksRead() throws Exception {
        ApiServer server = new ApiServer();
        server.addNewsletter(1, "", "a");
        server.addNewsletter(2, "Sale", "b");
        server.addNewsletter(3, "Old", "c");
        // Newsletter 3 counts as read on the server, so only newsletters 1 and 2 should be
        // notified.
        server.read.add(3);
        App app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().setApiUrl(server.getUrl());

        app.getEventBus().post(new SocketEvents.AuthEvent());
        var alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        // Once the auth event has been handled, the manager is expected not to stay subscribed to
        // the bus.
        assertFalse(app.getEventBus().isRegistered(app.getNewsletterManager()));

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        var notifications = shadowOf(app.getSystemService(NotificationManager.class));
        waitFor(() -> notifications.size() == 2);
        List<Notification> all = notifications.getAllNotifications();
        List<String> titles = all.stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toList());
        assertTrue(titles.contains(app.getString(R.string.newsletter)));

        // Builds the activity from the intent saved in the "Sale" notification's PendingIntent, as
        // tapping that notification would.
        ListView list = Robolectric.buildActivity(NewslettersActivity.class, shadowOf(all.get(titles.indexOf("Sale"))
                .contentIntent).getSavedIntent()).setup().get().findViewById(R.id.newsletters_list);
        waitFor(() -> server.read.contains(2) && list.getCount() == 3);
        // Of the two notifications, only the one for newsletter 1 remains.
        assertEquals(1, notifications.size());
        server.close();
    }
}
