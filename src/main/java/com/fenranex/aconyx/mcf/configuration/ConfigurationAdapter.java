/*
 * Keeps app configuration in a private SQLite database and fetches settings from JSON services.
 * getInstance creates a single instance, which strips one trailing slash from the config server
 * address and loads the key/value table into memory. configure, saveUserInfoInDB and
 * saveLoginInfoInDB all write into that same table. Each server call builds its request through
 * ConfigurationRequests and sends it through a fresh NetworkAdapter, passing 5000 to the adapter
 * and 20000 to the request, then parses the reply by its message-type. User settings also go to a
 * second _params table, which loadConfigurationsParamsFromDB rebuilds into ConfigurationParameter
 * objects.
 */
package com.fenranex.aconyx.mcf.configuration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationAdapter {

	private static final String CONFIG_DB_NAME = "configuration_storage";
	/**
	 * Stored with db.setVersion; openDB re-runs table creation whenever the file's version
	 * differs, so a database at version 1 gains the _params table.
	 */
	private static final int CONFIG_DB_VERSION = 2;

	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int REQUEST_TIMEOUT = 20000;

	private String mConfigServer;
	private final Context mContext;
	/**
	 * The key/value table as last read from the database; it is null only after configure is
	 * passed null.
	 */
	private HashMap<String, String> mConfigurations = null;

	private static ConfigurationAdapter sConfigAdapterInstance;

	/**
	 * Only one trailing slash is removed: "a/b//" becomes "a/b/".
	 */
	private ConfigurationAdapter(Context applicationContext, String configurationServer) {
		mContext = applicationContext;
		if (configurationServer.endsWith("/")) {
			mConfigServer = configurationServer.substring(0,configurationServer.length()-1);
		} else {
			mConfigServer = configurationServer;
		}
		mConfigurations = loadConfigurationsFromDB();
	}

	/**
	 * The arguments are used only on the first call. Later calls return the existing instance,
	 * even with another context or server, until clearInstance runs.
	 */
	public static synchronized ConfigurationAdapter getInstance(Context applicationContext, String configurationServer) {
		if (sConfigAdapterInstance == null) {
			sConfigAdapterInstance = new ConfigurationAdapter(applicationContext, configurationServer);
		}
		return sConfigAdapterInstance;
	}

	public static synchronized void clearInstance() {
		sConfigAdapterInstance = null;
	}

	/**
	 * The map is saved, then mConfigurations is reloaded from the table, so it also holds keys
	 * written earlier by any save method. A null map returns false and leaves mConfigurations
	 * null, which makes isConfigured false. saveConfigurationsInDB either returns true or throws,
	 * so ret is true whenever this returns normally.
	 */
	public boolean configure(HashMap<String, String> configurationMap) {
		mConfigurations = configurationMap;
		if (mConfigurations == null) {
			return false;
		}
		boolean ret = saveConfigurationsInDB(mConfigurations);
		mConfigurations = loadConfigurationsFromDB();
		return ret;
	}

	/**
	 * Writes into the same table as configure but does not refresh mConfigurations, so new keys
	 * appear in getConfigurations only after configure runs or the instance is rebuilt.
	 */
	public void saveUserInfoInDB(HashMap<String, String> configurationMap) {
		saveConfigurationsInDB(configurationMap);
	}

	/**
	 * Same table, and the same lack of an in-memory refresh, as saveUserInfoInDB.
	 */
	public void saveLoginInfoInDB(HashMap<String, String> configurationMap) {
		saveConfigurationsInDB(configurationMap);
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes are seen here until the next
	 * configure.
	 */
	public HashMap<String, String> getConfigurations() {
		return mConfigurations;
	}

	public boolean isConfigured() {
		return !(mConfigurations == null || mConfigurations.keySet().isEmpty());
	}

	/**
	 * Posts to the server given at construction. Returns null if the adapter gives no response or
	 * the message-type isn't configuration-list-response. Malformed JSON becomes NetworkException
	 * code 101.
	 */
	public HashMap<String, HashMap<String, String>> getConfigOptionsFromServer(String email) throws NetworkException,
			IOException {
		JSONObject requestObject = ConfigurationRequests.getConfigurationListJSONRequest(email);
		LogAdapter.debug("Config Request: " + requestObject);
		HashMap<String, HashMap<String, String>> configOptions = null;
		NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseObject = networkAdapter.executeJSONRequest(mConfigServer, requestObject, REQUEST_TIMEOUT);
		if (responseObject != null) {
			try {
				LogAdapter.debug("Config Response: " + responseObject);
				configOptions = processConfigOptionsJSONResponse(responseObject);
			} catch (JSONException e) {
				LogAdapter.trace("getConfigOptionsFromServer", e);
				throw new NetworkException(101, "Invalid JSON response error.");
			}
		}
		return configOptions;
	}

	/**
	 * Uses the server passed in, not mConfigServer, and saves the parsed settings to the _params
	 * table before returning. A JSONException is only logged and leaves the result null, so
	 * nothing is saved. A reply with the wrong message-type yields an empty map.
	 */
	public HashMap<String, ConfigurationParameter> getUserConfigurationsFromServer(String server, String hospitalName, String accountNo, String sessionId) throws NetworkException,
			IOException {
		JSONObject requestObject = ConfigurationRequests.getUserConfigurationsJSONRequest(hospitalName, accountNo, sessionId);
		LogAdapter.debug("User Config Request: " + requestObject);
		HashMap<String, ConfigurationParameter> configOptions = null;
		NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseObject = networkAdapter.executeJSONRequest(server, requestObject, REQUEST_TIMEOUT);
		if (responseObject != null) {
			LogAdapter.debug("User Config Response: " + responseObject);
			try {
				configOptions = processUserConfigJSONResponse(responseObject);
				saveConfigurationsParamsInDB(configOptions);
			} catch (JSONException e) {
				LogAdapter.trace("getUserConfigurationsFromServer", e);
			}
		}
		return configOptions;
	}

	/**
	 * Returns "success"; or the status-reason text for any other status, empty if that field is
	 * absent; or null when there is no response, the type isn't Common-Response, or a required
	 * field is missing.
	 */
	public String updateUserConfiguration(String server, String hospitalName, String accountNo, String sessionId, HashMap<String, String> userConfigData) throws NetworkException,
			IOException {

		JSONObject requestObject = ConfigurationRequests.getUpdateUserConfigurationsJSONRequest(hospitalName, accountNo, sessionId,  userConfigData);
		LogAdapter.debug("Update User Config Request: " + requestObject);
		String response = null;
		NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseObject = networkAdapter.executeJSONRequest(server, requestObject, REQUEST_TIMEOUT);
		if (responseObject != null) {
			LogAdapter.debug("Update User Config Response: " + responseObject);
			response = processCommonJSONResponse(responseObject);
		}
		return response;
	}

	private String processCommonJSONResponse(JSONObject responseObject) {
		String response = null;
		try {
			String messageType = responseObject.getString("message-type");
			if (messageType != null && messageType.equals("Common-Response")) {
				JSONObject messageBody = responseObject.getJSONObject("message-body");
				String status = messageBody.getString("status");
				if (status != null && status.equals("success")) {
					response = status;
				} else {
					response = messageBody.optString("status-reason");
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processCommonJSONResponse", e);
		}
		return response;
	}

	/**
	 * Builds a map from hospital name to that entry's fields. Each entry keeps its own
	 * hospital-name in the inner map too, and a repeated hospital name keeps only the last entry.
	 * A missing message-body or configuration-list throws JSONException.
	 */
	private HashMap<String, HashMap<String, String>> processConfigOptionsJSONResponse(JSONObject responseObject) throws JSONException {

		HashMap<String, HashMap<String, String>> configListMap = null;
		String messageType = responseObject.getString("message-type");
		if (messageType != null && messageType.equals("configuration-list-response")) {
			configListMap = new HashMap<>();
			JSONObject messageBody = responseObject.getJSONObject("message-body");
			JSONArray configs = messageBody.getJSONArray("configuration-list");
			for (int i = 0; i < configs.length(); i++) {
				JSONObject configData = configs.getJSONObject(i);
				String hospital = configData.getString("hospital-name");
				HashMap<String, String> configurations = convertToHashMap(configData);
				configListMap.put(hospital, configurations);
			}
		}
		return configListMap;
	}

	/**
	 * All five arrays must be present or getJSONArray throws. They share one map keyed by
	 * setting-key and are read in this order, so a key found in both user-read-only and
	 * user-editable ends up as EDITABLE_PARAMETER.
	 */
	private HashMap<String, ConfigurationParameter> processUserConfigJSONResponse(JSONObject responseObject) throws JSONException {

		HashMap<String, ConfigurationParameter> configParamMap = new HashMap<>();

		String messageType = responseObject.getString("message-type");
		if (messageType != null && messageType.equals("get-user-configuration-response")) {
			JSONObject messageBody = responseObject.getJSONObject("message-body");
			retrieveConfigParams(ConfigurationParameter.READ_ONLY_PARAMETER, configParamMap,
					messageBody.getJSONArray("user-read-only"));
			retrieveConfigParams(ConfigurationParameter.HIDDEN_PARAMETER, configParamMap, messageBody.getJSONArray("hidden-parameter"));
			retrieveConfigParams(ConfigurationParameter.SERVER_PARAMETER, configParamMap, messageBody.getJSONArray("server-only-parameter"));
			retrieveConfigParams(ConfigurationParameter.EDITABLE_PARAMETER, configParamMap, messageBody.getJSONArray("user-editable"));
			retrieveConfigParams(ConfigurationParameter.LICENSE_PARAMETER, configParamMap, messageBody.getJSONArray("license-parameter"));
		}

		return configParamMap;
	}

	/**
	 * Only editable entries get option lists; the others keep null. Every license entry goes under
	 * the fixed key "license-value" with an empty name and display type, so with two license
	 * entries only the second survives. A missing setting-key gives optString's empty string as
	 * the key.
	 */
	private void retrieveConfigParams(int parameterType, HashMap<String, ConfigurationParameter> configParamMap, JSONArray parameterJSONArray) throws JSONException {
		for (int i = 0; i < parameterJSONArray.length(); i++) {
			JSONObject paramValue = parameterJSONArray.getJSONObject(i);
			String[] predefinedValues = null;
			if (parameterType == ConfigurationParameter.EDITABLE_PARAMETER)
				predefinedValues = getSettingOptionValues(paramValue);
			if (parameterType == ConfigurationParameter.LICENSE_PARAMETER) {
				configParamMap.put("license-value",new ConfigurationParameter("license-value", "", "", parameterType,
						paramValue.optString("license-value"), predefinedValues));
			} else
			configParamMap.put(paramValue.optString("setting-key"),
					new ConfigurationParameter(paramValue.optString("setting-key"), paramValue.optString("setting-display-string"),
							paramValue.optString("editable-mode"),
							parameterType, paramValue.optString("setting-value"), predefinedValues));
		}
	}

	/**
	 * Returns null when setting-option is absent. Otherwise it returns one slot per option,
	 * holding that option's value, or "" when the option lacks one. A non-object element makes
	 * getJSONObject throw.
	 */
	private String[] getSettingOptionValues(JSONObject paramValue) throws JSONException {
		String[] predefinedValues = null;
		JSONArray options = paramValue.optJSONArray("setting-option");
		if (options != null) {
			predefinedValues = new String[options.length()];
			for (int i = 0; i < options.length(); i++) {
				predefinedValues[i] = options.getJSONObject(i).optString("value");
			}
		}
		return predefinedValues;
	}

	/**
	 * Every caller here passes false, so the CREATE statements run only when the stored version
	 * isn't 2. IF NOT EXISTS leaves existing tables untouched. ON CONFLICT REPLACE makes a plain
	 * insert of an existing primkey overwrite that row.
	 */
	private SQLiteDatabase openDB(boolean flag) {
		SQLiteDatabase db = mContext.openOrCreateDatabase(CONFIG_DB_NAME, Context.MODE_PRIVATE, null);
		if (db.getVersion() != CONFIG_DB_VERSION || flag) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG_DB_NAME
					+ " (primkey TEXT PRIMARY KEY ON CONFLICT REPLACE, value TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG_DB_NAME
					+ "_params (primkey TEXT PRIMARY KEY ON CONFLICT REPLACE,  mId TEXT, mDisplayName TEXT, mDisplayType TEXT" +
					", mParameterType TEXT, mValue TEXT)");
			db.setVersion(CONFIG_DB_VERSION);
		}
		return db;
	}

	/**
	 * Each value is read with getString, which coerces numbers and booleans to text, so
	 * {"beds":12} yields "12".
	 */
	private HashMap<String, String> convertToHashMap(JSONObject srcJSON) throws JSONException {
		HashMap<String, String> dstMap = new HashMap<>();
		Iterator<String> iterator = srcJSON.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			dstMap.put(key, srcJSON.getString(key));
		}
		return dstMap;
	}

	/**
	 * Runs one transaction for the whole map. setTransactionSuccessful is reached only after every
	 * row is inserted, so if any bind or insert throws, endTransaction in finally rolls back all
	 * rows from this call. bindString rejects null, so a null key or value aborts the call this
	 * way. An empty map writes nothing and still returns true.
	 */
	private synchronized boolean saveConfigurationsInDB(Map<String, String> configurations) {
		SQLiteDatabase db = null;
		SQLiteStatement sqLiteStatement = null;
		try {
			db = openDB(false);
			db.beginTransaction();
			SQLiteStatement insertStmt = db.compileStatement("insert into "
					+ CONFIG_DB_NAME + " (primkey, value) VALUES (?, ?)");
			sqLiteStatement = insertStmt;

			Set<Map.Entry<String, String>> entrySet = configurations.entrySet();
			for (Map.Entry<String, String> e : entrySet) {
				String key = e.getKey();
				String value = e.getValue();

				insertStmt.bindString(1, key);
				insertStmt.bindString(2, value);
				insertStmt.execute();
				insertStmt.clearBindings();
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			if (sqLiteStatement != null) {
				sqLiteStatement.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Opens and closes the database on each call and returns a new map each time; an empty table
	 * gives an empty map, never null.
	 */
	private synchronized HashMap<String, String> loadConfigurationsFromDB() {
		HashMap<String, String> data = new HashMap<>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDB(false);
			cursor = db.rawQuery("SELECT primkey, value FROM "
					+ CONFIG_DB_NAME, null);
			while (cursor.moveToNext()) {
				data.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}

	/**
	 * Uses the same all-or-nothing transaction as saveConfigurationsInDB. The parameter type is
	 * stored as text, e.g. 2 as "2". Predefined values have no column, so option lists are not
	 * kept. A null id, name, display type or value makes bindString throw and rolls back the call.
	 */
	private synchronized boolean saveConfigurationsParamsInDB(Map<String, ConfigurationParameter> configurationParametersMap) {
		SQLiteDatabase db = null;
		SQLiteStatement sqLiteStatement = null;
		try {
			db = openDB(false);
			db.beginTransaction();
			SQLiteStatement insertStmt = db.compileStatement("insert into "
					+ CONFIG_DB_NAME + "_params"+" (primkey, mId, mDisplayName, mDisplayType, mParameterType, mValue)" +
					" VALUES (?, ?, ?, ?, ?, ?)");
			sqLiteStatement = insertStmt;

			Set<Map.Entry<String, ConfigurationParameter>> entrySet = configurationParametersMap.entrySet();
			for (Map.Entry<String, ConfigurationParameter> e : entrySet) {
				String key = e.getKey();
				ConfigurationParameter value = e.getValue();

				insertStmt.bindString(1, key);
				insertStmt.bindString(2, value.getId());
				insertStmt.bindString(3, value.getDisplayName());
				insertStmt.bindString(4, value.getDisplayType());
				insertStmt.bindString(5, "" + value.getParameterType());
				insertStmt.bindString(6, value.getValue());
				insertStmt.execute();
				insertStmt.clearBindings();
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			if (sqLiteStatement != null) {
				sqLiteStatement.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Rebuilds each row with the no-arg constructor and parses the type text back to an int;
	 * getPreDefinedValues on these objects returns null, since that column doesn't exist.
	 */
	public synchronized HashMap<String, ConfigurationParameter> loadConfigurationsParamsFromDB() {
		HashMap<String, ConfigurationParameter> data = new HashMap<>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDB(false);
			cursor = db.rawQuery("SELECT primkey, mId, mDisplayName, mDisplayType, mParameterType, mValue FROM "
					+ CONFIG_DB_NAME + "_params", null);
			while (cursor.moveToNext()) {
				String primKey = cursor.getString(0);
				String mId = cursor.getString(1);
				String mDisplayName = cursor.getString(2);
				String mDisplayType = cursor.getString(3);
				String mParameterType = cursor.getString(4);
				String mValue = cursor.getString(5);
				ConfigurationParameter dbParam = new ConfigurationParameter();
				dbParam.setId(mId);
				dbParam.setDisplayName(mDisplayName);
				dbParam.setDisplayType(mDisplayType);
				// Rows are written as "" + int by saveConfigurationsParamsInDB, so parseInt sees a
				// plain integer string.
				dbParam.setParameterType(Integer.parseInt(mParameterType));
				dbParam.setValue(mValue);
				data.put(primKey, dbParam);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}

}
