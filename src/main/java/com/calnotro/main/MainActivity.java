/*
 * Runs the main screen: a web video player that autoplays a video id taken from resources, a
 * details fragment, a banner ad, an exit interstitial and an options menu for store, sharing,
 * rating and chat. Player lifecycle calls are forwarded from onResume, onPause and onDestroy, and
 * a retry icon reloads the player once the network is back. The chat item is made visible only
 * after Server reports ready. Choosing chat either opens ChatActivity directly or, after a confirm
 * dialog, runs register and then subscribe through ConnectionHelper behind a loading view. Back
 * presses go to fullscreen video first, then to the details fragment, then to a rating prompt that
 * leads to the exit interstitial.
 */
package com.calnotro.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dailymotion.websdk.DMWebVideoView;
import com.calnotro.R;
import com.calnotro.chat.ChatActivity;
import com.calnotro.helpers.Application;
import com.calnotro.helpers.ConnectionHelper;
import com.calnotro.helpers.Monetize;
import com.calnotro.helpers.Rate;
import com.calnotro.helpers.Utils;
import com.calnotro.listener.RegisterListener;
import com.calnotro.listener.SubscribeListener;
import com.calnotro.server.Server;
import com.calnotro.ui.LoadingView;

public class MainActivity extends Activity implements DMWebVideoView.Listener, View.OnClickListener {

    private static final String TAG = MainActivity.class.getName();

    private DetailsFragment mDetailsFragment;
    private LoadingView mLoadingView;
    private DMWebVideoView mVideoPlayerView;
    private ImageView mRetryIcon;
    /**
     * Set once the player has been asked to load; onClick reads it to decide whether the view
     * still has to be made visible before reloading.
     */
    private boolean mVideoHasCallLoad = false;
    private Monetize.AdWorker mExitInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.resume();

        setContentView(R.layout.main);

        mRetryIcon = (ImageView) findViewById(R.id.retry);
        mRetryIcon.setOnClickListener(this);

        // Runs before the visibility check below, so the player may already have started loading
        // even when it is then hidden.
        initVideoPlayView();

        mLoadingView = new LoadingView(this);
        mLoadingView.setCancelable(false);

        // May be null if the layout holds no such fragment, which is why onBackPressed checks it
        // before use.
        mDetailsFragment = (DetailsFragment) getFragmentManager().findFragmentById(R.id.content_details);

        // When Utils.SCREENING is set or Application.getSafe returns true, the player is hidden;
        // any load started in initVideoPlayView is not cancelled, only hidden.
        if (Utils.SCREENING || (Application.getSafe(this))) {
            mVideoPlayerView.setVisibility(View.GONE);
        }

