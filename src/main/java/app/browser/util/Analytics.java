package app.browser.util;

import com.google.android.gms.analytics.HitBuilders;

import app.core.AnalyticsTracker;

public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(String category, String action) {
        AnalyticsTracker.getInstance().getTracker()
                .send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
}
