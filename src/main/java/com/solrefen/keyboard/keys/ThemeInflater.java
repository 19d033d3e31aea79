/*
 * Inflates keyboard views and themes by index. Indices below the built-in layout count select
 * layout resources in this package; higher indices select installed theme packages, in the order
 * PackageRegistry lists them. Indices out of range are clamped to the default theme. Inflation
 * retries up to five times, and on memory errors it first asks MemoryCleaner to collect and pause.
 * inflateView also falls back to the default theme once on general errors. A shared LayoutInflater
 * carries KeyboardViewFactory, whose context is set before each inflate and cleared afterwards.
 */
package com.solrefen.keyboard.keys;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrefen.android.DimenRes;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.PackageEntry;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.inputmethod.suggestions.AItypeCandidateView;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.inputmethod.suggestions.SuggestionWord;
import com.solrefen.android.keyboardtheme.KeyboardTheme;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.keyboardtheme.KeyboardViewFactory;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.android.inputmethod.latin.MemoryCleaner;

import java.util.ArrayList;

/**
 * Utility for inflating various themes
 */
public class ThemeInflater
{

	private static final String TAG = ThemeInflater.class.getSimpleName();
    /**
     * Ten built-in layouts; theme index n below ten inflates entry n.
     */
    public static final int[] THEME_LAYOUT_IDS = 
        {
            LayoutIds.firstThemeLayout, LayoutIds.secondThemeLayout, LayoutIds.thirdThemeLayout, LayoutIds.fourthThemeLayout,
            LayoutIds.fifthThemeLayout, LayoutIds.sixthThemeLayout, LayoutIds.seventhThemeLayout, LayoutIds.eighthThemeLayout,
            LayoutIds.ninthThemeLayout, LayoutIds.tenthThemeLayout
        };

    /**
     * Derived from the ten entries: 7, 8 and 9, with the default being the last built-in layout,
     * index 9.
     */
    public static final int fallbackThemeIndex = THEME_LAYOUT_IDS.length - 3;
    public static final int secondLastThemeIndex = THEME_LAYOUT_IDS.length - 2;
    public static final int lastThemeIndex = THEME_LAYOUT_IDS.length - 1;
    public static final int defaultThemeIndex = lastThemeIndex;
    /**
     * Built once from the application context and reused by every later call, whatever context
     * those calls pass.
     */
    private static LayoutInflater cachedInflater;


    /**
     *
     * @param context
     * @param index Index in list of installed themes
     * @return Context of the theme package, the passed context for built-in themes, or null on error
     */
    private static Context getThemeContext(final Context context, int index)
    {
        // Example with two installed packages: index 11 maps to the second package, while index 12
        // is out of range, becomes the built-in default and so returns the passed context. Any
        // failure yields null, which makes the callers' inflate attempt throw and fall into their
        // error handling.
        try
        {
            if (index >= THEME_LAYOUT_IDS.length)
            {
                final ArrayList packages = PackageRegistry.getThemePackages(context);
                if (index >= THEME_LAYOUT_IDS.length + packages.size())
                {
                    index = ThemeInflater.defaultThemeIndex;
                }
                if (index >= THEME_LAYOUT_IDS.length)
                {
                    final PackageEntry packageEntry = (PackageEntry) packages.get(index - THEME_LAYOUT_IDS.length);
                    return context.createPackageContext(packageEntry.packageName, 0);
                }
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Error creating context for theme " + index);
            return null;
        } catch (Exception e)
        {
            Log.e(TAG, "Error creating context for theme " + index);
            return null;
        }
        return context;
    }

    /**
     * Creates the layout for a keyboard
     */
    public static LinearLayout createThemeLayout(final Context context, int index)
    {
        // Stacks a candidate strip filled with sample suggestions above the keyboard view. If
        // anything throws, the error is logged and the layout is returned with whatever views were
        // added before the failure.
        final ViewGroup.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final LinearLayout baseLayout = new LinearLayout(context);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(containerParams);
        try
        {
            // inflateView can return null, in which case setId throws and the catch below leaves
            // the layout empty.
            final LatinKeyboardBaseView keyboard = inflateView(context, index, true);
            keyboard.setId(5);
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AItypeCandidateView candidateView = (AItypeCandidateView) inflater.inflate(LayoutIds.candidatesLayout, null);
            final View tabContainer = candidateView.findViewById(ViewIds.tabContainer);
            tabContainer.setVisibility(View.GONE);
            tabContainer.setId(555);
            candidateView.setId(55);
            candidateView.setKeyboardView(keyboard, false);
            // The hidden tab container shares the keyboard's background.
            tabContainer.setBackgroundDrawable(keyboard.getKeyboardBackground());
            final ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(DimenRes.candidateStripHeight));
            candidateView.setLayoutParams(viewParams);
            baseLayout.addView(candidateView);
            baseLayout.addView(keyboard);
            final SuggestionResult suggestionResult = buildSuggestionStrip();
            candidateView.setSuggestions(suggestionResult);
        }
        catch (Exception e)
        {
            Log.e("A.I.type", "Fatal inflating layout index=" + index, e);
        }
	    return baseLayout;
    }

