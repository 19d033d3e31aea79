/*
 * Maps keyboard keys and layout modes to Drawables, preferring a theme's own resource and falling
 * back to a built-in default. Nearly every getter passes a theme id and a DrawableIds default to
 * resolveDrawable, which loads a nonzero theme id from the theme context, otherwise the default
 * from the app context, and returns null when no id is left. setKeyIcon writes key.icon and, for
 * some function codes, replaces an existing hintIcon, while getKeyDrawable returns a drawable for
 * a key without changing it. A few getters skip the theme and read a fixed id from a passed
 * Context. Nothing is cached between calls, so each lookup asks the theme again.
 */
package com.solrefen.keyboard.keys;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.emoji.EmojiPluginManager;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.KeyboardMode;
import com.android.inputmethod.latin.TopRowMode;

/**
 * Only static methods and no fields, so every result depends solely on the arguments and on what
 * the theme and its contexts return at call time.
 */
public final class KeyIcons {

    /**
     * Returns the icon for a keyboard layout mode. Both full modes and any unlisted mode share the
     * full keyboard icon, so only the two split modes get their own. With a theme, ctx is never
     * read and may be null; without a theme, ctx must be non-null because every default is loaded
     * from it.
     */
    public static Drawable getKeyIcon(Context ctx, KeyboardTheme2 theme, KeyboardMode key) {
        Drawable drawable;

        if (null == theme) {
            // handle the case where the theme is null
            switch (key) {
                case DOCKED_SPLIT_KEYBOARD:
                    drawable = ctx.getResources().getDrawable(DrawableIds.split_keyboard);
                    break;
                case FLOATING_SPLIT_KEYBOARD:
                    drawable = ctx.getResources().getDrawable(DrawableIds.floating_split_keyboard);
                    break;
                case DOCKED_FULL_KEYBOARD:
                case FLOATING_FULL_KEYBOARD:
                default:
                    drawable = ctx.getResources().getDrawable(DrawableIds.full_keyboard);
                    break;
            }
        } else

            switch (key) {
                // Each case passes preview false, so a nonzero theme id always beats the default
                // here, unlike the pressed-aware getters below.
                case DOCKED_FULL_KEYBOARD:
                    drawable =
                            resolveDrawable(theme, theme.getFullKeyboardIconId(), DrawableIds.full_keyboard, false);
                    break;
                case DOCKED_SPLIT_KEYBOARD:
                    drawable = resolveDrawable(theme, theme.getSplitKeyboardIconId(), DrawableIds.split_keyboard, false);
                    break;
                case FLOATING_SPLIT_KEYBOARD:
                    drawable = resolveDrawable(theme, theme.getFloatingSplitKeyboardIconId(), DrawableIds.floating_split_keyboard, false);
                    break;
                case FLOATING_FULL_KEYBOARD:
                    drawable =
                            resolveDrawable(theme, theme.getFullKeyboardIconId(), DrawableIds.full_keyboard, false);
                    break;
                default:
                    drawable =
                            resolveDrawable(theme, theme.getFullKeyboardIconId(), DrawableIds.full_keyboard, false);
                    break;
            }

        return drawable;
    }

