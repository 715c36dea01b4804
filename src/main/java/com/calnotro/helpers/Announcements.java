package com.calnotro.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotro.R;
import com.calnotro.models.Announcement;
import com.calnotro.server.Request;
import com.calnotro.server.Response;
import com.calnotro.server.Server;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Announcements {

    // Called off the UI thread: the request posts its answer to the UI thread
    public static void init(final Activity activity, final String section, final View view, final int delay) {
        new Request<Announcement>(activity) {
            @Override
            public Response<Announcement> create(Context context) {
                return Server.get(context).announcementsReceive(Application.getDevice(context), Application.getTrend(context), section);
            }

            @Override
            public void success(Context context, final Announcement announcement) {
                if (announcement == null) {
                    return;
                }
                ImageLoader.getInstance().displayImage(announcement.icon, (ImageView) view.findViewById(R.id.announcement_icon));
                ((TextView) view.findViewById(R.id.announcement_title)).setText(announcement.title);
                ((TextView) view.findViewById(R.id.announcement_description)).setText(announcement.description);
                View.OnClickListener click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(Application.createIntent(activity, announcement.type, announcement.action));
                        promoted(activity, announcement);
                        Analytics.trackEvent(activity, "announcement", "clicked", true);
                    }
                };
                view.setOnClickListener(click);
                view.findViewById(R.id.announcement_action).setOnClickListener(click);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                }, delay * 1000);
            }
        }.send("announcement_" + section);
    }

    private static void promoted(Activity activity, final Announcement announcement) {
        new Request<Void>(activity) {
            @Override
            public Response<Void> create(Context context) {
                return Server.get(context).announcementsPromoted(Application.getDevice(context), Application.getTrend(context), announcement.id);
            }
        }.send("promoted_" + announcement.id);
    }
}
