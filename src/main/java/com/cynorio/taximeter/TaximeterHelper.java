/*
 * Static glue between the app and the Taximeter. It decides whether an order uses the meter,
 * starts it, switches zones, and saves and restores the trip as JSON in preferences through Gson.
 * Saving copies the statements, tariff, zone, status and idle flag into State; restoring reads
 * back that same shape and resumes the meter only if the saved status was a running one.
 */
package com.cynorio.taximeter;

import com.cynorio.App;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;
import com.google.gson.Gson;

import java.util.List;

public class TaximeterHelper {

    /**
     * What is saved of a trip, so that it survives a restart of the app.
     */
    private static class State {
        List<Statement> statements;
        Tariff tariff;
        TariffZone tariffZone;
        int status;
        boolean idle;
    }

    public static boolean isUseTaximeter(App app, Order order) {
        // An order without a tariff never uses the meter, even when the taximeter is enabled.
        return app.getPreferences().isTaximeterEnabled() && order.tariff != null;
    }

    public static void startTaximeter(App app, Taximeter taximeter, Order order, Tariff tariff) {
        taximeter.start(tariff, order);
    }

    public static void setTariffZone(Taximeter taximeter, Order order, TariffZone tariffZone) {
        taximeter.setTariffZone(tariffZone, order);
    }

    public static void saveTaximeterState(App app, Taximeter taximeter) {
        State state = new State();
        state.statements = taximeter.getStatements();
        state.tariff = taximeter.getTariff();
        state.tariffZone = taximeter.getTariffZone();
        state.status = taximeter.getStatus();
        state.idle = taximeter.isIdle();
        app.getPreferences().saveTaximeterState(new Gson().toJson(state));
    }

    /**
     * A saved trip that was running (started or paused) goes on where it was: the last statement
     * is the current one again, and updates and the timer start.
     */
    public static void restoreTaximeterState(App app, Taximeter taximeter) {
        String json = app.getPreferences().getTaximeterState();
        // Nothing was ever saved, so the meter is left as it is.
        if (json == null) {
            return;
        }
        State state = new Gson().fromJson(json, State.class);
        // A trip saved in any other status is ignored; its JSON stays in preferences but has no
        // effect here.
        if (state.status != Taximeter.Status.STARTED && state.status != Taximeter.Status.PAUSED) {
            return;
        }
        taximeter.setStatements(state.statements);
        // Assumes a running trip was saved with at least one statement; the last one is where time
        // and distance go on adding up.
        taximeter.setCurrentStatement(state.statements.get(state.statements.size() - 1));
        taximeter.setTariffAndZone(state.tariff, state.tariffZone);
        taximeter.setStatus(state.status);
        taximeter.setIdle(state.idle);
        // Updates and the timer start only after the tariff, status and idle flag are set, so
        // their first tick already sees the restored state.
        taximeter.startUpdates();
        taximeter.startTimer();
    }
}
