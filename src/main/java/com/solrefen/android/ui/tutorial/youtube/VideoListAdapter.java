/*
 * Adapter that renders VideoEntry rows with a thumbnail, title and description. New rows hand
 * their thumbnail view the shared ThumbnailCallbacks, which records a per-view object in
 * thumbnailLoaders; recycled rows reuse that object for the new video. showDetails hides or shows
 * the text, and each entry's selection flag decides how many description lines appear.
 */
package com.solrefen.android.ui.tutorial.youtube;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.ui.controls.callbacks.FilterableAdapter;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.android.youtube.player.l;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class VideoListAdapter extends FilterableAdapter {

    private final ThumbnailCallbacks thumbnailCallbacks;
    private final List thumbnailViews;

    /**
     * Filled by ThumbnailCallbacks and keyed by thumbnail view; an entry appears only after that
     * view's callback has run, not when the row is inflated.
     */
    final Map thumbnailLoaders;
    private final List videos;
    private final LayoutInflater inflater;
    private boolean showDetails;

    public final Object getItem(final int index) {
        return getVideo(index);
    }

    public VideoListAdapter(final Context context, final List videos) {
        super(context, 0, videos);
        this.videos = videos;
        this.thumbnailViews = new ArrayList();
        this.thumbnailLoaders = new HashMap();
        this.inflater = LayoutInflater.from(context);
        this.thumbnailCallbacks = new ThumbnailCallbacks(this, (byte) 0);
        this.showDetails = true;
    }

    /**
     * Calls a() on every recorded object; the map itself is left as is.
     */
    public final void releaseLoaders() {
        for (final l loader : (Collection<l>) this.thumbnailLoaders.values()) {
            loader.a();
        }
    }

    public final void setDetailsVisible(final boolean visible) {
        this.showDetails = visible;
        final Iterator localIterator = this.thumbnailViews.iterator();
        while (localIterator.hasNext()) {
            View view = (View) localIterator.next();
            view.findViewById(ViewIds.videoTitle)
                    .setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final int getCount() {
        return this.videos.size();
    }

    private VideoEntry getVideo(final int index) {
        return (VideoEntry) this.videos.get(index);
    }

    /**
     * Every row reports id 0.
     */
    public final long getItemId(final int index) {
        return 0L;
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        VideoEntry entry = getVideo(position);
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(LayoutIds.videoListItem, parent, false);
            final YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) view.findViewById(ViewIds.videoThumbnail);
            thumbnailView.setTag(entry.videoId);
            // The tag is set before this call because ThumbnailCallbacks reads it as the video id
            // once the view's callback arrives.
            thumbnailView.a("YOUR_YOUTUBE_API_KEY", this.thumbnailCallbacks);
        } else {
            final YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) view.findViewById(ViewIds.videoThumbnail);
            final l loader = (l) this.thumbnailLoaders.get(thumbnailView);
            // No map entry means the callback has not run yet, so only the tag changes and the
            // callback later uses the new id. Example: a row inflated for position 0 and recycled
            // for position 5 before its callback arrives loads position 5's video.
            if (loader == null) {
                thumbnailView.setTag(entry.videoId);
            } else {
                thumbnailView.setImageResource(DrawableIds.thumbnailPlaceholder);
                loader.a(entry.videoId);
            }
        }

        TextView title = (TextView) view.findViewById(ViewIds.videoTitle);
        title.setText(entry.title);
        // Visibility is set in both branches because a recycled row keeps whatever state it had
        // for its previous entry.
        if (!this.showDetails) {
        	title.setVisibility(View.GONE);
        } else {
        	title.setVisibility(View.VISIBLE);
        }
        TextView descText = (TextView)view.findViewById(ViewIds.videoDescription);
        descText.setText(entry.description);
        if (!this.showDetails) {
        	descText.setVisibility(View.GONE);
        } else {
        	descText.setVisibility(View.VISIBLE);    	
        }
        // The selected entry shows up to 50 description lines, the others 3.
        if (entry.isSelected()) {
        	descText.setMaxLines(50);
        	descText.setSelected(true);
        } else {
        	descText.setMaxLines(3);
        	descText.setSelected(false);        	 
        }
        return view;
    }

	/**
	 * Marks only entries equal to videoEntry as selected; VideoEntry does not override equals, so
	 * this matches by reference, and an entry not in the list clears every selection.
	 * notifyDataSetChanged makes getView redraw rows with the new line limits.
	 */
	public final void selectVideo(VideoEntry videoEntry) {
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			VideoEntry v = (VideoEntry) this.getVideo(i);
			if (v.equals(videoEntry)) {
				v.setSelected(true);
			} else { 
				v.setSelected(false);
			}
		}
		this.notifyDataSetChanged();
	}
}
