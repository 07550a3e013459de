/*
 * Keeps one reconnecting socket to the dispatch server. connect starts a reader thread that
 * connects, authenticates with the stored login and dispatches incoming frames by code, then
 * retries after a pause whenever the connection fails. The thread field acts as an ownership
 * token: the loop runs only while it names the current thread, and close clears it, interrupts the
 * thread and closes the socket. send serializes packets on its own executor and posts a
 * pending-response event that an ACK clears.
 */
package com.cynorio.socket;

import android.util.Log;

import com.cynorio.App;
import com.cynorio.Preferences;
import com.cynorio.socket.handler.AbstractPacketHandler;
import com.cynorio.socket.handler.AddTariffHandler;
import com.cynorio.socket.handler.AuthHandler;
import com.cynorio.socket.handler.ConfigHandler;
import com.cynorio.socket.handler.CurrentOrderHandler;
import com.cynorio.socket.handler.DangerHandler;
import com.cynorio.socket.handler.IllegitimateOrderHandler;
import com.cynorio.socket.handler.LoadAudioFileHandler;
import com.cynorio.socket.handler.PlayAudioFilesHandler;
import com.cynorio.socket.handler.ReservedOrdersHandler;
import com.cynorio.socket.handler.UpUpOrdersHandler;
import com.cynorio.socket.packet.AuthPacket;
import com.cynorio.socket.packet.ClientPacket;
import com.cynorio.socket.packet.PacketCode;

import org.msgpack.MessagePack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * The connection to the dispatch server. A frame, both ways, is the 4-byte big-endian length of
 * the rest, the packet code byte and the msgpack of the data. Packets are read on a background
 * thread and handed to the handler of their code; writes go through a single writer thread.
 */
public class Client {

    private static final String TAG = Client.class.getSimpleName();
    /**
     * Milliseconds to wait before the next connect attempt.
     */
    private static final long RETRY_DELAY = 3000;

    private final App app;
    private final MessagePack msgpack = new MessagePack();
    /**
     * Filled only in the constructor, before any reader thread exists, and only read afterwards.
     */
    private final Map<Byte, AbstractPacketHandler<?>> handlers = new HashMap<>();
    /**
     * A single writer thread keeps frames from interleaving and preserves send order.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Thread thread;
    private volatile Socket socket;
    /**
     * Null while disconnected; set after the socket connects and cleared on failure.
     */
    private volatile DataOutputStream out;

    public Client(App app) {
        this.app = app;
        handlers.put(PacketCode.CONFIG_PACKET_CODE, new ConfigHandler(app));
        handlers.put(PacketCode.ADD_TARIFF, new AddTariffHandler(app));
        handlers.put(PacketCode.ILLEGITIMATE_ORDER_PACKET_CODE, new IllegitimateOrderHandler(app));
        handlers.put(PacketCode.LOAD_AUDIO_FILE, new LoadAudioFileHandler(app));
        handlers.put(PacketCode.PLAY_AUDIO_FILES, new PlayAudioFilesHandler(app));
        handlers.put(PacketCode.UPUP_ORDERS, new UpUpOrdersHandler(app));
        handlers.put(PacketCode.RESERVED_ORDERS_PACKET_CODE, new ReservedOrdersHandler(app));
        handlers.put(PacketCode.CURRENT_ORDER_PACKET_CODE, new CurrentOrderHandler(app));
        handlers.put(PacketCode.AUTH_PACKET_CODE, new AuthHandler(app));
        handlers.put(PacketCode.DRIVER_IB_DANGER_PACKET_CODE, new DangerHandler(app));
    }

    /**
     * Starts connecting on a background thread; does nothing while that thread runs.
     */
    public synchronized void connect() {
        // Once close has cleared thread, a new thread can start at once. The old thread sees it no
        // longer owns the field and exits.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Client.this.run();
                }
            }, TAG);
            thread.start();
        }
    }

    /**
     * Drops the connection and stops the retries.
     */
    public synchronized void close() {
        Thread running = thread;
        // Cleared first, so the loop's ownership checks fail. Interrupting ends the retry sleep,
        // and closing the socket makes a blocked read throw.
        thread = null;
        if (running != null) {
            running.interrupt();
            closeSocket();
        }
    }

    public void send(final ClientPacket<?> packet) {
        // Posted before the write is queued; the reader posts false when an ACK arrives.
        app.getEventBus().post(new SocketEvents.PendingResponseEvent(true));
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the volatile field once, so a concurrent failure cannot null it between
                // the check and the writes.
                DataOutputStream stream = out;
                try {
                    if (stream == null) {
                        throw new IOException("not connected");
                    }
                    byte[] data = msgpack.write(packet.getData());
                    // The length counts the code byte, so a 10-byte payload is written as 11.
                    stream.writeInt(data.length + 1);
                    stream.writeByte(packet.getCode());
                    stream.write(data);
                    stream.flush();
                } catch (IOException e) {
                    Log.w(TAG, "packet " + packet.getCode() + " not sent", e);
                }
            }
        });
    }

    private void run() {
        EventBus bus = app.getEventBus();
        Preferences preferences = app.getPreferences();
        // Ends as soon as close, or a later connect, has replaced the thread field.
        while (thread == Thread.currentThread()) {
            bus.postSticky(new SocketEvents.ConnectionStateEvent(3));
            try {
                // Host and port are read on every attempt, so changed settings apply on the next
                // retry.
                Socket connected = new Socket(preferences.getServerHost(), preferences.getServerPort());
                socket = connected;
                // close may have run during the blocking connect, before socket was set, and so
                // missed this socket; it is closed here instead.
                if (thread != Thread.currentThread()) {
                    connected.close();
                    break;
                }
                DataInputStream in = new DataInputStream(new BufferedInputStream(connected.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(connected.getOutputStream()));
                bus.postSticky(new SocketEvents.ConnectionStateEvent(4));
                // Authentication is the first frame after connecting, queued on the writer now
                // that out is set.
                send(new AuthPacket(preferences.getLogin(), preferences.getPassword()));
                while (true) {
                    // The frame length minus the code byte gives the payload size, so a length of
                    // 11 means 10 payload bytes.
                    byte[] payload = new byte[in.readInt() - 1];
                    byte code = in.readByte();
                    in.readFully(payload);
                    if (code == PacketCode.ACK_PACKET_CODE) {
                        bus.post(new SocketEvents.PendingResponseEvent(false));
                    } else if (handlers.containsKey(code)) {
                        // Handlers run on this reader thread, so a slow handler delays reading the
                        // next frame.
                        handlers.get(code).decodeAndHandle(payload);
                    } else {
                        Log.w(TAG, "no handler for packet " + code);
                    }
                }
            } catch (IOException e) {
                // after close() the socket is already closed, and a new thread may own the fields
                if (thread != Thread.currentThread()) {
                    break;
                }
                // Nulling out makes queued sends fail with "not connected" until the next connect.
                out = null;
                closeSocket();
                Log.w(TAG, "connection failed", e);
                // Posted on every failed attempt, including failed connects.
                bus.post(new SocketEvents.ExceptionEvent());
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException ignored) {
                    // close() interrupts the wait; the loop then ends
                }
            }
        }
    }

    private void closeSocket() {
        // Takes a local copy, since both close and the reader thread call this.
        Socket connected = socket;
        if (connected != null) {
            try {
                connected.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }
}
