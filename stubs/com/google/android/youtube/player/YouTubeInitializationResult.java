// Stand-in for the YouTube Android Player API (not served): only the members the app calls.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, DEVELOPER_KEY_INVALID
}
