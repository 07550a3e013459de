/*
 * Runs in one of two modes, chosen by the order id extra. Detail mode hosts OrderDetailsFragment
 * and hides the tabs and the list. List mode fills a TabLayout from the OrderTab table and, each
 * time a tab is selected, reloads the list through an OrdersLoader. In both modes the screen
 * follows the app's Taximeter while resumed, but the meter panel shows only in detail mode and
 * only for the current order. A ContentObserver on the OrderTab table rebuilds the tabs and the
 * menu when a new config is stored.
 */
package com.cynorio.ui.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.db.OrderTab;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;
import com.cynorio.taximeter.Taximeter;
import com.cynorio.taximeter.TaximeterUpdateListener;
import com.cynorio.ui.adapter.OrdersAdapter;
import com.cynorio.ui.fragment.OrderDetailsFragment;
import com.cynorio.ui.loader.OrdersLoader;
import com.cynorio.utils.DistanceUtils;
import com.cynorio.utils.Format;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * With "extra_order_id" shows that order's details, and the taximeter while that order is the
 * current one and the meter runs. Otherwise the stored order tabs, each listing the broadcast
 * orders of its order types in the sort chosen for it; "extra_tab" picks the tab shown first. The
 * toolbar menu, SOS button and progress layout are BaseActivity's.
 */
