/*
 * Launch screen that sets up app-wide services, then after a delay opens MainActivity unless the
 * app is locked. onCreate marks the app resumed and can enable StrictMode. It reads a screening
 * flag and initialises the image loader and notifications. For a registered device it also opens
 * the Server readiness gate and subscribes. A background thread sleeps for R.integer.splash_delay
 * ms, then on the UI thread either starts MainActivity and finishes, or swaps the loading view for
 * the locked view.
 */
package com.calnotro.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.calnotro.R;
import com.calnotro.helpers.Application;
import com.calnotro.helpers.ConnectionHelper;
import com.calnotro.helpers.Notifications;
import com.calnotro.helpers.Utils;
import com.calnotro.listener.SubscribeListener;
import com.calnotro.main.MainActivity;
import com.calnotro.server.Server;

public class SplashActivity extends Activity {
	
	private static final String TAG = SplashActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.resume();

		View decor = this.getWindow().getDecorView();
	    // Lets the layout extend under the status bar.
	    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
		this.setContentView(R.layout.splash);
		
		// Debug checks: thread violations are only logged, while leaked SQLite or closable objects
		// kill the process.
		if (Utils.STRICTMODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectAll()
                .penaltyLog()
                .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());

        }

		String screening = this.getIntent().getStringExtra("screening");
		// With no extra, Utils.SCREENING keeps its value; any value other than "1" sets it to
		// false.
		if (screening != null) {
			Utils.SCREENING = screening.equals("1");
		}

        //Init Universal image loader
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSizePercentage(20)
                .diskCacheFileCount(100);
        // The memory cache is capped at 20% of app memory and the disk cache at 100 files;
        // ImageLoader must be initialised before any image loads.
        ImageLoader.getInstance().init(config.build());

        //Register notification
        Notifications.init(this);

        //check if user already registered
        Context context = getApplicationContext();
        if (ConnectionHelper.isRegistered(context)) {
            Log.d(TAG, "User is already registered.");
            // Only a registered device releases the queued Server listeners here; otherwise they
            // stay queued.
            Server.ready();
            // The subscribe result is only logged; navigation below does not wait for it.
            ConnectionHelper.subscribe(context, new SubscribeListener() {
                @Override
                public void subscribeSuccess() {
                    Log.d(TAG, "Subscribe success.");
                }

                @Override
                public void subscribeError(String errorMessage) {
                    Log.e(TAG, "Subscribe failed. Error is " + errorMessage);
                }
            });
        } else {
            Log.d(TAG, "User did not register yet.");
        }

		Thread timer = new Thread() {
			@Override
			public void run() {
				try {
					// Any failure, such as a missing resource or an interrupt, is swallowed, so
					// navigation just happens sooner.
					int delay = SplashActivity.this.getResources().getInteger(R.integer.splash_delay);
					Thread.sleep(delay);
				} catch (Exception ignored) { }
				// Starting activities and changing views must happen on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The lock is checked after the delay, not when the splash opened.
						boolean isLocked = Application.isLocked(SplashActivity.this);
						if (!isLocked) {
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            SplashActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							SplashActivity.this.startActivity(intent);
							SplashActivity.this.finish();
						} else {
                            // When locked, the splash stays open and shows the locked view instead
                            // of the spinner.
                            View loading = SplashActivity.this.findViewById(R.id.loading);
                            View locked = SplashActivity.this.findViewById(R.id.locked);
                            loading.setVisibility(View.GONE);
                            locked.setVisibility(View.VISIBLE);
                        }
					}
				});
			}
		};
		timer.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Application.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Application.pause();
	}

}
