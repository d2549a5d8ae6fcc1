/*
 * Checks the video list against the stub server. The list loads two entries, and its second row
 * shows a title, a description and a loaded picture. Tapping that row's play control starts the
 * player with the entry's id. The player shows a watch-page link built from that id as text in its
 * player container.
 */
package com.torvonex.app.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoOfTheServersListIsHandedToThePlayerById() throws Exception {
        // Only the reset matters here; the server's reference is not needed.
        StubBackend.server();
        VideoList videos = Robolectric.buildActivity(VideoList.class).setup().get();
        ListView list = (ListView) videos.findViewById(R.id.videolistview);
        StubBackend.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // A ListView creates no children without layout; populateItems makes them, so
        // getChildAt(1) returns the second row.
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("Paying by QR code", text(row, R.id.video_title));
        assertEquals("Pay a merchant by scanning their code.", text(row, R.id.video_descriptio));
        // The picture arrives through a delayed hand-over, which awaitImage drives by advancing
        // the clock.
        StubBackend.awaitImage((ImageView) row.findViewById(R.id.video_image));

        row.findViewById(R.id.asser).performClick();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, StubBackend.awaitStarted(videos, VideoActivity.class)).setup().get();
        assertEquals("K9lM1nO3pQ5", player.getIntent().getStringExtra("videoId"));
        ViewGroup view = (ViewGroup) player.findViewById(R.id.youtubeviewcontrol);
        // The container's first child is a text view holding the link, with the id from the intent
        // placed after "watch?v=".
        assertEquals("https://www.youtube.com/watch?v=K9lM1nO3pQ5", ((TextView) view.getChildAt(0)).getText().toString());
    }
}
