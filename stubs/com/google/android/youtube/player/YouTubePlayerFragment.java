// Stand-in for the YouTube Android Player API (not served): only the members the app calls.
// The real player is a service on the device; here initialize hands over a plain player at once
// (an empty developer key fails), and the player only reports events to its listeners.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public YouTubePlayerFragment() {
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            listener.onInitializationSuccess(this, new Player(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    // The stand-in player: end() and pause() act as the user reaching the end or pausing.
    public static class Player implements YouTubePlayer {

        private PlayerStateChangeListener mStateListener;
        private PlaybackEventListener mPlaybackListener;

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlaybackListener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            if (mStateListener != null) {
                mStateListener.onLoading();
                mStateListener.onLoaded(videoId);
                mStateListener.onVideoStarted();
            }
            if (mPlaybackListener != null) {
                mPlaybackListener.onPlaying();
            }
        }

        @Override
        public void release() {
            mStateListener = null;
            mPlaybackListener = null;
        }

        public void pause() {
            if (mPlaybackListener != null) {
                mPlaybackListener.onPaused();
            }
        }

        public void end() {
            if (mStateListener != null) {
                mStateListener.onVideoEnded();
            }
        }
    }
}
