/*
 * When launched with the open action, first marks the tapped newsletter read, then requests the
 * full list and shows each item as a title line followed by its text in a plain list. A load
 * failure only shows a toast.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.NewslettersRequest;
import com.cynorio.json.Newsletter;
import com.cynorio.json.Response;
import com.cynorio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every newsletter from the API. Opened from a newsletter's notification, it marks that one
 * read.
 */
public class NewslettersActivity extends BaseActivity implements HttpRequest.OnResponseListener<Response<Newsletter>> {
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletters);
        mListView = findViewById(R.id.newsletters_list);
        if ("action_newsletter_open".equals(getIntent().getAction())) {
            // The extra is read only for that action; other launches never touch it.
            app.getNewsletterManager().newsletterRead((Newsletter) getIntent().getSerializableExtra("extra_newsletter"));
        }
        NewslettersRequest request = new NewslettersRequest(app, false);
        request.setOnResponseListener(this);
        request.execute();
    }

    @Override
    public void onResponse(Response<Newsletter> response) {
        List<String> items = new ArrayList<>();
        for (Newsletter newsletter : response.objects) {
            // An empty or null title falls back to the generic newsletter string, so every item
            // still has a first line.
            String title = TextUtils.isEmpty(newsletter.title) ? getString(R.string.newsletter) : newsletter.title;
            items.add(title + "\n" + newsletter.text);
        }
        // A new adapter per response, so each load replaces the whole list.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onException(Exception e) {
        Utils.makeToast(this, getString(R.string.newsletters_load_error));
    }
}
