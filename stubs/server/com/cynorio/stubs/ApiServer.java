// Stands in for the company's HTTP API: newsletters (unread filter, read marks), the driver's archive and files for download.
package com.cynorio.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on a free loopback port. GET /newsletters (with ?unread=1 only those not marked read),
 * POST /newsletters/{id}/read, GET /archive, GET /files/{name}.
 */
public class ApiServer {
    private final HttpServer server;
    private final List<Map<String, Object>> newsletters = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> archive = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Ids of the newsletters marked read. */
    public final Set<Integer> read = ConcurrentHashMap.newKeySet();

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, as Preferences.setApiUrl takes it. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void addNewsletter(int id, String title, String text) {
        newsletters.add(Map.of("id", id, "title", title, "text", text));
    }

    public void addArchiveOrder(String address, Date date, String state) {
        archive.add(Map.of("address", address, "date", date, "state", state));
    }

    /** Serves the data at /files/{name}; returns its full URL. */
    public String addFile(String name, byte[] data) {
        files.put("/files/" + name, data);
        return getUrl() + "/files/" + name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = files.get(path);
        if (path.equals("/newsletters")) {
            boolean unread = "unread=1".equals(exchange.getRequestURI().getQuery());
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> newsletter : newsletters) {
                if (!unread || !read.contains(newsletter.get("id"))) {
                    list.add(newsletter);
                }
            }
            body = new Gson().toJson(Map.of("objects", list)).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/archive")) {
            body = new Gson().toJson(Map.of("objects", archive)).getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/newsletters/\\d+/read") && exchange.getRequestMethod().equals("POST")) {
            read.add(Integer.valueOf(path.split("/")[2]));
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public void close() {
        server.stop(0);
    }
}
