/*
 * Shows an empty list at once and fires one ArchiveRequest with this screen as its listener. When
 * the response arrives, the adapter's contents are replaced with its objects; a failure only shows
 * a toast and leaves the list empty.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.http.request.ArchiveRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.ArchiveOrder;
import com.cynorio.json.Response;
import com.cynorio.ui.adapter.ArchiveAdapter;
import com.cynorio.utils.Utils;

import java.util.ArrayList;

/**
 * Lists the driver's archived orders from the API.
 */
public class ArchiveActivity extends BaseActivity implements HttpRequest.OnResponseListener<Response<ArchiveOrder>> {
    private ArchiveAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        mAdapter = new ArchiveAdapter(this, new ArrayList<ArchiveOrder>());
        ((ListView) findViewById(R.id.archive_list)).setAdapter(mAdapter);
        ArchiveRequest request = new ArchiveRequest(app);
        request.setOnResponseListener(this);
        request.execute();
    }

    @Override
    public void onResponse(Response<ArchiveOrder> response) {
        // Clearing first means a later response replaces the rows rather than appending to them.
        mAdapter.clear();
        mAdapter.addAll(response.objects);
    }

    @Override
    public void onException(Exception e) {
        Utils.makeToast(this, getString(R.string.archive_load_error));
    }
}
