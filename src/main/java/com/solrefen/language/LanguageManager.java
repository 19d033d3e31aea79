/*
 * Keeps one shared language manager that holds the requested language, picks which language's
 * model must be loaded, and starts that load in the background. needsReload sets loadedLanguage
 * either to currentLanguage, when languageSupport.deleteEntry accepts it, or to "en" otherwise.
 * loadModel then replaces the model with a BackgroundSession, which calls back into onLoaded,
 * onException or onErrorMessage with this object as its LoadListener. initialize must run before
 * getInstance, and release clears the instance so that initialize has to run again. Static tables
 * list the supported, CJK, prediction, excluded, aliased and special-case language codes.
 */
package com.solrefen.language;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.tokenize.SuggestionContextBuilder;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.a.loader.BackgroundSession;
import com.solrefen.a.loader.LanguageLoader;
import com.solrefen.a.loader.LoadListener;
import com.solrefen.a.loader.SupportLevel;
import com.solrefen.trie2.TrieLookup;
import com.solrefen.trie.search.RankedTrie;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LanguageManager implements LoadListener {
	/**
	 * Set only by initialize and cleared only by release; getInstance throws IllegalStateException
	 * while it is null.
	 */
	private static LanguageManager instance=null;

    /**
     * Starts as true before any model is loaded; onLoaded sets it from the weights of the
     * sentence-start marker and the dot in the loaded model.
     */
    private boolean sentenceStartPreferred=true;
    private ClientLogger logger;
    private ClientConfig languageSupport;
    private SuggestionContextBuilder modelLoader;
    /**
     * Normalized code of the requested language, which may differ from loadedLanguage when the
     * configuration does not accept it.
     */
    private String currentLanguage;
    /**
     * Language whose model is wanted, either currentLanguage or "en"; it starts as "" so the first
     * needsReload call always reports a change.
     */
    private String loadedLanguage;
    /**
     * onLoaded forwards to the LoadListener held here; initialize replaces it with an empty
     * reference, so nothing is forwarded until it is set again.
     */
    protected WeakReference loadListenerRef;
    private BaseTrieModel languageModel;
    private boolean modelLoaded;
    /**
     * Belongs to the load in progress only: every new load clears it, and it is set only when that
     * load was given a listener.
     */
    private WeakReference modelListenerRef;
    private LanguageLoader languageResources;	
	private static final List supportedLanguages;
	private static final Set cjkLanguages;
	static final Set predictionLanguages;
	private static final Set excludedLanguages;
	private static final Map languageAliases;
	private static final List specialCaseLocales;
	static {
		// Codes are matched exactly, so a normalized two-letter code such as "fr" matches here
		// while region forms like "fr_CA" would only match if passed unnormalized.
		supportedLanguages = new ArrayList(Arrays.asList( "ar", "az", "be", "bg", "bg_KZ", "ca", "cs", "da", //
                                            "de", "el", "en", "en_GB", "en_KZ", "eo", "es", "es_US", //
                                            "es_KZ", "et", //
                                            "fa", "fi", "fr", "fr_CA", "fr_CH", "fr_LU", "fr_KZ", //
                                            "he", "hr", "hu", //
                                            "in", "it", "iw", //
                                            "ka", "ko", //
                                            "lt", //
                                            "mk", //
                                            "nb", "nl", "nl_be", "no", //
                                            "pl", "pt", "pt_PT", //
                                            "ro", "ru", "ru_PT", //
                                            "sk", "sk_SK", "sl", "sq", "sr", "sv", //
                                            "th", "tr", //
                                            "uk", //
                                            "vi", "vi_KZ" ));
		cjkLanguages = new HashSet() {{add("ja"); add("zh");}};
		predictionLanguages = new HashSet() {{
            add("ar"); add("be"); add("bg"); add("ca"); add("cs"); add("da"); add("de");
            add("el"); add("es"); add("et"); add("fa"); add("fi"); add("fr"); add("he");
            add("hr"); add("hu"); add("in"); add("it"); add("iw"); add("ko"); add("lt");
            add("lv"); add("mk"); add("nb"); add("nl"); add("pl"); add("pt"); add("ro");
            add("ru"); add("sk"); add("sl"); add("sq"); add("sr"); add("sv"); add("tr");
            add("uk"); add("vi");
		}};
		// Starts empty and is only exposed through getExcludedLanguages.
		excludedLanguages = new HashSet() {};
		// normalizeLanguage looks codes up here after lowercasing and shortening, so "iw_IL"
		// becomes "iw" and then "he", and "id" becomes "in".
		languageAliases = new HashMap() {{put("iw","he"); put("ji","yi"); put("id","in");}};
		// isSpecialCaseLocale compares only the language part of a Locale against these codes.
		specialCaseLocales = new ArrayList(Arrays.asList("bg", "es", "fr", "pt", "ru", "vi", "nl"));
	}

	
	private LanguageManager(String locale, LanguageLoader languageResources, ClientConfig languageSupport, ClientLogger logger) {
		this.logger = logger;
		this.languageSupport=languageSupport;
		this.languageResources=languageResources;

		// Raise the word limit while the context builder is created, then restore it
		int maxWords = SuggestionLimits.getInstance().getMaxWords();
        SuggestionLimits.getInstance().setMaxWords(10000);
		modelLoader = new SuggestionContextBuilder(this.logger, languageSupport);
		SuggestionLimits.getInstance().setMaxWords(maxWords);
		currentLanguage = normalizeLanguage(locale);
        loadedLanguage = "";
        if (this.logger != null && logger.isLoggable()) {
            this.logger.verbose("LANGUAGE_MANAGER currentLocale=" + locale + " currentLanguage="
                    + currentLanguage);
        }
        // Because loadedLanguage is "" here, this call always returns true and the first load
        // starts during construction, without a listener.
        if (needsReload()) {
            loadModel(null, false);
        }
        // Pushes the language to UserLanguageManager only if that manager is already initialized;
        // otherwise the call does nothing.
        setLanguageInLibrary(currentLanguage);
        loadListenerRef = new WeakReference(null);
	}

	
	public static LanguageManager getInstance() {
		if (instance==null)
            throw new IllegalStateException("not initialized");
        return instance;
	}
	
	/**
	 * The first call builds the instance and may start a load; later calls ignore the locale and
	 * only swap the dependencies and drop the load listener, so the current language and model
	 * stay as they are.
	 */
	public static void initialize(String locale, LanguageLoader languageResources, ClientConfig languageSupport, ClientLogger logger) {
        if ( instance == null )
            instance = new LanguageManager(locale, languageResources, languageSupport, logger);
        else {
            instance.languageSupport=languageSupport;
            instance.languageResources = languageResources;
            instance.loadListenerRef = new WeakReference(null);
            instance.logger = logger;
        }
	}
	
	/**
	 * Returns true only when loadedLanguage was changed. For example, current "fr" accepted while
	 * "en" is loaded gives loaded "fr" and true, and an unaccepted "xx" while "en" is loaded gives
	 * false. An accepted language other than "en" always returns true, even when it is already
	 * loaded; loadModel then skips the load if the model's locale name already matches.
	 */
	private boolean needsReload() {
		Feature feature = Feature.ENGLISH_INTERNAL;
		FeatureManager.isInitialized();
		boolean changed = false;
		if ( languageSupport.deleteEntry( currentLanguage ) ) {
			if ( "en".equals( currentLanguage ) && "en".equals( loadedLanguage ) ) {
			    if ( logger!=null && logger.isLoggable() )
			        logger.verbose("LANGUAGE_MANAGER currentlyLoadedLanguage: "+loadedLanguage+
                                   ", currentLanguage: "+currentLanguage+", no need to reload");
			} else {
				loadedLanguage = currentLanguage;
				changed = true;
				
			}
		} else if ( ! loadedLanguage.equals( "en" ) ) {
            loadedLanguage = "en";
            changed = true;
		} else {
	           if ( logger!=null && logger.isLoggable() )
	               logger.verbose("LANGUAGE_MANAGER currentLanguage: "+currentLanguage+" not supported, English is already loaded");

		}
		return changed;
	}

	
	/**
	 * Starts a background load when forced, when there is no model or when its locale name differs
	 * from loadedLanguage; otherwise the listener is neither stored nor called. The listener is held
	 * weakly, so the caller must keep its own reference.
	 */
	private void loadModel(ModelLoadListener listener, boolean force) {
	    // If we are already loading this model we do nothing, unless a reload is forced
        if (force || languageModel==null || loadedLanguage==null || !loadedLanguage.equals( languageModel.getLocaleName()) ) {
            // The old model is released before its reference is dropped, and modelLoaded is reset
            // so the model only counts as loaded once onLoaded runs for the new session.
            if ( languageModel != null ) 
                languageModel.release();
            languageModel=null;
            modelLoaded = false;
            modelListenerRef = null;
            if ( listener != null )
                modelListenerRef = new WeakReference(listener);
            // The session is stored at once, so getLanguageModel returns it while it is still
            // loading.
            languageModel = new BackgroundSession(languageResources, loadedLanguage, this);
        }
	}	
    
	/**
	 * A language equal to the current one, ignoring case, is reloaded only when forceReload is set
	 * and needsReload reports a change; a different language always becomes current and is passed
	 * on to the user language manager. The listener is ignored when no load starts.
	 */
	public final void changeLanguage( String language, boolean forceReload, ModelLoadListener listener ) {
	    final String newLanguage=normalizeLanguage(language);//fix the language name according to our supported names
        if (logger != null && logger.isLoggable()) {
            logger.verbose("LANGUAGE_MANAGER languageChange requested, " + currentLanguage
                    + " --> " + newLanguage);
        }
        if ( currentLanguage != null && currentLanguage.equalsIgnoreCase( newLanguage ) ) {
			if ( forceReload && needsReload() )
				loadModel( listener, true );
		} else {
			currentLanguage=newLanguage;
			if ( needsReload() )
				loadModel( listener, false );
            setLanguageInLibrary(currentLanguage);
		}
	}

	
	private static void setLanguageInLibrary(String currentLanguage) {
        if ( UserLanguageManager.isInitialized() )
            UserLanguageManager.getInstance().setLanguage( currentLanguage );
    }

    /**
     * Lowercases the name, cuts a name with "_" or "-" to its first two characters and then
     * applies the aliases; null or empty gives "en". For example, "FR" gives "fr", "pt_BR" gives
     * "pt" and "id" gives "in".
     */
    public static String normalizeLanguage(String language)
	{
		String newLanguage;
        if (language!=null && language.length()!=0) {
	        newLanguage=language.toLowerCase();
	
	        // If there is a _ or a -, shorten the language to 2 characters
	        // so that languages with different countries can be recognized by the LM
	        if (language.contains("_") || language.contains("-"))
	            newLanguage = language.substring(0, 2);
	
	        // handle special cases for iw->he, ji->yi, id->in
            if (languageAliases.containsKey(newLanguage))
                newLanguage = (String) languageAliases.get(newLanguage);
	    } else newLanguage="en";
        return newLanguage;
	}

	public final String getCurrentLanguage() {
		return currentLanguage;
	}

	/**
	 * Returns false once release has cleared languageSupport; otherwise it uses the same check as
	 * needsReload.
	 */
	public final boolean isSupported() {
        return languageSupport!=null && languageSupport.deleteEntry(currentLanguage);
	}

	/**
	 * Exact match of the normalized code, so a language must be spelled here exactly as
	 * normalizeLanguage produces it.
	 */
	public final boolean isPredictionLanguage() {
		return currentLanguage==null ? false : predictionLanguages.contains(currentLanguage);
	}
	
	/**
	 * May be null before any load or after release, and may be a session whose load has not
	 * finished.
	 */
	public final BaseTrieModel getLanguageModel() { 
		return languageModel;
	}
	
	/**
	 * These getters return the shared static collections themselves, so a change made through any
	 * of them is seen by every caller.
	 */
	public static List getSupportedLanguages() { 
		return supportedLanguages;
	}
	
	public static Set getCjkLanguages() { 
		return cjkLanguages;
	}
	
	public static Set getPredictionLanguages() { 
		return predictionLanguages;
	}
	
	public static Set getExcludedLanguages() { 
        return excludedLanguages;
	}
	
	public static Map getLanguageAliases() { 
		return languageAliases;
	}
	
	/**
	 * The country part of the locale is ignored, so any locale whose language is, say, "es"
	 * counts; a null locale throws NullPointerException.
	 */
	public static boolean isSpecialCaseLocale(Locale locale)
	{
		return specialCaseLocales.contains(locale.getLanguage());
	}
	
	/**
	 * Releases the language loader and the model before dropping them, then clears the instance so
	 * that getInstance throws until initialize runs again.
	 */
	public static void release()
	{
		if (instance!=null)
		{
            instance.logger=null;
			instance.languageSupport=null;
            instance.currentLanguage=null;
            instance.loadedLanguage=null;
            if ( instance.languageResources != null )
                instance.languageResources.release();
            instance.languageResources=null;
            if ( instance.languageModel != null )
                instance.languageModel.release();
            instance.languageModel=null;
            instance.modelLoaded=false;
            instance.modelListenerRef=null;
            instance.modelLoader=null;
			instance=null;
		}
	}

    public static boolean isInitialized() {
        return instance!=null;
    }



    /**
     * Only logs the failure; modelLoaded stays false and no listener is called.
     */
    @Override
    public final void onException(Exception e) {
        if ( logger != null )
            logger.warn("LANGUAGE_MANAGER Failed loading offline language model", e);
    }

    @Override
    public final void onErrorMessage(String errorMessage) {
        if ( logger != null )
            logger.debug("LANGUAGE_MANAGER Offline language model loader: "+errorMessage);
    }

    /**
     * Called once the model is loaded: notifies the load listener, compares the weights of a dot and
     * of a sentence start, sets the loaded flag and notifies the model listener
     */
    @Override
    public final void onLoaded(long timeInMillis, SupportLevel supportLevel) {
        if ( logger != null )
            logger.debug("LANGUAGE_MANAGER Offline language model loaded in "+timeInMillis+" ms.");

        // The outside load listener is notified before the weights are read and before the model
        // listener.
        if ( loadListenerRef != null ) {
            LoadListener loadListener = (LoadListener) loadListenerRef.get(); 
            if ( loadListener != null )
                loadListener.onLoaded( timeInMillis, supportLevel);
        }
        TrieLookup letterTrie = languageModel.getLetterTrie();
        RankedTrie wordTrie=languageModel.getWordTrie();
        // get the weights of a dot and of a sentence start in the model - "." and "@@st@@"
        int weightEnd=-1;
        // A letter node found for "." is mapped to its word node, and the count is read only if
        // both lookups succeed; a miss at either step leaves the weight at -1.
        int idNode=letterTrie.find(".");
        if (idNode != -1)
            {
                    idNode=letterTrie.getWordNode(idNode);
                    if (idNode != -1)
                            weightEnd=wordTrie.getCount(idNode);
            }
        int weightStart=-1;
        idNode=letterTrie.find("@@st@@");
        if (idNode != -1)
            {
                    idNode=letterTrie.getWordNode(idNode);
                    if (idNode != -1)
                            weightStart=wordTrie.getCount(idNode);
            }
        // For example, a start weight of 120 against a dot weight of 80 gives true; when both
        // symbols are missing, -1 > -1 gives false.
        sentenceStartPreferred=weightStart > weightEnd;
        // The flag is set before the model listener runs, so that listener sees the model as
        // loaded.
        modelLoaded = true;
        if ( modelListenerRef != null ) {
            ModelLoadListener loadListener = (ModelLoadListener) modelListenerRef.get(); 
            if ( loadListener != null )
                loadListener.onModelLoaded( supportLevel);
        }
    }
}
