package com.calnotro.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.calnotro.BuildConfig;
import com.calnotro.R;

import java.util.UUID;

public class Application {

    private static int mVisible = 0;

    public static void resume() {
        mVisible += 1;
    }

    public static void pause() {
        mVisible = Math.max(mVisible - 1, 0);
    }

    public static String getTrend(Context context) {
        return BuildConfig.FLAVOR;
    }

    public static synchronized String getDevice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String device = preferences.getString("id", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            preferences.edit().putString("id", device).apply();
        }
        return device;
    }

    public static String getPackage(Context context) {
        return context.getPackageName();
    }

    public static String getName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static String getThumbnail(Context context) {
        return "https://www.dailymotion.com/thumbnail/video/" + context.getString(R.string.app_video);
    }

    public static String getUrl(Context context, boolean market) {
        return getUrl(getPackage(context), market);
    }

    private static String getUrl(String packageName, boolean market) {
        return (market ? "market://details?id=" : "https://play.google.com/store/apps/details?id=") + packageName;
    }

    public static Intent createIntent(Context context, String type, String value) {
        String url = "application".equals(type) ? getUrl(value, true) : value;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static boolean getSafe(Context context) {
        return context.getResources().getBoolean(R.bool.safe);
    }

    public static boolean isLocked(Context context) {
        long unlock = (long) context.getResources().getInteger(R.integer.lock_time) + context.getResources().getInteger(R.integer.unlock_time);
        return Utils.utcTime() < unlock;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
