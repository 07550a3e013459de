/*
 * Computes a trip's time and distance charges from GPS fixes and a half-second timer, splitting
 * the trip into Statement segments that each carry one tariff and one tariff zone. Fixes and ticks
 * feed the current statement, and a strategy chosen by the tariff's algorithm prices each step;
 * trip totals are sums over the statement list. start() resets the meter, sets the tariff so a
 * statement exists, then subscribes to location updates and starts the timer, and stop() undoes
 * these steps. Changes reach listeners on the UI thread, and TaximeterHelper saves the meter on
 * pause and at each ten seconds of trip time.
 */
package com.cynorio.taximeter;

import android.location.Location;
import android.util.Log;

import com.activeandroid.Model;
import com.cynorio.App;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;
import com.cynorio.location.GPSLocation;
import com.cynorio.location.LocationManager;
import com.cynorio.location.LocationUtils;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Taximeter implements LocationManager.LocationChangeListener {
    private static final String TAG = Taximeter.class.getSimpleName();
    /**
     * isLocation drops fixes whose reported accuracy radius exceeds 100 m.
     */
    private static final float MIN_ACCURACY = 100;
    /**
     * The anchor in lastLocation moves only once a fix lies at least 30 m from it, so shorter
     * moves never reach onDistanceChanged on their own.
     */
    private static final float MIN_DISTANCE = 30;
    /**
     * A fix implying more than 150 km/h from the anchor is discarded entirely: it is not timed,
     * not charged and not buffered.
     */
    private static final float MAX_SPEED = 150; // km/h
    private static final float MAX_DISTANCE = 300; // meeters
    /**
     * This 200 m limit is applied twice: to the current statement's distance when the zone
     * changes, and to the whole trip's distance when the tariff changes.
     */
    private static final int MIN_STATEMENT_DISTANCE = 200;

    private App app;
    private Location lastLocation;
    private Tariff tariff;
    private TariffZone tariffZone;

    private transient LocationManager locationManager;
    private transient boolean updatesRequested;
    private transient List<TaximeterUpdateListener> taximeterUpdateListeners = new ArrayList<>();
    private transient Timer timer;
    /**
     * Points at the statement now being charged, normally the last element of statements; it is
     * transient even though the list it belongs to is not.
     */
    private transient Statement statement;
    private List<Statement> statements = new ArrayList<>();

    private transient LocationBuffer locationBuffer = new LocationBuffer();
    /**
     * Zero means no tick has happened yet; getLastUpdateTime then returns the current time, so the
     * first elapsed interval is 0.
     */
    private long lastUpdateTime;
    private int status = Status.NONE;
    private boolean idle;
    private int totalFreeWaitTime = 0;

    /**
     * Keyed by tariff.algorithm; the constructor registers one strategy for each of the three
     * algorithms it handles.
     */
    private Map<Tariff.Algorithm, TaximeterCalcStrategy> calcStrategies = new HashMap<>();

    public Taximeter(App app, LocationManager locationManager) {
        calcStrategies.put(Tariff.Algorithm.TIME_AND_DISTANCE, new TimeAndDistanceCalcStrategy());
        calcStrategies.put(Tariff.Algorithm.TIME_OR_DISTANCE, new TimeOrDistanceCalcStrategy());
        calcStrategies.put(Tariff.Algorithm.DISTANCE_OR_MANUAL_TIME, new DistanceOrManualTimeCalcStrategy());

        this.app = app;
        this.locationManager = locationManager;
    }

    public synchronized void restore() {
        TaximeterHelper.restoreTaximeterState(app, this);
    }

    public void startUpdates() {
        lastLocation = null;
        if (!updatesRequested) {
            updatesRequested = true;
            locationManager.addLocationChangeListener(this);
        }
    }

    public App getApp() {
        return app;
    }

    /**
     * The timer fires immediately and then every 500 ms. Each tick adds the wall-clock seconds
     * since the previous tick and then restamps lastUpdateTime, so a late tick is not lost but
     * counted in full. start() cancels any earlier timer through stopAndReset before this creates
     * a new one.
     */
    void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            // Belongs to this timer instance only, so a restarted timer begins again from 0.
            int lastTime = 0;

            @Override
            public void run() {
                // A tick holds the meter's lock, as fixes and zone changes on other threads do.
                synchronized (Taximeter.this) {
                    onTaximeterUpdate();
                    addTime(getSecondsFromLastUpdate());
                    setLastUpdateTime();
                    int time = getTime();
                    // Saves once per new multiple of ten seconds. When time goes from 9 to 10 the
                    // meter is saved and lastTime becomes 10; later ticks that still read 10 do
                    // not save again.
                    if (time > lastTime && time % 10 == 0) {
                        TaximeterHelper.saveTaximeterState(app, Taximeter.this);
                        lastTime = time;
                    }
                }
            }
        }, 0, 500);
    }

    /**
     * Listeners run later on the UI thread, outside this object's lock, and they read whatever
     * state exists by then.
     */
    private void onTaximeterUpdate() {
        Utils.runOnUiThread(new Runnable() {
            public void run() {
                for (TaximeterUpdateListener taximeterUpdateListener : taximeterUpdateListeners) {
                    taximeterUpdateListener.onTaximeterUpdate(Taximeter.this);
                }
            }
        });
    }

    /**
     * This is the timer path. Every tick adds time to the current statement, but it is charged
     * through the strategy only while there is no GPS anchor, with speed 0. Once fixes arrive,
     * onLocationChanged charges time instead, so a second is not billed by both paths.
     */
    private void addTime(double time) {
        if (!isPause() && isStatement()) {
            statement.addTime(time);
            if (lastLocation == null && isTariff(tariff)) { // Time not synced with distance
                calcStrategies.get(tariff.algorithm).addTime(this, statement, time, 0);
            }
        }
    }

    public double getSecondsFromLastUpdate() {
        return TimeUtils.millisecondsToSecconds(System.currentTimeMillis() - getLastUpdateTime());
    }

    public void setLastUpdateTime() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public int getTime() {
        int time = 0;

        Iterator<Statement> iter = statements.iterator();
        while (iter.hasNext()) {
            Statement s = iter.next();
            time += s.getTime();
        }
        return time;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime == 0 ? System.currentTimeMillis() : lastUpdateTime;
    }

    /**
     * A paused trip still counts as running; NONE and STOPPED do not.
     */
    public boolean isRunning() {
        return isPause() || isStarted();
    }

    public boolean isPause() {
        return getStatus() == Status.PAUSED;
    }

    public boolean isStarted() {
        return getStatus() == Status.STARTED;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Listeners are notified on every call, even when the status is unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
        onTaximeterStatusChanged(status);
    }

    public boolean isIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
        onTaximeterIdleChanged(idle);
    }

    public TariffZone getTariffZone() {
        return tariffZone;
    }

    /**
     * Acts only with a tariff set, a current statement, and a zone different from that
     * statement's. Under 200 m into the statement, the statement is simply retagged; past that, a
     * new statement starts in the new zone. At 150 m, a change from zone A to zone B retags the
     * statement as B; at 250 m, B gets its own statement. A cleared zone notifies listeners of the
     * tariff instead.
     */
    public synchronized void setTariffZone(final TariffZone tariffZone, Order order) {
        this.tariffZone = tariffZone;
        if (isTariff(tariff) && isStatement() && isTariffZoneChanged()) {
            if (isChangeStatementTariffZone()) {
                statement.setTariffZone(this.getTariffZone());
            } else { // Создаем и добавляем новый TaximeterStatement
                addStatement(order);
            }
            mergeStatements();
            if (this.tariffZone != null) {
                onTariffZoneChanged(this.tariffZone);
            } else {
                onTariffChanged(tariff);
            }
        }
    }

    private void onTariffChanged(final Tariff tariff) {
        Utils.runOnUiThread(new Runnable() {
            public void run() {
                for (TaximeterUpdateListener taximeterUpdateListener : taximeterUpdateListeners) {
                    taximeterUpdateListener.onTariffChanged(tariff);
                }
            }
        });
    }

    private void onTariffZoneChanged(final TariffZone tariffZone) {
        Utils.runOnUiThread(new Runnable() {
            public void run() {
                for (TaximeterUpdateListener taximeterUpdateListener : taximeterUpdateListeners) {
                    taximeterUpdateListener.onTariffZoneChanged(tariffZone);
                }
            }
        });
    }

    /**
     * Unlike setTariff, this sets both fields without touching any statement or notifying
     * listeners, then only tries to merge.
     */
    public void setTariffAndZone(Tariff tariff, TariffZone tariffZone) {
        this.tariff = tariff;
        this.tariffZone = tariffZone;
        mergeStatements();
    }

    /**
     * Compares the current statement with the one before it in the list. A null tariff or zone on
     * either side counts as a match. When they match, the current statement's distance, time, paid
     * distance and paid time are added to the earlier one. For example, {zone A, 300 m, 60 s}
     * merged with {zone A, 50 m, 10 s} becomes {zone A, 350 m, 70 s}. Only these four totals carry
     * over before the later statement is removed.
     */
    private void mergeStatements() {
        // Проверяем последние два стейтмента и начинаем объединять если их тариф и тарифные зоны одинаковые
        int statementsCount = statements.size();
        if (isStatement() && statementsCount != 1) {
            Statement currentStatement = statements.get(statementsCount - 2);
            if (((!isTariff(currentStatement.getTariff())
                    || currentStatement.getTariff().equals(statement.getTariff()))
                    && (!isTariff(statement.getTariff())
                    || statement.getTariff().equals(currentStatement.getTariff())))
                    && (currentStatement.getTariffZone() == statement.getTariffZone()
                    || (currentStatement.getTariffZone() == null ||
                    currentStatement.getTariffZone().equals(statement.getTariffZone()))
                    && (statement.getTariffZone() == null ||
                    statement.getTariffZone().equals(currentStatement.getTariffZone())))) {

                currentStatement.setDistance(currentStatement.getDistance() + statement.getDistance());
                currentStatement.setTime(currentStatement.getTime() + statement.getTime());
                currentStatement.setPaidDistance(currentStatement.getPaidDistance() + statement.getPaidDistance());
                currentStatement.setPaidTime(currentStatement.getPaidTime() + statement.getPaidTime());

                this.statements.remove(statement);
                // The earlier statement becomes current again, so further charges accumulate in
                // it.
                this.statement = currentStatement;
            }
        }
    }

    private boolean isStatement() {
        return statement != null;
    }

    public static boolean isTariff(Tariff tariff) {
        return tariff != null;
    }

    private void setEndTime() {
        if (isStatement()) {
            statement.end();
        }
    }

    private void setStartTime() {
        if (isStatement()) {
            statement.start();
        }
    }

    /**
     * Sums each statement's zone charge, narrowing to float after each addition.
     */
    public float getZonesCharge() {
        float zonesCharge = 0f;
        Iterator<Statement> iter = statements.iterator();
        while (iter.hasNext()) {
            Statement s = iter.next();
            zonesCharge = (float) (zonesCharge + s.getZoneCharge());
        }
        return zonesCharge;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    /**
     * Does not change the current statement; setCurrentStatement must point it at an element of
     * the new list, or charges and merges act on a statement outside it.
     */
    public void setStatements(final List<Statement> statements) {
        this.statements = statements;

    }

    public void addTaximeterUpdateListener(TaximeterUpdateListener taximeterUpdateListener) {
        taximeterUpdateListeners.add(taximeterUpdateListener);
    }

    public void removeTaximeterUpdateListener(TaximeterUpdateListener taximeterUpdateListener) {
        taximeterUpdateListeners.remove(taximeterUpdateListener);
    }

    /**
     * stopAndReset leaves one empty statement, so with no distance setTariff retags that statement
     * rather than adding another. Updates and the timer start only if a current statement exists.
     */
    public synchronized void start(Tariff tariff, Order order) {
        stopAndReset();
        setTariff(tariff, order);

        if (isStatement()) {
            startUpdates();
            startTimer();
            setStatus(Status.STARTED);
            setStartTime();
            onTaximeterUpdate();
        }
    }

    /**
     * Records the statement's end time but keeps all statements, so totals and prices stay
     * readable after the trip ends.
     */
    public synchronized void stop() {
        stopUpdates();
        stopTimer();
        setEndTime();
        setStatus(Status.STOPPED);
        onTaximeterUpdate();
    }

    /**
     * Not synchronized as a whole: stop and reset each take the lock separately.
     */
    public void stopAndReset() {
        stop();
        reset();
    }

    /**
     * Resuming clears the anchor, so the first fix after a pause is not measured against a point
     * from before it. The state is saved in both directions.
     */
    public synchronized void pause(boolean isPause) {
        if (isPause) {
            setStatus(Status.PAUSED);
        } else {
            lastLocation = null;
            setStatus(Status.STARTED);
        }
        onTaximeterUpdate();
        TaximeterHelper.saveTaximeterState(app, this);
    }

    private void onTaximeterStatusChanged(final int status) {
        Utils.runOnUiThread(new Runnable() {
            public void run() {
                for (TaximeterUpdateListener taximeterUpdateListener : taximeterUpdateListeners) {
                    taximeterUpdateListener.onStatusChanged(status);
                }
            }
        });
    }

    private void onTaximeterIdleChanged(final boolean idle) {
        Utils.runOnUiThread(new Runnable() {
            public void run() {
                for (TaximeterUpdateListener taximeterUpdateListener : taximeterUpdateListeners) {
                    taximeterUpdateListener.onIdleChanged(idle);
                }
            }
        });
    }

    /**
     * Clearing the zone and tariff first still acts on the old statements, which resetStatements
     * then discards. The saved meter state is cleared last.
     */
    public synchronized void reset() {
        setStatus(Status.NONE);
        locationBuffer.clear();
        lastLocation = null;
        lastUpdateTime = 0;
        setIdle(false);
        setTariffZone(null, null);
        setTariff(null, null);
        resetStatements();
        app.getPreferences().saveTaximeterState(null);
    }

    /**
     * Leaves exactly one empty statement carrying the current tariff and zone, which are null
     * during reset.
     */
    public void resetStatements() {
        statements.clear();
        addStatement(null);
        onTaximeterUpdate();
    }

    @Override
    public synchronized void onLocationChanged(final Location location) {
        Location l = new GPSLocation(location);
        if (isLocation(l)) {
            final float distance = LocationUtils.getDistance(l, lastLocation);
            final float time = LocationUtils.getTime(l, lastLocation);
            final float speed = LocationUtils.getSpeed(l, lastLocation) * 3.6f;
            Log.d(TAG, String.format("%s distance: %f time: %f speed: %f", l.toString(),
                    distance, time, speed));
            if (!(speed > MAX_SPEED)) {
                // A fix without its own speed gets the computed one, converted back to m/s.
                if (!l.hasSpeed()) {
                    l.setSpeed(speed / 3.6f);
                }
                final float newSpeed = l.getSpeed() * 3.6f;
                addTime(time, newSpeed);
                // With fixes at 10, 20 and 35 m from the anchor, the first two only add time. The
                // third charges 35 m and becomes the new anchor.
                if (lastLocation == null || distance >= MIN_DISTANCE) {
                    this.lastLocation = l;
                    onDistanceChanged(distance, newSpeed);
                }
                // Even when the anchor stays, its timestamp moves to the latest fix. Time is
                // therefore measured between consecutive fixes while distance is measured from the
                // anchor, so no interval is timed twice.
                if (this.lastLocation != null) {
                    this.lastLocation.setTime(l.getTime());
                }
                // The buffer feeds getSpeed.
                locationBuffer.add(l);
            }
        }
    }

    public boolean isLocation(Location l) {
        return l.getAccuracy() <= MIN_ACCURACY;
    }

    /**
     * Ends the current statement, then starts a new one. Its previous totals are taken before it
     * joins the list, so they cover only the earlier statements.
     */
    public synchronized void addStatement(Order order) {
        setEndTime();
        statement = new Statement();
        statement.setOrder(order);
        statement.setTariff(getTariff());
        statement.setTariffZone(getTariffZone());
        statement.setPreviousDistance(getDistance());
        statement.setPreviousPaidDistance(getPaidDistance());
        statement.setPreviousTime(getTime());
        statement.setPreviousPaidTime(getPaidTime());
        statements.add(statement);
        setStartTime();
    }

    /**
     * A paused meter with a tariff resumes by itself when speed exceeds the tariff's idle speed.
     * pause(false) clears the anchor just set, so the next fix becomes a fresh anchor. The move
     * that triggered the resume is still charged, because the meter is no longer paused.
     */
    private void onDistanceChanged(float distance, float speed) {
        float idleSpeed = isTariff(tariff) ? tariff.getIdleSpeed() : 5;
        if (isPause() && isTariff(tariff) && speed > idleSpeed) {
            pause(false);
            setIdle(false);
        }

        if (!isPause() && isStatement() && isTariff(tariff)) {
            calcStrategies.get(tariff.algorithm).addDistance(this, statement, distance, speed);
        }
    }

    private boolean isChangeStatementTariffZone() {
        return statement.getDistance() < MIN_STATEMENT_DISTANCE;
    }

    /**
     * True when the meter's zone differs from the current statement's zone, including a change
     * between null and a zone; two nulls count as unchanged.
     */
    private boolean isTariffZoneChanged() {
        return (getTariffZone() != null && !getTariffZone().equals(statement.getTariffZone())) || (getTariffZone() == null && statement.getTariffZone() != null);
    }

    /**
     * Skips an interval longer than the trip's whole accumulated time; with 30 s on the meter, a
     * 45 s gap between fixes is ignored. It also skips charging while paused or without a
     * statement or tariff.
     */
    private synchronized void addTime(final double time, final double speed) {
        if (time > getTime() || isPause() || !isStatement() || !isTariff(tariff)) return;

        calcStrategies.get(tariff.algorithm).addTime(this, statement, time, speed);
    }

    public double getDistance() {
        double distance = 0;
        Iterator<Statement> iter = statements.iterator();

        while (iter.hasNext()) {
            Statement s = iter.next();
            distance += s.getDistance();
        }
        return distance;
    }

    /**
     * Zero when no tariff is set.
     */
    public double getMinPrice() {
        double minPrice = 0.0;
        if (isTariff(getTariff())) {
            minPrice = getTariff().minPrice;
        }
        return minPrice;
    }

    public Tariff getTariff() {
        return tariff;
    }

    /**
     * Clears the zone first, which may retag or split the current statement. The tariff then
     * starts a new statement only if the whole trip exceeds 200 m or no statement exists; at 150 m
     * the current statement is retagged, at 500 m a new one begins.
     */
    public void setTariff(Tariff tariff, Order order) {
        this.tariff = tariff;
        setTariffZone(null, order);
        if (getDistance() > MIN_STATEMENT_DISTANCE || !isStatement()) {
            addStatement(order);
        } else {
            statement.setTariff(this.tariff);
        }
        mergeStatements();
        Model.notifyChanged(Tariff.class);

    }

    /**
     * Sets the order on every statement before summing, so this call changes the statements as
     * well as reading them.
     */
    public double getStatementsPrice(Order order) {
        double price = 0;
        Iterator<Statement> iter = statements.iterator();
        while (iter.hasNext()) {
            Statement s = iter.next();
            s.setOrder(order);
            price = price + s.getSum();
        }
        return price;
    }

    /**
     * The start charge comes from the first statement's zone and the end charge from the last
     * statement's zone; either is 0 without a zone.
     */
    public float getStartCharge() {
        float startCharge = 0;
        if (statements.size() > 0) {
            TariffZone startZone = statements.get(0).getTariffZone();
            if (startZone != null) {
                startCharge = startZone.startCharge;
            }
        }
        return startCharge;
    }

    public float getEndCharge() {
        float endCharge = 0;
        if (statements.size() > 0) {
            TariffZone endZone = statements.get(statements.size() - 1).getTariffZone();
            if (endZone != null) {
                endCharge = endZone.endCharge;
            }
        }
        return endCharge;
    }

    public int getPaidTime() {
        int time = 0;
        Iterator<Statement> iter = statements.iterator();
        while (iter.hasNext()) {
            Statement s = iter.next();
            time += s.getPaidTime();
        }
        return time;
    }

    public double getPaidDistance() {
        double distance = 0;
        Iterator<Statement> iter = statements.iterator();
        while (iter.hasNext()) {
            Statement s = iter.next();
            distance += s.getPaidDistance();
        }
        return distance;
    }

    public void stopUpdates() {
        lastLocation = null;
        if (updatesRequested) {
            locationManager.removeLocationChangeListener(this);
            updatesRequested = false;
        }
    }

    /**
     * Cancelling an already cancelled Timer has no effect, so repeated stops are harmless.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Converts the buffer's m/s speed to km/h and truncates it to a whole number.
     */
    public int getSpeed() {
        return (int) (locationBuffer.speed() * 3.6f);
    }


    public synchronized void setCurrentStatement(Statement statement) {
        this.statement = statement;
    }

    public double getTimePrice() {
        double timePrice = 0;
        Iterator<Statement> iter = statements.iterator();

        while (iter.hasNext()) {
            Statement s = iter.next();
            timePrice = timePrice + s.getTimePrice();
        }
        return timePrice;
    }

    public double getDistancePrice() {
        double distancePrice = 0;
        Iterator<Statement> iter = statements.iterator();

        while (iter.hasNext()) {
            Statement s = iter.next();
            distancePrice = distancePrice + s.getDistancePrice();
        }
        return distancePrice;
    }

    /**
     * NONE follows reset; only STARTED and PAUSED make isRunning true.
     */
    public interface Status {
        int NONE = 0;
        int STARTED = 1; // поездка началась
        int STOPPED = 2; // остановилась поездка
        int PAUSED = 3; // текущий стейтмент поставлен на паузу
    }

    /**
     * Taken from the first statement, and getEndTime from the last; both are 0 for an empty list.
     */
    public long getStartTime() {
        return statements.size() > 0 ? statements.get(0).getStartTime() : 0;
    }

    public long getEndTime() {
        return statements.size() > 0 ? statements.get(statements.size() - 1).getEndTime() : 0;
    }
}