	/**
	 * Currently active keyboard layout
	 * @return index of the selected theme
	 */
	public static int getSelectedThemeIndex(final Context context)
	{
		return AppPreferences.getKeyboardLayout(context);
	}

	/**
	 * Inflates a view from the specified theme
	 * @param context Client context
	 * @param index Index of theme to inflate
	 * @return Newly created keyboard view
	 */
    public static LatinKeyboardView inflateKeyboardView(final Context context, final int index)
    {
       // initView is true, so the view is initialized, and for an installed theme its package's
       // MainWindow component is disabled.
       return inflateView(context, index, true);
    }

	/**
	 * Inflates a view from the specified theme
	 * @param context Client context
	 * @return Newly created keyboard view
	 */
	public static LatinKeyboardView inflateDefaultKeyboardView(final Context context)
	{
		final int selectedThemeIndex = AppPreferences.getKeyboardLayout(context);
		return inflateView(context, selectedThemeIndex, true);
	}


	/**
	 * Inflates a view from the specified theme and builds its keyboard theme.
	 * @param context Client context
	 * @param index Index of theme to inflate
	 * @return Newly created keyboard theme, or null if inflating failed
	 */
	private static KeyboardTheme inflateKeyboard(final Context context, int index, final KeyboardLayout keyboard)
	{
		// Inflates the theme's view only to read its KeyboardTheme2, then releases the view. It
		// returns a KeyboardTheme wrapping it, KeyboardTheme.EMPTY when the view has none, or null
		// if every attempt fails.
		final LayoutInflater inflater = getInflater(context);
		index = clampThemeIndex(context, index);
		LatinKeyboardView view = null;
		boolean success = true;
		final MemoryCleaner cleaner = MemoryCleaner.getInstance();

		// Attempts left: the loop stops after five tries, or sooner when the cleaner reports it
		// cannot free memory.
		int counter = 5;

		cleaner.resetCount();
		KeyboardTheme retVal = null;

		// Inflate and other exceptions leave success true, so they also retry until the counter
		// runs out.
		while (success && counter > 0)
		{
			counter--;
			try
			{
				if (index >= THEME_LAYOUT_IDS.length)
				{
					// load application-installed theme
					final Context themeContext = getThemeContext(context, index);
					// An installed theme package must provide a layout resource named input.
					final int layoutId = themeContext.getResources().getIdentifier("layout/input", "layout", themeContext.getPackageName());
					final XmlResourceParser layout = themeContext.getResources().getLayout(layoutId);
					KeyboardViewFactory.setContext(themeContext);
					view = (LatinKeyboardView) inflater.inflate(layout, null);
				}
				else
				{
					// load built-in theme
					KeyboardViewFactory.setContext(context);
					view = (LatinKeyboardView) inflater.inflate(THEME_LAYOUT_IDS[index], null);
				}
				final KeyboardTheme2 theme = view.getKeyboardTheme();
				if (theme != null)
				{
					retVal = new KeyboardTheme(view, theme, keyboard);
				} else
				{
					retVal = KeyboardTheme.EMPTY;
				}
				// The view was needed only to build the theme, so it is released straight away.
				view.release();
				KeyboardViewFactory.setContext(null);
				success = true;
				break;

			}
			catch (OutOfMemoryError ex)
			{
				// Only a memory error can end retries early, when the cleaner reports it cannot
				// free memory.
				success = cleaner.tryGcAndPause();
				Log.e("A.I.type", "OutOfMemoryError while inflating view", ex);
				retVal = null;
			}
			catch (InflateException ex)
			{
				FlurryTracker.getInstance();
				FlurryTracker.logErrorEvent(context, "ViewInflateException", "Inflate exception for " + index, ex, "ThemeResourcesMgr");
				Log.e("A.I.type", "InflateException while inflating view", ex);
				retVal = null;
			}
			catch (Exception ex)
			{
				Log.e("A.I.type", "Fatal inflating layout index=" + index, ex);
				retVal = null;
			}
			finally
			{
				KeyboardViewFactory.setContext(null);
			}
		}
		return retVal;
	}


