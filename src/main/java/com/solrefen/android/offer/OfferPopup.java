/*
 * Shows a clickable offer popup at the top right of the keyboard window, gated by stored
 * timestamps and a limited showing time. show2 checks availability through updateOfferState,
 * builds the popup once, starts the icon animation and schedules a timeout on the shared
 * AnimationFrameHandler, whose message 1 calls dismiss. onPause and repeated show2 calls shrink
 * the remaining time. A click hides the popup, records the click and shows a progress dialog.
 */
package com.solrefen.android.offer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrefen.android.AppStyles;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.tablet.KeyboardPopupWindow;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.ironsource.mobilcore.aa;
import com.ironsource.mobilcore.ag;
import com.ironsource.mobilcore.y;
import com.ironsource.mobilcore.z;

public final class OfferPopup
  implements View.OnClickListener
{
  private final AnimationFrameHandler animationHandler;
  private final String className = getClass().getName();
  private final boolean closed = false;
  private Context context;
  boolean offerFound;
  private boolean offerAvailable;
  private final ProgressDialog progressDialog;
  private KeyboardPopupWindow popupWindow;
  private long remainingTime;
  private String string;
  private long timeStart;
  
  public OfferPopup(Context context)
  {
    this.context = context;
    y.a(this.context, "YOUR_MOBILECORE_DEV_HASH", aa.PRODUCTION, z.DIRECT_TO_MARKET);
    // This callback is the only place offerFound becomes true; until it runs, updateOfferState
    // never reports an offer.
    y.a(new ag()
    {
      @Override
      public final void a()
      {
        OfferPopup.this.offerFound = true;
      }
    });
    this.progressDialog = new ProgressDialog(this.context);
    this.string = this.context.getResources().getString(StringIds.offerLoadingMessage);
    this.progressDialog.setMessage(this.string);
    this.animationHandler = new AnimationFrameHandler(this);
  }
  
  /**
   * Removes only the timeout message; frame messages on the same handler keep running.
   */
  private void cancelTimeout()
  {
    if (this.animationHandler.hasMessages(1)) {
      this.animationHandler.removeMessages(1);
    }
  }
  
  /**
   * Built once and reused. Clicks on the content view go to onClick, and its icon becomes the
   * frame handler's target.
   */
  private void createPopup(View anchor)
  {
    if (this.popupWindow == null)
    {
      this.popupWindow = new KeyboardPopupWindow(anchor, 500, 500, true);
      this.popupWindow.initWindow();
      this.popupWindow.initLayout();
      this.popupWindow.setTouchable(true);
      this.popupWindow.initBackground();
      View contentView = LayoutInflater.from(this.context).inflate(LayoutIds.offerPopup, null);
      contentView.setOnClickListener(this);
      this.animationHandler.setImageView((ImageView)contentView.findViewById(ViewIds.offerIcon), false);
      this.popupWindow.setAnimationStyle(AppStyles.offerPopupAnimation);
      this.popupWindow.setContentView(contentView);
    }
  }
  
  /**
   * Whole days since the given time, truncated: 36 hours gives 1.5, cast to 1.
   */
  private static int elapsedDays(long since)
  {
    return (int)(long)((System.currentTimeMillis() - since) * 1.0D / 8.64E07D);
  }
  
  private void hideOffer()
  {
    if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
      this.popupWindow.dismiss();
    }
    dismissDialog();
    cancelTimeout();
  }
  
  private void updateOfferState()
  {
    boolean available = false;
    // All of these must hold: an offer was found, at least 16 days have passed since the stored
    // tutorial time, at least 2 days since the stored click time, and the last-shown value is
    // unset, within 10 minutes, or at least 48 hours ago. Last shown 30 minutes ago blocks the
    // offer.
    if ((this.offerFound) && (elapsedDays(AppPreferences.getLastTutorialLaunchTime()) >= 16) && (elapsedDays(AppPreferences.getIronSourceClicked()) >= 2))
    {
      long lastShown = AppPreferences.getIronSourceShowed();
      long sinceShown = System.currentTimeMillis() - lastShown;
      if ((lastShown <= 0L) || (sinceShown <= 600000L) || (sinceShown >= 172800000L)) {
        available = true;
      }
    }
    this.offerAvailable = available;
  }
  
  /**
   * Called by the handler's timeout; clearing availability makes the next show2 run the checks
   * again.
   */
  public final void dismiss()
  {
    hideOffer();
    this.offerAvailable = false;
  }
  
  private void dismissDialog()
  {
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
    {
      this.progressDialog.dismiss();
      return;
    }
  }
  
  @Override
  public final void onClick(View view)
  {
    // The dialog's window attributes are set before show(), with its token taken from the clicked
    // view's application window.
    hideOffer();
    AppPreferences.markIronSourceClicked();
    Window window = this.progressDialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.type = 1003;
    layoutParams.token = view.getApplicationWindowToken();
    window.setAttributes(layoutParams);
    window.addFlags(131072);
    this.progressDialog.show();
    FlurryTracker.getInstance().logIronSourceClicked(this.context);
    if (this.offerFound)
    {
      y.d();
      updateOfferState();
      return;
    }
    Toast.makeText(this.context, "No Offer Found", 0).show();
    updateOfferState();
  }
  
  /**
   * Time visible since the last show2 is subtracted from the budget; 560000 ms minus a 60 s
   * session leaves 500000 ms. The timeout is then cancelled until the next show.
   */
  public final void onPause()
  {
    dismissDialog();
    hideOffer();
    if (this.offerAvailable)
    {
      long now = System.currentTimeMillis();
      if (this.offerAvailable)
      {
        now -= this.timeStart;
        this.remainingTime -= now;
      }
      cancelTimeout();
    }
  }
  
  public final void show2(LatinKeyboardBaseView keyboardView, IBinder windowToken)
  {
    if ((windowToken == null) || (keyboardView == null)) {
      return;
    }
    boolean wasAvailable = this.offerAvailable;
    if (!this.offerAvailable)
    {
      boolean availableBefore = this.offerAvailable;
      updateOfferState();
      boolean available;
      // On becoming available, the popup is built, the showing budget is set to 600000 ms, and the
      // timeout is scheduled for that budget.
      if ((!availableBefore) && (this.offerAvailable))
      {
        FlurryTracker.getInstance().logIronSourceShown(this.context);
        createPopup(keyboardView);
        AppPreferences.setIronSourceShowed(0L);
        this.remainingTime = 600000L;
        scheduleTimeout();
        available = true;
      }
      else
      {
        available = this.offerAvailable;
      }
      if (!available)
      {
        hideOffer();
        return;
      }
    }
    // A show while already available costs 40 s of the budget, floored at 0, so 600000 becomes
    // 560000. The timeout is rescheduled with the new value, so a budget of 0 dismisses right
    // away.
    if (wasAvailable)
    {
      this.remainingTime -= 40000L;
      AppPreferences.setIronSourceShowed(40000L);
      if (this.remainingTime <= 0L) {
        this.remainingTime = 0L;
      }
      cancelTimeout();
      scheduleTimeout();
    }
    if (this.popupWindow == null) {
      createPopup(keyboardView);
    }
    // A newly shown popup resets the icon to frame 0 and delays the frames by 1550 ms; if the
    // popup is already showing, frames start at once.
    if (!this.popupWindow.isShowing())
    {
      // 53 = top | right
      this.popupWindow.showAtLocation(windowToken, 53, 0, 0);
      this.animationHandler.setImageView((ImageView)keyboardView.findViewById(ViewIds.offerIcon), true);
      this.animationHandler.setAnimatingLeft(false);
      this.animationHandler.sendEmptyMessageDelayed(100, 1550L);
    }
    else
    {
      this.animationHandler.setAnimatingLeft(true);
    }
    this.popupWindow.update(0, 2, -2, -2);
    this.animationHandler.startAnimation();
    // Start time for the elapsed-time subtraction in onPause.
    this.timeStart = System.currentTimeMillis();
  }
  
  /**
   * Times out after remainingTime ms via message 1, which the handler turns into dismiss.
   */
  private void scheduleTimeout()
  {
    this.animationHandler.sendMessageDelayed(this.animationHandler.obtainMessage(1), this.remainingTime);
  }
}
