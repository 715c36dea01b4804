package com.calnotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Backend;

/** The host's part under Robolectric: the backend stand-in, and waiting on the app's threads. */
public class Host {

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(Uri.parse(app.getString(R.string.server)).getPort());
        return app;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(10);
        }
    }
}
