/*
 * Decides, for one incoming broadcast order, whether it should be hidden and whether it should be
 * auto-accepted, using filter settings stored per tab. The constructor maps the order type to a
 * tab and loads the preferences kept under that tab's id, or under 0 when no tab matches. Both
 * isFilter and isAutoAccept return false when no tab matched. isFilter runs the radius,
 * destination and price checks in that order and returns as soon as the radius or destination
 * check rejects the order.
 */
package com.cynorio.filter;

import android.location.Location;

import com.cynorio.App;
import com.cynorio.db.OrderTab;
import com.cynorio.location.LocationUtils;
import com.cynorio.socket.data.OrderData;

import java.util.Set;

public class BroadcastOrderFilter {
    private final App app;
    private final OrderTab tab;
    private final FilterPreferences preferences;
    private OrderData order;

    public BroadcastOrderFilter(App app, OrderData order) {
        this.app = app;
        this.order = order;
        this.tab = OrderTab.getByOrderType(order.getOrderType());
        // Preferences are built even when no tab matches, keyed by 0, so isFilterEnabled still
        // reads a value in that case.
        preferences = new FilterPreferences(app, tab != null ? tab.tabId : 0);
    }

    /**
     * True only when the tab exists, the general filter switch and the auto-accept switch are both
     * on, and the stored auto-accept flag is set.
     */
    public boolean isAutoAccept() {
        boolean autoAccept = false;
        if (tab == null) {
            return autoAccept;
        }

        boolean autoAcceptFilterEnabled = preferences.isAutoAcceptFilterEnabled();
        boolean filterEnabled = preferences.isFilterEnabled();

        if (autoAcceptFilterEnabled && filterEnabled) {
            autoAccept = preferences.isAutoAccept();
        }

        return autoAccept;
    }

    public boolean isFilterEnabled() {
        return preferences.isFilterEnabled();
    }

    public boolean isFilter() {
        boolean filtered = false;
        if (tab == null) {
            return filtered;
        }

        boolean isFilterEnabled = preferences.isFilterEnabled();
        if (!isFilterEnabled) {
            return filtered;
        }

        boolean isRadiusFilterEnabled = preferences.isRadiusFilterEnabled();
        if (isRadiusFilterEnabled) {
            Location lastLocation = app.getLocationManager().getLastLocation();
            int criterion = preferences.getRadiusFilter();
            // With no known location the radius check is skipped rather than failed, so the order
            // goes on to the destination check.
            if (lastLocation != null) {
                double distanceBetween = LocationUtils.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), order.getLat(), order.getLng());
                // Only a distance strictly greater than the criterion filters: with criterion
                // 3000, a distance of 3200 hides the order and a distance of exactly 3000 keeps
                // it.
                if (distanceBetween > criterion) {
                    filtered = true;
                    return filtered;
                }
            }
        }

        boolean isDestionationFilterEnabled = preferences.isDestionationFilterEnabled();
        if (isDestionationFilterEnabled) {
            Set<String> destinationParkingFilter = preferences.getDestinationParkingFilter();
            boolean hasDestinationFilter = destinationParkingFilter != null && !destinationParkingFilter.isEmpty();

            // An order with no destination parking id is matched as "-1", so a non-empty set
            // filters it unless the set holds "-1"; a null or empty set lets every order through.
            int destinationParkingId = order.getDestinationParkingId() != null ? order.getDestinationParkingId() : -1;
            if (hasDestinationFilter && !destinationParkingFilter.contains(String.valueOf(destinationParkingId))) {
                filtered = true;
                return filtered;
            }
        }

        boolean isPriceFilterEnabled = preferences.isPriceFilterEnabled();
        if (isPriceFilterEnabled) {
            double price;

            // A zero price with the "none price orders" option on counts as Double.MAX_VALUE, so
            // such orders never fall below the minimum.
            if (order.getPrice() == 0 && preferences.isNonePriceOrders()) {
                price = Double.MAX_VALUE;
            } else {
                price = order.getPrice();
            }

            // Orders below the stored minimum are filtered: with a minimum of 100, a price of 80
            // is hidden and a price of 100 is kept.
            filtered = price < preferences.getPriceFilter();
        }

        return filtered;
    }
}
