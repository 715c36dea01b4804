package com.calnotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calnotro.helpers.Sections;
import com.calnotro.main.MainActivity;
import com.calnotro.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, under Robolectric (the Android host) and against the
 * backend stand-in, and prints what its screens show. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Splash: " + visible(splash.findViewById(R.id.loading), "loading") + visible(splash.findViewById(R.id.locked), "locked"));
        Host.waitFor(() -> splash.isFinishing() || splash.findViewById(R.id.locked).getVisibility() == View.VISIBLE);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("Locked: " + ((TextView) splash.findViewById(R.id.locked)).getText());
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.waitFor(() -> main.findViewById(R.id.lyrics_text) != null);
        System.out.println("Main: " + main.getActionBar().getTitle());
        for (int i = 0; i < Sections.getSections(main).size(); i++) {
            System.out.println("  tab " + Sections.getTitle(main, i));
        }
        System.out.println("  " + ((TextView) main.findViewById(R.id.lyrics_title)).getText() + " - "
                + ((TextView) main.findViewById(R.id.lyrics_artist)).getText());
        System.out.println("  " + ((TextView) main.findViewById(R.id.lyrics_text)).getText());
    }

    private static String visible(View view, String name) {
        return view.getVisibility() == View.VISIBLE ? "[" + name + "] " : "";
    }
}
