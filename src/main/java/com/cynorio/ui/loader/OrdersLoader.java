/*
 * The content observer is registered in the constructor and unregistered in onReset. mOrders
 * caches the last result, so a restart can hand it over without querying. A change notification
 * forces a load while the loader is started. While it is stopped, the change is remembered and
 * picked up by takeContentChanged on the next start.
 */
package com.cynorio.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.cynorio.db.Order;

import java.util.List;

/**
 * Runs the query in the background and runs it again whenever the orders table is notified as
 * changed.
 */
public class OrdersLoader extends AsyncTaskLoader<List<Order>> {

    /**
     * Built by the caller; the same query runs on every reload.
     */
    private final From mFrom;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private List<Order> mOrders;

    public OrdersLoader(Context context, From from) {
        super(context);
        mFrom = from;
        // notifyForDescendants is true, so notifications on URIs below the Order content URI also
        // trigger a reload.
        getContext().getContentResolver().registerContentObserver(Model.getContentUri(Order.class), true, mObserver);
    }

    @Override
    public List<Order> loadInBackground() {
        return mFrom.execute();
    }

    @Override
    public void deliverResult(List<Order> orders) {
        mOrders = orders;
        // A result that arrives while the loader is stopped is cached but not delivered.
        // onStartLoading hands it over later.
        if (isStarted()) {
            super.deliverResult(orders);
        }
    }

    @Override
    protected void onStartLoading() {
        // Gives the cached list to the caller at once, before any reload finishes.
        if (mOrders != null) {
            deliverResult(mOrders);
        }
        // On the first start mOrders is null and a load runs. After that, a load runs only if a
        // change arrived while the loader was stopped.
        if (takeContentChanged() || mOrders == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
        // Dropping the cache makes the next start query again.
        mOrders = null;
    }
}
