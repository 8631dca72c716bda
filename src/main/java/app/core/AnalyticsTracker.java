package app.core;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.idmbrowser.R;

public class AnalyticsTracker extends Application {

    private Tracker tracker;

    private static AnalyticsTracker instance;

    /**
     * Every uncaught exception goes on to the handler captured in the constructor, so installing
     * this class keeps the earlier crash handling in place.
     */
    private Thread.UncaughtExceptionHandler forwardingHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public final void uncaughtException(Thread thread,
                                      Throwable e) {
            defaultHandler.uncaughtException(thread, e);
        }
    };

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Application class that forwards uncaught exceptions to the previously installed default handler.
     */
    public AnalyticsTracker() {
        //get a reference of the already created default exception handler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        //now install the forwarding handler as the default one
        Thread.setDefaultUncaughtExceptionHandler(forwardingHandler);
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public final Tracker getTracker() {
        // The tracker is built once per process, and auto activity reports are turned on only
        // then. The method is synchronized so that concurrent first calls build a single tracker.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAutoActivityReports(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned before the tracker is built, and getInstance() returns null until
        // onCreate has run.
        instance = this;
        getTracker(); //initiate tracker
    }
}
