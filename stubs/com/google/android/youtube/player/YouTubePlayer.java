package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (the API is served by no registry
 * here): only the members the app calls. No video is played; see YouTubePlayerView.
 */
public interface YouTubePlayer {

    /** Loads and (in the real player) plays the video with this YouTube id. */
    void loadVideo(String videoId);

    /** Something that can hand out a player, such as YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told whether the player could be set up. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
