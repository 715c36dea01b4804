/*
 * Works out how many seconds lie between now and a given UTC date and time, and only logs the
 * result.
 */
package com.calnotro.utils;

import android.util.Log;

import com.calnotro.helpers.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LockTimeUtils {

    private static final String TAG = LockTimeUtils.class.getName();

	public static void manageUnlockContentTime(int year, int month, int day, int hours, int minutes) {

        // Treated as Unix seconds, as the multiplication by 1000 below shows.
        long newLockTime = Utils.utcTime();

        Log.d(TAG, "New lock time in second = " + newLockTime);

        Date newLockDate = new Date(1000 * newLockTime);

        Log.d(TAG, "New lock time in date string = " + newLockDate.toString());

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar keeps the current milliseconds; the division by 1000 below drops them.
        calendar.set(year, month, day, hours, minutes, 0); //month start from 0

        Log.d(TAG, "New unlock time in date string = " + calendar.getTime().toString());

        long future = calendar.getTimeInMillis() / 1000;

        // For example, now = 1000 and future = 4600 gives 3600; a target in the past gives a
        // negative number.
        long newUnlockTime = future - newLockTime;
        Log.d(TAG, "New unlock time in second = " + newUnlockTime);
    }
}
