package com.cynorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.ui.adapter.OrdersAdapter;
import com.cynorio.ui.fragment.OrderDetailsFragment;
import com.cynorio.ui.loader.OrdersLoader;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * With "extra_order_id" shows that order's details, otherwise the broadcast orders in the sort
 * chosen for the "extra_tab" tab. The toolbar menu, SOS button and progress layout are
 * BaseActivity's.
 */
public class OrderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Order>>,
        AdapterView.OnItemClickListener {

    private static final int LOADER_ORDERS = 301;

    private OrdersAdapter mAdapter;
    private int mTabId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_order);
        toolbar.setOnMenuItemClickListener(this);
        findViewById(R.id.sos_button).setOnClickListener(dangerButtonClickListener);

        StickyListHeadersListView listView = findViewById(R.id.orders_list);
        long orderId = getIntent().getLongExtra("extra_order_id", 0);
        if (orderId > 0) {
            listView.setVisibility(View.GONE);
            if (savedInstanceState == null) {
                Bundle args = new Bundle();
                args.putLong("extra_order_id", orderId);
                Fragment fragment = new OrderDetailsFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.order_content, fragment).commit();
            }
        } else {
            mTabId = getIntent().getIntExtra("extra_tab", 0);
            mAdapter = new OrdersAdapter(this, new ArrayList<Order>(), mTabId);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
            getSupportLoaderManager().initLoader(LOADER_ORDERS, null, this);
        }
    }

    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
        final From from = new Select().from(Order.class).where("Kind = ?", Order.Kind.BROADCAST);
        return new OrdersLoader(this, from) {
            @Override
            public List<Order> loadInBackground() {
                // The sort is read on every load, so the reload that SortOrdersDialog triggers
                // uses the new choice.
                from.orderBy(app.getPreferences().getOrdersSort(mTabId));
                return super.loadInBackground();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Order>> loader, List<Order> orders) {
        mAdapter.setData(orders);
    }

    @Override
    public void onLoaderReset(Loader<List<Order>> loader) {
        mAdapter.setData(new ArrayList<Order>());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("extra_order_id", id);
        startActivity(intent);
    }
}
