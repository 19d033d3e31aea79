package com.solrefen.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solrefen.trie.BaseTrieModel;
import com.solrefen.a.loader.AbstractLanguageLoader;
import com.solrefen.a.loader.ModelData;
import com.solrefen.trie.packed.DictionaryBlock;
import com.solrefen.trie.packed.PackedTrie10;
import com.solrefen.trie.raw.RawTrie;
import com.solrefen.trie.raw.node.PackedInnerNode;
import com.solrefen.trie.raw.node.PackedLeafNode;
import com.solrefen.trie.raw.node.PackedRootNode;
import com.solrefen.android.client.AndroidServiceClient;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.api.ClientLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class is responsible to load the memory models from a language pack
 * (offline).
 */
public class OfflineLanguageLoader extends AbstractLanguageLoader {

	/*
	 * Language pack package context.
	 */
	private Context context;
	/**
	 * Language code.
	 */
	private String languageCode;

	private ChunkPool chunkPool;
	private ClientLogger logger;
	private AndroidServiceClient client;

	/**
	 * The pool is created here and lives until release(); every load borrows from it and hands the
	 * chunks back.
	 */
	public OfflineLanguageLoader(AndroidServiceClient client, ClientLogger logger) {
		this.logger = logger;
		this.client = client;
		this.chunkPool = new ChunkPool(logger);
	}

	/**
	 * Loads the language data for the given language code.
	 * 
	 * @param languageCode
	 *            java.lang.String
	 */
	@Override
	public final BaseTrieModel load(final String languageCode)
			throws IOException {
		// Locked because load keeps per-call state in the context and languageCode fields, which
		// readPart, readSpecifics and the key getters read.
		synchronized (this) {
			BaseTrieModel model = null;

			// Null when no language pack is installed; readPart and readSpecifics then return null
			// for every key.
			context = createLanguageContext(languageCode);
			// English resources use a different key prefix, so "en" gives "eng_data_2" while "fr"
			// gives "fr_2".
			if (languageCode.equals("en"))
				this.languageCode = "eng_data";
			else
				this.languageCode = languageCode;
			// Both fields are set before this call so the key getters and readers see the current
			// language.
			model = super.load(languageCode);

			if (chunkPool != null) {
				// Pooled chunks lent out by readPart are handed back only after the whole model is
				// built.
				chunkPool.returnBuffers();
			}

			System.gc();

			// Cleared so that readPart and readSpecifics return null outside a load.
			context = null;
			return model;
		}
	}

	/**
	 * Loads bigram model from byte array.
	 * 
	 * @param src
	 *            Byte buffer containing serialized bigram model.
	 * 
	 * @return Bigram RawTrie model.
	 */

	@Override
	protected final RawTrie toBigram(final byte[] src) {
		return new PackedInnerNode(src);
	}

	/**
	 * Loads letter trie from byte array.
	 * 
	 * @param src
	 *            Byte buffer containing serialized letter trie.
	 * 
	 * @return Letter trie.
	 */

	@Override
	protected final DictionaryBlock toLetter(final byte[] src) {
		return new PackedTrie10(src);
	}
	
	/**
	 * Loads trigram model from byte array.
	 * 
	 * @param src
	 *            Byte buffer containing serialized trigram model.
	 * 
	 * @return Trigram RawTrie model.
	 */

	@Override
	protected final RawTrie toTrigram(final byte[] src) {
		return new PackedLeafNode(src);
	}

	/**
	 * Loads unigram model from byte array.
	 * 
	 * @param src
	 *            Byte buffer containing serialized unigram model.
	 * 
	 * @return Unigram RawTrie model.
	 */

	@Override
	protected final RawTrie toUnigram(final byte[] src) {
		return new PackedRootNode(src);
	}

	/**
	 * Gets the key used to store language specifics. The style of the key is
	 * "langcode_0".
	 * 
	 * @return Key made of the language code.
	 */

	@Override
	protected final String getSpecificsKey() {
		// Resource key suffixes are 0 specifics, 1 letter, 2 unigram, 3 bigram and 4 trigram.
		return languageCode + "_0";
	}

	/**
	 * Gets the key used to store letter model. The style of the key is
	 * "langcode_1".
	 * 
	 * @return Key made of the language code.
	 */

	@Override
	protected final String getLetterKey() {
		return languageCode + "_1";
	}

	/**
	 * Gets the key used to store unigram model. The style of the key is
	 * "langcode_2".
	 * 
	 * @return Key made of the language code.
	 */

	@Override
	protected final String getUnigramKey() {
		return languageCode + "_2";
	}

	/**
	 * Gets the key used to store bigram model. The style of the key is
	 * "langcode_3".
	 * 
	 * @return Key made of the language code.
	 */

	@Override
	protected final String getBigramKey() {
		return languageCode + "_3";
	}

	/**
	 * Gets the key used to store trigram model The style of the key is
	 * "langcode_4".
	 * 
	 * @return Key made of the language code.
	 */

	@Override
	protected final String getTrigramKey() {
		return languageCode + "_4";
	}

	/**
	 * Reads a byte buffer from resources.
	 * 
	 * @param key
	 *            Identifier name of resource.
	 * 
	 * @return Byte buffer containing part in the compressed format.
	 */

