/*
 * Builds a MessageDialog whose body is four text fields (title, subtitle, detail and footer), each
 * set once from the constructor arguments. The back key and outside touches do not close it, and
 * the standard title row is hidden. The inflated layout replaces the scroll area's content, which
 * is why the lookups after it find its views.
 */
package com.solrefen.android.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.solrefen.android.ViewIds;
import com.solrefen.android.LayoutIds;

/**
 * Info dialogs with 4 text views: title, subtitle, detail, footer
 *
 */
public final class InfoDialog extends MessageDialog {

    private TextView titleView2;
    private TextView subtitleView;
    private TextView detailView;
    private TextView footerView;

    public InfoDialog(Context context, String title, String subtitle, String detail, String footer) {
        super(context);
        setCancelable(false);  // no back key
        setCanceledOnTouchOutside(false);
        hideTitle();
        setCustomView(LayoutInflater.from(context).inflate(LayoutIds.info_dialog,null));
        titleView2 = (TextView)findViewById(ViewIds.info_title);
        subtitleView = (TextView)findViewById(ViewIds.info_subtitle);
        detailView = (TextView)findViewById(ViewIds.info_detail);
        footerView = (TextView)findViewById(ViewIds.info_footer);
        this.titleView2.setText(title);
        this.subtitleView.setText(subtitle);
        this.detailView.setText(detail);
        this.footerView.setText(footer);

    }
}
