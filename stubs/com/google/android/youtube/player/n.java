// Stand-in for the YouTube player API's initialise listener (an outside video service, not rebuilt).
package com.google.android.youtube.player;

public interface n {
    /** The view is initialised and has this loader. */
    void a(YouTubeThumbnailView view, l loader);

    /** Initialising failed. */
    void b(YouTubeThumbnailView view);
}