	@Override
	protected final ModelData readPart(final String key) throws IOException {
		ModelData data = null;

		// Null context means no pack was found, so the part is reported as absent rather than
		// failing.
		if (context == null) {
			return data;
		}

		Context ctx = client.getContext();
		try {
			// R.raw of the language pack is not accessible here, so raw
			// resources are looked up by name.
			int resourceID = context.getResources().getIdentifier(key, "raw",
					context.getPackageName());

			// getIdentifier returns 0 when the pack has no raw resource with this name; the result
			// is then null.
			if (resourceID != 0) {
				InputStream inputStream = context.getResources()
						.openRawResource(resourceID);
				// The resource length is taken from available() before the read; the number of
				// bytes actually read is passed on as the data size.
				int inputStreamSize = inputStream.available();
				byte[] borrowChunk = chunkPool.borrowBuffer();

				if (borrowChunk != null) {
					if (inputStreamSize > borrowChunk.length) {
						borrowChunk = new byte[inputStreamSize];
					}
					int total = 0;
					int n;
					while (total < inputStreamSize
							&& (n = inputStream.read(borrowChunk, total, inputStreamSize - total)) > 0) {
						total += n;
					}
					inputStreamSize = total;
				} else {
					FlurryTracker.getInstance().logErrorEvent(ctx,
							"LM_LoadError",
							"Failed to load language pack: (borrowChunk = null) " + key,
							new Exception("Failed to load language pack: (borrowChunk = null) " + key), OfflineLanguageLoader.class.getName());
				}

				inputStream.close();

				logger.debug(key + " (" + inputStreamSize + " bytes) loaded successfully.");

				// Pass the real size, as the pooled chunk may be larger.
				if (borrowChunk != null) {
					data = new ModelData(borrowChunk, inputStreamSize);
				}
			}
		} catch (IOException e) {
			FlurryTracker.getInstance().logErrorEvent(ctx,
					"LM_LoadError",
					"Failed to load language pack: (IOException) " + key, e, OfflineLanguageLoader.class.getName());
			// IOException is logged and rethrown; any other exception is logged and swallowed, and
			// null is returned.
			throw e;
		} catch (Exception e) {
			FlurryTracker.getInstance().logErrorEvent(ctx,
					"LM_LoadError",
					"Failed to load language pack: (Exception) " + key, e, OfflineLanguageLoader.class.getName());
		}

		return data;
	}

	/**
	 * Reads language specifics from resources.
	 * 
	 * @param key
	 *            Identifier name of resource.
	 * 
	 * @return Specifics string.
	 */

	@Override
	protected final String readSpecifics(final String key) throws IOException {
		char[] borrowchunk;

		String data = null;

		if (context == null) {
			return data;
		}

		// R.raw of the language pack is not accessible here, so raw resources
		// are looked up by name.
		int resourceID = context.getResources().getIdentifier(key, "raw",
				context.getPackageName());

		Context ctx = client.getContext();
		if (resourceID != 0) {
			try {
				InputStream inputStream = context.getResources()
						.openRawResource(resourceID);
				// UTF-8 never yields more chars than bytes, so a buffer sized by the byte count is
				// large enough.
				borrowchunk = new char[inputStream.available()];
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				int inputStreamSize = reader.read(borrowchunk);

				inputStream.close();

				logger.debug(key + " (" + inputStreamSize
						+ " chars) loaded successfully.");

				data = new String(borrowchunk).trim();
			} catch (IOException e) {
				FlurryTracker.getInstance().logErrorEvent(ctx,
						"LM_LoadError",
						"Failed to load Language Specifics: (Exception) " + key,
						e, OfflineLanguageLoader.class.getName());
				throw e;
			} catch (Exception e) {
				FlurryTracker.getInstance().logErrorEvent(ctx,
						"LM_LoadError",
						"Failed to load Language Specifics: (Exception) " + key,
						e, OfflineLanguageLoader.class.getName());
			}
		}

		return data;
	}

	/**
	 * Returns loader name, "Offline LM Loader".
	 * 
	 * @return Loader name.
	 */

	@Override
	public final String getName() {
		return "Offline LM Loader";
	}

	/**
	 * Creates a package context for specified language code. English uses
	 * the application's own context.
	 * 
	 * @param languageCode
	 *            Language code of specified language.
	 * 
	 * @return Package context for specified language code, or null if no
	 *         language pack is available.
	 */
	private Context createLanguageContext(final String languageCode) {
		Context myContext = client.getContext();
		Context langContext = null;
		if (languageCode.equals("en")) {
			// English uses the application's own resources, so no pack lookup is done.
			return myContext;
		} else {
			if (PackageRegistry.hasLanguagePack(myContext, languageCode)) {
				try {
					// The pack package is named from the code, e.g. "fr" gives
					// "com.celltick.android.lang.fr".
					langContext = myContext.createPackageContext(
							"com.celltick.android.lang." + languageCode, 0);

					try
					{
						// Disable the language pack's MainWindow component.
						ComponentName currentCN = new ComponentName(
								langContext.getPackageName(),
								"com.solrefen.installation.MainWindow");

						myContext
						.getPackageManager()
						.setComponentEnabledSetting(
								currentCN,
								PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
								PackageManager.DONT_KILL_APP);
					}
					catch (Exception e) {
						// A failure to disable the component is only logged; the pack context is
						// still returned.
						FlurryTracker.getInstance().logErrorReport(myContext, "mPolicy",
								"Blank response for " + langContext.getPackageName(),
								e,
								"LicenseValidator");
					}
				} catch (PackageManager.NameNotFoundException e) {
					// Installed per the registry but not resolvable; the method returns null.
					logger.info("Cannot load language pack (" + languageCode + ") ", e);
				}
			} else {
				logger.debug("No language pack (" + languageCode + ")");
			}
		}

		return langContext;
	}

	@Override
	public final void release() {
		// After release chunkPool is null, which load checks before returning buffers.
		if (chunkPool != null) {
			chunkPool.release();
		}
		chunkPool = null;
		logger = null;
		context = null;
	}
}
