/*
 * Obtains and keeps the device's unique id together with an encrypted form of it. A saved id is
 * loaded at construction. Otherwise identify asks the server through a login URL, decodes the
 * answer, saves the id and announces the first run. If the request, the server's answer or the
 * decoding fails, a random temporary id is used instead and is not written to config. The request
 * builder, parser and announcer come from setters and are needed before identify runs on a device
 * without an id.
 */
package com.solrefen.api.session;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.ConfigKey;
import com.solrefen.api.HttpExecutor;
import com.solrefen.api.crypto.RsaEncryptor;
import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.exception.ApiResponseException;
import com.solrefen.api.parse.ErrorParser;
import com.solrefen.api.parse.UniqueIdDecoder;
import com.solrefen.api.url.LoginUrlBuilder;

import java.util.Random;

public final class UniqueIdManager {
    private String uniqueId;
    private String encryptedId;
    private LoginUrlBuilder requestBuilder;
    private UniqueIdDecoder parser;

    private ClientConfig preferences;
    private Announcer announcer;
    private HttpExecutor client;
    private ClientLogger logger;

    /**
     * Set after the first version sync, so an existing id syncs the version at most once per
     * instance.
     */
    private boolean versionSynced;
    /**
     * Marks an id made up after a failure; identify skips the version sync while this is set.
     */
    private boolean temporaryId;

    public UniqueIdManager(HttpExecutor client, ClientConfig preferences,
                           ClientLogger logger) {
        this.client = client;
        this.preferences = preferences;
        this.logger = logger;
        this.uniqueId = preferences
            .getConfigValue(ConfigKey.UNIQUE_ID);
        // Encryption happens only for a non-empty saved id; otherwise both ids stay null until
        // identify.
        if (uniqueId != null && uniqueId.length() > 0) {
            encryptedId = encrypt(uniqueId);
        }
    }

    /**
     * Encrypts with an RSA key read from the config's resource stream. On any failure it returns
     * the plain id with an "X" prefix, so "T123" becomes "XT123".
     */
    private String encrypt(String unencrypted) {
        String encrypted;
        try {
            RsaEncryptor encryptor = new RsaEncryptor(
                    preferences.openResourceStream());
            encrypted = encryptor.encrypt(unencrypted);
        } catch (Exception e) {
            // If encryption fails, the "X" prefix indicates this to the
            // server.
            encrypted = "X" + unencrypted;
        }
        return encrypted;
    }

    /**
     * Writes the client's version under CURRENT_AITYPE_VERSION only when it is non-empty and
     * differs from the saved one; versionSynced is set even when nothing is written.
     */
    private void syncVersion() {
        String clientVersion = preferences.getAiTypeVersion();
        String savedVersion = preferences
            .getConfigValue(ConfigKey.CURRENT_AITYPE_VERSION);
        if (clientVersion != null && clientVersion.length() > 0) {
            if (!(clientVersion.equals(savedVersion))) {
                preferences.setConfigValue(
                    ConfigKey.CURRENT_AITYPE_VERSION, clientVersion);
            }
        }
        versionSynced = true;
    }

    public final String getUniqueId() {
        return uniqueId;
    }

    public final String getEncryptedId() {
        return encryptedId;
    }

    /**
     * The generator is seeded from the clock and yields "T" plus a number from 0 to 9998, e.g.
     * "T417"; calls within the same millisecond yield the same id.
     */
    private static String createTemporaryId() {
        Random random = new Random(System.currentTimeMillis());
        final String temporaryId = "T" + random.nextInt(9999);
        return temporaryId;
    }

    public final void setRequestBuilder(LoginUrlBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    public final void setParser(UniqueIdDecoder parser) {
        this.parser = parser;
    }

    /**
     * Synchronized, so a second caller waits and then finds the id already set by the first,
     * taking the version-sync branch instead.
     */
    public final synchronized void identify(String serverUrl) {
        if (uniqueId == null || uniqueId.equals("")) {
            if (logger.isLoggable()) {
                logger.verbose("ID mgr: Identifying device");
            }

            String carrier = preferences.getClientId();
            // Version, IP and carrier are joined with semicolons into one client info field.
            String clientInfo = preferences.getClientVersion() + ";"
                    + preferences.getClientIp() + ";" + carrier;
            String aitypeVersion = preferences.getAiTypeVersion();
            String url = requestBuilder.build(carrier, clientInfo,
                aitypeVersion, serverUrl);

            String response = null;

            try {
                // Each catch below stores a temporary id and returns before any saving, announcing
                // or version sync.
                response = client.get(url);

			} catch (ApiAuthException e1) {
				// Connection timeout - create a temporary ID and
				// return.
				uniqueId = UniqueIdManager.createTemporaryId();
				// The temporary id is encrypted the same way as a real one, so getEncryptedId is
				// never left null here.
				encryptedId = encrypt(uniqueId);
				logger.debug("ID mgr: creating a temporary ID due to a timeout error: ", e1);
                logger.error("ID mgr: temporary ID=" + uniqueId);
                return;
			} catch (ApiResponseException e1) {
				// Server error - create a temporary ID and return.
				uniqueId = UniqueIdManager.createTemporaryId();
				encryptedId = encrypt(uniqueId);
				logger.debug("ID mgr: creating a temporary ID due to a server error: ", e1);
                logger.error("ID mgr: temporary ID=" + uniqueId);
                return;
			}

            // Got OK response. Check if this is a valid unique ID response
            // or a server error.
            String error = ErrorParser.parseError(response);
            // A normal HTTP response can still carry an error body, which ErrorParser detects
            // here.
            if (error != null) {
                // The server's response is an error; use a temporary ID.
                uniqueId = UniqueIdManager.createTemporaryId();
                encryptedId = encrypt(uniqueId);
                logger.error("ID mgr: creating a temporary ID due to an internal error: " + error);
                logger.error("ID mgr: temporary ID=" + uniqueId);
                temporaryId = true;
            } else {
            	try {
                    // Decoding replaces any earlier temporary id and clears the temporary flag.
                    uniqueId = parser.decode(response);
                    encryptedId = encrypt(uniqueId);
                    temporaryId = false;
                } catch (ApiRequestException e1) {
    				// Decoding the response failed - create a temporary ID
                    // and return.
                    uniqueId = UniqueIdManager.createTemporaryId();
                    encryptedId = encrypt(uniqueId);
                    logger.debug("ID mgr: creating a temporary ID due to a server error: ", e1);
                    logger.error("ID mgr: temporary ID=" + uniqueId);
                    temporaryId = true;
                    return;
    			}

                // Only a decoded id is saved and announced; temporary ids stay in memory only.
                preferences.setConfigValue(
                    ConfigKey.UNIQUE_ID, uniqueId);
                logger.debug("ID mgr: Identifying the device for the first time as: " + uniqueId);

                // Announcer only logs its own failures, so syncVersion still runs afterwards.
                announcer.announce(uniqueId);
                syncVersion();
            }

        } else if (!temporaryId) {
            // if we already have an id, make sure it is up to date with the
            // version (only once)
            if (!versionSynced) {
                // An existing real id gets its version synced on the first identify call only.
                syncVersion();
            }
        }

    }

    public final void setAnnouncer(Announcer announcer) {
        this.announcer = announcer;
    }

    /**
     * uniqueId and encryptedId stay readable after release; only the collaborators are cleared.
     */
    public final void release() {
        logger = null;
        client = null;
        preferences = null;
        requestBuilder = null;
        parser = null;
        announcer = null;
    }
}
