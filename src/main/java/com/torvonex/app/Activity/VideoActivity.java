/*
 * Plays one YouTube video whose id arrives in the launching Intent's "videoId" extra. onCreate
 * starts player initialization with apiKey, and on success the video is loaded unless the player
 * was restored. On a recoverable failure the library's error dialog is shown with request code 1,
 * and its result in onActivityResult starts initialization again with the same key.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoActivity  extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    YouTubePlayerView playerView;
    String apiKey = "YOUR_YOUTUBE_API_KEY";
    String logTag = "VideoActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        new ActivityHelper(this).init();
        playerView = (YouTubePlayerView)findViewById(R.id.youtubeviewcontrol);
        playerView.initialize(apiKey,this);
    }

    /**
     * Returns the same view that onCreate initialized, so a retry reuses it.
     */
    protected YouTubePlayer.Provider getPlayerProvider(){
        return playerView;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        if(errorReason.isUserRecoverableError()){
            // Request code 1 here is the one onActivityResult checks before retrying;
            // non-recoverable errors only show a toast.
            errorReason.getErrorDialog(this, 1).show();
        }else{
            Toast.makeText(this, "Error Intializing Youtube Player", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // getExtras() returns null when the Intent has no extras, so the launcher must supply
        // videoId or this line throws.
        String videoId = getIntent().getExtras().getString("videoId");
        // Hand the requested video id to the player, unless the player was restored with it
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry initialization after the recovery dialog returns
        if (requestCode == 1) {
            getPlayerProvider().initialize(apiKey, this);
        }
    }
}
