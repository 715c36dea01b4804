/*
 * Registers the app for OneSignal pushes and posts local status-bar notifications. init registers
 * with two string resources and a handler that logs and tracks each opened push, then records the
 * app's trend value through Analytics. The two notify overloads share one path: the resource-id
 * form resolves its strings and delegates to the string form. That form builds a back stack for
 * the target intent, wraps it in a PendingIntent and posts the notification under the given tag.
 */
package com.calnotro.helpers;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.onesignal.OneSignal;
import com.calnotro.R;

import org.json.JSONObject;

public class Notifications {

    public static void init(final Activity activity) {
        OneSignal.init(activity, activity.getString(R.string.google), activity.getString(R.string.onesignal), new OneSignal.NotificationOpenedHandler() {
            @Override
            public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
                Utils.log("NOTIFICATION", "OPENED");
                Analytics.trackEvent(activity, "notification", "clicked", true);
            }
        });
        // Lets pushes be displayed while the app is in the foreground too.
        OneSignal.enableNotificationsWhenActive(true);
        Analytics.trackEvent(activity, "trend", Application.getTrend(activity), true);
    }

    public static void notify(final Context context, final String tag, final int title, final int text, final int number, final Intent intent) {
        notify(context, tag, context.getString(title), context.getString(text), number, intent);
    }

    public static void notify(final Context context, final String tag, final String title, final String text, final int number, final Intent intent) {
        try {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            if (intent.getComponent() != null) {
                // Resolving the target class lets addParentStack add the activities declared as
                // its parents, so Back from the opened screen walks up them; a component naming a
                // missing class lands in the catch and nothing is posted.
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                stackBuilder.addParentStack(cls);
            }
            stackBuilder.addNextIntent(intent);
            // The request code comes from the tag, so different tags keep separate PendingIntents
            // while a repeat of the same tag updates the earlier one's extras through
            // FLAG_UPDATE_CURRENT; a null tag uses 0.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(tag == null ? 0 : tag.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
            int icon = R.mipmap.ic_launcher;
            // Lollipop and later get the dedicated status-bar icon; older releases fall back to
            // the launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = R.drawable.ic_stat_icon;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setAutoCancel(true);
            if (text != null) {
                builder.setContentText(text);
            }
            // Zero means no count is shown on the notification.
            if (number != 0) {
                builder.setNumber(number);
            }
            builder.setContentIntent(resultPendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is always 0, so the tag alone tells notifications apart: posting again with
            // the same tag replaces the earlier one.
            notificationManager.notify(tag, 0, builder.build());
            Utils.log("NOTIFICATION", tag);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
