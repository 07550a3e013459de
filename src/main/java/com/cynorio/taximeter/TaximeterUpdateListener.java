/*
 * OrderActivity registers in onResume and unregisters in onPause; the taximeter calls these
 * methods when its readings, tariff, zone, status or idle flag change.
 */
package com.cynorio.taximeter;

import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;

/**
 * Told on the main thread what the taximeter does.
 */
public interface TaximeterUpdateListener {
    void onTaximeterUpdate(Taximeter taximeter);

    void onTariffChanged(Tariff tariff);

    void onTariffZoneChanged(TariffZone tariffZone);

    void onStatusChanged(int status);

    void onIdleChanged(boolean idle);
}
