package com.calnotro.helpers;

import android.content.Context;

import com.calnotro.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

    private static Tracker mTracker;

    private static synchronized Tracker tracker(Context context) {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(context.getString(R.string.analytics));
        }
        return mTracker;
    }

    public static void trackEvent(Context context, String category, String action) {
        trackEvent(context, category, action, false);
    }

    public static void trackEvent(Context context, String category, String action, boolean facebook) {
        tracker(context).send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        if (facebook) {
            AppEventsLogger.newLogger(context).logEvent(category + "_" + action);
        }
        Utils.log("ANALYTICS", category + " " + action);
    }

    public static void trackScreen(Context context, String name) {
        trackScreen(context, name, false);
    }

    public static void trackScreen(Context context, String name, boolean facebook) {
        Tracker tracker = tracker(context);
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (facebook) {
            AppEventsLogger.newLogger(context).logEvent("screen_" + name);
        }
        Utils.log("ANALYTICS", "screen " + name);
    }
}
