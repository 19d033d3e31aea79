/*
 * Keeps the floating keyboard panels in step with the keyboard service. showFloating first clears
 * whatever is shown, then builds or reuses one panel per KeyboardDock side and records the ones in
 * use in shown. It passes them to the StickyDragHandler and shows each with the last keyboard
 * given. dismiss undoes this, and release also drops the panels so the next show builds them with
 * the current viewMode. mode is the flag that a floating mode is up: once dismiss clears it,
 * setKeyboard and refreshFloating do nothing. As the TopViewProvider, the controller hands panels
 * one holder view per side.
 */
package com.solrefen.tablet;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.android.inputmethod.latin.LocaleKey;
import com.android.inputmethod.latin.TopRowMode;
import com.solrefen.android.emoji.EmojiPluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The floating modes of the tablet keyboard. The docked view is hidden and the keyboard is shown in
 * floating panels: one FULL panel, or a LEFT and a RIGHT panel with the halves of the split
 * keyboard. Each panel keeps its place and size per orientation (KeyboardPlacement); its toolbar
 * drags and resizes it through the StickyDragHandler.
 */
public final class TabletController implements TopViewProvider {

    /**
     * Static, so every controller passes the same manager to its panels; it is null until
     * setEmojiManager runs and is handed on as is.
     */
    private static EmojiPluginManager emojiManager;

    private LatinIME ime;
    private final StickyDragHandler dragHandler;
    /** Panels by KeyboardDock ordinal, created when first shown. */
    private final TabletKeyboard2[] panels = new TabletKeyboard2[3];
    /**
     * Holders for the row above each side's keys, by KeyboardDock ordinal; release leaves them
     * alone, so a rebuilt panel gets the same holder back.
     */
    private final View[] topViews = new View[3];
    /**
     * The built panels now on screen: FULL alone, or LEFT then RIGHT. Only dismiss empties it, and
     * most dispatch methods below reach only these panels.
     */
    private final List<TabletKeyboard2> shown = new ArrayList<TabletKeyboard2>();
    /** The floating mode shown, null while docked. */
    private KeyboardMode mode;
    private LatinKeyboardView dockedView;
    private int viewMode;
    // The keyboard last given, handed to panels when they are shown.
    private LocaleKey keyboardId;
    private TabletKeyboard keyboard;
    /**
     * keyboardType, shifted, locale and editor are set only here in setKeyboard; showFloating
     * hands these stored values to every panel it shows.
     */
    private int keyboardType;
    private boolean shifted;
    private Locale locale;
    private EditorInfo editor;

    public TabletController(final LatinIME ime) {
        this.ime = ime;
        dragHandler = new StickyDragHandler(ime);
    }

    public static void setEmojiManager(final EmojiPluginManager manager) {
        emojiManager = manager;
    }

    public final void setKeyboard(final LocaleKey id, final TabletKeyboard keyboard, final int keyboardType, final boolean shifted, final Locale locale,
            final EditorInfo editor) {
        keyboardId = id;
        this.keyboard = keyboard;
        this.keyboardType = keyboardType;
        this.shifted = shifted;
        this.locale = locale;
        this.editor = editor;
        // The values are stored even when they are not pushed. In a split mode with a keyboard
        // whose split is disabled, the shown halves keep their old keyboard, and the new one
        // reaches them on the next showFloating.
        if (mode != null && !(mode.isSplit() && keyboard.isSplitDisabled())) {
            for (final TabletKeyboard2 panel : shown) {
                panel.setKeyboard(id, keyboard, keyboardType, shifted, locale, emojiManager, editor);
            }
        }
    }

    /** Shows the keyboard in the panels of a floating mode, each at its saved place. */
    public final void showFloating(final KeyboardMode mode, final LatinKeyboardView view, final TabletKeyboard keyboard, final int viewMode,
            final LocaleKey id) {
        // dismiss empties shown and nulls mode first. panel() adds to shown on every call, so
        // without this a second show would list the same panel twice.
        dismiss();
        // Panels are built with a viewMode, so a different one drops them and the panel() calls
        // below build new ones.
        if (viewMode != this.viewMode) {
            release();
            this.viewMode = viewMode;
        }
        this.mode = mode;
        dockedView = view;
        keyboardId = id;
        this.keyboard = keyboard;
        // A full mode builds and lists only FULL; a split mode builds LEFT then RIGHT. The unused
        // slots go to the drag handler as null.
        final TabletKeyboard2 full = mode.isSplit() ? null : panel(KeyboardDock.FULL);
        final TabletKeyboard2 left = mode.isSplit() ? panel(KeyboardDock.LEFT) : null;
        final TabletKeyboard2 right = mode.isSplit() ? panel(KeyboardDock.RIGHT) : null;
        dragHandler.setFullPanel(full);
        dragHandler.setLeftPanel(left);
        dragHandler.setRightPanel(right);
        dragHandler.setPanels(shown);
        // Order per panel: the view, then the keyboard with the values stored by setKeyboard, then
        // show.
        for (final TabletKeyboard2 panel : shown) {
            panel.attachView(view);
            panel.setKeyboard(id, keyboard, keyboardType, shifted, locale, emojiManager, editor);
            panel.show(view);
        }
        dragHandler.restartStickyTimer();
    }