	/**
	 * Inflates a view from the specified theme, falling back to the default theme on errors.
	 * @param context Client context
	 * @param index Index of theme to inflate
	 * @return Newly created keyboard view
	 */
	private static LatinKeyboardView inflateView(final Context context, int index, final boolean initView)
	{
		// Same retry loop as inflateKeyboard, but it returns the live view. On a general exception
		// for a non-default index it recurses once with the default index. Because the default
		// index returns null instead of recursing again, the fallback cannot loop; a null fallback
		// lets the original index retry.
		final LayoutInflater inflater = getInflater(context);
		index = clampThemeIndex(context, index);
		LatinKeyboardView view = null;
		boolean success = true;
		final MemoryCleaner cleaner = MemoryCleaner.getInstance();

		int counter = 5;

		cleaner.resetCount();

		while (success && counter > 0)
		{
			counter--;
			try
			{
				if (index >= THEME_LAYOUT_IDS.length)
				{
					// load application-installed theme
					final Context themeContext = getThemeContext(context, index);
					final int layoutId = themeContext.getResources().getIdentifier("layout/input", "layout", themeContext.getPackageName());
					final XmlResourceParser layout = themeContext.getResources().getLayout(layoutId);
					KeyboardViewFactory.setContext(themeContext);
					view = (LatinKeyboardView) inflater.inflate(layout, null);
					if (initView)
					{
						final String themePackageName = themeContext.getPackageName();
						try
						{
							// Failure here is reported to the error tracker but does not stop the
							// view from being returned.
							context.getPackageManager().setComponentEnabledSetting(new ComponentName(themePackageName, "com.solrefen.installation.MainWindow"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
						}
						catch (Exception e)
						{
							FlurryTracker.getInstance();
							FlurryTracker.logErrorEvent(context, "mPolicy", "Blank response for " + themePackageName, e, "LicenseChecker");
						}
					}
				}
				else
				{
					// load built-in theme
					KeyboardViewFactory.setContext(context);
					view = (LatinKeyboardView) inflater.inflate(THEME_LAYOUT_IDS[index], null);
				}
				if (initView)
				{
					view.initialize();
				}
				KeyboardViewFactory.setContext(null);
				return view;
			}
			catch (OutOfMemoryError ex)
			{
				success = cleaner.tryGcAndPause();
				Log.e("A.I.type", "OutOfMemoryError while inflating view", ex);
			}
			catch (InflateException ex)
			{
				FlurryTracker.getInstance();
				FlurryTracker.logErrorEvent(context, "ViewInflateException", "Inflate exception for " + index, ex, "ThemeResourcesMgr");
				Log.e("A.I.type", "InflateException while inflating view", ex);
			}
			catch (Exception ex)
			{
				Log.e("A.I.type", "Fatal inflating layout index=" + index, ex);
				// The fallback view shows a message so the user can tell the chosen theme failed
				// to load.
				if (index != defaultThemeIndex)
				{
					FlurryTracker.getInstance();
					FlurryTracker.logErrorEvent(context, "ViewGenerationException", "Generation exception for " + index + ", defaulting...", ex, "ThemeResourcesMgr");
					view = inflateView(context, defaultThemeIndex, initView);
					if (view != null)
					{
						view.showMessage("Theme Load Error");
						return view;
					}
				}
				else
				{
					FlurryTracker.getInstance();
					FlurryTracker.logErrorEvent(context, "ViewGenerationException", "Generation exception for default layout " + index, ex, "ThemeResourcesMgr");
					Log.e("A.I.type", "Fatal inflating view", ex);
					return null;
				}
			}
			finally{ KeyboardViewFactory.setContext(null); }
		}

		return null;
	}

	/**
	 * Example with ten built-ins and two packages: 11 is kept, while 12 or higher becomes 9;
	 * negative indices pass through unchanged.
	 */
	private static int clampThemeIndex(final Context context, final int index)
    {
        if (index < getThemeCount(context))
        {
            return index;
        }

        return defaultThemeIndex;
    }

	/**
	 * The factory is installed only when the inflater has none, since a LayoutInflater accepts
	 * setFactory only once. The factory context is cleared on every call so no earlier theme
	 * context leaks into the next inflate.
	 */
	private static LayoutInflater getInflater(final Context context)
	{
		if (cachedInflater == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
			cachedInflater = inflater;
			if (inflater.getFactory() == null)
			{
				inflater.setFactory(KeyboardViewFactory.getInstance());
			}
		}
		KeyboardViewFactory.setContext(null);
		return cachedInflater;
	}

    public static int getThemeCount(final Context context)
    {
        // Queries the registry on every call, so the count follows package installs and removals.
        final int size = PackageRegistry.getThemePackages(context).size();
        return THEME_LAYOUT_IDS.length + size;
    }

    /**
     *
     * @param context
     * @param themePackageName
     * @return Index to theme name, or default if it wasn't found
     */
    public static int indexOfTheme(final Context context, final String themePackageName)
    {
        // Matching ignores case and skips null entries; the returned index is offset past the ten
        // built-in layouts.
        final ArrayList list = PackageRegistry.getThemePackages(context);
        final int size = list.size();
        for(int i = 0; i < size; i++)
        {
            final PackageEntry entry = (PackageEntry) list.get(i);
            if(entry != null && entry.packageName.equalsIgnoreCase(themePackageName))
            {
                return i + THEME_LAYOUT_IDS.length;
            }
        }
        return defaultThemeIndex;
    }

	public static KeyboardTheme createKeyboard(final Context context, final int index, final KeyboardLayout keyboard)
	{
		return inflateKeyboard(context, index, keyboard);
	}

    public static String getAppVersion(final Context context)
    {
        // Stays "UnKnown" when the package lookup fails.
        String version = "UnKnown";
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // version stays unknown
        }
        return version;
    }

    public static SuggestionResult buildSuggestionStrip()
    {
        // Fixed sample words for the preview suggestion strip built by createThemeLayout.
        final ArrayList<SuggestionWord> sampleCandidates = new ArrayList<SuggestionWord>();
        sampleCandidates.add(new SuggestionWord("A.I.type", 10, 8, ""));
        sampleCandidates.add(new SuggestionWord("is", 10, 8, ""));
        sampleCandidates.add(new SuggestionWord("simply", 10, 8, ""));
        sampleCandidates.add(new SuggestionWord("the", 10, 8, ""));
        sampleCandidates.add(new SuggestionWord("best", 10, 8, ""));
        return new SuggestionResult(sampleCandidates, true, false, false, false, true, false, Integer.MAX_VALUE);
    }
}
