/*
 * Callback object VideoListAdapter hands to each new row's thumbnail view; it implements n and o.
 * The two-argument a passes itself to l1.a, records l1 in the adapter's thumbnailLoaders under
 * that view, shows the placeholder and hands l1 the view's tag, which getView always sets to a
 * video id. The other two callbacks only restore the placeholder.
 */
package com.solrefen.android.ui.tutorial.youtube;

import com.solrefen.android.DrawableIds;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.android.youtube.player.l;
import com.google.android.youtube.player.n;
import com.google.android.youtube.player.o;

final class ThumbnailCallbacks
    implements n, o
{

    final VideoListAdapter adapter;

    private ThumbnailCallbacks(VideoListAdapter videolistadapter)
    {
        adapter = videolistadapter;
    }

    ThumbnailCallbacks(VideoListAdapter videolistadapter, byte byte0)
    {
        this(videolistadapter);
    }

    public final void a(YouTubeThumbnailView youtubethumbnailview, l l1)
    {
        l1.a(this);
        adapter.thumbnailLoaders.put(youtubethumbnailview, l1);
        youtubethumbnailview.setImageResource(DrawableIds.thumbnailPlaceholder);
        l1.a((String)youtubethumbnailview.getTag());
    }

    public final void a(YouTubeThumbnailView youtubethumbnailview)
    {
        youtubethumbnailview.setImageResource(DrawableIds.thumbnailPlaceholder);
    }

    public final void b(YouTubeThumbnailView youtubethumbnailview)
    {
        youtubethumbnailview.setImageResource(DrawableIds.thumbnailPlaceholder);
    }
}
