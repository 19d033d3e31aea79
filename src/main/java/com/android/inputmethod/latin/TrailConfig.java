package com.android.inputmethod.latin;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.touch.KeyHighlight;

/** Simple container for properties describing how a trail should behave. */
final class TrailConfig
{
    KeyHighlight sourceSettings;
    public final int trailColor;
    public final float startWidth;
    public final float endWidth;
    // How long the core of the trail remains opaque.
    public final int delayMs;
    // How long the trail takes to fade away.
    public final int fadeMs;
    public final int totalMs;
    public final int segmentCount;
    public boolean hasShadow;
    public final float widthScale;
    public final float shadowScale;

    public TrailConfig(KeyHighlight highlightSettings, KeyboardTheme2 keyboardTheme)
    {
        sourceSettings = highlightSettings;
        this.trailColor = keyboardTheme.getTrailColor();
        this.startWidth = keyboardTheme.getTrailStartWidth();
        this.endWidth = keyboardTheme.getTrailEndWidth();
        this.delayMs = keyboardTheme.getTrailFadeDelay();
        this.fadeMs = keyboardTheme.getTrailFadeDuration();
        // Samples older than totalMs are dropped from the trail.
        this.totalMs = delayMs + fadeMs;
        this.segmentCount = keyboardTheme.getTrailSegmentCount();

        // Theme values are percentages: 150 becomes 1.5.
        this.widthScale = keyboardTheme.getTrailWidthScale() / 100f;
        final int shadowScale = keyboardTheme.getTrailShadowScale();
        // A shadow scale of zero or less disables the shadow.
        this.hasShadow = shadowScale > 0;
        this.shadowScale = shadowScale / 100f;
    }
}
