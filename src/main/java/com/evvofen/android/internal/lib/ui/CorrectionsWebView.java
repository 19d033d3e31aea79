/*
 * A WebView for the corrected text that turns link clicks into suggestion popups. setup stores the
 * SuggestionsPopup, turns off zoom, scrolling and long-press handling, and installs a client that
 * sends every URL load to SuggestionsPopup.handleUrl, together with the last touch-up point
 * recorded by onTouchEvent. setup must run before any link is followed, because the client calls
 * the popup stored there. A token set through setWindowToken replaces the view's own window token,
 * so popups anchored to this view can attach to another window.
 */
package com.evvofen.android.internal.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 Webview for the corrections;
 the webview pops up the suggestions when user clicks a correction
 */
public class CorrectionsWebView extends WebView {
    // suggestions popup host
    SuggestionsPopup logger;

    private IBinder windowToken;
    Point lastTouchPoint = new Point();

    public CorrectionsWebView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(false);
	}

	public CorrectionsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
	}

    public final void setup(SuggestionsPopup logger) {
        this.logger = logger;
        setSoundEffectsEnabled(false);
        setVerticalScrollBarEnabled(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // consumes long clicks
        setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true marks the long click as handled, so the WebView's own long-press
            // handling does not start.
            public final boolean onLongClick(View v) {
                return true;
            }
        });
        setLongClickable(false);
        setWebViewClient(new WebViewClient(){
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // ignore errors
            }

            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // Returns handleUrl's result, which is always true, so the WebView never loads the
                // link itself. A copy of the point is passed because showMenu shifts its y, which
                // would otherwise move lastTouchPoint.
                return logger.handleUrl(view, url, new Point(lastTouchPoint));
            }
        });
    }

    public boolean onTouchEvent (MotionEvent event) {
        // Only the release position is kept. The coordinates are relative to this view, which is
        // why showDialog adds the view's screen location.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchPoint.x = (int)event.getX();
            lastTouchPoint.y = (int)event.getY();
        }
        return super.onTouchEvent(event);
    }

    public final void setWindowToken(IBinder t) { windowToken = t; }

    @Override
    public IBinder getWindowToken() {
        // When no token has been set, the token of the window this view is attached to is used.
        if (windowToken != null) return windowToken;
        return super.getWindowToken();
    }
}
