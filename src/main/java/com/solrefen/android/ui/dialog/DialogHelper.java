package com.solrefen.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solrefen.android.StringIds;

/**
 * The Class DialogHelper.
 */
public class DialogHelper
{
    private static String TAG = DialogHelper.class.getCanonicalName();

    /**
     * Show dialog.
     *
     * @param context         the view
     * @param onClickListener the click listener
     * @param title           the title
     * @param message         the message
     * @param okButtonText    the ok button text
     */
    public static void showDialog(View context, OnClickListener onClickListener,
                                  String title, String message, String okButtonText)
    {
        showDialogWithToken(null, context, onClickListener, title, message,
                            okButtonText, null, 0, false);
    }

    /**
     * Cancelable is false, so the dialog closes only through its buttons. Any label left null
     * means that button is not added. One listener serves both buttons.
     */
    private static void buildAndShow(IBinder token, Context context, OnClickListener onClickListener, String title,
                                     String message, String okButtonText, String cancelLabel, int iconId, boolean showCancelButton)
    {
        Context appContext = (null != token) ? context.getApplicationContext() : context;
        MessageDialog helpDialog = new MessageDialog(appContext);
        helpDialog.setCancelable(false);
        if (okButtonText != null)
        {
            helpDialog.setPositiveButton(okButtonText, onClickListener);
        }

        if (cancelLabel != null)
        {
            helpDialog.setNegativeButton(cancelLabel, onClickListener);
        }

        helpDialog.setTitle(title);
        helpDialog.setMessage(message);
        Window dialogWindow = helpDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // This attached-dialog type depends on the token below. With a null token, lp.token keeps
        // whatever the window already had.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        if (null != token)
        {
            lp.token = token;
        }
        dialogWindow.setAttributes(lp);
        // Inverts how the window interacts with the input method relative to its focusability.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        // An icon id of 0 means no icon.
        if (iconId != 0) helpDialog.setIconResource(iconId);
        
        helpDialog.setCancelButtonVisible(showCancelButton);   
        
        helpDialog.show();
    }
    
    /**
     * Show dialog with token.
     *
     * @param appContext       the app context
     * @param context          the view
     * @param onClickListener  the click listener
     * @param title            the title
     * @param message          the message
     * @param okButtonText     the ok button text
     * @param cancelLabel      the cancel button text
     * @param iconId           the icon id
     * @param showCancelButton whether to show the cancel button
     */
    public static void showDialogWithToken(Context appContext, View context,
                                           OnClickListener onClickListener, String title, String message,
                                           String okButtonText, String cancelLabel, int iconId, 
                                           boolean showCancelButton)
    {
        // With a view, the appContext argument is ignored and replaced by the view's context.
        // Without a view, no token is set.
        if (null != context)
        {
            appContext = context.getContext();
            IBinder token = context.getApplicationWindowToken();
             // check if root view has a content view with window token
            View rootView = context.getRootView();
            if (null != rootView)
            {
                ViewGroup contentView = (ViewGroup) rootView.findViewById(android.R.id.content);
                if (null != contentView)
                {
                    // Tokens are tried in this order: the content view's window token, then its
                    // application window token. Either replaces the view's own application token.
                    // If the result is null, the view's window token is used.
                    token =(contentView.getWindowToken() == null) ? contentView.getApplicationWindowToken() : contentView.getWindowToken();
                }
            }
            else
            {
                Log.w(TAG, "Cannot find root view");
            }
            token = (null == token) ? context.getWindowToken() : token;
            buildAndShow(token, appContext, onClickListener, title, message, okButtonText, cancelLabel, iconId, 
                    showCancelButton);
        }
        else
        {
            buildAndShow(null, appContext, onClickListener, title, message, okButtonText, cancelLabel, iconId, 
                         showCancelButton);
        }
    }

    /**
     * Show dialog by type.
     *
     * @param view            the view
     * @param onClickListener the click listener
     * @param resourceMsg     the message resource id
     * @param buttonType      the button type
     * @param iconId          the icon id
     */
    public static void showDialogByType(final View view, final OnClickListener onClickListener, int resourceMsg, ButtonType buttonType, int iconId)
    {
        // The view must not be null, because its context is read directly. This is the only entry
        // that shows the cancel button.
        buildTypedDialog(view.getContext(), view, onClickListener, 0, resourceMsg, buttonType, iconId, true);
    }

    /**
     * Show dialog by type for views.
     *
     * @param view            the view
     * @param onClickListener the click listener
     * @param title           the title resource id
     * @param msg             the message resource id
     * @param buttonType      the button type
     */
    public static void showDialogByTypeForView(final View view, final OnClickListener onClickListener, int title, int msg, ButtonType buttonType)
    {
        buildTypedDialog(view.getContext(), view, onClickListener, title, msg, buttonType, 0, false);
    }

    /**
     * Show dialog by type for context.
     *
     * @param context         the context
     * @param onClickListener the click listener
     * @param title           the title resource id
     * @param msg             the message resource id
     * @param buttonType      the button type
     */
    public static void showDialogByTypeForContext(final Context context, final OnClickListener onClickListener,
                                                  int title, int msg, ButtonType buttonType)
    {
        // No view is passed, so this dialog is shown without a window token.
        buildTypedDialog(context, null, onClickListener, title, msg, buttonType, 0, false);
    }

    private static void buildTypedDialog(Context appContext, View view, final OnClickListener onClickListener,
                                          int titleId, int messageId, ButtonType buttonType, int iconId, boolean showCancelButton)
    {
        // A resource id of 0 means no title or message, passed on as null.
        String title = titleId != 0 ? appContext.getString(titleId) : null;
        String message = messageId != 0 ? appContext.getString(messageId) : null;
        String positiveButtonLabel = getButtonLabel(buttonType, appContext, 1);
        String negativeButtonLabel = getButtonLabel(buttonType, appContext, 2);
        showDialogWithToken(appContext, view, onClickListener, title, message, positiveButtonLabel,
                            negativeButtonLabel, iconId, showCancelButton);
    }

    // which: 1 for the positive button, 2 for the negative button
    private static String getButtonLabel(ButtonType buttonType, Context context, int which)
    {
        String labelToDisplay = null;
        switch (buttonType)
        {
            case Ok:
                if (which == 1)
                {
                    labelToDisplay = context.getString(StringIds.ok);
                }
                break;
            case Ok_Cancel:
                if (which == 1)
                {
                    labelToDisplay = context.getString(StringIds.ok);
                }
                else if (which == 2)
                {
                    labelToDisplay = context.getString(StringIds.cancel);
                }
                break;
            case Yes_No:
                if (which == 1)
                {
                    labelToDisplay = context.getString(StringIds.yes);
                }
                else if (which == 2)
                {
                    labelToDisplay = context.getString(StringIds.no);
                }
                break;
            case DownloadNow_Later:
                if (which == 1)
                {
                    labelToDisplay = context.getString(StringIds.download_now);
                }
                else if (which == 2)
                {
                    labelToDisplay = context.getString(StringIds.later);
                }
            default:
                break;
        }
        return labelToDisplay;
    }

}
