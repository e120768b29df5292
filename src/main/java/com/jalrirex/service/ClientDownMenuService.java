/*
 * Holds one shared copy of client-upgrade details fetched from a configurable URL, plus helpers
 * that read and write string preferences. Callers first call setActivity to supply the context and
 * preferences and setRetrieveUrl to choose the endpoint, then call retrieveClientDownInfo, then
 * read isSuccessed and the getters. The fetch parses a JSON reply. meta supplies message and code,
 * and response.upgrade supplies the version, introduction, download URL and timestamp. Because all
 * state lives in the one instance, every caller sees the results of the most recent fetch.
 */
package com.jalrirex.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrirex.common.BaseAuthenicationHttpClient;
import com.jalrirex.json.JSONObject;

public class ClientDownMenuService {

	private ClientDownMenuService() {

	}

	// meta
	public static final String META = "meta";
	public static final String META_CODE = "code";
	public static final String META_MESSAGE = "message";
	// notifications
	public static final String NOTIFICATIONS = "notifications";
	public static final String NOTIFICATIONS_UNREADCOUNT = "unreadCount";
	// response
	public static final String RESPONSE = "response";

	private String upgradeVersion;
	private String introductionUpgrade;
	private String downClientUrl;
	private String timestamp;
	private String message;
	private String code;
	private String unreadCount;
	/**
	 * Stays false unless the latest fetch parsed every field, so check it before trusting the
	 * getters.
	 */
	private boolean successed = false;// 是否请求成功

	public String getUpgradeVersion() {
		return upgradeVersion;
	}

	public void setUpgradeVersion(String upgradeVersion) {
		this.upgradeVersion = upgradeVersion;
	}

	public String getIntroductionUpgrade() {
		return introductionUpgrade;
	}

	public void setIntroductionUpgrade(String introductionUpgrade) {
		this.introductionUpgrade = introductionUpgrade;
	}

	public String getDownClientUrl() {
		return downClientUrl;
	}

	public void setDownClientUrl(String downClientUrl) {
		this.downClientUrl = downClientUrl;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * Must run before the fetch or the preference helpers, because context and sharepre stay null
	 * until then.
	 */
	public void setActivity(Activity act) {
		this.context = act;
		this.sharepre = PreferenceManager.getDefaultSharedPreferences(act);
	}

	private static ClientDownMenuService instance = null;

	/**
	 * Creates the instance on the first call, and every later call returns that same object with
	 * whatever state earlier callers left.
	 */
	public static ClientDownMenuService getInstance() {
		if (instance == null) {
			instance = new ClientDownMenuService();
		}
		return instance;
	}

	public boolean isSuccessed() {
		return successed;
	}

	public void setSuccessed(boolean successed) {
		this.successed = successed;
	}

	private String retrieveUrl;
	private SharedPreferences sharepre;
	private Context context;

	public String getRetrieveUrl() {
		return retrieveUrl;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	public void retrieveClientDownInfo() {
		// Resetting first means a failed request leaves code and message null. The upgrade fields
		// are not reset and keep their prior values unless overwritten before the failure.
		code = message = null;
		setSuccessed(false);
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);
			JSONObject jobj_meta = json.getJSONObject(META);
			this.message = jobj_meta.getString(META_MESSAGE);
			this.code = jobj_meta.getString(META_CODE);
			JSONObject JSONOBJ_upgrade = json.getJSONObject(RESPONSE)
					.getJSONObject("upgrade");
			this.upgradeVersion = JSONOBJ_upgrade.getString("upgradeVersion");
			this.introductionUpgrade = JSONOBJ_upgrade
					.getString("introductionUpgrade");
			this.downClientUrl = JSONOBJ_upgrade.getString("downClientUrl");
			this.timestamp = JSONOBJ_upgrade.getString("timestamp");
			// Reached only when every lookup above succeeded. Any exception goes to the empty
			// catch, so failure shows only through isSuccessed.
			this.setSuccessed(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores "administrator" in place of a null or empty value, so regParam("user", "") saves
	 * "administrator".
	 */
	private void regParam(String key, String value) {
		if (value == null || "".equals(value)) {
			sharepre.edit().putString(key, "administrator").commit();
		} else
			sharepre.edit().putString(key, value).commit();
	}

	public void setValue(String key) {
		sharepre.edit().putString(key, "administrator").commit();
	}

	public String getValue(String key) {
		// Returns an empty string for a key that was never stored.
		return sharepre.getString(key, "");
	}

}
