package com.solrefen.language.model;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.ConfigKey;
import com.solrefen.a.storage.StoreException;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.trie.EditableTrieModel;

public final class FlippingUserLanguageArchiver extends UserLanguageArchiver {

  /** flag indicating an attempt to install a user model */
  private boolean restoringDefault;
  
  public FlippingUserLanguageArchiver(ModelFactory modelFactory, ClientConfig settings, ClientLogger logger) {
    super(modelFactory, settings, logger);
  }

  /** {@inheritDoc} */
  @Override
  public final EditableTrieModel load(String channel) {
    // Unlike the base class, the locale comes from the UserLanguageManager singleton, which must
    // be initialized before loading.
    if (logger.isLoggable()) {
      logger.verbose("USER_LANGUAGE_ARCHIVER loadLanguageModel, channel=" + UserLanguageManager.getInstance().getLocale() +
        " directory=" + UserModelDirectory.getInstance().toString());
    }
    
    // create a new model for the minimum word length
    EditableTrieModel model = modelFactory.createModel(SuggestionLimits.getInstance().getMinWordLength());

    // load current active
    LanguageTag currentChannel = UserLanguageManager.getInstance().getLocale();
    // Without an initialized directory the fresh empty model is returned, and nothing is loaded or
    // saved.
    if (UserModelDirectory.isInitialized()) {
      if (UserModelDirectory.getInstance().containsChannel(currentChannel)) {
        loadQuietly(model);
      } else if (hasCurrentUserModel()) {
        UserModelDirectory.getInstance().addChannel(currentChannel);
        // While this flag is set, read() takes bytes from the entry named by CURRENT_USER_MODEL_ID
        // instead of the channel's slot. It is cleared before saving, so the saved copy lands
        // under the channel's own flip key and later loads take the first branch.
        restoringDefault = true;
        loadQuietly(model);
        restoringDefault = false;
        saveUserModel(model);
      } else {
        // register the channel and store the new model
        UserModelDirectory.getInstance().addChannel(currentChannel);
        saveUserModel(model);
      }
    }
    return model;
  }

  private void loadQuietly(EditableTrieModel model) {
    try {
      model.moveTo(this, "");
    } catch (StoreException ex) {
      logger.info("USER_LANGUAGE_ARCHIVER Failed loading user model. Starting from scratch", ex);
    }
  }

  // ByteStore methods
  @Override
  /** {@inheritDoc} */
  public final byte[] read(String name) throws StoreException {
    LanguageTag channel = UserLanguageManager.getInstance().getLocale();
    int otherFlipNumber = UserModelDirectory.getInstance().getOtherFlipNumber(channel);
    // if restoring a default, read it from default name
    String key = restoringDefault ? buildFileName(0, name)
        : buildKey(otherFlipNumber, channel, name);
    return settings.readBytes(key);
  }

  @Override
  /** {@inheritDoc} */
  public final void delete(String name) {
    LanguageTag currentChannel = UserLanguageManager.getInstance().getLocale();
    // remove 2 possible entries of the user model
    settings.hasEntry(buildKey(1, currentChannel, name));
    if (UserModelDirectory.flippingEnabled)
      settings.hasEntry(buildKey(2, currentChannel, name));
    // remove the default one
    if (hasCurrentUserModel()) {
      // Entries built for model ids 1 and 2 are removed, not the entry built from the configured
      // id.
      settings.hasEntry(buildFileName(1, name));
      if (UserModelDirectory.flippingEnabled)
        settings.hasEntry(buildFileName(2, name));
    }
  }

  /**
   * @return if key CURRENT_USER_MODEL_ID has a value in the settings
   */
  private boolean hasCurrentUserModel() {
    // An empty CURRENT_USER_MODEL_ID means that no user model id is set.
    return settings.getConfigValue(ConfigKey.CURRENT_USER_MODEL_ID).length() > 0;
  }

  @Override
  public final void reset() {
      // After this, a load for an unregistered channel starts from an empty model instead of
      // restoring from the id-named entry.
      settings.setConfigValue(ConfigKey.CURRENT_USER_MODEL_ID,"");
  }

  /** builds the key of a user model entry stored under the current user model id */
  private String buildFileName(int modelId, String channel) {
    String modelNumber = settings.getConfigValue(ConfigKey.CURRENT_USER_MODEL_ID);
    if (modelId == 0) {
      try {
        modelId = Integer.parseInt(modelNumber);
      } catch (Exception ex) {
        logger.info("USER_LANGUAGE_ARCHIVER Failed getting generic flipNumber", ex);
      }
    }
    StringBuilder filename = new StringBuilder();
    filename.append("LM").append(modelId).append('_').append("user_db_");
    if(channel.contains("Letter")) {
      filename.append("1");
    } else if(channel.contains("Word")) {
      filename.append("2_level_").append(channel.charAt(channel.length() - 1));
    }
    return filename.toString();
  }
}
