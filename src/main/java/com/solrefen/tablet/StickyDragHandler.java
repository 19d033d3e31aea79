/*
 * Positions, scales and fades the floating keyboard panels in response to messages posted to this
 * handler. A drag message (what 50) carries x_pos and y_pos in its data and moves the left, right
 * or full panel. When moving the split halves, the panels are pushed apart so they don't overlap,
 * and every move is snapped to the screen edges. Messages 52 and 53 scroll a toolbar or scale
 * panels by the resize_width and resize_height factors. Drags and scrolls call restartStickyTimer,
 * which hides every toolbar and schedules message 54; when that message arrives, every panel in
 * the list is faded out.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.settings.preferences.AppPreferences;

import java.util.List;

public final class StickyDragHandler extends Handler
{
    /**
     * Used only to read the display metrics that give screen size and density.
     */
    private final Context context;
    private TabletKeyboard2 leftPanel;
    private TabletKeyboard2 rightPanel;
    private TabletKeyboard2 fullPanel;
    /**
     * Fade delay in seconds; loadStickyTimeout leaves it at 0 unless the preference lies between
     * 10 and 240.
     */
    private int stickyTimeoutSeconds;
    /**
     * Panels, as TabletKeyboard2 objects, whose toolbars are hidden and which are faded as a
     * group; null means none are registered.
     */
    private List panels;
    /**
     * Bundle key whose true value marks a sticky drag, which sends the two halves to opposite
     * screen edges.
     */
    protected static String stickyDragKey;
    
    public StickyDragHandler(final Context context) {
        this.context = context;
        // Reading the delay here also schedules the first fade message.
        this.loadStickyTimeout();
    }
    
    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 50: {
                this.restartStickyTimer();
                final Bundle data = message.getData();
                int x;
                int y;
                if (data != null) {
                    x = data.getInt("x_pos", 0);
                    y = data.getInt("y_pos", 0);
                    // Only x is floored at 0; a negative y is later snapped to the top by
                    // positionPanel's under-80 rule.
                    if (x < 0) {
                        x = 0;
                    }
                }
                else {
                    y = 0;
                    x = 0;
                }
                final Point point = new Point(x, y);
                // A sticky drag uses only the y coordinate. The left panel is aimed at x equal to
                // the screen width and the right panel at x 0, both at that y. clampPanelX then
                // pulls the left panel back so it sits fully on screen.
                if (message.getData().getBoolean(StickyDragHandler.stickyDragKey)) {
                    final int stickyY = point.y;
                    if (this.rightPanel != null && this.leftPanel != null) {
                        this.positionPanel(this.leftPanel, new Point(GraphicKeyboardUtils.getDisplayMetrics2(this.context).widthPixels, stickyY), true);
                        this.positionPanel(this.rightPanel, new Point(0, stickyY), true);
                    }
                    break;
                }
                // A LEFT tag moves rightPanel and a RIGHT tag moves leftPanel. A FULL tag moves
                // fullPanel with overlap avoidance turned off.
                if (message.obj == KeyboardDock.LEFT) {
                    this.positionPanel(this.rightPanel, point, true);
                    break;
                }
                if (message.obj == KeyboardDock.RIGHT) {
                    this.positionPanel(this.leftPanel, point, true);
                    break;
                }
                if (message.obj == KeyboardDock.FULL) {
                    this.positionPanel(this.fullPanel, point, false);
                }
                break;
            }
            case 52: {
                this.restartStickyTimer();
                final Object obj = message.obj;
                // A missing resize key reads as 0.0, the Bundle.getDouble default.
                final double[] resizeSizes = getResizeSizes(message);
                if (obj == KeyboardDock.LEFT) {
                    if (this.leftPanel.isToolbarActive()) {
                        this.leftPanel.scrollToolbar(resizeSizes[0], resizeSizes[1]);
                    }
                }
                else if (obj == KeyboardDock.RIGHT && this.rightPanel.isToolbarActive()) {
                    this.rightPanel.scrollToolbar(resizeSizes[0], resizeSizes[1]);
                }
                // After any scroll the two halves are checked for overlap again.
                this.keepPanelsApart();
                break;
            }
            // Unlike drags and scrolls, scaling does not restart the fade timer.
            case 53: {
                final double[] resizeSizes = getResizeSizes(message);
                if (message.obj == KeyboardDock.FULL) {
                    if (this.fullPanel != null) {
                        this.fullPanel.scaleBy(resizeSizes[0], resizeSizes[1]);
                    }
                    break;
                }
                // The split halves scale together by the same factors, and only when both exist.
                // They are then separated again, since scaling changes their bounds.
                if (this.rightPanel == null || this.leftPanel == null) {
                    break;
                }
                this.rightPanel.scaleBy(resizeSizes[0], resizeSizes[1]);
                this.leftPanel.scaleBy(resizeSizes[0], resizeSizes[1]);
                this.keepPanelsApart();
                break;
            }
            case 54: {
                this.tickPanels();
                break;
            }
            default:
                break;
        }
    }
    
    private static double[] getResizeSizes(final Message message) {
        return new double[] { message.getData().getDouble("resize_width"), message.getData().getDouble("resize_height") };
    }
    
    /**
     * Resolves overlap after a scroll or scale by moving one half 10dp clear of the other.
     * Example: at density 2, with the left panel's left edge at 800 and a right panel 500 wide,
     * the right panel moves to x 800 - 20 - 500 = 280.
     */
    private void keepPanelsApart() {
        if (this.rightPanel == null || this.leftPanel == null) {
            return;
        }
        final DisplayMetrics metrics = GraphicKeyboardUtils.getDisplayMetrics2(this.context);
        final Rect bounds = this.leftPanel.getBounds(metrics);
        final Rect bounds2 = this.rightPanel.getBounds(metrics);
        if (bounds2.right > bounds.left || Rect.intersects(bounds2, bounds)) {
            // The right panel moves only if it is not already at the left screen edge. Otherwise
            // the left panel is pushed right of it and clamped.
            if (bounds2.left > 0) {
                this.rightPanel.setPosition((int)(bounds.left - metrics.density * 10.0f - bounds2.width()), bounds2.top);
                return;
            }
            this.leftPanel.setPosition(this.clampPanelX(this.leftPanel, (int)(bounds2.right + metrics.density * 10.0f), GraphicKeyboardUtils.getDisplayMetrics2(this.context)), bounds.top);
        }
    }
    
    /**
     * Moves a panel to point. When avoidOverlap is set and both halves exist, it first either
     * shifts the other half out of the way or pulls x back. It then clamps x, snaps y to the top
     * or bottom, and subtracts the toolbar offset.
     */
    private void positionPanel(final TabletKeyboard2 panel, final Point point, final boolean avoidOverlap) {
        final DisplayMetrics metrics = GraphicKeyboardUtils.getDisplayMetrics2(this.context);
        if (avoidOverlap) {
            int x = point.x;
            if (this.leftPanel != null && this.rightPanel != null) {
                final Rect bounds = this.leftPanel.getBounds(metrics);
                final Rect bounds2 = this.rightPanel.getBounds(metrics);
                if (panel == this.rightPanel) {
                    // The moving right panel collides once x plus 40dp reaches the left panel's
                    // left edge. If the left panel still has room on the right, it is pushed past
                    // the right panel's current right edge. Otherwise x is pulled back to 50dp
                    // before the left panel.
                    if (x + 40.0f * metrics.density >= bounds.left) {
                        if (bounds.right < metrics.widthPixels) {
                            this.leftPanel.setPosition((int)(bounds2.right + metrics.density * 10.0f), bounds.top);
                        }
                        else {
                            x = (int)(bounds.left - 50.0f * metrics.density);
                        }
                    }
                }
                else if (x <= bounds2.right) {
                    if (bounds2.left > 0) {
                        this.rightPanel.setPosition((int)(bounds.left - metrics.density * 10.0f - bounds2.width()), bounds2.top);
                    }
                    else {
                        x = (int)(bounds2.right + metrics.density * 10.0f);
                    }
                }
            }
            point.x = x;
        }
        point.x = this.clampPanelX(panel, point.x, metrics);
        int y = point.y;
        // A y under 80 px snaps to the top. A panel whose bottom would fall within 20 px of the
        // screen bottom snaps to y equal to the screen height.
        if (y < 80) {
            y = 0;
        }
        else if (panel.getPanelHeight() + y > metrics.heightPixels - 20) {
            y = metrics.heightPixels;
        }
        point.y = y;
        // The toolbar offset is subtracted after clamping, so the clamped value is the one
        // shifted.
        point.x -= panel.getToolbarOffset();
        panel.setPosition(point.x, point.y);
    }
    
    /**
     * For rightPanel, x is treated as the panel's right edge; for other panels it is the left
     * edge. A right edge within 30dp of the screen's right side snaps x to width minus panel
     * width, and a left edge under 20dp snaps x to 0. Example: width 1600, density 2, a 500-wide
     * left panel at x 1050 has its right edge at 1550, past 1540, so x becomes 1100.
     */
    private int clampPanelX(final TabletKeyboard2 panel, int x, final DisplayMetrics metrics) {
        final int leftX = panel == this.rightPanel ? x - panel.getPanelWidth() : x;
        if (((panel == this.rightPanel) ? x : (x + panel.getPanelWidth())) > metrics.widthPixels - 30.0f * metrics.density) {
            x = metrics.widthPixels - panel.getPanelWidth();
        }
        else if (leftX < 20.0f * metrics.density) {
            x = 0;
        }
        return x;
    }
    
    private void tickPanels() {
        // Fades each panel once and schedules nothing further; the next fade waits for the next
        // restartStickyTimer call.
        if (this.stickyTimeoutSeconds > 0 && this.panels != null) {
            for (int i = 0; i < this.panels.size(); ++i) {
                ((TabletKeyboard2)this.panels.get(i)).fadeOut();
            }
            return;
        }
        // With no delay or no panels, any pending fade message is dropped.
        this.removeMessages(54);
    }
    
    public final void restartStickyTimer() {
        // Removing first keeps at most one fade message pending.
        this.removeMessages(54);
        if (this.panels != null) {
            for (int i = 0; i < this.panels.size(); ++i) {
                ((TabletKeyboard2)this.panels.get(i)).hideToolbar();
            }
        }
        // Because loadStickyTimeout zeroes values under 10, only delays of 10 to 240 seconds
        // schedule a fade. Example: a delay of 30 posts message 54 after 30000 ms.
        if (this.stickyTimeoutSeconds > 9) {
            this.sendMessageDelayed(this.obtainMessage(54), this.stickyTimeoutSeconds * 1000);
        }
    }
    
    public final void setPanels(final List panels) {
        this.panels = panels;
    }
    
    public final void setRightPanel(final TabletKeyboard2 rightPanel) {
        this.rightPanel = rightPanel;
    }
    
    public final void setLeftPanel(final TabletKeyboard2 leftPanel) {
        this.leftPanel = leftPanel;
    }
    
    public final void setFullPanel(final TabletKeyboard2 fullPanel) {
        this.fullPanel = fullPanel;
    }
    
    public final void clearPanels() {
        this.panels = null;
        this.leftPanel = null;
        this.rightPanel = null;
        this.fullPanel = null;
    }
    
    public final void loadStickyTimeout() {
        this.removeMessages(54);
        this.stickyTimeoutSeconds = AppPreferences.getFloatingModeFadeoutDelay();
        // Values outside 10 to 240 disable fading by storing 0.
        if (this.stickyTimeoutSeconds <= 9 || this.stickyTimeoutSeconds > 240) {
            this.stickyTimeoutSeconds = 0;
        }
        this.restartStickyTimer();
    }
    
    static {
        StickyDragHandler.stickyDragKey = "sticky_drag";
    }
}
