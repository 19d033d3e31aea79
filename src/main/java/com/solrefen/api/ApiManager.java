/*
 * Builds and owns the process-wide text prediction stack behind a static facade. initialize runs
 * the constructor, which wraps the client config in TrimmingConfig, wires the server selection,
 * unique-id and announcement collaborators to each other, starts either a server-list refresh or
 * an identify call, loads the language and user-language models, and assembles the enabled
 * predictors into a PredictionMultiplexer. The static getters then read from the single instance;
 * getPredictor, getConfig and getLogger throw until initialize has completed. destroy shuts down
 * and releases everything and clears the instance, after which initialize must be called again.
 */
package com.solrefen.api;

import com.solrefen.api.crypto.QueryCryptor;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.exception.ApiUnsupportedException;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.multiplexer.PredictionMultiplexer;
import com.solrefen.api.multiplexer.Predictor;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.api.multiplexer.ServerPredictor;
import com.solrefen.api.parse.ResponseParser;
import com.solrefen.api.parse.ServerListParser;
import com.solrefen.api.parse.UniqueIdDecoder;
import com.solrefen.api.session.Advisor;
import com.solrefen.api.session.Announcer;
import com.solrefen.api.session.ServerManager;
import com.solrefen.api.session.ServerSelector;
import com.solrefen.api.session.UniqueIdManager;
import com.solrefen.api.url.AnnounceUrlBuilder;
import com.solrefen.api.url.LoginUrlBuilder;
import com.solrefen.api.url.RequestUrlBuilder;
import com.solrefen.a.loader.LanguageLoader;
import com.solrefen.a.storage.StoreException;
import com.solrefen.autotext.AutotextStore;
import com.solrefen.correction.ApostropheCorrector;
import com.solrefen.correction.ReplaceableSpellingCorrector;
import com.solrefen.correction.TypoCorrector;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.model.FlippingUserLanguageArchiver;
import com.solrefen.language.model.LanguageModelFactory;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction2.AutoTextPredictor;
import com.solrefen.prediction2.CorrectorPredictor;
import com.solrefen.prediction2.LmPredictor;
import com.solrefen.prediction2.PredictionExecutor;
import com.solrefen.prediction2.UlmCorrector;
import com.solrefen.prediction2.UlmPredictor;
import com.solrefen.d.e.swipepredictor.HybridPredictor;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ApiManager {
    /**
     * The shared instance: set by initialize, cleared by destroy. getSwipePredictor and
     * getServerUrl read it without any check, so they need initialize to have run.
     */
    private static ApiManager instance;

    /**
     * True from the end of a successful initialize until destroy starts; the guarded getters test
     * this flag, not instance.
     */
    private static boolean initialized = false;

    /** The last setSuggestionsEnabled value, applied to a multiplexer built after it. */
    private static boolean optionalEnabled = true;

    /**
     * Enabled predictors in chain order; the multiplexer is built over this list, and destroy
     * shuts each one down and then clears it.
     */
    private final List predictors;
    private final HttpExecutor httpExecutor;

    private final LanguageModelFactory dictionaryStore;
    private final ClientConfig config;

    /**
     * Built once per instance over predictors; the predictor field points to the same object, and
     * setSuggestionsEnabled forwards only while that stays true.
     */
    private PredictionMultiplexer predictorChain;
    private FlippingUserLanguageArchiver dictionaryLoader;

    private ClientLogger logger;

    private UniqueIdManager userStatus;

    private ApiSession session;

    private Announcer protocolHandler;

    private ServerSelector serverListFetcher;

    private Advisor serverErrorHandler;

    private ServerManager serverSelector;

    private Predictor predictor;
    /**
     * Null unless SERVER_BASED_PREDICTOR was requested; when present it is also the last entry in
     * predictors.
     */
    private Predictor serverPredictor;
    /**
     * Built only for SWIPE_PREDICTOR and kept out of the multiplexer; callers reach it through
     * getSwipePredictor.
     */
    private Predictor swipePredictor;

    private ApiManager(final HttpExecutor httpExecutor, final ClientConfig config, final ClientLogger suppliedLogger,
            final EnumSet features, final String csLanguage, LanguageLoader languageLoader) {
        // A null executor is rejected before any collaborator is built, since every network
        // component below takes it.
        if (httpExecutor == null) {
            throw new ApiUnsupportedException("httpExecutor cannot be null");
        }
        this.httpExecutor = httpExecutor;
        // All later config reads in this class go through the trimming wrapper, so its validating
        // getters decide whether construction succeeds.
        this.config = new TrimmingConfig(config);

        // With no supplied logger a NullLogger is wrapped, so logger is never null from here until
        // destroy.
        if (null != suppliedLogger) {
            this.logger = new PrefixedLogger(suppliedLogger, this.config.getAiTypeVersion());
        } else {
            this.logger = new PrefixedLogger(new NullLogger(), this.config.getAiTypeVersion());
        }
        this.logger.debug("--------------------- Starting the API ---------------------");
        // logConfiguration calls the validating TrimmingConfig getters, so a missing client
        // version, or a missing server list or announcements URL when no P server list URL is set,
        // aborts construction here with ApiUnsupportedException.
        logConfiguration();

        this.session = new ApiSession(httpExecutor, this.config, this.logger);

        final Feature serverPrediction = Feature.SERVER_PREDICTION;
        FeatureManager.init();

        this.userStatus = new UniqueIdManager(httpExecutor, this.config, this.logger);
        this.protocolHandler = new Announcer(httpExecutor, this.logger);

        this.serverListFetcher = new ServerSelector(httpExecutor, this.config, this.logger);
        this.serverErrorHandler = new Advisor(logger, this.config);

        this.serverSelector = new ServerManager(this.config);

        this.serverListFetcher.setServerListParser(new ServerListParser());

        this.serverSelector.setSelector(this.serverListFetcher);
        this.serverSelector.setAdvisor(this.serverErrorHandler);

        this.serverListFetcher.setServerManager(this.serverSelector);

        final LoginUrlBuilder loginUrlBuilder = new LoginUrlBuilder(this.logger);
        final AnnounceUrlBuilder announceUrlBuilder = new AnnounceUrlBuilder(this.logger);

        this.userStatus.setRequestBuilder(loginUrlBuilder);
        this.userStatus.setParser(new UniqueIdDecoder());
        this.userStatus.setAnnouncer(this.protocolHandler);

        this.serverSelector.setIdManager(this.userStatus);

        this.protocolHandler.setAnnouncementSource(announceUrlBuilder);
        this.protocolHandler.setIdManager(this.userStatus);

        // Chooses the startup request. TrimmingConfig returns "" rather than null for an absent P
        // server list URL, so that case triggers a server list refresh; otherwise userStatus
        // identifies against the URL. Both run after the wiring above, so the parser, request
        // builder and announcer are already attached.
        final String pServerListUrl = this.config.getPServerListUrl();
        if (pServerListUrl == null || pServerListUrl.length() == 0) {
            // We don't have P server list in the config
            this.serverListFetcher.requestRefresh();
        } else {
            this.userStatus.identify(pServerListUrl);
        }

        // prediction
        ServerPredictor sp = null;
        if (features.contains(PredictorFeature.SERVER_BASED_PREDICTOR) && this.serverSelector != null) {

            // One QueryCryptor is shared by the server predictor and its request URL builder.
            final QueryCryptor queryCryptor = new QueryCryptor();

            sp = new ServerPredictor(this.httpExecutor, queryCryptor, this.logger);

            sp.setRequestBuilder(new RequestUrlBuilder(queryCryptor, this.logger));
            sp.setResponseParser(new ResponseParser(this.logger));
            // The server predictor is given the advisor as latency tracker, the unique-id manager
            // as language source and the server manager as text context source.
            sp.setLatencyTracker(this.serverErrorHandler);
            sp.setLanguageSource(this.userStatus);
            sp.setTextContextSource(this.serverSelector);
        }

        this.serverPredictor = sp;

        PredictorSettings.init(this.config, this.logger);

        // initialize language manager
        LanguageManager
                .initialize(csLanguage, languageLoader, this.config, this.logger);

        this.dictionaryStore = new LanguageModelFactory();

        this.dictionaryLoader = new FlippingUserLanguageArchiver(this.dictionaryStore, this.config, this.logger);

        // create the model
        UserLanguageManager.init(csLanguage, this.dictionaryLoader, this.config, this.logger);

        // getInstance is only used after UserLanguageManager.init above, and reloadModel runs
        // after the archiver has its channel provider, so the loader is wired before the model
        // reload.
        this.dictionaryLoader.setChannelProvider(UserLanguageManager.getInstance());

        UserLanguageManager.getInstance().reloadModel();

        // Build the prediction chain from the enabled features, in this order:
        // 1. UserLanguageCorrector
        // 2. LocalTypoCorrector
        // 3. LocalApostropheCorrector
        // 4. LocalSpellingCorrector
        // 5. AutoTextPredictor
        // 6. UserLanguagePredictor
        // 7. LocalPredictor
        // 8. ServerPredictor
        final List chain = new LinkedList();

        Predictor serverBasedPredictor = this.serverPredictor;
        // A single executor is shared by the three local correctors and the swipe predictor.
        PredictionExecutor predictionExecutor = new PredictionExecutor(10, 20, this.logger);

        if (features.contains(PredictorFeature.USER_LANGUAGE_CORRECTOR)) {
            chain.add(new UlmCorrector(this.logger));
        }

        if (features.contains(PredictorFeature.LOCAL_TYPO_CORRECTOR)) {
            chain.add(new CorrectorPredictor(new TypoCorrector(this.logger, true), this.logger, predictionExecutor));
        }

        if (features.contains(PredictorFeature.LOCAL_APOSTROPHE_CORRECTOR)) {
            chain.add(new CorrectorPredictor(new ApostropheCorrector(this.logger), this.logger, predictionExecutor));
        }

        if (features.contains(PredictorFeature.LOCAL_SPELLING_CORRECTOR)) {
            chain.add(new CorrectorPredictor(new ReplaceableSpellingCorrector(this.logger), this.logger,
                    predictionExecutor));
        }

        if (features.contains(PredictorFeature.AUTOTEXT_PREDICTOR)) {
            // The same instance goes into the chain and into AutotextStore.setup.
            AutoTextPredictor autoTextPredictor = new AutoTextPredictor(this.logger);
            chain.add(autoTextPredictor);
            AutotextStore.setup(autoTextPredictor, this.config, this.logger);
        }

        if (features.contains(PredictorFeature.USER_LANGUAGE_PREDICTOR)) {
            chain.add(new UlmPredictor(this.logger, true));
        }

        if (features.contains(PredictorFeature.LOCAL_PREDICTOR)) {
            chain.add(new LmPredictor(this.logger));
        }

        // The server predictor, when built, always ends up last in the chain.
        if (null != serverBasedPredictor) {
            chain.add(serverBasedPredictor);
        }

        // Add swipe predictor if exists.

        if (features.contains(PredictorFeature.SWIPE_PREDICTOR)) {
            this.swipePredictor = new HybridPredictor(this.logger, this.config, predictionExecutor);
        }

        this.predictors = chain;

        this.predictorChain = new PredictionMultiplexer(this.predictors, suppliedLogger, this.config);

        this.predictor = this.predictorChain;
        // Applies the most recent setSuggestionsEnabled value, true by default, so a call made
        // before initialize still takes effect.
        this.predictorChain.setOptionalEnabled(optionalEnabled);
    }

    /**
     * Unlike getPredictor this does not check initialized; it returns null when SWIPE_PREDICTOR
     * was not requested.
     */
    public static Predictor getSwipePredictor() {
        return instance.swipePredictor;
    }

    /**
     * Synchronized so concurrent calls build instances one at a time. Each call replaces instance
     * with a fresh ApiManager; initialized is set only after the constructor returns, so a
     * constructor exception leaves the flag unchanged.
     */
    public static synchronized void initialize(final HttpExecutor httpExecutor, final ClientConfig config,
            final ClientLogger suppliedLogger, final EnumSet features, String language, LanguageLoader languageLoader) {
        instance = new ApiManager(httpExecutor, config, suppliedLogger, features, language, languageLoader);
        initialized = true;
    }

    /**
     * Returns the PredictionMultiplexer built at initialize; throws ApiUnsupportedException before
     * initialize or after destroy.
     */
    public static Predictor getPredictor() {
        if (!initialized) {
            throw new ApiUnsupportedException("API not initialized");
        }
        return instance.predictor;
    }

    /**
     * Writes each ConfigKey value and then the identity and URL settings to the debug log. With a
     * P server list URL configured, the server list and announcements entries read "N/A".
     */
    private void logConfiguration() {

        for (ConfigKey key : ConfigKey.values()) {
            this.logger.debug(key.getKey() + ": " + this.config.getConfigValue(key));
        }

        this.logger.debug("Client Id: " + this.config.getClientId());
        this.logger.debug("Client version: " + this.config.getClientVersion());
        this.logger.debug("Client IP address: " + this.config.getClientIp());
        this.logger.debug("AItype version: " + this.config.getAiTypeVersion());

        this.logger.debug("AItype server list IP address: " + this.config.getServerListUrl());
        this.logger.debug("Pserverlist url: " + this.config.getPServerListUrl());
        this.logger.debug("AItype announcements url: " + this.config.getAnnouncementsUrl());
    }

    public static ClientConfig getConfig() {
        if (!initialized) {
            throw new ApiUnsupportedException("API not initialized");
        }
        return instance.config;
    }

    public static ClientConfig getClientConfig() {
        return getConfig();
    }

    /** The current server's display name, "Not connected" while there is none. */
    public static CharSequence getCurrentServer() {
        return getStatusText();
    }

    /** The current server's base URL, as the prediction requests use it. */
    public static String getServerUrl() throws ApiRequestException {
        return instance.serverSelector.getServerUrl();
    }

    public static ClientLogger getLogger() {
        if (!initialized) {
            throw new ApiUnsupportedException("API not initialized");
        }
        return instance.logger;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the current server name, or an empty string when there is no instance or its server
     * manager was cleared.
     */
    public static CharSequence getStatusText() {

        return instance == null || instance.serverSelector == null ? "" : instance.serverSelector.getServerName();

    }

    public static CharSequence getUserStatus() {
        // Returns "Beta user" before initialize, after destroy, or without a unique-id manager;
        // otherwise the manager's unique id.
        return (!initialized || instance.userStatus == null) ? "Beta user" : instance.userStatus.getUniqueId();

    }

    public static boolean isTestMode() {
        // False whenever the API is not initialized.
        return (!initialized) ? false : instance.config.isTestMode();
    }

    /**
     * Does nothing without an instance. It clears initialized first so the guarded getters fail
     * during teardown, shuts down the multiplexer, then, while serverListFetcher is still set,
     * stops it and releases the server predictor, managers, session and logger. After nulling the
     * fields it releases the static language and settings managers, shuts down each chain
     * predictor, clears the list and finally drops the instance.
     */
    public static void destroy() {
        if (instance == null) {
            return;
        }

        instance.logger.info("destroying API");
        initialized = false;
        if (instance.predictor != null) {
            instance.predictor.shutdown();
        }
        instance.predictor = null;
        if (instance.serverListFetcher != null) {
            instance.serverListFetcher.stop();
            if (instance.serverPredictor != null) {
                instance.serverPredictor.shutdown();
            }
            instance.userStatus.release();
            instance.session.release();
            instance.protocolHandler.release();
            instance.serverSelector.release();
            instance.logger.close();
        }

        instance.logger = null;
        instance.serverPredictor = null;
        instance.serverListFetcher = null;
        instance.serverErrorHandler = null;
        instance.serverSelector = null;
        instance.userStatus = null;
        instance.session = null;
        instance.protocolHandler = null;
        instance.dictionaryLoader = null;
        instance.predictorChain = null;
        UserLanguageManager.destroy();
        LanguageManager.release();

        PredictorSettings.release();
        if (instance.predictors != null) {
            for (Iterator iterator = instance.predictors.iterator(); iterator.hasNext();) {
                final Predictor localPredictor = (Predictor) iterator.next();
                if (localPredictor != null) {
                    localPredictor.shutdown();
                }
            }
            instance.predictors.clear();
        }

        instance = null;
    }

    /**
     * The value is always recorded for the next initialize, but forwarded to the live multiplexer
     * only when initialized and predictor is still that multiplexer.
     */
    public static void setSuggestionsEnabled(boolean enabled) {
        optionalEnabled = enabled;
        if (!initialized || instance == null || instance.predictor == null
                || !instance.predictor.equals(instance.predictorChain)) {
            return;
        }
        instance.predictorChain.setOptionalEnabled(enabled);
    }

    /**
     * Returns null when there is no instance or the store throws; the StoreException is printed,
     * not rethrown.
     */
    public static Object getSetting(String configKey) {
        if (instance == null || instance.config == null) {
            return null;
        }
        try {
            return instance.config.readObject(configKey);
        } catch (StoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false in the same cases where getSetting returns null; otherwise the config's own
     * result.
     */
    public static boolean storeSetting(Object value, String configKey) {
        if (instance == null || instance.config == null) {
            return false;
        }
        try {
            return instance.config.storeObject(value, configKey);
        } catch (StoreException e) {
            e.printStackTrace();
        }
        return false;
    }

}
