/*
 * Loads a video feed in the background and lists one row per entry. onCreate picks the feed
 * address, and an AsyncTask downloads and parses it off the UI thread. onPostExecute then gives
 * the list to a VideoListAdapter. Taps use the adapter's selection state, and onDestroy lets the
 * adapter release its loaders.
 */
package com.solrefen.android.ui.tutorial.youtube;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.solrefen.android.AppIntents;
import com.solrefen.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The tutorial videos: the playlist-items feed at the "video_feed_url" setting (default: the
 * string of that name), one row per video. A tap shows the whole description, a second tap plays it.
 */
public class VideoChannelActivity extends ListActivity {
    private static final String TAG = VideoChannelActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored preference overrides the resource string; the resource is used only when no
        // value is stored.
        final String feed = PreferenceManager.getDefaultSharedPreferences(this).getString("video_feed_url", getString(R.string.video_feed_url));
        new AsyncTask<String, Void, List<VideoEntry>>() {
            @Override
            protected List<VideoEntry> doInBackground(String... urls) {
                final List<VideoEntry> videos = new ArrayList<VideoEntry>();
                try {
                    final InputStream in = new URL(urls[0]).openStream();
                    // The \\A delimiter makes Scanner return the whole stream as one token, which
                    // is parsed as one object whose items array holds the videos.
                    final JSONArray items = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("items");
                    in.close();
                    for (int i = 0; i < items.length(); i++) {
                        // A malformed item is logged and skipped, so the rest of the feed still
                        // shows.
                        try {
                            videos.add(new VideoEntry(items.getJSONObject(i)));
                        } catch (JSONException e) {
                            Log.w(TAG, "video skipped", e);
                        }
                    }
                } catch (Exception e) {
                    // Any other failure ends up here, including a bad address, unreadable stream
                    // or missing items array, and the list is returned with whatever was parsed
                    // before it.
                    Log.e(TAG, "video feed not read: " + urls[0], e);
                }
                return videos;
            }

            @Override
            protected void onPostExecute(List<VideoEntry> videos) {
                // Runs on the UI thread; an empty list still gets an adapter, just with no rows.
                setListAdapter(new VideoListAdapter(VideoChannelActivity.this, videos));
            }
        }.execute(feed);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        final VideoEntry video = (VideoEntry) getListAdapter().getItem(position);
        if (video.isSelected())
            AppIntents.openUrl(this, "https://www.youtube.com/watch?v=" + video.videoId);
        else
            ((VideoListAdapter) getListAdapter()).selectVideo(video);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is still null if the activity ends before the feed task finishes, so nothing
        // is released then.
        if (getListAdapter() != null)
            ((VideoListAdapter) getListAdapter()).releaseLoaders();
    }
}
