/*
 * Tests the socket client against a local DispatchServer, with the test itself registered on the
 * event bus. Its onEvent methods turn connection-state, exception and pending-response events into
 * strings in a queue, which next() reads in order. The single test checks the state and pending
 * sequence on connect and the effect of two server packets. It then checks that after the server
 * drops, the client reconnects to a new server on its own.
 */
package com.cynorio.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.socket.packet.PacketCode;
import com.cynorio.stubs.DispatchServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    /**
     * next() waits on this queue for events posted while the test runs.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final App app = (App) RuntimeEnvironment.getApplication();
    private DispatchServer server;

    /** Idles the main looper until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public void onEvent(SocketEvents.ConnectionStateEvent event) {
        events.add("state " + event.state);
    }

    public void onEvent(SocketEvents.ExceptionEvent event) {
        events.add("exception");
    }

    public void onEvent(SocketEvents.PendingResponseEvent event) {
        events.add("pending " + event.pending);
    }

    /**
     * Waits up to 10 s for the next event and fails if none came.
     */
    private String next() throws InterruptedException {
        String event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        return event;
    }

    @After
    public void tearDown() throws Exception {
        app.getClient().close();
        server.close();
    }

    @Test
    public void deliversPacketsAndReconnectsAfterDrop() throws Exception {
        server = new DispatchServer();
        app.getPreferences().setServerHost("127.0.0.1");
        app.getPreferences().setServerPort(server.getPort());
        app.getPreferences().setLogin("driver");
        app.getPreferences().setPassword("secret");
        app.getEventBus().register(this);
        app.getClient().connect();
        // Calling connect a second time must not add another state sequence ahead of the events
        // checked below.
        app.getClient().connect();
        assertEquals("state 3", next());
        assertEquals("state 4", next());
        // the AuthPacket is pending until the server's ACK
        assertEquals("pending true", next());
        assertEquals("pending false", next());
        // The AUTH packet itself still sits in the server's queue until it is taken here.
        server.take(PacketCode.AUTH_PACKET_CODE);

        // A danger packet carrying true sets the in-danger preference.
        server.send(PacketCode.DRIVER_IB_DANGER_PACKET_CODE, true);
        await(() -> app.getPreferences().isInDanger());
        // An AUTH reply of 0 makes the client show auth_failed.
        server.send(PacketCode.AUTH_PACKET_CODE, 0);
        await(() -> app.getString(R.string.auth_failed).equals(ShadowToast.getTextOfLatestToast()));

        // Dropping the server surfaces as a single exception event.
        server.close();
        assertEquals("exception", next());
        server = new DispatchServer();
        // The port changes before the retry, so the following state events show the client reached
        // the new server. The AUTH packet taken afterwards shows it logged in again.
        app.getPreferences().setServerPort(server.getPort());
        assertEquals("state 3", next());
        assertEquals("state 4", next());
        server.take(PacketCode.AUTH_PACKET_CODE);
    }
}
