/*
 * Fills a ListView of videos with a network thumbnail, title and description per row, and starts
 * VideoActivity for a tapped row. Thumbnails load through the app-wide Volley ImageLoader from
 * AppController. The video id is written into a row TextView, and the click listener reads it back
 * from there.
 */
package com.torvonex.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonex.app.Activity.VideoActivity;
import com.torvonex.app.R;
import com.torvonex.app.model.Video;
import com.torvonex.app.util.AppController;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
    Activity activity;
    private LayoutInflater inflater;
    /**
     * Taken from the AppController singleton when the adapter is created, and fetched again in
     * getView if it is still null.
     */
    ImageLoader imageLoader = AppController.getInstance()
            .getImageLoader();
    ArrayList<Video> videos;

    public VideoListAdapter(Activity activity, ArrayList<Video> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int location) {
        return videos.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is taken from the activity on first use and kept for later rows.
        if (inflater == null)
            inflater = activity
                    .getLayoutInflater();
        // A recycled row is reused as is; only a missing row is inflated from videolist, without a
        // parent.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.videolist, null);


        if (imageLoader == null)

            imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView imageView = (NetworkImageView) convertView
                .findViewById(R.id.video_image);
        TextView title = (TextView) convertView.findViewById(R.id.video_title);
        TextView description = (TextView) convertView.findViewById(R.id.video_descriptio);
        final TextView url = (TextView) convertView.findViewById(R.id.tv_url);
        final TextView videoId=(TextView)convertView.findViewById(R.id.tv_videoId);
        LinearLayout videoRow=(LinearLayout)convertView.findViewById(R.id.asser);

        // The listener is set before the texts are filled, but it reads videoId's text only when
        // clicked. So it sends the id of the video the row shows at that moment, even after the
        // row has been recycled.
        videoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(v.getContext(), VideoActivity.class);
                intent.putExtra("videoId",videoId.getText().toString());
                v.getContext().startActivity(intent);
            }
        });
        // getting video data for the row
        Video video = videos.get(position);

        // thumbnail image
        imageView.setImageUrl(video.getImageUrl(), imageLoader);

        // This hidden text is the only place the click listener gets the id from, so it must be
        // set on every bind.
        videoId.setText(video.getVideoId());
        // title
        title.setText(video.getTitle());
        // description
        description.setText(video.getDescription());

        return convertView;
    }

}
