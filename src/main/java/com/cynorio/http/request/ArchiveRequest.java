/*
 * Fixes the method, path and answer type. Callers add a listener and call execute. The anonymous
 * TypeToken keeps the generic type for Gson.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.ArchiveOrder;
import com.cynorio.json.Response;
import com.google.gson.reflect.TypeToken;

/**
 * GET archive: the driver's archived orders.
 */
public class ArchiveRequest extends HttpRequest<Response<ArchiveOrder>> {

    public ArchiveRequest(App app) {
        super(app, "GET", "archive", new TypeToken<Response<ArchiveOrder>>() {
        }.getType());
    }
}
