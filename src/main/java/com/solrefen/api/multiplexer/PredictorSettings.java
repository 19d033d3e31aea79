package com.solrefen.api.multiplexer;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.a.storage.StoreException;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps track of blacklisted words. The blacklist is persisted through the
 * client store under the key "blacklist".
 * 
 */
public final class PredictorSettings {

	private static ClientLogger logger;

	private static ClientConfig store;

	private static PredictorSettings instance;

	/**
	 * Keys are lower-cased words; each value is an AtomicInteger counting relearn calls, reset to
	 * 0 whenever add is called for the word.
	 */
	private static HashMap words;

	private static ReentrantReadWriteLock lock;

	/**
	 * A missing stored blacklist or a StoreException on reading starts an empty map; the error is
	 * logged, not thrown.
	 */
	private PredictorSettings(final ClientConfig apiStore, final ClientLogger apiLogger) {
		logger = apiLogger;
		store = apiStore;
		lock = new ReentrantReadWriteLock();
		try {
			Object object = apiStore.readObject("blacklist");
			if (object == null) {
				words = new HashMap();
			} else {
				words = (HashMap) object;
			}
		} catch (StoreException e) {
			apiLogger.error("BLACKLIST: couldn't open file: blacklist");
			words = new HashMap();
		}
	}

	/**
	 * Initializes the blacklist for operation.
	 * 
	 * @param store the persistent-storage accessor.
	 * @param logger the logging facility.
	 */
	public static void init(final ClientConfig store, final ClientLogger logger) {
		// Re-initializing replaces the instance, and the new constructor reassigns every static
		// field, including the lock.
		if (instance != null) {
			release();
		}
		instance = new PredictorSettings(store, logger);
	}

	/**
	 * Adds word <code>word</code> to the blacklist.
	 * 
	 * @param word the word to be blacklisted.
	 * @return true if the blacklist was saved to the storage where it persists across 
	 * the initialization/release cycles.
	 */
	public static boolean add(final String word) {
		boolean result = false;

		String w = word.toLowerCase();

		lock.writeLock().lock();
		
		words.put(w, new AtomicInteger(0));
		
		lock.writeLock().unlock();
		
		// The write lock is dropped before saving, so the store reads the map under the read lock,
		// shared with readers but not writers.
		lock.readLock().lock();

		try {
			result = store.storeObject(words, "blacklist");

		} catch (StoreException e) {

			logger.info("BLACKLIST: save failed");

		} finally {
			lock.readLock().unlock();
		}

		if (logger.isLoggable()) {
			logger.verbose("BLACKLIST: " + w + " blacklisted");
		}
		return result;
	}

	/**
	 * This method increments a counter of the relearning attempts, thus improving the chance
	 * that a word blacklisted by accident or temporarily is unblocked. After three attempts
	 * the word is removed from the blacklist.
	 */
	public static void relearn(final String word) {


		String w = word.toLowerCase();

		lock.readLock().lock();
		AtomicInteger temp = (AtomicInteger) words.get(w);
		lock.readLock().unlock();
		
		if (temp != null) {

			// The third relearn call removes the word: counts 1 and 2 only log, 3 unblocks it.
			int count = temp.incrementAndGet();
			
			if (count >= 3) {
				
				lock.writeLock().lock();

				words.remove(w);
				
				lock.writeLock().unlock();

				if (logger.isLoggable()) {
					logger.verbose("BLACKLIST: \"" + w + "\" unblocked");
				}

			} else if (logger.isLoggable()) {
				logger.verbose("BLACKLIST: \"" + w + "\" relearned, count=" + count);
			}

			// The map is saved after each relearn of a listed word, whether it was removed or only
			// counted.
			lock.readLock().lock();
			
			try {
				store.storeObject(words, "blacklist");
			} catch (StoreException e) {
				logger.info("BLACKLIST: save failed");
			} finally {
				lock.readLock().unlock();
			}
		}
		
	}

	/**
	 * Tests the word for its presence in the blacklist.
	 * 
	 * @param word the word to be tested.
	 * @return true if <code>word</code> is blacklisted.
	 */
	public static boolean isBlacklisted2(final String word) {
		boolean tempBoolean = false;
		String w = word.toLowerCase();

		lock.readLock().lock();
		
		tempBoolean = words.containsKey(w);
		
		lock.readLock().unlock();
		
		if (logger.isLoggable()) {
			logger.verbose("BLACKLIST: isBlacklisted(" + w + ") " + tempBoolean);
		}

		return tempBoolean;
	}


	/**
	 * Basically restore factory default
	 * Clears words in memory and in the store
	 * 
	 *  @return always true
	 */
	public static boolean clear() {
		lock.writeLock().lock();
		
		words.clear();
		
		lock.writeLock().unlock();
		
		lock.readLock().lock();
		
		try {
			store.storeObject(words, "blacklist");
		} catch (StoreException e) {
			logger.info("BLACKLIST: save failed");
		} finally {
			lock.readLock().unlock();
		}

		if (logger.isLoggable()) {
			logger.verbose("BLACKLIST: cleared");
		}
		return true;
	}

	/**
	 * Releases the blacklist. A new call to <code>init()</code> has to be
	 * made to re-initialize the blacklist.
	 */
	public static void release() {
		// The static methods need init to have run once, since lock and words start null; release
		// leaves them set.
		if (instance == null) {
			return;
		}

		instance = null;
	}
}
