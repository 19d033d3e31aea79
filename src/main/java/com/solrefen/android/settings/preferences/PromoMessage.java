/*
 * Defines promotional messages, each with a preference key, a display limit and two string ids, or
 * zero for none. isShown and reload ask AppPreferences about the message's count against its limit
 * and cache the answer in a per-constant enabled flag.
 */
package com.solrefen.android.settings.preferences;

import com.solrefen.android.StringIds;

public enum PromoMessage {

	TOP_ROW_SWIPE_TOGGLE ("show_top_row_message", 3, 0, 0),
	REVERSE_RTL_OPTION_MESSAGE("reverse_rtl_message", 1, 0, 0),
	FREE_PHONE_AND_PAID_PHONE_INSTALLED ("fp_pp_installed", 1, StringIds.duplicate_install_title, StringIds.free_phone_paid_phone_message),
	FREE_PHONE_AND_PAID_TABLET_INSTALLED("fp_pt_installed", 1, StringIds.duplicate_install_title, StringIds.free_phone_paid_tablet_message),
	FREE_TABLET_AND_PAID_TABLET_INSTALLED ("ft_pt_installed", 1, StringIds.duplicate_install_title, StringIds.free_tablet_paid_tablet_message),
	PAID_PHONE_AND_PAID_TABLET_INSTALLED ("pp_pt_installed", 1, StringIds.duplicate_install_title, StringIds.paid_phone_paid_tablet_message),
	GINGER_EXPLANATION_POPUP("ginger_desc_shown", 2, StringIds.ginger_popup_title, StringIds.ginger_popup_message),
	EMOJI_PREVIEW_MESSAGE("emoji_preview_noti", -1, StringIds.emoji_preview_message, StringIds.emoji_preview_message)
 	;
	
	private String messageKey;
	/**
	 * A limit of -1 means no limit: isShown then returns true without consulting preferences.
	 */
	private int displayLimit;	
	private boolean enabled = true;
	private int primaryFlag;
	private int secondaryFlag;

	private PromoMessage(String messageKey, int displayLimit, int primaryFlag, int secondaryFlag) {
		this.displayLimit = displayLimit;
		this.messageKey = messageKey;
		this.primaryFlag = primaryFlag;
		this.secondaryFlag = secondaryFlag;
	}
	
	public final String getMessageKey() {
		return messageKey;
	}
	public final int getDisplayLimit() {
		return displayLimit;
	}
	
	/**
	 * Once enabled turns false it stays false here, so later calls stop querying preferences until
	 * reload sets it again.
	 */
	public final boolean isShown() {
		if ( displayLimit != -1 )
			if ( enabled )
				enabled = AppPreferences.isUnderLimit(this);
		
		
		return displayLimit == -1 ? true : enabled;	
	}
	
	/**
	 * Replaces the cached flag with the answer of AppPreferences.incrementAndCheckLimit, for
	 * unlimited messages too.
	 */
	public final void reload() {
		enabled = AppPreferences.incrementAndCheckLimit(this);
	}

	public final int getPrimaryFlag() {
		return primaryFlag;
	}

	public final int getSecondaryFlag() {
		return secondaryFlag;
	}
}
