/*
 * Embeds a YouTube player fragment that, once initialized with the key from resources, loads the
 * app's video, reports playback events to Analytics and ties ads to playback. One interstitial is
 * loaded at creation; it is shown when the user pauses before the video ends, and after the rating
 * prompt when the video ends. mVideoEnded, cleared on each start, limits end handling to once per
 * play and suppresses pause tracking and ads after the end. The player is released when the
 * fragment is destroyed.
 */
package com.calnotro.main;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.calnotro.R;
import com.calnotro.helpers.Analytics;
import com.calnotro.helpers.Monetize;
import com.calnotro.helpers.Rate;
import com.calnotro.helpers.Utils;

public class YoutubeFragment extends YouTubePlayerFragment {

    /**
     * Null until initialization succeeds and reset to null on failure; onDestroy releases it only
     * when set.
     */
    private YouTubePlayer mPlayer;
    private boolean mVideoEnded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded once per fragment creation and captured by both listeners below, so every ad they
        // show comes from this one interstitial.
        final Monetize.AdWorker interstitial = Monetize.loadInterstitial(getActivity(), "video", 0, R.string.admob_video_interstitial);

        initialize(getString(R.string.youtube), new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
                mPlayer = player;
                mPlayer.setShowFullscreenButton(false);
                mPlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String videoId) {

                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {
                        mVideoEnded = false;
                        Analytics.trackEvent(getActivity(), "video", "started");
                    }

                    @Override
                    public void onVideoEnded() {
                        // Repeated end callbacks within one play give a single tracking event and
                        // a single rating prompt; onVideoStarted clears the flag for the next
                        // play.
                        if (!mVideoEnded) {
                            mVideoEnded = true;
                            Analytics.trackEvent(getActivity(), "video", "ended", true);

                            // Passed as both callbacks of Rate.show, so the interstitial follows
                            // either outcome of the prompt.
                            Runnable showAds = new Runnable() {

                                @Override
                                public void run() {
                                    interstitial.show();
                                }
                            };

                            Rate.show(getActivity(), false, showAds, showAds);
                        }
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason reason) {
                        Analytics.trackEvent(getActivity(), "video", "error");
                        Utils.log("YOUTUBE", "Error: " + reason.toString());
                        // Any playback error reloads the same video id from resources.
                        mPlayer.loadVideo(getString(R.string.app_video));
                    }
                });

                mPlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

                    @Override
                    public void onSeekTo(int newPositionMillis) {
                        Analytics.trackEvent(getActivity(), "video", "seek");
                    }

                    @Override
                    public void onPlaying() {
                        Analytics.trackEvent(getActivity(), "video", "play");
                    }

                    @Override
                    public void onPaused() {
                        // Pauses after the video has ended are neither tracked nor followed by an
                        // ad.
                        if (!mVideoEnded) {
                            Analytics.trackEvent(getActivity(), "video", "pause");
                            interstitial.show();
                        }
                    }

                    @Override
                    public void onBuffering(boolean isBuffering) {

                    }

                    @Override
                    public void onStopped() {
                        Analytics.trackEvent(getActivity(), "video", "stop");
                    }
                });

                // A restored player resumes its earlier state, so the video is loaded only on a
                // fresh initialization.
                if (!restored) {
                    mPlayer.loadVideo(getString(R.string.app_video));
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult reason) {
                mPlayer = null;
                Analytics.trackEvent(getActivity(), "video", "failure");
                Utils.log("YOUTUBE", "Failure: " + reason.toString());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }
}
