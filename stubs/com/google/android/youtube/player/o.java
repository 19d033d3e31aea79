// Stand-in for the YouTube player API's thumbnail-loaded listener (an outside video service, not rebuilt).
package com.google.android.youtube.player;

public interface o {
    /** The thumbnail of the view has loaded. */
    void a(YouTubeThumbnailView view);
}
