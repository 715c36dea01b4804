/*
 * Application subclass that, when the process starts, logs a line, initializes the Facebook SDK
 * with the application context and then activates its app-event logging; extending
 * MultiDexApplication sets up multidex loading.
 */
package com.calnotro.models;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class MusicApplication extends MultiDexApplication {
    private static final String TAG = MusicApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate of Application");

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }
}
