package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (the API is served by no
 * registry here). The real one hosts YouTubePlayerView; this one is a plain Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
