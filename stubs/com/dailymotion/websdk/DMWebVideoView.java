// Stand-in for Dailymotion's DMWebVideoView (not served): only the members the app calls.
// A WebView that loads the video's embed page; player events reach the listener through the
// JavaScript bridge "dmEvents" (onEvent(name, value)), which updates the public fields first.
package com.dailymotion.websdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class DMWebVideoView extends WebView {

    public interface Listener {
        void onEvent(String event);
    }

    public double bufferedTime = 0;
    public double duration = 0;
    public double currentTime = 0;
    public boolean ended = false;
    public boolean fullscreen = false;
    public boolean paused = true;
    public boolean rebuffering = false;
    public String error = null;
    public String qualities = null;
    public String quality = null;
    public String subtitles = null;
    public String subtitle = null;

    private String mVideoId;
    private boolean mAutoPlay;
    private Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DMWebVideoView(Context context) {
        this(context, null);
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "dmEvents");
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setEventListener(Listener listener) {
        mListener = listener;
    }

    public void load() {
        loadUrl("https://www.dailymotion.com/embed/video/" + mVideoId + "?autoplay=" + (mAutoPlay ? 1 : 0) + "&api=dmEvents");
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void hideVideoView() {
        fullscreen = false;
        if (mListener != null) {
            mListener.onEvent("fullscreenchange");
        }
    }

    private void dispatch(String event, String value) {
        switch (event) {
        case "progress":
            bufferedTime = number(value, bufferedTime);
            break;
        case "durationchange":
            duration = number(value, duration);
            break;
        case "timeupdate":
        case "ad_timeupdate":
        case "seeking":
        case "seeked":
            currentTime = number(value, currentTime);
            break;
        case "start":
        case "video_start":
            ended = false;
            break;
        case "play":
        case "playing":
            paused = false;
            break;
        case "pause":
            paused = true;
            break;
        case "end":
        case "video_end":
            ended = true;
            break;
        case "fullscreenchange":
            fullscreen = Boolean.parseBoolean(value);
            break;
        case "rebuffer":
            rebuffering = Boolean.parseBoolean(value);
            break;
        case "error":
            error = value != null ? value : "error";
            break;
        case "qualitiesavailable":
            qualities = value;
            break;
        case "qualitychange":
            quality = value;
            break;
        case "subtitlesavailable":
            subtitles = value;
            break;
        case "subtitlechange":
            subtitle = value;
            break;
        }
        if (mListener != null) {
            mListener.onEvent(event);
        }
    }

    private static double number(String value, double fallback) {
        try {
            return value != null ? Double.parseDouble(value) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private class Bridge {

        @JavascriptInterface
        public void onEvent(final String event, final String value) {
            if (event == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event, value);
                }
            });
        }
    }
}
