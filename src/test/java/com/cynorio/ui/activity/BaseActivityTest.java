package com.cynorio.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.cynorio.ui.activity.OrderActivityTest.dialog;
import static com.cynorio.ui.activity.OrderActivityTest.message;
import static com.cynorio.ui.activity.OrderActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Message;
import com.cynorio.service.MainService;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.packet.PacketCode;
import com.cynorio.stubs.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.time.Duration;

/** BaseActivity as the orders screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    private OrderActivity start(Intent intent) {
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    @Test
    public void permissionConnectingBarAndProgress() {
        MainService service = Robolectric.setupService(MainService.class);
        OrderActivity activity = start(new Intent(app, OrderActivity.class));
        assertEquals(app.getString(R.string.location_permission_request_message), message(dialog(activity, "AlertDialogFragment")));

        app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(3));
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.conecting_message), text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(4));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.findViewById(R.id.snackbar_text));

        View progress = activity.findViewById(R.id.progress_layout);
        app.getEventBus().post(new SocketEvents.PendingResponseEvent(true));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(app.getString(R.string.wait), text(progress, R.id.progress_text));
        app.getEventBus().post(new SocketEvents.PendingResponseEvent(false));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());

        app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(3));
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuSendsMessageAndSettingsRestartInTheme() throws Exception {
        DispatchServer server = new DispatchServer();
        app.getPreferences().setServerHost(InetAddress.getLoopbackAddress().getHostAddress());
        app.getPreferences().setServerPort(server.getPort());
        app.getClient().connect();
        server.take(PacketCode.AUTH_PACKET_CODE);
        Message message = new Message();
        message.text = "Running late";
        message.save();
        OrderActivity activity = start(new Intent(app, OrderActivity.class));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_item_send_message, 0);
        dialog(activity, "SendMessageDialogFragment").getListView().performItemClick(null, 0, 0);
        assertEquals("Running late", new MessagePack().read(server.take(PacketCode.MESSAGE_PACKET_CODE), String.class));
        app.getClient().close();
        server.close();

        menu.performIdentifierAction(R.id.menu_item_settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
        ((ListPreference) settingsActivity.findPreference("theme")).setValue("dark");
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        TypedValue light = new TypedValue();
        start(shadowOf(activity).getNextStartedActivity()).getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void gpsOffAndForbiddenAppShowDialogs() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OrderActivity activity = start(new Intent(app, OrderActivity.class));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertNotNull(dialog(activity, "com.cynorio.ui.fragment.dialog.EnableGpsDialogFragment"));

        String pkg = app.getResources().getStringArray(R.array.blacklisted_apps)[0];
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Fake GPS";
        shadowOf(app.getPackageManager()).installPackage(info);
        // onResume reaches this check only below SDK 23, so it is called as onResume would.
        activity.checkInstalledApps();
        assertTrue(message(dialog(activity, pkg)).contains("Fake GPS"));
    }
}
