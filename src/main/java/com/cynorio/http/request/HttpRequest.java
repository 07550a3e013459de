/*
 * Subclasses supply only the method, path and JSON type. execute builds the URL from the stored
 * API base, opens a new thread for each call and parses the body with Gson; deliver then posts the
 * outcome to the main thread. Any exception, whether from connecting, an HTTP error status or bad
 * JSON, becomes onException.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A call to the company's HTTP API: runs on a background thread, reads the JSON answer into T and
 * hands the result, or the exception, to the listener on the main thread.
 */
public abstract class HttpRequest<T> {

    public interface OnResponseListener<T> {
        void onResponse(T response);

        void onException(Exception e);
    }

    private final App app;
    private final String method;
    private final String path;
    private final Type type;
    /**
     * Read on the main thread at delivery time, so it may be set after execute as long as that
     * happens before the answer arrives. A null listener drops the result.
     */
    private OnResponseListener<T> listener;

    /**
     * @param path relative to the API base URL
     * @param type the type of the JSON answer
     */
    HttpRequest(App app, String method, String path, Type type) {
        this.app = app;
        this.method = method;
        this.path = path;
        this.type = type;
    }

    public void setOnResponseListener(OnResponseListener<T> listener) {
        this.listener = listener;
    }

    public void execute() {
        // The base URL is read when execute runs, so path "archive" becomes the base followed by
        // "/archive".
        final String url = app.getPreferences().getApiUrl() + "/" + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    T response;
                    // getInputStream throws IOException for HTTP error statuses such as 404, so
                    // those reach onException. The body is decoded as UTF-8.
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                        response = new Gson().fromJson(reader, type);
                    }
                    deliver(response, null);
                } catch (Exception e) {
                    deliver(null, e);
                }
            }
        }).start();
    }

    private void deliver(final T response, final Exception e) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (e != null) {
                    listener.onException(e);
                } else {
                    listener.onResponse(response);
                }
            }
        });
    }
}
