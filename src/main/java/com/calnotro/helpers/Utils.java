/*
 * Small app-wide helpers: logging, toasts, a Facebook link share, short random ids, the current
 * UTC time in seconds and a jump to the publisher's Play Store listing. The share and store
 * helpers confirm with a toast and record an Analytics event.
 */
package com.calnotro.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.calnotro.R;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class Utils {

    // Debug
    public static boolean STRICTMODE = false;
    public static boolean SCREENING = false;

    public static void log(String key, String message) {
        // Tags are upper-cased with spaces turned to underscores, so "Class Not Found" logs as
        // CLASS_NOT_FOUND; a null message logs as empty text, and every message goes out at error
        // level.
        String tag = key.toUpperCase().replace(' ', '_');
        String text = (message != null) ? message : "";
        Log.e(tag, text);
    }

    /**
     * message must be a String or an Integer string-resource id; any other type fails the Integer
     * cast.
     */
    public static void announce(Context context, Object message) {
        if (message instanceof String) {
            Toast.makeText(context, (String) message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, (Integer) message, Toast.LENGTH_LONG).show();
        }
    }

    public static void share(final Activity activity) {
        // Only builds the dialog when the Facebook SDK can show link content; otherwise an error
        // toast appears and nothing is tracked.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String contentUrl = Application.getUrl(activity, false);
            Log.d("Debug", "contentUrl = " + contentUrl);
            ShareDialog shareDialog = new ShareDialog(activity);
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setContentTitle(Application.getName(activity))
                    .setImageUrl(Uri.parse(Application.getThumbnail(activity)))
                    .setContentDescription(activity.getString(R.string.facebook_description, Application.getName(activity)))
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();
            shareDialog.show(shareContent);
            // Announced as soon as the dialog opens, before the user has posted anything.
            Utils.announce(activity, R.string.share_success);
            Analytics.trackEvent(activity, "share", "clicked", true);
        } else {
            Utils.announce(activity, R.string.share_error);
        }
    }

    public static String randId() {
        // The first five characters of a random UUID, all hex digits because the first dash sits
        // at position 8, so 16^5 = 1,048,576 possible values.
        return UUID.randomUUID().toString().substring(0, 5);
    }

    public static long utcTime() {
        // Epoch milliseconds do not depend on time zone, so dividing by 1000 gives whole Unix
        // seconds.
        return Calendar.getInstance(TimeZone.getTimeZone( "UTC" )).getTimeInMillis() / 1000;
    }

    public static void showStore(final Context context) {
        final String publisherId = context.getString(R.string.publisher_id);
        try {
            // The market: scheme opens the Play Store app; when no activity handles it, the same
            // search is opened over http instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisherId)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + publisherId)));
        }
        // The toast and event follow whichever link was opened.
        Utils.announce(context, R.string.open_store_success);
        Analytics.trackEvent(context, "store", "clicked", true);
    }
}
