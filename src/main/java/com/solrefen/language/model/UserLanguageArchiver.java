/*
 * Stores one editable trie model per language channel as byte entries in the client settings and
 * loads it back, directly or through a background loader. Each entry key is built from a flip
 * number kept in UserModelDirectory, the channel reported by the holder given to
 * setChannelProvider, and the entry name. Writes go to the channel's current flip slot and reads
 * come from the other one. saveUserModel copies the model out and then flips the channel, so the
 * next read lands on the slot just written. setChannelProvider must be called before load, read or
 * write, because they use the holder without a null check.
 */
package com.solrefen.language.model;

import com.solrefen.a.loader.BackgroundLoader;
import com.solrefen.a.loader.LanguageLoader;
import com.solrefen.a.loader.LoadListener;
import com.solrefen.a.loader.SupportLevel;
import com.solrefen.a.storage.ByteStore;
import com.solrefen.a.storage.StoreException;
import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.trie.EditableTrieModel;

import java.lang.ref.WeakReference;

/**
 * Loads and stores the user language model through the client settings.
 */
public class UserLanguageArchiver
  implements ByteStore, LanguageLoader, LoadListener {
  
  protected ClientConfig settings;
  protected ClientLogger logger;
  
  /**
   * Held weakly so this archiver does not keep a listener alive; onLoaded forwards only while the
   * referent still exists.
   */
  protected WeakReference listenerRef;
  
  protected LanguageModelHolder channelProvider;
  /**
   * Start time of the last successful save; it is set only after both the copy and the flip have
   * finished.
   */
  protected volatile long lastSaveTime;
  
  protected ModelFactory modelFactory;
  /**
   * Cleared by newLoader and set by onLoaded; an onException callback leaves it false.
   */
  protected volatile boolean loaded;
  
  public UserLanguageArchiver(ModelFactory modelFactory, ClientConfig settings, ClientLogger logger) {
    this.settings = settings;
    this.logger = logger;
    this.modelFactory = modelFactory;
  }

  /** {@inheritDoc} */
  @Override
  public final String getName() {
    return "ULM Loader";
  }

  /** {@inheritDoc} */
  @Override
  public EditableTrieModel load(String channel) {
    if (logger.isLoggable()) {
      logger.verbose("USER_LANGUAGE_ARCHIVER loadLanguageModel, channel=" + channelProvider.getLocale() +
        " directory=" + UserModelDirectory.getInstance().toString());
    }
    
    // create a new model for the minimum word length
    EditableTrieModel model = modelFactory.createModel(SuggestionLimits.getInstance().getMinWordLength());

    // load current active
    LanguageTag currentChannel = channelProvider.getLocale();
    boolean needCopy = false;
    // A known channel is read from its stored slot, and a failed read is logged while the empty
    // model is kept. An unknown channel is registered with flip number 1 and the empty model is
    // saved, so a slot exists for later reads.
    if (UserModelDirectory.getInstance().containsChannel(currentChannel)) {
      try {
        model.moveTo(this, "");
      } catch (StoreException ex) {
        logger.info("USER_LANGUAGE_ARCHIVER Failed loading user model. Starting from scratch", ex);
      }
    } else {
      // register the channel and store the new model
      UserModelDirectory.getInstance().addChannel(currentChannel);
      needCopy = true;
    }
    if (needCopy) {
      saveUserModel(model);
    }

    return model;
  }

  public final EditableTrieModel newLoader(String channel) {
    // Reset before the loader starts, so isLoaded reports false until this archiver, passed as
    // both loader and listener, receives onLoaded.
    loaded = false;
    return new BackgroundLoader(this, channel, this);
  }

  public final boolean isLoaded() {
    return loaded;
  }

  // ByteStore methods
  /** {@inheritDoc} */
  @Override
  public final void write(String name, byte[] out, int length) throws StoreException {
    LanguageTag currentChannel = channelProvider.getLocale();
    // Writes go to the current slot. With flipping enabled and the channel stored at 2 the key
    // starts with ULM2; with flipping disabled it always starts with ULM1.
    int flipNumber = UserModelDirectory.getInstance().getFlipNumber(currentChannel);
    settings.writeBytes(buildKey(flipNumber, currentChannel, name), out, 0, length);  
  }

  /** {@inheritDoc} */
  @Override
  public byte[] read(String property) throws StoreException {
    LanguageTag channel = channelProvider.getLocale();
    // Reads use the other slot, 3 minus the stored number, which after saveUserModel's flip is the
    // slot last written. With flipping disabled both lookups give 1, so read and write share one
    // key.
    int otherFlipNumber = UserModelDirectory.getInstance().getOtherFlipNumber(channel);
    return settings.readBytes(buildKey(otherFlipNumber, channel, property));
  }

  /** {@inheritDoc} */
  @Override
  public void delete(String name) {
    LanguageTag currentChannel = channelProvider.getLocale();
    // remove 2 possible entries of the user model
    settings.hasEntry(buildKey(1, currentChannel, name));
    if (UserModelDirectory.flippingEnabled)
      settings.hasEntry(buildKey(2, currentChannel, name));
  }

  public void reset() {
    // nothing to reset here
  }

  public synchronized final boolean saveUserModel(EditableTrieModel model) {
    boolean success = false;
    try {
      if(channelProvider != null) {
        // Taken before copying, so lastSaveTime marks when the save began.
        long t = System.currentTimeMillis();
  
        LanguageTag channel = channelProvider.getLocale();
  
        if(logger != null && logger.isLoggable()) {
          logger.verbose("USER_LANGUAGE_ARCHIVER saveUserLanguageModel, " + channel);
        }
  
        // The flip must follow the copy. If copyTo throws, the channel is not flipped, reads keep
        // using the last successfully written slot, and false is returned.
        model.copyTo(this, "");
        UserModelDirectory.getInstance().flipChannel(channel);
        lastSaveTime = t;
        success = true;
      }
    } catch(Exception e) {
      if(logger != null) {
        logger.info("USER_LANGUAGE_ARCHIVER Failed to save user language model", e);
      }
    }
    return success;
  }

  /**
   * Example: flip 1, a channel whose toString is X and name N give the key ULM1_X_N.
   */
  protected static String buildKey(int flip, LanguageTag currentChannel, String name) {
    StringBuilder key = new StringBuilder();
    key.append("ULM").append(flip).append("_").append(currentChannel).append("_").append(name);
    return key.toString();
  }

  public final void setChannelProvider(LanguageModelHolder channelProvider) {
    this.channelProvider = channelProvider;
  }

  @Override
  public final void release() {
    // Drops every reference. saveUserModel checks channelProvider and logger for null, and the
    // listener callbacks check logger, so these calls stay quiet after release.
    logger = null;
    if (settings != null)
      settings.release();
    settings = null;
    modelFactory = null;
    channelProvider = null;
    loaded = false;
    listenerRef = null;
  }

  // LoadListener methods implementation
  /** {@inheritDoc} */
  @Override
  public final void onLoaded(long loadTimeMillis, SupportLevel level) {
    
    if(logger != null){
      logger.debug("USER_LANGUAGE_ARCHIVER User language model loaded in " + loadTimeMillis + " ms.");
    }
    
    if(listenerRef != null) {
      LoadListener listener =  (LoadListener) listenerRef.get();
      if(listener != null) {
        listener.onLoaded(loadTimeMillis, level);
      }
    }
    
    // Set after forwarding, so a listener that queries isLoaded inside onLoaded still sees false.
    loaded = true;
  }

  /** {@inheritDoc} */
  @Override
  public final void onException(Exception ex) {
    if(logger != null){
      logger.warn("USER_LANGUAGE_ARCHIVER Failed loading user language model",ex);
    }
    
  }

  /** {@inheritDoc} */
  @Override
  public final void onErrorMessage(String message) {
    if(logger != null){
      logger.debug("USER_LANGUAGE_ARCHIVER User language model loader: " + message);
    }
  }

  
}
