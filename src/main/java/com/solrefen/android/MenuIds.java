/*
 * Mirrors menu ids from R.menu. Autotext and word each have separate action-mode, context and list
 * menus, so an item added to one menu appears in none of the others.
 */
package com.solrefen.android;

/** Menu resource ids read by the code. */
public final class MenuIds {
    public static final int autotext_action_mode = R.menu.autotext_action_mode;
    public static final int autotext_context = R.menu.autotext_context;
    public static final int autotext_list = R.menu.autotext_list;
    public static final int font_selection = R.menu.font_selection;
    public static final int language_search = R.menu.language_search;
    public static final int main_menu = R.menu.main_menu;
    public static final int text_entry = R.menu.text_entry;
    public static final int word_action_mode = R.menu.word_action_mode;
    public static final int word_context = R.menu.word_context;
    public static final int word_list = R.menu.word_list;
}
