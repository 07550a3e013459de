// Stands in for the dispatch server: speaks the app's frame on a free loopback port.
package com.cynorio.stubs;

import com.cynorio.socket.packet.PacketCode;

import org.msgpack.MessagePack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves one connection at a time. ACKs each packet, answers an AuthPacket with 1 when login and
 * password are non-empty (else 0) and an SosPacket with its flag as DRIVER_IB_DANGER, and keeps
 * what it got in {@link #received}.
 */
public class DispatchServer {

    public static class Packet {
        public final byte code;
        public final byte[] payload;

        Packet(byte code, byte[] payload) {
            this.code = code;
            this.payload = payload;
        }
    }

    public final List<Packet> received = new ArrayList<>();
    private final MessagePack msgpack = new MessagePack();
    private final ServerSocket serverSocket;
    private volatile Socket socket;
    private volatile DataOutputStream out;

    public DispatchServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "DispatchServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Stops listening and drops the connection.
     */
    public void close() throws IOException {
        serverSocket.close();
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Pushes a packet to the connected app.
     */
    public void send(byte code, Object data) throws IOException {
        write(code, msgpack.write(data));
    }

    /**
     * Waits up to 10 s for a packet with this code, removes it from {@link #received} and returns
     * its payload.
     */
    public byte[] take(byte code) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                for (Packet packet : received) {
                    if (packet.code == code) {
                        received.remove(packet);
                        return packet.payload;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no packet " + code + " received");
                }
                received.wait(left);
            }
        }
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                socket = client;
                out = new DataOutputStream(client.getOutputStream());
                DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
                while (true) {
                    byte[] payload = new byte[in.readInt() - 1];
                    byte code = in.readByte();
                    in.readFully(payload);
                    synchronized (received) {
                        received.add(new Packet(code, payload));
                        received.notifyAll();
                    }
                    write(PacketCode.ACK_PACKET_CODE, new byte[0]);
                    if (code == PacketCode.AUTH_PACKET_CODE) {
                        String[] auth = msgpack.read(payload, String[].class);
                        boolean filled = auth[0] != null && !auth[0].isEmpty() && auth[1] != null && !auth[1].isEmpty();
                        send(PacketCode.AUTH_PACKET_CODE, filled ? 1 : 0);
                    } else if (code == PacketCode.SOS_PACKET_CODE) {
                        send(PacketCode.DRIVER_IB_DANGER_PACKET_CODE, msgpack.read(payload, Boolean.class));
                    }
                }
            } catch (IOException e) {
                // the app dropped the connection or the server was closed; wait for the next one
            }
        }
    }

    private synchronized void write(byte code, byte[] payload) throws IOException {
        out.writeInt(payload.length + 1);
        out.writeByte(code);
        out.write(payload);
        out.flush();
    }
}
