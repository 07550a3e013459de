package com.cynorio.news;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsletterManagerTest {

    /** Idles the main looper until done, for up to 8 s. */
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
        server.addNewsletter(1, "", "first");
        server.addNewsletter(2, "Sale", "second");
        server.addNewsletter(3, "Old", "third");
        server.read.add(3);
        App app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().setApiUrl(server.getUrl());
        NewsletterManager manager = app.getNewsletterManager();

        app.getEventBus().post(new SocketEvents.AuthEvent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertFalse(app.getEventBus().isRegistered(manager));

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 2);
        Set<String> titles = new HashSet<>();
        Notification sale = null;
        for (Notification n : notifications.getAllNotifications()) {
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            titles.add(title);
            sale = title.equals("Sale") ? n : sale;
        }
        assertEquals(Set.of("Sale", app.getString(R.string.newsletter)), titles);

        NewslettersActivity activity = Robolectric.buildActivity(NewslettersActivity.class,
                shadowOf(sale.contentIntent).getSavedIntent()).setup().get();
        ListView list = activity.findViewById(R.id.newsletters_list);
        waitFor(() -> server.read.contains(2) && list.getCount() == 3);
        assertEquals(1, notifications.size());
        server.close();
    }
}
