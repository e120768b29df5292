/*
 * Fetches a disease list plus the user's new notifications from a configured URL and flattens the
 * JSON reply into lists of string maps for the screens to read. Callers take the single shared
 * instance from getInstance, call setActivity and setRetrieveUrl, run retrieveDiseaseInfo or
 * retrieveSearchDiseaseInfo, then check isSuccessed before reading getList_jobj_item, getMessage,
 * getCode or getUnreadCount. Both retrieve methods parse the same reply shape in the same order:
 * notifications, then meta, then response. Any exception ends the parse early, leaving the success
 * flag false. The small preference helpers read and write the default SharedPreferences bound by
 * setActivity.
 */
package com.jalrirex.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrirex.common.BaseAuthenicationHttpClient;
import com.jalrirex.json.JSONArray;
import com.jalrirex.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service
 *
 * @RetriveData 
 * Retrieves the disease list and the user's notifications from retrieveUrl
 *
 */
public class DiseaseMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String NOTIFICATIONS = "notifications";
	public static final String NOTIFICATIONS_UNREADCOUNT = "unreadCount";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	/**
	 * Map keys for each parsed notification; each key's text is the constant's own name, not the
	 * JSON field it was read from ("id", "imageUrl", "text", "type", "unread").
	 */
	public static final String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";
	public static final String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";
	public static final String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";
	public static final String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";
	public static final String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";
	/**
	 * Map keys for each parsed disease entry, again equal to their own names; the values come from
	 * the JSON fields "name", "id", "imageUrl", "text", "type", "progress" and "timestamp".
	 */
	public static final String JSONObj_item_name = "JSONObj_item_name";
	public static final String JSONObj_item_id = "JSONObj_item_id";
	public static final String JSONObj_item_imagesURL = "JSONObj_item_imagesURL";
	public static final String JSONObj_item_text = "JSONObj_item_text";
	public static final String JSONObj_item_type = "JSONObj_item_type";
	public static final String JSONObj_item_progress = "JSONObj_item_progress";
	public static final String JSONObj_item_timestamp = "JSONObj_item_timestamp";

	/**
	 * Unlike code and message, this is not reset when a retrieve starts, so after a failed call it
	 * still holds the previous reply's count.
	 */
	private String unreadCount;
	private String message;
	private String code;
	/**
	 * Replaced by a new list on every retrieve call that gets as far as the notifications array;
	 * each element is one notification map.
	 */
	private List<Map<String, Object>> list_item_newNotifications = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map_item_newNotifications = null;
	// Instance
	private static DiseaseMenuService instance = null;
	/**
	 * Set to false at the start of each retrieve and to true only as the last step of a complete
	 * parse.
	 */
	private boolean successed = false;
	/**
	 * Both this and sharepre stay null until setActivity runs, so requests and the preference
	 * helpers depend on that call coming first.
	 */
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	/**
	 * Holds one map per disease entry of the last parsed reply; the retrieve methods clear it and
	 * then swap in a new list.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	private String retrieveUrl;

	// Constructor
	private DiseaseMenuService() {
	}

	/**
	 * Returns the live list. A later retrieve first clears this same object and only afterwards
	 * points the field at a new list, so a list fetched earlier is left empty, not refreshed.
	 */
	public List<Map<String, Object>> getList_jobj_item() {
		return list_jobj_item;
	}

	public void setList_jobj_item(List<Map<String, Object>> list_jobj_item) {
		this.list_jobj_item = list_jobj_item;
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
	 * The activity serves as the request context, and its default preferences back getValue and
	 * setValue.
	 */
	public void setActivity(Activity act) {
		this.context = act;
		this.sharepre = PreferenceManager.getDefaultSharedPreferences(act);
	}

	/**
	 * Creates the instance lazily on first use, so every caller shares one object, and the URL,
	 * activity and parsed results set by one are seen by all.
	 */
	public static DiseaseMenuService getInstance() {
		if (instance == null) {
			instance = new DiseaseMenuService();
		}
		return instance;
	}

	/**
	 * True only when the last retrieve parsed notifications, meta and the whole disease array
	 * without an exception.
	 */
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
	 * Requests retrieveUrl without extra parameters and fills the disease list, notification list,
	 * unread count, message and code from the JSON reply.
	 */
	public void retrieveDiseaseInfo() {
		// Cleared up front so that a failure before the meta block leaves both null, which lets
		// callers tell it apart from a reply that carried a message.
		code = message = null;
		setSuccessed(false);
		try {
			// The whole reply body is parsed as one JSON object; a failed request or a non-JSON
			// body ends the method here with successed still false.
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);
			String JSONObj_item_name;
			String JSONObj_item_id;
			String JSONObj_item_imagesURL;
			String JSONObj_item_text;
			String JSONObj_item_type;
			String JSONObj_item_progress;
			String JSONObj_item_timestamp;
			// Emptied before parsing, so if a later step throws before the new list is assigned,
			// getList_jobj_item returns an empty list, not stale entries.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}

			JSONObject JSONOBJ_notifications = json
					.getJSONObject(NOTIFICATIONS);
			JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications
					.getJSONArray("newNotifications");
			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if (JOARRAY_jobj_notifications_newNotifications != null
					&& !"".equals(JOARRAY_jobj_notifications_newNotifications)) {
				// Runs once per array element, so an empty "newNotifications" array leaves an
				// empty notification list and parsing goes on.
				for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications
						.length(); j++) {
					map_item_newNotifications = new HashMap<String, Object>();
					JSONObject JSONObj_item_newNotifications = JOARRAY_jobj_notifications_newNotifications
							.getJSONObject(j);
					String JSONObj_item_newNotifications_id = JSONObj_item_newNotifications
							.getString("id");
					String JSONObj_item_newNotifications_imageURL = JSONObj_item_newNotifications
							.getString("imageUrl");
					String JSONObj_item_newNotifications_text = JSONObj_item_newNotifications
							.getString("text");
					String JSONObj_item_newNotifications_type = JSONObj_item_newNotifications
							.getString("type");
					String JSONObj_item_newNotifications_unread = JSONObj_item_newNotifications
							.getString("unread");
					// the locals shadow the key constants, so the keys are class-qualified
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_id,
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_imageURL,
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_text,
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_type,
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_unread,
							JSONObj_item_newNotifications_unread);
					list_item_newNotifications.add(map_item_newNotifications);
				}
			}
			// Read after the loop, so an unreadCount stays unchanged when any notification entry
			// fails to parse.
			unreadCount = JSONOBJ_notifications
					.getString(NOTIFICATIONS_UNREADCOUNT);

			// Meta is parsed before the disease array. If that array then fails, message and code
			// hold the server's values while successed stays false.
			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONArray JOARRAY_disease = JSONOBJ_response
					.getJSONArray("disease");
			list_jobj_item = new ArrayList<Map<String, Object>>();
			// Each array element becomes one map of seven strings; for example, a "disease" array
			// of two objects yields a list of two maps, in the array's order.
			for (int i = 0; i < JOARRAY_disease.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_disease.getJSONObject(i);
				JSONObj_item_name = JSONObj_item.getString("name");
				JSONObj_item_id = JSONObj_item.getString("id");
				JSONObj_item_imagesURL = JSONObj_item.getString("imageUrl");
				JSONObj_item_text = JSONObj_item.getString("text");
				JSONObj_item_type = JSONObj_item.getString("type");
				JSONObj_item_progress = JSONObj_item.getString("progress");
				JSONObj_item_timestamp = JSONObj_item.getString("timestamp");

				map_item.put(DiseaseMenuService.JSONObj_item_progress, JSONObj_item_progress);
				map_item.put(DiseaseMenuService.JSONObj_item_name, JSONObj_item_name);
				map_item.put(DiseaseMenuService.JSONObj_item_id, JSONObj_item_id);
				map_item.put(DiseaseMenuService.JSONObj_item_imagesURL, JSONObj_item_imagesURL);
				map_item.put(DiseaseMenuService.JSONObj_item_text, JSONObj_item_text);
				map_item.put(DiseaseMenuService.JSONObj_item_type, JSONObj_item_type);
				map_item.put(DiseaseMenuService.JSONObj_item_timestamp, JSONObj_item_timestamp);
				list_jobj_item.add(map_item);
			}
			// Only reached when every preceding step succeeded; the empty catch below swallows any
			// exception and leaves this flag false.
			setSuccessed(true);
		} catch (Exception e) {
		}

	}

	/**
	 * Same parse as retrieveDiseaseInfo, but the given key/value pairs are passed to the request
	 * along with the URL, for a filtered disease list.
	 */
	public void retrieveSearchDiseaseInfo(Map<String, String> keyValue) {
		code = message = null;
		setSuccessed(false);
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl, keyValue);
			JSONObject json = new JSONObject(jsStr);
			String JSONObj_item_name;
			String JSONObj_item_id;
			String JSONObj_item_imagesURL;
			String JSONObj_item_text;
			String JSONObj_item_type;
			String JSONObj_item_progress;
			String JSONObj_item_timestamp;
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}

			JSONObject JSONOBJ_notifications = json
					.getJSONObject(NOTIFICATIONS);
			JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications
					.getJSONArray("newNotifications");
			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if (JOARRAY_jobj_notifications_newNotifications != null
					&& !"".equals(JOARRAY_jobj_notifications_newNotifications)) {
				for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications
						.length(); j++) {
					map_item_newNotifications = new HashMap<String, Object>();
					JSONObject JSONObj_item_newNotifications = JOARRAY_jobj_notifications_newNotifications
							.getJSONObject(j);
					String JSONObj_item_newNotifications_id = JSONObj_item_newNotifications
							.getString("id");
					String JSONObj_item_newNotifications_imageURL = JSONObj_item_newNotifications
							.getString("imageUrl");
					String JSONObj_item_newNotifications_text = JSONObj_item_newNotifications
							.getString("text");
					String JSONObj_item_newNotifications_type = JSONObj_item_newNotifications
							.getString("type");
					String JSONObj_item_newNotifications_unread = JSONObj_item_newNotifications
							.getString("unread");
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_id,
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_imageURL,
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_text,
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_type,
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put(
							DiseaseMenuService.JSONObj_item_newNotifications_unread,
							JSONObj_item_newNotifications_unread);
					list_item_newNotifications.add(map_item_newNotifications);
				}
			}
			unreadCount = JSONOBJ_notifications
					.getString(NOTIFICATIONS_UNREADCOUNT);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONArray JOARRAY_disease = JSONOBJ_response
					.getJSONArray("disease");
			list_jobj_item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < JOARRAY_disease.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_disease.getJSONObject(i);
				JSONObj_item_name = JSONObj_item.getString("name");
				JSONObj_item_id = JSONObj_item.getString("id");
				JSONObj_item_imagesURL = JSONObj_item.getString("imageUrl");
				JSONObj_item_text = JSONObj_item.getString("text");
				JSONObj_item_type = JSONObj_item.getString("type");
				JSONObj_item_timestamp = JSONObj_item.getString("timestamp");
				JSONObj_item_progress = JSONObj_item.getString("progress");

				map_item.put(DiseaseMenuService.JSONObj_item_progress, JSONObj_item_progress);
				map_item.put(DiseaseMenuService.JSONObj_item_name, JSONObj_item_name);
				map_item.put(DiseaseMenuService.JSONObj_item_id, JSONObj_item_id);
				map_item.put(DiseaseMenuService.JSONObj_item_imagesURL, JSONObj_item_imagesURL);
				map_item.put(DiseaseMenuService.JSONObj_item_text, JSONObj_item_text);
				map_item.put(DiseaseMenuService.JSONObj_item_type, JSONObj_item_type);
				map_item.put(DiseaseMenuService.JSONObj_item_timestamp, JSONObj_item_timestamp);
				list_jobj_item.add(map_item);
			}
			setSuccessed(true);
		} catch (Exception e) {
		}

	}

	/**
	 * Stores value under key, or the literal "administrator" when value is null or empty; commit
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
	 * Always stores "administrator" under the key, whatever was there before.
	 */
	public void setValue(String key) {
		sharepre.edit().putString(key, "administrator").commit();
	}

	/**
	 * Returns "" when the key has never been stored; requires setActivity to have bound the
	 * preferences.
	 */
	public String getValue(String key) {
		return sharepre.getString(key, "");
	}
}
