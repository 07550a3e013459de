/*
 * The unread filter travels in the path as a query string, so execute's URL ends in
 * "/newsletters?unread=1". The answer is a Response list of Newsletter.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.Newsletter;
import com.cynorio.json.Response;
import com.google.gson.reflect.TypeToken;

/**
 * GET newsletters: all of them, or only those the driver has not read yet.
 */
public class NewslettersRequest extends HttpRequest<Response<Newsletter>> {

    public NewslettersRequest(App app, boolean unreadOnly) {
        super(app, "GET", unreadOnly ? "newsletters?unread=1" : "newsletters",
                new TypeToken<Response<Newsletter>>() {
                }.getType());
    }
}