    /**
     * The theme must be non-null because its id is read before resolveDrawable runs. When pressed
     * is true, resolveDrawable ignores that id and loads primary_icon from the app context, the
     * same rule every getter with a pressed flag follows.
     */
    public static Drawable getPrimaryIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getPrimaryIconId(), DrawableIds.primary_icon, pressed);
    }

    public static Drawable getSecondaryIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getSecondaryIconId(), DrawableIds.secondary_icon, pressed);
    }

    public static Drawable getTertiaryIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getTertiaryIconId(), DrawableIds.tertiary_icon,
                pressed);
    }

    /**
     * Loads the tertiary default straight from ctx and never consults a theme, so it is the same
     * for every theme.
     */
    public static Drawable getDefaultIcon(Context ctx) {
        return ctx.getResources().getDrawable(DrawableIds.tertiary_icon);
    }

    public static Drawable getQuaternaryIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getQuaternaryIconId(), DrawableIds.quaternary_icon,
                pressed);
    }

    /**
     * No pressed flag: a nonzero theme label id is always used, and label_icon only covers a theme
     * id of 0.
     */
    public static Drawable getLabelIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getLabelIconId(), DrawableIds.label_icon, false);
    }

    /**
     * Chooses between two icon sets on each call. When the emoji plugin reports availability, the
     * theme's emoji id, or emoji_icon, is used; otherwise the smiley id, or smiley_icon. An icon
     * fetched earlier is not updated if availability later changes.
     */
    public static Drawable getEmojiIcon(KeyboardTheme2 theme) {
        final Drawable drawable;
        if (EmojiPluginManager.isEmojiAvailable()) {
            Feature feature = Feature.EMOJI;
            FeatureManager.isInitialized();
            drawable = resolveDrawable(theme, theme.getEmojiIconId(), DrawableIds.emoji_icon, false);
        } else {
            drawable = resolveDrawable(theme, theme.getSmileyIconId(), DrawableIds.smiley_icon, false);
        }
        return drawable;
    }

    public static Drawable getSpaceIcon(KeyboardTheme2 theme, boolean pressed) {

        return resolveDrawable(theme, theme.getSpaceIconId(), DrawableIds.space_icon, pressed);
    }

    public static Drawable getEnterIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getEnterIconId(), DrawableIds.enter_icon, pressed);
    }

    public static Drawable getDeleteIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getDeleteIconId(), DrawableIds.delete_icon, pressed);
    }

    /** The editing tools key: the theme's utils icon. */
    public static Drawable getMiscKeyIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getUtilsIcon(), DrawableIds.utils_icon, pressed);
    }

    public static Drawable getSearchIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getSearchIconId(), DrawableIds.search_icon, pressed);
    }

    public static Drawable getGoIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getGoIconId(), DrawableIds.go_icon, pressed);
    }

    /**
     * Reads go_icon from ctx with no theme lookup, the same default that getGoIcon falls back to.
     */
    public static Drawable getAltIcon(Context ctx) {
        return ctx.getResources().getDrawable(DrawableIds.go_icon);
    }

    public static Drawable getVoiceIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getVoiceIconId(), DrawableIds.voice_icon, pressed);
    }

    public static Drawable getLanguageIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getLanguageIconId(), DrawableIds.language_icon, pressed);
    }

    public static Drawable getMicIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getMicIconId(), DrawableIds.mic_icon, pressed);
    }

    /**
     * Reads mic_icon from ctx with no theme lookup, the same default that getMicIcon falls back
     * to.
     */
    public static Drawable getNextIcon(Context ctx) {
        return ctx.getResources().getDrawable(DrawableIds.mic_icon);
    }

    public static Drawable getShiftIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getShiftIconId(), DrawableIds.shift_icon, pressed);
    }

    /**
     * Caps has its own theme id but shares shift_icon as its default, so a theme without a caps
     * icon, or a pressed request, shows the default shift icon.
     */
    public static Drawable getCapsIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getCapsIconId(), DrawableIds.shift_icon, pressed);
    }

    /**
     * Reads shift_icon from ctx with no theme lookup, the same default that getShiftIcon and
     * getCapsIcon fall back to.
     */
    public static Drawable getTabIcon(Context ctx) {
        return ctx.getResources().getDrawable(DrawableIds.shift_icon);
    }

    public static Drawable getSettingsIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getSettingsIconId(), DrawableIds.settings_icon, pressed);
    }

    public static Drawable getCharIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getCharIconId(), DrawableIds.char_icon, false);
    }

    /**
     * The default id is 0, so this returns null whenever the theme's hint id is 0; callers must
     * handle a null Drawable.
     */
    public static Drawable getHintIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getHintIconId(), 0, false);
    }

    /**
     * Falls back to label_icon, the same default as getLabelIcon, so a theme without a symbol icon
     * shows the label default.
     */
    public static Drawable getSymbolIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getSymbolIconId(), DrawableIds.label_icon, false);
    }

    /**
     * Like getHintIcon, the default id is 0, so a theme case id of 0 yields null rather than a
     * Drawable.
     */
    public static Drawable getCaseIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getCaseIconId(), 0, false);
    }

    public static Drawable getNumericIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getNumericIconId(), DrawableIds.numeric_icon, pressed);
    }

    public static Drawable getSymbolsIcon(KeyboardTheme2 theme,
            boolean pressed) {

        return resolveDrawable(theme, theme.getSymbolsIconId(), DrawableIds.symbols_icon, pressed);
    }

    public static Drawable getEmojiKeyIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getEmojiKeyIconId(), DrawableIds.emoji_key_icon, pressed);
    }

    public static Drawable getMenuIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getMenuIconId(), DrawableIds.menu_icon, pressed);
    }

    public static Drawable getArrowIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getArrowIconId(), DrawableIds.arrow_icon, pressed);
    }

    public static Drawable getSwipeIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getSwipeIconId(), DrawableIds.swipe_icon, pressed);
    }

    public static Drawable getClipboardIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getClipboardIconId(), DrawableIds.clipboard_icon,
                pressed);
    }

    public static Drawable getUndoIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getUndoIconId(), DrawableIds.undo_icon, pressed);
    }

    public static Drawable getRedoIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getRedoIconId(), DrawableIds.redo_icon, pressed);
    }

    public static Drawable getCopyIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getCopyIconId(), DrawableIds.copy_icon, pressed);
    }

    public static Drawable getPasteIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getPasteIconId(), DrawableIds.paste_icon, pressed);
    }

    public static Drawable getCutIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getCutIconId(), DrawableIds.cut_icon, pressed);
    }

    /**
     * Private, like the punctuation and navigation getters below; these are reached only through
     * setKeyIcon and getKeyDrawable.
     */
    private static Drawable getSelectAllIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getSelectAllIconId(), DrawableIds.select_all_icon,
                pressed);
    }

    public static Drawable getHomeIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getHomeIconId(), DrawableIds.home_icon, pressed);
    }

    private static Drawable getBackIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getBackIconId(), DrawableIds.back_icon,
                pressed);
    }

    /**
     * Done, cancel and tab key icons take no pressed flag, so they never switch to the default
     * while a theme supplies its own id.
     */
    public static Drawable getDoneIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getDoneIconId(), DrawableIds.done_icon, false);
    }

    public static Drawable getCancelIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getCancelIconId(), DrawableIds.cancel_icon, false);
    }

    public static Drawable getTabKeyIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getTabKeyIconId(), DrawableIds.tab_key_icon, false);
    }

    /**
     * Falls back to char_icon, the same default getCharIcon uses, rather than a default of its
     * own.
     */
    public static Drawable getAltKeyIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getAltKeyIconId(), DrawableIds.char_icon,
                pressed);
    }

    private static Drawable getPrevIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getPrevIconId(), DrawableIds.prev_icon, pressed);
    }

    private static Drawable getNextKeyIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getNextKeyIconId(), DrawableIds.next_key_icon, pressed);
    }

    private static Drawable getPunctIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getPunctIconId(), DrawableIds.punct_icon, pressed);
    }

    private static Drawable getEllipsisIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getEllipsisIconId(), DrawableIds.ellipsis_icon, pressed);
    }

    private static Drawable getCommaIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getCommaIconId(), DrawableIds.comma_icon, pressed);
    }

    private static Drawable getPeriodIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getPeriodIconId(), DrawableIds.period_icon, pressed);
    }

    private static Drawable getSlashIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getSlashIconId(), DrawableIds.slash_icon, pressed);
    }

    private static Drawable getQuoteIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getQuoteIconId(), DrawableIds.quote_icon, pressed);
    }

    private static Drawable getBracketIcon(KeyboardTheme2 theme,
            boolean pressed) {
        return resolveDrawable(theme, theme.getBracketIconId(), DrawableIds.bracket_icon, pressed);
    }

    private static Drawable getDashIcon(KeyboardTheme2 theme, boolean pressed) {
        return resolveDrawable(theme, theme.getDashIconId(), DrawableIds.dash_icon, pressed);
    }

    /**
     * Key backgrounds. A theme without its own switcher or space key background uses its key
     * background, which getSymbolIcon loads.
     */
    public static Drawable getSwitcherKeyBackground(KeyboardTheme2 theme) {
        // A theme id of 0 falls back to label_icon, the default that getLabelIcon and
        // getSymbolIcon share; preview is false, so a nonzero theme id is always used.
        return resolveDrawable(theme, theme.getSwitcherOrKeyBackground(), DrawableIds.label_icon, false);
    }

    public static Drawable getSpaceKeyBackground(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getSpacebarBackground(), DrawableIds.label_icon, false);
    }

    /**
     * The theme's custom icon, or the switch preview when it has none.
     */
    public static Drawable getCustomIcon(KeyboardTheme2 theme, boolean pressed) {
        // A pressed request also returns the switch preview from the app context, even when the
        // theme has its own custom icon.
        return resolveDrawable(theme, theme.getCustomIconResId(), DrawableIds.ic_switch_preview, pressed);
    }

    public static Drawable getEscIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getEscIconId(), DrawableIds.esc_icon, false);
    }

    public static Drawable getInsertIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getInsertIconId(), DrawableIds.insert_icon, false);
    }

    public static Drawable getFunctionIcon(KeyboardTheme2 theme) {
        return resolveDrawable(theme, theme.getFunctionIconId(), DrawableIds.function_icon, false);
    }

    /**
     * Sets key.icon from keyCode and then may replace hintIcon from functionCode; the two steps
     * are independent, so one call can change both or neither. key must be an AItypeKey or the
     * cast throws ClassCastException. A keyCode matching no branch leaves key.icon as it was.
     * Every icon branch except the top-row one passes KeyboardTheme2.useDefaultIcons() as the
     * preview flag, so while it returns true those keys show app defaults instead of theme icons.
     */
    public static void setKeyIcon(KeyboardTheme2 theme, Keyboard.Key key, TopRowMode rowMode) {

        AItypeKey aKey = (AItypeKey) key;
        // Example: keyCode 10, useDefaultIcons() false and a theme clipboard id of 0 gives
        // clipboard_icon from the app context; with a nonzero theme id the theme's clipboard icon
        // is used.
        if (aKey.keyCode == -5) {

            key.icon =
                    getPrimaryIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == 10) {

            key.icon = getClipboardIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -465) {

            key.icon = getSelectAllIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -464) {

            key.icon = getBackIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -462) {

            key.icon = getMiscKeyIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -461) {

            key.icon = getNextKeyIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -458) {

            key.icon = getPrevIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -459) {

            key.icon = getPunctIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -452) {

            key.icon = getEllipsisIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -454) {

            key.icon = getCommaIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -450) {

            key.icon = getPeriodIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -456) {

            key.icon = getSlashIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -449) {

            key.icon = getQuoteIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -451) {

            key.icon = getBracketIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -448) {

            key.icon = getDashIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (aKey.keyCode == -903) {
            // The result of useDefaultIcons() is not used and preview is false, so a theme's
            // top-row id is shown even while other keys show defaults. rowMode is read only in
            // this branch and must be non-null when keyCode is -903.
            KeyboardTheme2.useDefaultIcons();
            final int resid;
            // The row icon depends only on the position of rowMode in its enum. Position 0 gets
            // the first icon, 1 gets the second, and every later value shares the other icon.
            // Reordering the TopRowMode constants changes which icon a row shows.
            if (rowMode.ordinal() == 0) {
                resid = theme.getTopRowFirstIconId();
                key.icon = resolveDrawable(theme, resid, DrawableIds.top_row_first_icon, false);
            } else if (rowMode.ordinal() == 1) {

                resid = theme.getTopRowSecondIconId();
                key.icon = resolveDrawable(theme, resid, DrawableIds.top_row_second_icon, false);
            } else {

                resid = theme.getTopRowOtherIconId();
                key.icon = resolveDrawable(theme, resid, DrawableIds.top_row_other_icon, false);
            }
        }

        else if (aKey.keyCode == -100) {

            // This keyCode check sits after the -903 branch; a key whose functionCode is -100 is
            // handled separately below and gets the search hint.
            key.icon = getUndoIcon(theme, KeyboardTheme2.useDefaultIcons());
        }
        // Hints are only replaced, never added: a key whose hintIcon is null keeps it null. The
        // switch reads functionCode, not keyCode, and codes outside the cases keep the existing
        // hint. Each case calls useDefaultHintIcons() but passes preview false, so a nonzero theme
        // hint id is always used.
        if (aKey.hintIcon != null) {
            final int resId;
            switch (aKey.functionCode) {

                case -465:

                    KeyboardTheme2.useDefaultHintIcons();

                    resId = theme.getSelectAllHintIconId();

                    aKey.hintIcon = resolveDrawable(theme, resId,
                            DrawableIds.select_all_hint_icon, false);
                    break;
                case -464:

                    KeyboardTheme2.useDefaultHintIcons();
                    resId = theme.getBackHintIconId();
                    aKey.hintIcon = resolveDrawable(theme, resId, DrawableIds.back_hint_icon,
                            false);

                    break;
                case -450:

                    KeyboardTheme2.useDefaultHintIcons();
                    resId = theme.getPeriodHintIconId();
                    aKey.hintIcon = resolveDrawable(theme, resId, DrawableIds.period_hint_icon,
                            false);

                    break;
                case -456:

                    KeyboardTheme2.useDefaultHintIcons();
                    resId = theme.getSlashHintIconId();
                    aKey.hintIcon = resolveDrawable(theme, resId, DrawableIds.slash_hint_icon,
                            false);

                    break;

                // -100 and -101 share the theme's search hint id and fall back to search_icon, not
                // a hint-specific default.
                case -100:
                case -101:

                    KeyboardTheme2.useDefaultHintIcons();
                    resId = theme.getSearchHintIconId();

                    aKey.hintIcon = resolveDrawable(theme, resId,
                            DrawableIds.search_icon, false);
                    break;
                case -452:

                    KeyboardTheme2.useDefaultHintIcons();
                    resId = theme.getEllipsisHintIconId();
                    aKey.hintIcon = resolveDrawable(theme, resId,
                            DrawableIds.ellipsis_hint_icon, false);
                    break;
                case -454:

                    KeyboardTheme2.useDefaultHintIcons();
                    resId = theme.getCommaHintIconId();
                    aKey.hintIcon = resolveDrawable(theme, resId,
                            DrawableIds.comma_hint_icon, false);
                    break;
                // -102 uses the theme's go icon id with go_icon as default, the same pair
                // getGoIcon resolves, as its hint.
                case -102:
                    KeyboardTheme2.useDefaultHintIcons();
                    resId = theme.getGoIconId();
                    aKey.hintIcon = resolveDrawable(theme, resId,
                            DrawableIds.go_icon, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns a drawable for key without modifying it. A nonzero functionCode takes precedence
     * over keyCode: functionCode -450 with keyCode 46 picks the period icon, while functionCode 0
     * with keyCode -5 picks the primary icon. Unlike setKeyIcon, there is no top-row or undo
     * branch, so those codes reach the final fallback.
     */
    public static Drawable getKeyDrawable(KeyboardTheme2 theme, AItypeKey key) {

        Drawable drawable;
        int keyCode = key.functionCode == 0 ? key.keyCode : key.functionCode;
        if (keyCode == -5) {

            drawable =
                    getPrimaryIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == 10) {

            drawable = getClipboardIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -465) {

            drawable = getSelectAllIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -464) {

            drawable = getBackIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -462) {

            drawable = getMiscKeyIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -461) {

            drawable = getNextKeyIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -458) {

            drawable = getPrevIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -459) {

            drawable = getPunctIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -452) {

            drawable = getEllipsisIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -454) {

            drawable = getCommaIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -450) {

            drawable = getPeriodIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -456) {

            drawable = getSlashIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -449) {

            drawable = getQuoteIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -451) {

            drawable = getBracketIcon(theme, KeyboardTheme2.useDefaultIcons());

        } else if (keyCode == -448) {
            drawable = getDashIcon(theme, KeyboardTheme2.useDefaultIcons());
        } else {
            // Any other code loads key.hintPreviewResId from the app context with no theme lookup;
            // that id has to be a valid resource, because this path lacks the zero check
            // resolveDrawable applies.
            KeyboardTheme2.useDefaultIcons();
            Context ctx = theme.getAppContext();

            drawable = ctx.getResources()
                    .getDrawable(key.hintPreviewResId);
        }

        return drawable;
    }

    /**
     * Chooses which Resources and id to load. Example: customId 0 with defId shift_icon loads
     * shift_icon from the app context; a nonzero customId is loaded from the theme context, so a
     * theme id is resolved against the theme's own resources; preview true always gives defId from
     * the app context.
     */
    private static Drawable resolveDrawable(
            KeyboardTheme2 theme, int customId,
            int defId, boolean preview) {

        Context ctx;
        int realId;
        if (customId == 0) {
            ctx = theme.getAppContext();
            realId = defId;
        } else {
            ctx = theme.getThemeContext();
            realId = customId;
        }

        // A preview request always reads the default id from the app context, even when customId
        // came from the theme, so this step must stay after the choice of realId.
        if (preview) {
            ctx = theme.getAppContext();
            realId = defId;
        }

        // Returns null instead of calling getDrawable with id 0, which is not a valid resource id.
        // This needs defId to be 0, as in getHintIcon and getCaseIcon, with either a theme id of 0
        // or preview set.
        if (realId == 0) {
            return null;
        }

        return ctx.getResources()
                .getDrawable(realId);
    }
}
