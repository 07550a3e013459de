/*
 * Object.class lets Gson accept any JSON answer, reading it as plain maps, lists or primitives.
 */
package com.cynorio.http.request;

import com.cynorio.App;

/**
 * POST newsletters/{id}/read: marks the newsletter read on the server.
 */
public class NewsletterReadRequest extends HttpRequest<Object> {

    public NewsletterReadRequest(App app, int id) {
        super(app, "POST", "newsletters/" + id + "/read", Object.class);
    }
}