    private TabletKeyboard2 panel(final KeyboardDock side) {
        if (panels[side.ordinal()] == null) {
            panels[side.ordinal()] = new TabletKeyboard2(ime, viewMode, side, dragHandler, this);
        }
        shown.add(panels[side.ordinal()]);
        return panels[side.ordinal()];
    }

    /** Hides the panels, saving where they stand. */
    public final void dismiss() {
        // Pending work on the drag handler is dropped and its panels unhooked before the panels
        // are reset and hidden.
        dragHandler.removeCallbacksAndMessages(null);
        dragHandler.clearPanels();
        for (final TabletKeyboard2 panel : shown) {
            panel.reset();
            panel.dismiss();
        }
        shown.clear();
        mode = null;
    }

    /** Hides and drops the panels; they are built again when next shown. */
    public final void release() {
        dismiss();
        for (int i = 0; i < panels.length; i++) {
            if (panels[i] != null) {
                panels[i].destroy();
                panels[i] = null;
            }
        }
    }

    public final void clearReferences() {
        release();
        ime = null;
        dockedView = null;
        keyboard = null;
        editor = null;
    }

    public final void attachKeyboardView(final LatinKeyboardView view, final boolean docked) {
        // The view is stored either way for the next showFloating; a floating view leaves the
        // shown panels on the view they were given.
        dockedView = view;
        if (docked) {
            dismiss();
        }
    }

    /** Panels hold views of the previous keyboard view's theme, so they are built anew. */
    public final void onKeyboardViewCreated() {
        // release also nulls mode, so the panels stay hidden until showFloating is called;
        // refreshFloating alone will not bring them back.
        release();
    }

    /** Shows the panels again, at the places saved for the current orientation. */
    public final void refreshFloating() {
        if (mode != null) {
            showFloating(mode, dockedView, keyboard, viewMode, keyboardId);
        }
    }

    public final void applyKeyboardTheme(final int theme) {
        // Read before release, which clears mode through dismiss.
        final KeyboardMode shownMode = mode;
        release();
        // Stored before showFloating, so its viewMode check sees no change and does not release a
        // second time; the panels release just dropped are rebuilt with the new theme.
        viewMode = theme;
        if (shownMode != null) {
            showFloating(shownMode, dockedView, keyboard, theme, keyboardId);
        }
    }

    public final void onResume() {
        dragHandler.loadStickyTimeout();
        for (final TabletKeyboard2 panel : shown) {
            panel.updateSettings();
        }
    }

    public final void setComposingText(final boolean active, final CharSequence text, final boolean fade) {
        for (final TabletKeyboard2 panel : shown) {
            panel.showSuggestion(active, text, fade);
        }
    }

    public final void setKeysSuppressed(final boolean suppressed) {
        for (final TabletKeyboard2 panel : shown) {
            panel.getKeyboardView().setKeysSuppressed(suppressed);
        }
    }

    public final void setTopRowEnabled(final boolean enabled) {
        for (final TabletKeyboard2 panel : shown) {
            panel.setToolbarVisible(enabled);
        }
    }

    public final void setTopRowCollapsed(final boolean collapsed) {
        for (final TabletKeyboard2 panel : shown) {
            panel.setToolbarMode(collapsed);
        }
    }

    public final void setTopRow(final boolean show, final TopRowMode topRowMode) {
        for (final TabletKeyboard2 panel : shown) {
            panel.setSuggestions(show, topRowMode);
        }
    }

    public final void setSplit(final boolean split) {
        // Unlike the other setters, this walks every built panel, shown or hidden, so a hidden
        // half already has the split setting when it is shown.
        for (final TabletKeyboard2 panel : panels) {
            if (panel != null) {
                panel.getKeyboardView().getKeyboardTheme().setSplitMode(split);
            }
        }
    }

    public final void setTabletFlag(final boolean visible) {
        for (final TabletKeyboard2 panel : shown) {
            panel.setKeyboardFlag(visible);
        }
    }

    public final void setKeyPreviewEnabled(final boolean enabled) {
        for (final TabletKeyboard2 panel : shown) {
            panel.setKeyPreviewEnabled(enabled);
        }
    }

    public final void redrawKeyboard() {
        for (final TabletKeyboard2 panel : shown) {
            panel.getKeyboardView().redrawKeyboard();
        }
    }

    @Override
    public final View getLeftView() {
        return topView(KeyboardDock.LEFT);
    }

    @Override
    public final View getRightView() {
        return topView(KeyboardDock.RIGHT);
    }

    @Override
    public final View getFullView() {
        return topView(KeyboardDock.FULL);
    }

    /** The row above a panel's keys, a holder for the views shown there. */
    private View topView(final KeyboardDock side) {
        // Built on first request with the service as its context, and kept across release for the
        // controller's whole life.
        if (topViews[side.ordinal()] == null) {
            topViews[side.ordinal()] = new FrameLayout(ime);
        }
        return topViews[side.ordinal()];
    }
}
