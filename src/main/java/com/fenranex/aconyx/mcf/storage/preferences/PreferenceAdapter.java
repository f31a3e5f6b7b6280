package com.fenranex.aconyx.mcf.storage.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceAdapter {

	private PreferenceStorage mStorage;

	private static PreferenceAdapter sPreferenceAdapterInstance;

	private PreferenceAdapter(Context pContext) {

		mStorage = PreferenceStorage.getStorage(pContext);

		// Only on an empty store are the values from the "FenranexMobileCare.Main" shared
		// preferences copied over, so existing entries are never overwritten.
		if (mStorage.size() == 0) {
			PreferenceEditor mEditor = mStorage.edit();

			mEditor.copy(pContext.getSharedPreferences(
					"FenranexMobileCare.Main",
					Context.MODE_PRIVATE));

			mEditor.commit();
		}
	}

	/**
	 * Synchronized so concurrent first calls build just one instance; later calls ignore their
	 * Context.
	 */
	public static synchronized PreferenceAdapter getInstance(Context pContext) {

		if (sPreferenceAdapterInstance == null) {
			sPreferenceAdapterInstance = new PreferenceAdapter(pContext);
		}

		return sPreferenceAdapterInstance;
	}

	public SharedPreferences getPreferences() {
		return mStorage;
	}

	public SharedPreferences.Editor getPreferenceEditor() {
		return mStorage.edit();
	}
}
