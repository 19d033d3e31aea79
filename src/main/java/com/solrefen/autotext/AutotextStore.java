package com.solrefen.autotext;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.a.storage.StoreException;

import java.util.HashMap;

public final class AutotextStore
{
	/**
	 * Singleton instance.
	 */
	private static AutotextStore instance;

	/**
	 * Callback.
	 */
	private static AutotextListener listener;

	/**
	 * Storage api.
	 */
	private static ClientConfig storage;

	/**
	 * Logging api.
	 */
	private static ClientLogger logger;

	/**
	 * Reads the map saved under "autotext".
	 * @return the stored map, or an empty map when none is stored or reading fails
	 */
	public static synchronized HashMap getAutotextMap()
	{
		HashMap map = null;
		try
		{
			map = (HashMap) storage.readObject("autotext");
		}
		catch (StoreException e)
		{
			logger.info("AUTOTEXT: couldn't open map file: autotext");
		}
		return map == null ? new HashMap() : map;
	}

	/**
	 * Saves the supplied autotext map in storage and notifies the callback with the provided map.
	 * @param map the autotext map to persist
	 */
	public static void saveAutotext(HashMap map)
	{
		try
		{
			storage.storeObject(map, "autotext");
		}
		catch (StoreException e)
		{
			// A store failure is only logged and is not passed to the caller.
			logger.info("AUTOTEXT: couldn't save map file: autotext");
		}
		// The listener is notified whether or not storing succeeded.
		if (listener != null)
		{
			listener.onMapUpdated(map);
		}
	}


	/**
	 * Configure the package.
	 * @param hostAutotext the listener notified when the map is saved
	 * @param hostConfig the storage used to save the map
	 * @param hostLogger the logger
	 */
	public static void setup(AutotextListener hostAutotext, ClientConfig hostConfig, ClientLogger hostLogger)
	{
		// Each call replaces the static listener, storage and logger. saveAutotext needs setup to
		// have run first, because storage and logger start null.
		instance = new AutotextStore(hostAutotext, hostConfig, hostLogger);
	}

	/**
	 * Keep references to the host listener, storage and logger.
	 * @param hostListener the listener
	 * @param hostStorage the storage
	 * @param hostLogger the logger
	 */
	private AutotextStore(AutotextListener hostListener, ClientConfig hostStorage, ClientLogger hostLogger)
	{
		listener = hostListener;
		storage = hostStorage;	
		logger = hostLogger;
	}

}
