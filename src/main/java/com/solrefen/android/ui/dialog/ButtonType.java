package com.solrefen.android.ui.dialog;

/**
 * The Enum ButtonType.
 */
public enum ButtonType
{
    /**
     * The first word of each name labels the positive button. The second labels the negative one.
     */
    Yes_No,
    Ok_Cancel,
    Ok,
    DownloadNow_Later;
}
