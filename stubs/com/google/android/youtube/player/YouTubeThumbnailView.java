// Stand-in for the YouTube player API's thumbnail view (an outside video service, not rebuilt).
// It loads nothing from the network: initialising hands the listener a loader at once.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {
    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Initialises the view with an API key; the listener gets the view's loader. */
    public void a(String apiKey, n listener) {
        listener.a(this, new l(this));
    }
}
