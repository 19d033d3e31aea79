/*
 * Caches the views of one locale row, stored as the row's tag so LocaleAdapter finds them without
 * repeated lookups.
 */
package com.solrefen.android.ui.installation;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

final class ViewHolder {
    TextView title;
    TextView subtitle;
    TextView summary;
    ImageButton infoButton;
    CheckBox checkBox;
    View row;
}
