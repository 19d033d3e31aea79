/*
 * Sets up the application when its process starts. It loads preferences and usage counters,
 * prepares keyboard graphics, and handles the first-launch and version-two flags, then builds the
 * logger, feature manager, service client and API initializer. The running instance is kept in a
 * static field so the static helpers can reach the client and the SMS learner. ensureSetup
 * rebuilds services when the API is not initialized, and flags API data for clearing if the API or
 * the user language manager is still not ready. applyLocale either starts the user-model cleaner,
 * when cleanup is due, or starts SMS learning for a locale, and shutdownLoader and reloadLoader
 * stop or cancel that learner.
 */
package com.solrefen.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.solrefen.android.client.AndroidServiceClient;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.LogcatLogger;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.sms.SmsLearner;
import com.solrefen.api.ApiManager;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.model.UserLanguageManager;

import java.util.Locale;

public class AItypeApp extends Application
{

  private static final String TAG = AItypeApp.class.getSimpleName();

  /**
   * Set in onCreate, and most static helpers below check it for null before using it.
   */
  private static AItypeApp instance;

  private ApiInitializer dataStore;
  private AndroidServiceClient client;
  private LogcatLogger listener;
  /**
   * Set true on first launch and false on each branch of the version-two handling.
   */
  private boolean needsSetup;

  private SmsLearner loader;

  /**
   * Called when the application is starting, before any activity, service, or receiver objects has been created.
   * Implementations should be as quick as possible (for example using lazy initialization of state) since the time
   * spent in this function directly impacts the performance of starting the first activity, service, or receiver
   * in a process.
   * If you override this method, be sure to call super.onCreate().
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
    try
    {

      // Assigned before the rest of setup so that ensureSetup and the other static helpers can
      // reach this instance.
      instance = this;

      AppPreferences.reload(this, true);
      // The typing counters start from the stored ones; ImeMessageHandler flushes them at input finish.
      UsageStats.load();

      GraphicKeyboardUtils.init(this, getPackageName());

      GraphicKeyboardUtils.getDisplayMetrics2(this);

      // this happens on first launch
      if (AppPreferences.isFirstLaunched())
      {

        AppPreferences.clearVersionTwoFlag();
        // A client is built here for the tutorial hook, and initServices later replaces it with a
        // new one.
        client = new AndroidServiceClient(getContentResolver(), this);
        AppPreferences.onTutorialLaunched(this, client);
        needsSetup = true;
      }
      else
      {
        if (AppPreferences.isVersionTwoFlag())
        {
          AppPreferences.clearVersionTwoFlag();

          // need to set up additional settings
          long daysSinceStart = AppPreferences.getDaysSinceStart();

          // With daysSinceStart 0, the stored value is now plus 604800000 ms (seven days) minus
          // the fixed constant. From 1 to 6 days, 259200000 ms (three days) is used instead, and
          // at 7 or more days nothing is stored.
          if (daysSinceStart <= 0)
          {
            AppPreferences.setLongPref("pixeling_factor", (System.currentTimeMillis() + 604800000l) - 1317804734l);

            needsSetup = false;
          }
          else if (daysSinceStart >= 7)
          {
            needsSetup = false;
          }
          else
          {
            AppPreferences.setLongPref("pixeling_factor", (System.currentTimeMillis() + 259200000l) - 1317804734l);
            needsSetup = false;
          }
        }
      }

      initServices();

    }
    catch (Exception ex)
    {

    }
  }
    /**
     * Also called from {@link #ensureSetup(Context, boolean)} when the API is not initialized.
     */
  private void initServices()
  {

    listener = new LogcatLogger(this);

    FeatureManager.initialize(this.getPackageName(), listener);

    dataStore = new ApiInitializer();
    // The static shutdown is called before init on the new instance, both here and when
    // ensureSetup runs this method again.
    ApiInitializer.shutdown();

    client = new AndroidServiceClient(getContentResolver(), this);

    // The locale is passed in string form, for example "en_US".
    dataStore.init(resolveLocale(this).toString(), client, listener, this);
  }

    public static Locale resolveLocale(Context context)
    {
        Resources resources = context.getResources();
        Locale locale = resources.getConfiguration().locale;
        // The override applies only when the boolean resource is true and the language string is
        // non-empty, otherwise the device configuration locale is kept.
        if (resources.getBoolean(BoolRes.override_locale))
        {
            String language = resources.getString(StringIds.override_locale_language);
            if (!TextUtils.isEmpty(language))
            {
                locale = new Locale(language);
            }
        }
        String lang = LanguageManager.normalizeLanguage(locale.toString());
        // This check runs after the override, so an overridden CJK language also falls back to
        // ApiLevel.DEFAULT_LOCALE.
        if (LanguageManager.getCjkLanguages().contains(lang))
            locale = ApiLevel.DEFAULT_LOCALE;
        return locale;
    }

  public static AndroidServiceClient getClient()
  {
    // Needs onCreate to have run, because that is where instance is set.
    return instance.client;
  }

  public static boolean ensureSetup(Context ctx, boolean allowBlock)
  {
    // If the API is down and the app instance exists, services are rebuilt before the checks
    // below.
    if (!ApiManager.isInitialized())
    {
      if (instance != null)
      {
        instance.initServices();
      }
    }

    if (!AppPreferences.isInitialized())
    {
      AppPreferences.initialize(ctx);
    }

    // If either manager is still uninitialized after that retry, API data is flagged for clearing,
    // and preferences are reset only when allowBlock is true. Both return paths give true.
    if (!ApiManager.isInitialized() || !UserLanguageManager.isInitialized())
    {
      AppPreferences.setClearApiData(true);
      if (allowBlock)
      {
        AppPreferences.resetPreferences();
      }

      return true;
    }

    // If clearing the user models returns false, the predictor settings are cleared instead.
    if (!UserLanguageManager.getInstance().clearAllUserModels())
    {
      PredictorSettings.clear();
    }

    return true;
  }

  public static void resetLocale()
  {
    applyLocale(null);
  }

  public static void applyLocale(Locale locale)
  {
    // The cleanup-due case takes priority, so no SMS learning starts during a call that runs the
    // cleaner.
    if (AppPreferences.isMyTypeCleanupDue())
    {
      UserLanguageManager.getInstance().startCleaner();
      AppPreferences.markMyTypeCleaned();
      if (instance != null)
      {
        FlurryTracker.getInstance().logSimpleEvent(instance, "Cleared MyTYpe");
      }
    }
    else if (instance != null)
    {
    	// The learner is created lazily and then reused, and shutdownLoader nulls it so the next
    	// call builds a fresh one.
    	if (instance.loader == null) {
    		instance.loader = new SmsLearner(instance);
    	}
    	// A null locale, as passed by resetLocale, means the result of resolveLocale is used.
    	instance.loader.startLearning(instance, locale == null ? resolveLocale(instance) : locale);
    }
  }

  public static void shutdownLoader()
  {
    if (instance == null)
      return;
    SmsLearner loaderLocal = instance.loader;
    if (loaderLocal == null)
      return;
    loaderLocal.unregisterSmsObserver();
    instance.loader = null;
  }

  public static void reloadLoader()
  {
    if (instance == null)
      return;
    SmsLearner loaderLocal = instance.loader;
    if (loaderLocal == null)
      return;
    // Unlike shutdownLoader, this keeps the learner, so the next applyLocale call reuses it.
    loaderLocal.cancelLearning();
  }
}
