/*
 * Sends a key/value map to a configured URL and keeps only the reply's meta message and code as
 * the result of a feedback submission. Callers take the shared instance from getInstance, call
 * setActivity and setRetrieveUrl, call retrieveFeedBackInfo, then check isSuccessed and read
 * getMessage and getCode. The upgrade, timestamp and unread-count fields change only through their
 * setters. The preference helpers use the default SharedPreferences bound by setActivity.
 */
package com.jalrirex.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrirex.common.BaseAuthenicationHttpClient;
import com.jalrirex.json.JSONObject;

import java.util.Map;

/**
 * Service
 *
 * @RetriveData 
 * Sends the feedback parameters to retrieveUrl and reads the meta block of the reply
 *
 */
public class FeedBackMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String NOTIFICATIONS = "notifications";
	public static final String NOTIFICATIONS_UNREADCOUNT = "unreadCount";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";

	/**
	 * Never written by retrieveFeedBackInfo; it changes only through setUnreadCount.
	 */
	private String unreadCount;
	private String message;
	private String code;
	private String timestamp;
	// Instance
	private static FeedBackMenuService instance = null;
	private boolean successed = false;
	private Context context;
	private SharedPreferences sharepre;

	/**
	 * These three upgrade fields are plain holders, set and read only through their accessors.
	 */
	private String downClientUrl;
	private String introductionUpgrade;
	private String upgradeVersion;

	private String retrieveUrl;

	// Constructor
	private FeedBackMenuService() {
	}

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
	 * Must run before retrieveFeedBackInfo and the preference helpers, which otherwise have no
	 * context or preferences.
	 */
	public void setActivity(Activity act) {
		this.context = act;
		this.sharepre = PreferenceManager.getDefaultSharedPreferences(act);
	}

	/**
	 * Lazily creates one instance shared by all callers, so the URL and activity set by one caller
	 * stay in effect for the others.
	 */
	public static FeedBackMenuService getInstance() {
		if (instance == null) {
			instance = new FeedBackMenuService();
		}
		return instance;
	}

	public boolean isSuccessed() {
		return successed;
	}

	public void setSuccessed(boolean successed) {
		this.successed = successed;
	}

	public String getRetrieveUrl() {
		return retrieveUrl;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	/**
	 * Submits keyValue to retrieveUrl and reads only the "meta" object of the JSON reply; any
	 * other part of the reply is ignored.
	 */
	public void retrieveFeedBackInfo(Map<String, String> keyValue) {
		// Reset first, so a failed request or unparsable reply leaves both null and successed
		// false.
		code = message = null;
		setSuccessed(false);
		try {

			String jsStr = BaseAuthenicationHttpClient.doRequest(context, retrieveUrl,
					keyValue);
			JSONObject json = new JSONObject(jsStr);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			// Reached only when meta's message and code were both read; any exception is swallowed
			// by the empty catch, leaving the flag false.
			setSuccessed(true);
		} catch (Exception e) {
		}

	}

	/**
	 * Stores "administrator" in place of a null or empty value, otherwise value itself; commit
	 * writes synchronously.
	 */
	private void regParam(String key, String value) {
		if (value == null || "".equals(value)) {
			sharepre.edit().putString(key, "administrator").commit();
		} else {
			sharepre.edit().putString(key, value).commit();
		}
	}

	/**
	 * Always writes the literal "administrator" under key.
	 */
	public void setValue(String key) {
		sharepre.edit().putString(key, "administrator").commit();
	}

	/**
	 * Returns "" for a key that was never stored.
	 */
	public String getValue(String key) {
		return sharepre.getString(key, "");
	}

}
