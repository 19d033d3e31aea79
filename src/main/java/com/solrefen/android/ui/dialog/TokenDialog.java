/*
 * Dialog attached to a caller-supplied window token and 85% of the screen wide, which neither the
 * back key nor outside touches can close. The two buttons are looked up again after each
 * setContentView. cancel() records the cancellation before closing, and dismiss() runs the
 * optional DismissCallback after the window is gone.
 */
package com.solrefen.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solrefen.android.AppStyles;
import com.solrefen.android.ViewIds;

public class TokenDialog extends Dialog {

    protected boolean cancelled = false;

    protected Button firstButton;
    protected Button secondButton;
    private DismissCallback callback;

    public TokenDialog(Context context, IBinder windowToken, DismissCallback callback) {
        super(context, AppStyles.dialog_theme);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = windowToken;
        lp.width = (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.callback = callback;
     }


    @Override
    public void onContentChanged() {
        super.onContentChanged();
        firstButton = (Button) this.findViewById(ViewIds.negative_button);
        secondButton = (Button) this.findViewById(ViewIds.positive_button);
    }

    @Override
    public void cancel() {
        // Set before super.cancel(), so subclasses see it during the dismissal that follows.
        cancelled = true;
        super.cancel();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (callback != null) {
            DismissCallback callback = this.callback;
            boolean wasCancelled = cancelled;        
            callback.onDismissed();
            // Clearing the field makes the callback run at most once, even though dismiss() is
            // reached again right after cancel().
            this.callback = null;
        }

    }

}
