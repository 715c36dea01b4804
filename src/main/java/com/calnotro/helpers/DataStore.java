package com.calnotro.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStore {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public static boolean is(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void set(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
