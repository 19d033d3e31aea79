/*
 * Shows a notice about the app's package variants, attached to a given window token, with no
 * dismiss callback. The layout is built in onCreate, and the close button cancels the dialog. A
 * paid build shows only the paid panel, with a positive label. Otherwise the free panel's message
 * is chosen from the pair of this app's package name and the caller's package name, and the
 * positive button is hidden.
 */
package com.solrefen.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.client.PackageEntry;
import com.solrefen.android.client.PackageRegistry;

public final class PackageNoticeDialog extends TokenDialog {

  private final PackageEntry clientInfo;

  public PackageNoticeDialog(Context context, PackageEntry clientInfo,
                             IBinder windowToken) {
    super(context, windowToken, null);
    this.clientInfo = clientInfo;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // TokenDialog's onContentChanged picks up the two button fields once this layout is set.
    setContentView(LayoutIds.package_notice_dialog);
    View view = findViewById(ViewIds.notice_root);
    // Sets the root width to 85% of the screen width before the window is shown.
    view.getLayoutParams().width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
    Button button = (Button) this.findViewById(ViewIds.negative_button);
    button.setText(StringIds.notice_close);
    // Cancelling goes through TokenDialog.cancel, which marks the dialog cancelled and dismisses
    // it.
    button.setOnClickListener(new PackageNoticeDismissListener(this));
    if (PackageRegistry.isPaidBuild(getContext())) {
      findViewById(ViewIds.notice_free_panel).setVisibility(View.GONE);
      ((Button)findViewById(ViewIds.positive_button)).setText(StringIds.notice_positive);
    } else {
      findViewById(ViewIds.notice_paid_panel).setVisibility(View.GONE);
      TextView textView = (TextView)findViewById(ViewIds.notice_message);
      String currentClient = getContext().getPackageName();
      String callerClient = clientInfo.packageName;
      // Pairs not matched below leave the layout's message text unchanged, e.g. the base package
      // with the base package as caller.
      boolean isPackageP = currentClient.equals("com.solrefen.android.p");
      boolean isTabletPackageP = currentClient.equals("com.solrefen.android.tablet.p");
      boolean isBasePackage = currentClient.equals("com.solrefen.android");
      boolean isTabletPackage = currentClient.equals("com.solrefen.android.tablet");
      if (isPackageP) {
        if (callerClient.equals("com.solrefen.android")) {
          textView.setText(StringIds.notice_phone_versions);
        } else if (callerClient.equals("com.solrefen.android.tablet.p")) {
          textView.setText(StringIds.notice_phone_tablet_paid);
        }
      } else if (isTabletPackageP) {
        if (callerClient.equals("com.solrefen.android")) {
          textView.setText(StringIds.notice_tablet_paid_phone);
        } else if (callerClient.equals("com.solrefen.android.tablet")) {
          textView.setText(StringIds.notice_tablet_versions);
        }
      } else if (isBasePackage) {
        if (callerClient.equals("com.solrefen.android.p")) {
          textView.setText(StringIds.notice_phone_versions);
        } else if (callerClient.equals("com.solrefen.android.tablet.p")) {
          textView.setText(StringIds.notice_phone_tablet_paid);
        }
      } else if (isTabletPackage) {
        if (callerClient.equals("com.solrefen.android.tablet.p")) {
          textView.setText(StringIds.notice_tablet_versions);
        }
      }
      ((Button)findViewById(ViewIds.positive_button)).setVisibility(View.GONE);
    }
  }
}
