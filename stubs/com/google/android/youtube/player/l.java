// Stand-in for the YouTube player API's thumbnail loader (an outside video service, not rebuilt).
// It fetches nothing: setting a video reports the view as loaded with the image it already shows.
package com.google.android.youtube.player;

public class l {
    private final YouTubeThumbnailView view;
    private o listener;
    private String videoId;
    private boolean released;

    l(YouTubeThumbnailView view) {
        this.view = view;
    }

    /** Sets the listener told when a thumbnail has loaded. */
    public void a(o listener) {
        this.listener = listener;
    }

    /** Shows the thumbnail of a video. */
    public void a(String videoId) {
        if (released) {
            throw new IllegalStateException("loader released");
        }
        this.videoId = videoId;
        if (listener != null) {
            listener.a(view);
        }
    }

    /** Releases the loader. */
    public void a() {
        released = true;
    }
}
