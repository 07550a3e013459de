/*
 * Builds the app-wide objects once in onCreate and hands them out through getters, so every part
 * of the app shares one event bus, one location source, one socket client, one taximeter and so
 * on. Creation order matters. The database library is initialised before anything else, and the
 * location manager is built and started before the taximeter that takes it. Every getter returns
 * null until onCreate has run, so nothing may call them during the base class's own setup.
 */
package com.cynorio;

import com.activeandroid.ActiveAndroid;
import com.cynorio.helpers.DownloadHelper;
import com.cynorio.location.LocationManager;
import com.cynorio.news.NewsletterManager;
import com.cynorio.notification.SoundManager;
import com.cynorio.order.OrderAcceptManager;
import com.cynorio.socket.Client;
import com.cynorio.taximeter.Taximeter;

import de.greenrobot.event.EventBus;
import ru.yandex.core.CoreApplication;

/**
 * Creates each collaborator once; screens, handlers and receivers reach them through the getters.
 */
public class App extends CoreApplication {
    private Preferences preferences;
    private EventBus eventBus;
    private LocationManager locationManager;
    private Client client;
    private Taximeter taximeter;
    private SoundManager soundManager;
    private OrderAcceptManager orderAcceptManager;
    private ActivityLifecycleObserver activityLifecycleObserver;
    private NewsletterManager newsletterManager;

    @Override
    public void onCreate() {
        // The base application class is set up before any collaborator exists.
        super.onCreate();
        // ActiveAndroid must be initialised before any Model is saved or selected, so it comes
        // first.
        ActiveAndroid.initialize(this);
        preferences = new Preferences(this);
        eventBus = new EventBus();
        locationManager = new LocationManager(this);
        // The taximeter below receives this same, already started instance.
        locationManager.start();
        client = new Client(this);
        taximeter = new Taximeter(this, locationManager);
        taximeter.restore();
        soundManager = new SoundManager(this);
        orderAcceptManager = new OrderAcceptManager(this);
        activityLifecycleObserver = new ActivityLifecycleObserver();
        newsletterManager = new NewsletterManager(this);
        // Runs once per process start, after every collaborator above exists.
        new DownloadHelper(this).run();
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public Client getClient() {
        return client;
    }

    public Taximeter getTaximeter() {
        return taximeter;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public OrderAcceptManager getOrderAcceptManager() {
        return orderAcceptManager;
    }

    public ActivityLifecycleObserver getActivityLifecycleObserver() {
        return activityLifecycleObserver;
    }

    public NewsletterManager getNewsletterManager() {
        return newsletterManager;
    }
}