public class OrderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Order>>,
        AdapterView.OnItemClickListener, TaximeterUpdateListener {

    /**
     * Id of the single orders loader; restarting it under this id drops the previous tab's query.
     */
    private static final int LOADER_ORDERS = 301;

    private OrdersAdapter mAdapter;
    /**
     * An OrderTab tabId, not a tab position.
     */
    private int mTabId;
    /**
     * 0 means list mode; a positive value is the shown Order's database id and selects detail
     * mode.
     */
    private long mOrderId;
    private Toolbar mToolbar;
    private StickyListHeadersListView mListView;
    private TabLayout mTabLayout;
    /**
     * Set in onResume only when the shown order is the current one; it stays null in list mode,
     * which keeps the meter panel hidden.
     */
    private Order mCurrentOrder;

    /**
     * A config replaces the tabs and the archive switch, and arrives after the screen opens.
     */
    private final ContentObserver mConfigObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        // The Handler on the main looper makes onChange run on the UI thread, where tabs and menu
        // may be touched.
        @Override
        public void onChange(boolean selfChange) {
            // showTabs keeps mTabId selected if the new config still has that tab.
            showTabs();
            prepareMenu(mToolbar.getMenu());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_order);
        mToolbar.setOnMenuItemClickListener(this);
        prepareMenu(mToolbar.getMenu());
        findViewById(R.id.sos_button).setOnClickListener(dangerButtonClickListener);
        findViewById(R.id.taximeter_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ToggleButton has already flipped when onClick runs, so isChecked is the new
                // state: checked pauses, unchecked resumes.
                app.getTaximeter().pause(((ToggleButton) v).isChecked());
            }
        });
        findViewById(R.id.taximeter_idle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same holds for the idle flag, which DistanceOrManualTimeCalcStrategy uses to
                // decide whether time is paid.
                app.getTaximeter().setIdle(((ToggleButton) v).isChecked());
            }
        });

        mListView = findViewById(R.id.orders_list);
        mTabLayout = findViewById(R.id.orders_tabs);
        // getLongExtra's default of 0 keeps list mode when the extra is missing.
        mOrderId = getIntent().getLongExtra("extra_order_id", 0);
        if (mOrderId > 0) {
            mListView.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
            // After recreation the fragment manager restores the fragment itself, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                Bundle args = new Bundle();
                args.putLong("extra_order_id", mOrderId);
                Fragment fragment = new OrderDetailsFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.order_content, fragment).commit();
            }
        } else {
            mTabId = getIntent().getIntExtra("extra_tab", 0);
            mListView.setOnItemClickListener(this);
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tags are the OrderTab tabIds set in showTabs.
                    mTabId = (Integer) tab.getTag();
                    // A new adapter per tab, because OrdersAdapter takes the tab id when it is
                    // built.
                    mAdapter = new OrdersAdapter(OrderActivity.this, new ArrayList<Order>(), mTabId);
                    mListView.setAdapter(mAdapter);
                    // restartLoader rather than initLoader, so the query is rebuilt with the new
                    // mTabId instead of reusing the old loader.
                    getSupportLoaderManager().restartLoader(LOADER_ORDERS, null, OrderActivity.this);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // The listener is added before showTabs, so the initial selection already fires
            // onTabSelected and starts the first load.
            showTabs();
            // notifyForDescendants is true so that a change to any OrderTab row's URI is caught as
            // well.
            getContentResolver().registerContentObserver(Model.getContentUri(OrderTab.class), true, mConfigObserver);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs in both modes, although the observer is registered only in list mode.
        getContentResolver().unregisterContentObserver(mConfigObserver);
        super.onDestroy();
    }

    /**
     * Selects the tab of mTabId, or the first one when no tab has that id.
     */
    private void showTabs() {
        // Removing every tab first clears the selection, so the tabs can be added again with
        // mTabId selected.
        mTabLayout.removeAllTabs();
        for (OrderTab tab : new Select().from(OrderTab.class).<OrderTab>execute()) {
            // The selected flag fires onTabSelected for the matching tab, which loads its orders;
            // with tabs 7 and 9 and mTabId 9, the second tab loads.
            mTabLayout.addTab(mTabLayout.newTab().setText(tab.name).setTag(tab.tabId), tab.tabId == mTabId);
        }
        // Example: with extra_tab missing, mTabId is 0; with tabs 7 and 9 nothing matches, so tab
        // 7 is selected and onTabSelected sets mTabId to 7. With no tabs at all, nothing is
        // selected and nothing loads.
        if (mTabLayout.getSelectedTabPosition() < 0 && mTabLayout.getTabCount() > 0) {
            mTabLayout.getTabAt(0).select();
        }
    }

    @Override
    void prepareMenu(Menu menu) {
        // Shows the archive item only when the archive is enabled in preferences; the observer
        // checks this again after each config.
        menu.findItem(R.id.menu_item_archive).setVisible(app.getPreferences().isArchiveEnabled());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_archive) {
            startActivity(new Intent(this, ArchiveActivity.class));
            return true;
        }
        // Other items fall back to BaseActivity's handling.
        return super.onMenuItemClick(item);
    }

    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
        // Broadcast orders whose order type belongs to the selected tab: the inner select maps
        // OrderTab.TabId to that tab's row Id, the outer one maps it to order type Ids, and an
        // order's Type holds one of those.
        final From from = new Select().from(Order.class).where("Kind = ?", Order.Kind.BROADCAST)
                .where("Type IN (SELECT Id FROM OrderType WHERE Tab IN (SELECT Id FROM OrderTab WHERE TabId = ?))", mTabId);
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
        // An empty list rather than null, so the adapter drops the rows of the reset query.
        mAdapter.setData(new ArrayList<Order>());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderActivity.class);
        // id is the adapter's item id, which onResume compares with the current order's database
        // id, so it has to be that Order's id.
        intent.putExtra("extra_order_id", id);
        // Opens another OrderActivity in detail mode on top of this list.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shown order when it is the current one, looked up here rather than on every tick.
        Order current = mOrderId > 0 ? Order.getCurrentOrder() : null;
        // A different current order leaves mCurrentOrder null, so the details of another order
        // never show the meter.
        mCurrentOrder = current != null && current.getId() == mOrderId ? current : null;
        Taximeter taximeter = app.getTaximeter();
        // Registered only while the screen is resumed, and removed again in onPause, so no updates
        // reach a hidden screen.
        taximeter.addTaximeterUpdateListener(this);
        // These three calls bring the toggles and the panel in line with the meter's present state
        // before any further update arrives.
        onStatusChanged(taximeter.getStatus());
        onIdleChanged(taximeter.isIdle());
        onTaximeterUpdate(taximeter);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, so the meter stops calling into the screen once it is
        // paused.
        app.getTaximeter().removeTaximeterUpdateListener(this);
        super.onPause();
    }

    @Override
    public void onTaximeterUpdate(Taximeter taximeter) {
        View taximeterLayout = findViewById(R.id.taximeter_layout);
        // The panel is hidden in list mode, for orders other than the current one, and whenever
        // the meter is not running.
        if (mCurrentOrder == null || !taximeter.isRunning()) {
            taximeterLayout.setVisibility(View.GONE);
            return;
        }
        taximeterLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.taximeter_time)).setText(DateUtils.formatElapsedTime(taximeter.getTime()));
        ((TextView) findViewById(R.id.taximeter_distance)).setText(
                Format.formatDouble(DistanceUtils.mToKm(taximeter.getDistance())) + " " + getString(R.string.distance_unit));
        // Example: statements summing to 34 plus a start charge of 5 give 39, which is raised to
        // 50 if the meter's minimum price is 50.
        double price = Math.max(taximeter.getStatementsPrice(mCurrentOrder) + taximeter.getStartCharge(), taximeter.getMinPrice());
        ((TextView) findViewById(R.id.taximeter_price)).setText(Format.formatDouble(price, app.getPreferences().getCurrency()));
    }

    /**
     * This screen shows neither the tariff nor the zone, so these callbacks do nothing.
     */
    @Override
    public void onTariffChanged(Tariff tariff) {
    }

    @Override
    public void onTariffZoneChanged(TariffZone tariffZone) {
    }

    /**
     * setChecked does not fire the OnClickListener, so mirroring the meter here never calls pause
     * back.
     */
    @Override
    public void onStatusChanged(int status) {
        ((ToggleButton) findViewById(R.id.taximeter_pause)).setChecked(status == Taximeter.Status.PAUSED);
    }

    /**
     * The same holds for the idle toggle: setting it here does not call setIdle.
     */
    @Override
    public void onIdleChanged(boolean idle) {
        ((ToggleButton) findViewById(R.id.taximeter_idle)).setChecked(idle);
    }
}
