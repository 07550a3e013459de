/*
 * Runs sign-in and SOS end to end against a local DispatchServer. The screens start or use
 * MainService, whose client connects to the server. The test reads each packet back by its code
 * and decodes the msgpack body. setUp points the stored host and port at the server before
 * anything connects, and tearDown closes the client before the server.
 */
package com.cynorio.ui.activity;

import static com.cynorio.socket.ClientTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.service.MainService;
import com.cynorio.socket.packet.PacketCode;
import com.cynorio.stubs.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final MessagePack msgpack = new MessagePack();
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = new DispatchServer();
        app.getPreferences().setServerHost("127.0.0.1");
        app.getPreferences().setServerPort(server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        app.getClient().close();
        server.close();
    }

    @Test
    public void signInNeedsBothFieldsThenOpensOrders() throws Exception {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        EditText login = activity.findViewById(R.id.auth_login);
        EditText password = activity.findViewById(R.id.auth_password);
        View signIn = activity.findViewById(R.id.auth_sign_in);
        // Clears what was started while the activity was set up, so the null check below sees only
        // services started by the clicks.
        shadowOf(app).clearStartedServices();
        // Each field left empty in turn must get an error and start no service.
        password.setText("secret");
        signIn.performClick();
        assertNotNull(login.getError());
        login.setText("driver");
        password.setText("");
        signIn.performClick();
        assertNotNull(password.getError());
        assertNull(shadowOf(app).getNextStartedService());

        password.setText("secret");
        signIn.performClick();
        assertEquals(MainService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records startService intents, so the service is built and started by
        // hand to make it connect and send the AUTH packet.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        // The AUTH body is a msgpack array holding the login and then the password, as typed.
        assertArrayEquals(new String[]{"driver", "secret"},
                msgpack.read(server.take(PacketCode.AUTH_PACKET_CODE), String[].class));
        // Polls until the activity finishes before asking which activity it opened next.
        await(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sosAsksThenSendsTheOppositeOfTheStoredDanger() throws Exception {
        // Stored credentials let the service sign in without the sign-in screen. Taking the AUTH
        // packet shows the connection is up before SOS is pressed.
        app.getPreferences().setLogin("driver");
        app.getPreferences().setPassword("secret");
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        server.take(PacketCode.AUTH_PACKET_CODE);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();

        // With no danger stored, the first prompt asks to enable SOS and sends true, and the
        // second asks to disable it and sends false. The flag is stored asynchronously, hence the
        // await after each prompt.
        assertTrue(confirmSos(activity, R.string.enable_sos));
        await(() -> app.getPreferences().isInDanger());
        assertFalse(confirmSos(activity, R.string.disable_sos));
        await(() -> !app.getPreferences().isInDanger());
    }

    private boolean confirmSos(OrderActivity activity, int message) throws Exception {
        activity.findViewById(R.id.sos_button).performClick();
        // The first idle lets the click show its dialog; the second runs the positive button's
        // work so the SOS packet gets sent.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(message), text.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return msgpack.read(server.take(PacketCode.SOS_PACKET_CODE), Boolean.class);
    }
}
