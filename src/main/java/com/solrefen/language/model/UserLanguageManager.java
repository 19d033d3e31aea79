/*
 * Singleton that owns the user language model for the current language and switches, saves, clears
 * and cleans it through a UserLanguageArchiver and the UserModelDirectory it initializes. It also
 * serves as a LanguageModelHolder whose locale is the current language, and it forwards learned
 * and unlearned text to a WordLearner. init must run before getInstance; reset and destroy tear
 * down the archiver, model, directory and logger together.
 */
package com.solrefen.language.model;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.a.storage.StoreException;
import com.solrefen.api.prediction.TextTriple;
import com.solrefen.language.LanguageManager;
import com.solrefen.trie.EditableTrieModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class UserLanguageManager implements LanguageModelHolder {

  private EditableTrieModel model;
  private UserLanguageArchiver archiver;
  private LanguageTag language;
  private UserLanguageModelCleaner cleaner;

  private WordLearner languageDispatcher;

  ClientLogger logger;
  private volatile boolean ready;

  // list of StringCallback listeners
  private List listeners;
  
  protected static UserLanguageManager instance;

  private final boolean userModelsEnabled = false;
  
  /**
   * Registers itself as the instance and initializes the directory singleton from the same
   * settings, so the directory exists before any model is loaded.
   */
  private UserLanguageManager(UserLanguageArchiver archiver, ClientConfig settings, ClientLogger logger) {
    if (instance != null)
      destroy();

    this.logger = logger;
    this.archiver = archiver;
    this.languageDispatcher = new WordLearner(logger, settings);

    instance = this;
    this.ready = true;

    UserModelDirectory.init(settings, logger);

  }

  /**
   * The language string passes through LanguageManager.normalizeLanguage here; setLanguage stores
   * its argument without that step.
   */
  private UserLanguageManager(String language, UserLanguageArchiver archiver, ClientConfig settings, ClientLogger logger){
    this(archiver, settings, logger);
    this.language = new LanguageTag(LanguageManager.normalizeLanguage(language));
    this.listeners = new ArrayList();
    this.cleaner = new UserLanguageModelCleaner(logger);
  }
  
  public static UserLanguageManager getInstance() {
    if(instance == null) {
      throw new IllegalStateException("not initialized");
    }
    return instance;
  }

  /**
   * A second call is ignored while an instance exists, so destroy must run first before the
   * manager can be rebuilt with new arguments.
   */
  public static void init(String language, UserLanguageArchiver archiver, ClientConfig settings, ClientLogger logger) {
    if (instance == null)
      instance = new UserLanguageManager(language, archiver, settings, logger);
  }

  public final synchronized void setLanguage(String newLanguage) {
    if (logger != null && logger.isLoggable()) {
      logger.verbose("USER_LANGUAGE_MANAGER languageChange requested, " + language.getLanguage() + " --> " + newLanguage);
    }
    
    // A request that differs only in case does nothing. Otherwise the model is saved while
    // getLocale still reports the old language, then released before the new one loads.
    if (language == null || !language.getLanguage().equalsIgnoreCase(newLanguage)) {
      saveUserModel();

      language = new LanguageTag(newLanguage);

      if(model != null) {
        model.release();
        model = null;
      }

      System.gc();

      reloadModel();
    }
  }

  public final void reloadModel() {
    // The returned model is a background loader. newLoader clears the archiver's loaded flag, so
    // isReady stays false until loading completes.
    model = archiver.newLoader(language.getLanguage());

  }

  public final boolean saveUserModel() {
    if (model == null)
      return false;
    else
      return archiver.saveUserModel(model);
  }

  public final boolean clearAllUserModels() {
    if (logger != null && logger.isLoggable()) {
      logger.verbose("USER_LANGUAGE_MANAGER ClearAllUserLanguageModels requested");
    }
    LanguageTag oldChannel = language;
    // Channels are copied first because getChannels returns the directory's live key set, and
    // removeChannel changes that set during the loop.
    Set toRemove = new HashSet();
    toRemove.addAll(UserModelDirectory.getInstance().getChannels());
    for (Iterator itr = toRemove.iterator(); itr.hasNext();) {
      // The language is switched to each channel in turn, so getLocale, used to build archive
      // keys, names that channel while model.delete runs. The original language is restored after
      // the loop.
      language = (LanguageTag) itr.next();
      try {
        if (model != null && archiver != null)
          model.delete(archiver, "");
        UserModelDirectory.getInstance().removeChannel(language);

      } catch (Exception e) {
        if (logger != null)
          logger.info("USER_LANGUAGE_MANAGER Failed to clear current user language model", e);
        return false;
      }
    }
    language = oldChannel;
    if (archiver == null)
      return false;
    else
      archiver.reset();
    // After archiver.reset, the model is reloaded through the archiver for the original language.
    reloadModel();
    return true;
  }

  public final void startCleaner() {
    // Cleaning runs on its own thread, and any uncaught failure is logged instead of propagating.
    Thread cleaning = new Thread("ULM_cleaner thread") {
        public void run() {
          runCleaner();
        }
    };
    cleaning.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread thread, Throwable throwable) {
        logger.warn("cleanAndSaveUserLanguageModel", throwable);
      }
    });
    cleaning.start();
  }

  /*
   * synchronized method, other synchronized methods should block while this one is called
   */
  synchronized final void runCleaner() {
    // ready stays false if clean returns false, so isReady keeps reporting false after a failed
    // clean. Because this method is synchronized, setLanguage blocks until it finishes.
    ready = false;
    long totalTime = System.currentTimeMillis();
    if (cleaner.clean(model,archiver))
      ready = true;
  }


  /** {@inheritDoc} */
  @Override
  public final EditableTrieModel getModel() {
    return model;
  }

  /** {@inheritDoc} */
  @Override
  public final LanguageTag getLocale() {
    return language;
  }

  public final boolean isReady() {
    // True only when an archiver exists, its background load has reported onLoaded, and no clean
    // is running or has failed.
    return archiver != null && archiver.isLoaded() && ready;
  }

  public final void dispatch(TextTriple tokens, String input) {
    languageDispatcher.learn(tokens, input);
  }

  public final void dispatchText(String text) {
    languageDispatcher.unlearn(text);
  }

  public final boolean addListener(StringCallback listener) {
    // Returns false when no listener list exists.
    if (listeners != null)
      synchronized (listeners) {
        return listeners.add(listener);
      }
    else
      return false;
  }

  public final void removeListener(StringCallback listener) {
    if (listeners != null)
      synchronized (listeners) {
        listeners.remove(listener);
      }
  }

  public final void notifyListeners(String message) {
    // Callbacks run while the list lock is held, so another thread calling addListener or
    // removeListener waits until notification ends.
    if (listeners.size() > 0)
      synchronized (listeners) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
          ((StringCallback) iterator.next()).onResult(message);
      }
  }

  public static boolean isInitialized() {
    return instance != null;
  }  
  
  public static void destroy() {
    if (instance != null)
      instance.reset();
    instance = null;
  }

  @Override
  public final void reset() {
    // Clears the directory singleton first, so the next init builds a fresh one from settings.
    UserModelDirectory.clearInstance();
    if (archiver != null)
      archiver.release();
    archiver = null;
    if (model != null)
      model.release();
    model = null;
    if (logger != null)
      logger.close();
    if (languageDispatcher != null)
      languageDispatcher.release();
    languageDispatcher = null;
    if (cleaner != null)
      cleaner.clear();
    cleaner = null;
    logger = null;
    instance = null;
    synchronized (listeners) {
      listeners.clear();
    }
  }

}
