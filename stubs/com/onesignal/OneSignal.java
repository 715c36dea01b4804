// Stand-in for OneSignal's push SDK (not served): only the members the app calls.
// A plain stand-in for the push service: no pushes arrive here. An activity started from a notification
// carries the extra "onesignal_message", and init hands that message to the handler as an opened notification.
package com.onesignal;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public static void init(Activity activity, String googleProjectNumber, String oneSignalAppId, NotificationOpenedHandler handler) {
        Intent intent = activity.getIntent();
        String message = intent != null ? intent.getStringExtra("onesignal_message") : null;
        if (message != null && handler != null) {
            handler.notificationOpened(message, null, false);
        }
    }

    public static void enableNotificationsWhenActive(boolean enable) {
        // No pushes arrive here, active or not
    }
}
