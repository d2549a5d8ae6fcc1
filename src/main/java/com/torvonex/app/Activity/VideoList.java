/*
 * Fetches the video list once in onCreate with a GET that sends no headers, parses each entry into
 * a Video and gives the full list to VideoListAdapter on the ListView. Nothing is shown until the
 * reply arrives. A network failure or a malformed reply only shows a toast and leaves the list
 * empty.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.adapter.VideoListAdapter;
import com.torvonex.app.model.Video;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The video list VideoListAdapter fills: GET VIDEOS_URL,
 * one row per video; a row opens VideoActivity with its "videoId".
 */
public class VideoList extends AppCompatActivity {
    private ListView videoListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        videoListView = (ListView) findViewById(R.id.videolistview);
        // Called only here, so the list is not reloaded when the user comes back to the screen.
        loadVideos();
    }

    /** Reply: data.videos, each with video_id, title, description and image (a thumbnail URL). */
    private void loadVideos() {
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, ApiEndpoints.VIDEOS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The whole parse sits in one try, so a single malformed entry throws and no
                    // rows are shown at all, not even the valid ones.
                    JSONArray videosArray = new JSONObject(response).getJSONObject(getString(R.string.data)).getJSONArray("videos");
                    ArrayList<Video> videos = new ArrayList<>();
                    for (int i = 0; i < videosArray.length(); i++) {
                        JSONObject videoObject = videosArray.getJSONObject(i);
                        // video_id and title are required, since getString throws when they are
                        // absent; description and image fall back to an empty string through
                        // optString.
                        videos.add(new Video(videoObject.getString("video_id"), videoObject.getString("title"), videoObject.optString("description"),
                                videoObject.optString(getString(R.string.key_image))));
                    }
                    // The adapter is set once with the complete list, so rows appear in the
                    // server's order.
                    videoListView.setAdapter(new VideoListAdapter(VideoList.this, videos));
                } catch (JSONException e) {
                    ToastHelper.showToast(R.string.try_latter, VideoList.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // There is no retry; the user must reopen the screen to load again.
                ToastHelper.showToast(R.string.try_latter, VideoList.this);
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
