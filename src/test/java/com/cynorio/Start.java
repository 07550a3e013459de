/*
 * Drives the real sign-in flow under Robolectric. It points the app's preferences at local
 * servers, fills the login form from system properties and clicks sign in. It then runs
 * MainService by hand and polls until AuthActivity starts the next activity. Finally it builds
 * OrderActivity from that intent and prints the visible texts. Each step that does not go ahead
 * prints a line and returns, and there are no assertions, so the test never fails for those cases.
 */
package com.cynorio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.service.MainService;
import com.cynorio.stubs.ApiServer;
import com.cynorio.stubs.DispatchServer;
import com.cynorio.ui.activity.AuthActivity;
import com.cynorio.ui.activity.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: signs in with -Dlogin and -Dpassword against the stand-in servers and prints what the
 * orders screen shows. Run by name only (mvn test -Dtest=Start), surefire skips it otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        DispatchServer server = new DispatchServer();
        ApiServer api = new ApiServer();
        App app = (App) RuntimeEnvironment.getApplication();
        // The host, port and API URL are set before any activity is built, so the sign-in connects
        // to the local servers.
        app.getPreferences().setServerHost("127.0.0.1");
        app.getPreferences().setServerPort(server.getPort());
        app.getPreferences().setApiUrl(api.getUrl());

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((TextView) auth.findViewById(R.id.auth_login)).setText(System.getProperty("login", ""));
        ((TextView) auth.findViewById(R.id.auth_password)).setText(System.getProperty("password", ""));
        // Clears earlier service starts, so the check below sees only a start caused by the click.
        shadowOf(app).clearStartedServices();
        auth.findViewById(R.id.auth_sign_in).performClick();
        // The click starts a service only when sign-in goes ahead.
        if (shadowOf(app).getNextStartedService() == null) {
            System.out.println("Sign-in refused: a login and a password are needed");
            return;
        }
        // Robolectric does not run a started service by itself. The service is created and given
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);

        Intent next = null;
        // Polls at most 100 times, 100 ms apart, which is about 10 seconds. Each pass runs the
        // main looper's posted work, where socket results arrive, then checks whether AuthActivity
        // has started an activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(auth).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("The dispatch server did not accept the sign-in");
            return;
        }
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        // Half a second, then one looper idle, gives loaders and posted results time to fill the
        // screen before printing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Signed in as " + app.getPreferences().getLogin() + "; the orders screen shows:");
        print(orders.getWindow().getDecorView());
        // The client is closed before the servers it is connected to.
        app.getClient().close();
        server.close();
        api.close();
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView, buttons included,
     * indented by two spaces. A view that is not VISIBLE is skipped together with all its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
