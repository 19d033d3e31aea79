package com.solrefen.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.LocalFileStore;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.gallery.ThemeGalleryActivity;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.ui.dialog.ButtonType;
import com.solrefen.android.ui.dialog.DialogHelper;
import com.solrefen.android.ui.dialog.TrialExpiryDialog;
import com.solrefen.android.ui.installation.ActivationWizard;
import com.solrefen.android.ui.installation.InputMethodHelper;
import com.solrefen.android.ui.tutorial.TutorialActivity;
import com.solrefen.api.ApiManager;
import com.solrefen.api.feature.FeatureFactory;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.language.LanguageManager;
import com.solrefen.tablet.TabletDownloadActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Has only static methods and one constant, so callers use it without an instance.
 */
public class AppIntents {

	/**
	 * Tag for the Log calls in showDialogOrUpgrade and openLocalizedSearch.
	 */
	private static final String logTag = AppIntents.class.getSimpleName();

	public static void sendFeedback(final Context context) {
		// The settings snapshot is written before the mail intent is built, so it exists by the
		// time the user picks a mail app.
		LocalFileStore.exportSettings(context, "settings_snapshot.txt");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
		// With an app name X the subject reads "User feedback for X", or "User feedback for X -
		// AM" when isAmazonBuild is true.
		intent.putExtra(
				Intent.EXTRA_SUBJECT,
				"User feedback for " + context.getResources().getString(StringIds.appName)
						+ (PackageRegistry.isAmazonBuild(context) ? " - AM" : ""));
		// The device block goes into the body only after ApiManager reports it is initialized.
		// Otherwise EXTRA_TEXT is never set. The body is four blank lines, then "Device: <brand>
		// <device> <model>" and "Android version: <release> <sdk>".
		if (ApiManager.isInitialized()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApiManager.getConfig().getEmail();
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"\n\n\n\nDevice: "
							+ (Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL)
							+ "\nAndroid version: "
							+ Build.VERSION.RELEASE
							+ " "
							+ Build.VERSION.SDK);
		}
		intent.setType("plain/text");
		Intent chooserIntent = Intent.createChooser(intent,
				"Send your feedback with:");
		// The flag goes on the chooser, because the chooser is the intent that is actually
		// started.
		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooserIntent);
	}

	public static void openMarketPage(final Context context, final String source, final String packageName) {
		// The click is recorded and logged before any launch attempt, so both happen even when no
		// store can be opened.
		AppPreferences.markUpgradeButtonClicked();

		String ownPackageName = context.getPackageName();

		final FlurryTracker instance = FlurryTracker.getInstance();
		instance.logMarketUpgrade(context, packageName, source, ownPackageName);

		if (PackageRegistry.isAmazonBuild(context)) {
			startUpgradeTask(context);
		} else {
			try {
				// The referrer is percent-encoded: with source "menu" and own package "a.b" the
				// query ends referrer=utm_source%3Dmenu%26utm_medium%3Da.b, which decodes to
				// utm_source=menu&utm_medium=a.b.
				String uri = "market://details?id=" + packageName + "&referrer=utm_source%3D" + source +
						"%26utm_medium%3D" +
						ownPackageName;
				Intent market = new Intent(Intent.ACTION_VIEW);
				market.setData(Uri.parse(uri));
				market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(market);
			} catch (final Exception e1) {
				try {
					openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName +
							"&referrer=utm_source%3D" + source +
							"%26utm_medium%3D" +
							ownPackageName);
				} catch (final Exception e2) {
					// Unable to open market!
					Toast.makeText(context, context.getResources().getString(StringIds.marketUnavailable), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows the upgrade dialog, or starts the upgrade task on Amazon builds.
	 */
	public static boolean showDialogOrUpgrade(final Context context, final IBinder token, String engineConfigString) {
		// The result is true when the upgrade task ran or, through the early return, when the
		// dialog showed. It is false when token is null or show() threw.
		boolean shouldReturnTrue = false;

		if (PackageRegistry.isAmazonBuild(context)) {
			startUpgradeTask(context);
			shouldReturnTrue = true;
		} else {
			// With no window token the dialog is never built, and the method returns false.
			if (token != null) {
				String packageName;

				// The target package depends on whether this app's package name contains "tablet".
				if (context.getApplicationContext().getPackageName().contains("tablet")) {
					packageName = "com.solrefen.android.tablet.p";
				} else {
					packageName = "com.solrefen.android.p";
				}

				Dialog d = new TrialExpiryDialog(context, token, engineConfigString, packageName);

				try {
					d.show();
					return true;
				} catch (Throwable e) {
					Log.e(logTag, "error showing dialog", e);
				}
			}
		}

		return shouldReturnTrue;
	}

	public static void openLocalizedSearch(final Context context, final Locale locale) {

		// The normalized language is appended to the searchUrl resource with no separator, so a
		// resource ending in "=" with language "en" gives "...=en".
		final String lang = LanguageManager.normalizeLanguage(locale.getLanguage());
		final boolean isAmazonBuild = PackageRegistry.isAmazonBuild(context);

		try {
			Intent intent = null;
			if (!isAmazonBuild) {
				intent = new Intent(Intent.ACTION_VIEW);
				String searchString = context.getString(StringIds.searchUrl);
				Log.i(logTag, "search string is: " + searchString + lang);
				intent.setData(Uri.parse(searchString + lang));
			}

			// intent is still null only when isAmazonBuild is true, so those builds return without
			// launching anything.
			if (intent == null) {
				return;
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (final Exception e) {

			// The fallback appends the same language to the searchFallbackUrl resource and opens
			// it through openUrl. It shows the toast only if that launch also throws.
			if (!isAmazonBuild) {
				try {
					final String searchString = context.getString(StringIds.searchFallbackUrl);
					openUrl(context, searchString + lang);
				} catch (final Exception e2) {
					// Unable to open the market
					Toast.makeText(context, context.getResources().getString(StringIds.marketUnavailable),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * It catches nothing, so a startActivity failure reaches the caller. The try/catch fallbacks
	 * in the store helpers depend on this.
	 */
	public static void openUrl(final Context context, final String url) {
		Intent browse = new Intent(Intent.ACTION_VIEW);
		browse.setData(Uri.parse(url));
		browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browse);
	}

	public static void searchYahoo(final Context context, final Locale locale, CharSequence text) {
		// Null or empty text returns at once, with nothing opened.
		if (TextUtils.isEmpty(text)) {
			return;
		}

		try {
			final String lang = locale.getLanguage();
			String country = !TextUtils.isEmpty(lang) ? lang + "." : "";
			// The text is URL-encoded as UTF-8 and becomes the p parameter. For example "a b&c"
			// becomes p=a+b%26c.
			openUrl(context,
					"http://" +
							"yhs4.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner&type=ExampleApp&p=" +
							URLEncoder.encode(text.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so URLEncoder does not throw
			// here in practice.
			e.printStackTrace();
		}
	}

	public static void openThemeGalleryMarket(Context context) {

		// The event is logged before the build check, so it is recorded even on builds that then
		// open nothing.
		FlurryTracker.getInstance().logThemesInstalled(context);

		boolean isAmazonBuild = PackageRegistry.isAmazonBuild(context);

		try {
			Intent intent = null;

			if (!isAmazonBuild) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=Example+theme+gallery+%D7%90"));
			}

			if (intent == null) {
				return;
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (final Exception e1) {

			try {
				if (!isAmazonBuild) {
					openUrl(context,
							"http://play.google.com/store/search?q=Example+theme+gallery+%D7%90");
				}
			} catch (Exception e2) {
				// Unable to open market!
				Toast.makeText(context, context.getResources().getString(StringIds.themeMarketUnavailable), Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	public static void share(Activity context, String text) {
		// IntentBuilder.from needs an Activity, and the chooser starts from that Activity's task,
		// so no NEW_TASK flag is added.
		Intent shareIntent = ShareCompat.IntentBuilder.from(context).setText(text).setType("text/plain")
				.createChooserIntent();

		context.startActivity(shareIntent);
	}

	@TargetApi(19)
	public static void openImagePicker(final Activity context) {
		try {
			// From API 19 the picker uses ACTION_OPEN_DOCUMENT, limited to openable images, with
			// request code 4. Older devices get ACTION_GET_CONTENT inside a chooser with request
			// code 5. The Activity's onActivityResult therefore receives 4 or 5 depending on which
			// path ran.
			if (ApiLevel.isKitKatOrAbove()) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				context.startActivityForResult(intent, 4);
			} else {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				context.startActivityForResult(
						Intent.createChooser(intent,
								context.getResources().getString(StringIds.selectImage)),
						5);
			}
		} catch (final Exception e) {

			// A launch failure shows an error dialog with only an OK button. Its callback takes no
			// action.
			DialogHelper.showDialogByTypeForContext(context, new VoidFunction() {
				@Override
				public void callback() {
				}
			}, StringIds.imagePickerErrorTitle, StringIds.imagePickerErrorMessage, ButtonType.Ok);
		}
	}

	public static void openTabletDownload(Context context) {
		Intent intent = new Intent(context, TabletDownloadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openTutorial(Context context) {
		Intent intent = new Intent(context, TutorialActivity.class);
		// CLEAR_TOP finishes any activities above an existing TutorialActivity in the task before
		// it is started again.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
		flags |= Intent.FLAG_ACTIVITY_NEW_TASK;

		intent.setFlags(flags);
		context.startActivity(intent);
	}

	public static void openActivationWizard(Context context) {
		Intent intent = new Intent();

		intent.setClass(context, ActivationWizard.class);

		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// SINGLE_TOP combined with CLEAR_TOP keeps an existing wizard instance on top and delivers
		// the intent to it, instead of recreating it.
		flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
		flags |= Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
		flags |= Intent.FLAG_ACTIVITY_NEW_TASK;

		intent.setFlags(flags);
		context.startActivity(intent);
	}

	public static void openInputMethodSettings(final Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(intent);
	}

	public static void showInputMethodPicker() {
		// The InputMethodManager comes from the InputMethodHelper singleton, so this method needs
		// no Context.
		InputMethodHelper instance = InputMethodHelper.getInstance();
		InputMethodManager inputMethodManager = instance.getInputMethodManager();

		inputMethodManager.showInputMethodPicker();
	}

	@TargetApi(11)
	public static void openGallery(Context context) {

		Intent galleryIntent = new Intent();
		galleryIntent.setClass(context, ThemeGalleryActivity.class);

		// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get the same flags
		// without it. With it, the gallery becomes the only activity in its new task.
		if (ApiLevel.isHoneycombOrAbove()) {
			galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(galleryIntent);
		} else {
			// api levels < honeycomb
			galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(galleryIntent);
		}

	}

	private static void startUpgradeTask(Context context) {

		OnTaskEventListener finishedListener = new OnTaskEventListener() {
			@Override
			public void onTaskFinished(Context context) {
			}

			@Override
			public void onTaskCancelled(Context context) {
			}

			@Override
			public void onTaskCompleted(Context context) {
			}
		};

		((FeatureFactory) FeatureManager.getFeature(
				FeatureTask.ON_UPGRADE_TASK, FeatureFactory.class)).execute(finishedListener);
	}
}