        Monetize.loadBanner(this, "main", R.string.admob_main_banner, (LinearLayout) findViewById(R.id.banner)).show();
        // Kept in a field so onBackPressed can show it after the rating prompt.
        mExitInterstitial = Monetize.loadInterstitial(this, "exit", 0, R.string.admob_exit_interstitial);
    }

    private void initVideoPlayView() {
        mVideoPlayerView = (DMWebVideoView) findViewById(R.id.dmWebVideoView);
        mVideoPlayerView.setVideoId(getString(R.string.app_video));
        mVideoPlayerView.setAutoPlay(true);
        mVideoPlayerView.setEventListener(this);
        // Without a network the player is not loaded and mVideoHasCallLoad stays false, so a later
        // retry knows to make the view visible first.
        if (Application.isNetworkAvailable(this)) {
            mVideoPlayerView.setVisibility(View.VISIBLE);
            mVideoPlayerView.load();
            mVideoHasCallLoad = true;
        } else {
            displayVideoError();
        }
    }

    private void displayVideoError() {
        Toast.makeText(this, getString(R.string.video_error), Toast.LENGTH_LONG).show();
        mRetryIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.resume();
        // The player's onResume and onPause are forwarded only on Honeycomb or later; older
        // versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mVideoPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Application.pause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mVideoPlayerView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any pending load and clears the player's cache before destroying it; the view must
        // not be used after this.
        mVideoPlayerView.stopLoading();
        mVideoPlayerView.clearCache(true);
        mVideoPlayerView.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // The callback switches to the UI thread with runOnUiThread before touching the menu item,
        // because menu views may only be changed there.
        Server.onReadyListener(new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        menu.findItem(R.id.action_chat).setVisible(true);
                    }
                });

            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not listed below fall through to the framework's handling, and its result is
        // returned.
        boolean handle = true;
        switch (item.getItemId()) {

        case R.id.action_store:
            Utils.showStore(this);
            break;
        case R.id.action_facebook:
            Utils.share(this);
            break;
        case R.id.action_rate:
            Rate.show(this, true, null, null);
            break;
        case R.id.action_chat:
            onChatMenuClicked();
            break;
        default:
            handle = super.onOptionsItemSelected(item);
            break;
        }

        return handle;
    }

    @Override
    public void onBackPressed() {
        // Priority order: leave fullscreen video, then let the details fragment consume the press,
        // and only then begin exiting.
        if (mVideoPlayerView.isFullscreen()) {
            mVideoPlayerView.hideVideoView();
        } else if ((mDetailsFragment != null) && (mDetailsFragment.backPressed())) {
            return;
        } else {
            // The same runnable is passed as both callbacks of Rate.show, so whichever way the
            // rating prompt ends, the interstitial is shown and the activity runs the superclass
            // back handling.
            Runnable showAds = new Runnable() {

                @Override
                public void run() {
                    mExitInterstitial.show();
                    MainActivity.super.onBackPressed();
                }
            };

            Rate.show(this, false, showAds, showAds);
        }
    }

    private void onChatMenuClicked() {

        if (ConnectionHelper.isRegistered(getApplicationContext())) {
            Log.d(TAG, "User is already registered.");
            startActivity(new Intent(this, ChatActivity.class));
        } else {
            Log.d(TAG, "User did not register yet.");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through a button; Cancel has no listener
            // and just dismisses it.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.register_confirm_message));
            builder.setNegativeButton(getString(R.string.cancel_label), null);
            builder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    registerUser();
                }
            });

            builder.create().show();
        }

    }

    private void registerUser() {
        // Avoids calling show twice on the loading view if registration is started again while it
        // is already up.
        if (!mLoadingView.isShowing()) {
            mLoadingView.show();
        }

        final Context context = getApplicationContext();

        // Register and subscribe are chained: subscribe runs only after registerSuccess, every
        // outcome dismisses the loading view, and only subscribeSuccess opens ChatActivity.
        ConnectionHelper.register(context, new RegisterListener() {

            @Override
            public void registerSuccess() {
                Log.d(TAG, "Register success.");

                ConnectionHelper.subscribe(context, new SubscribeListener() {

                    @Override
                    public void subscribeSuccess() {
                        Log.d(TAG, "Subscribe success.");

                        if(mLoadingView != null){
                            mLoadingView.dismiss();
                        }

                        startActivity(new Intent(context, ChatActivity.class));
                    }

                    @Override
                    public void subscribeError(String message) {
                        Log.e(TAG, "Subscribe failed. Error is " + message);

                        if(mLoadingView != null){
                            mLoadingView.dismiss();
                        }

                        // A failure leaves the user unregistered or unsubscribed, so choosing chat
                        // again repeats this flow.
                        Toast.makeText(context, getString(R.string.subscribe_error), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void registerError(String message) {
                Log.e(TAG, "Register failed. Error is " + message);

                if(mLoadingView != null){
                    mLoadingView.dismiss();
                }

                Toast.makeText(context, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // With a network the player is reloaded, first made visible if it was never loaded;
        // without one, the error toast and retry icon return after 200 ms.
        if (v.getId() == R.id.retry) {
            if (Application.isNetworkAvailable(this)) {
                Log.d(TAG, "mVideoHasCallLoad = " + mVideoHasCallLoad);
                if (mVideoHasCallLoad) {
                    mVideoPlayerView.load();
                } else {
                    mVideoPlayerView.setVisibility(View.VISIBLE);
                    mVideoPlayerView.load();
                }
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        displayVideoError();
                    }
                }, 200);
            }
            // The icon is hidden at once in both branches; the 200 ms delay lets the error path
            // show it again after this hide.
            mRetryIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void onEvent(String event) {
        // Each player event becomes a log message carrying the matching player field; only
        // progress and error also change the UI, and events not listed are ignored.
        switch (event) {
        case "apiready":
            log("apiready");
            break;
        case "start":
            log("start");
            break;
        case "loadedmetadata":
            log("loadedmetadata");
            break;
        case "progress":
            log(event + " (bufferedTime: " + mVideoPlayerView.bufferedTime + ")");
            // Buffering progress shows the video is loading, so a retry icon left from an earlier
            // error is hidden.
            mRetryIcon.setVisibility(View.GONE);
            break;
        case "durationchange":
            log(event + " (duration: " + mVideoPlayerView.duration + ")");
            break;
        case "timeupdate":
        case "ad_timeupdate":
        case "seeking":
        case "seeked":
            log(event + " (currentTime: " + mVideoPlayerView.currentTime + ")");
            break;
        case "video_start":
        case "ad_start":
        case "ad_play":
        case "playing":
        case "end":
            log(event + " (ended: " + mVideoPlayerView.ended + ")");
            break;
        case "ad_pause":
        case "ad_end":
        case "video_end":
        case "play":
        case "fullscreenchange":
            log(event + " (fullscreen: " + mVideoPlayerView.fullscreen + ")");
            break;
        case "pause":
            log(event + " (paused: " + mVideoPlayerView.paused + ")");
            break;
        case "error":
            // Besides logging, an error shows the toast and retry icon so the user can reload.
            log(event + " (error: " + mVideoPlayerView.error.toString() + ")");
            displayVideoError();
            break;
        case "rebuffer":
            log(event + " (rebuffering: " + mVideoPlayerView.rebuffering + ")");
            break;
        case "qualitiesavailable":
            log(event + " (qualities: " + mVideoPlayerView.qualities + ")");
            break;
        case "qualitychange":
            log(event + " (quality: " + mVideoPlayerView.quality + ")");
            break;
        case "subtitlesavailable":
            log(event + " (subtitles: " + mVideoPlayerView.subtitles + ")");
            break;
        case "subtitlechange":
            log(event + " (subtitle: " + mVideoPlayerView.subtitle + ")");
            break;
        }

    }

    private void log(String message) {
    }

}
