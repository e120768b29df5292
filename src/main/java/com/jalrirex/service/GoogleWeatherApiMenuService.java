/*
 * Fetches current weather for the request parameters, plus the user's new notifications, from a
 * configured URL. The weather is flattened into a one-element list of string maps. Callers take
 * the shared instance from getInstance, call setActivity and setRetrieveUrl, call
 * retrieveGoogleWeatherApiInfo, then check isSuccessed before reading getList_jobj_item,
 * getMessage, getCode and getUnreadCount. The reply is parsed in a fixed order: notifications,
 * then meta, then the response's weather object. An exception at any step ends the parse with the
 * success flag false. The preference helpers use the default SharedPreferences bound by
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
 * Retrieves the weather info and the user's notifications from retrieveUrl
 *
 */
public class GoogleWeatherApiMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	/**
	 * Map keys for the weather values; each key's text is the constant's own name. The values come
	 * from the JSON fields "city", "ptime", "cityid", "temp2", "temp1", "weather" and "img2".
	 */
	public static final String response_weather_city = "response_weather_city";
	public static final String response_weather_ptime = "response_weather_ptime";
	public static final String response_weather_cityid = "response_weather_cityid";
	public static final String response_weather_temp2 = "response_weather_temp2";
	public static final String response_weather_temp1 = "response_weather_temp1";
	public static final String response_weather_weather = "response_weather_weather";	
	public static final String response_weather_img = "response_weather_img";
	
	public static final String NOTIFICATIONS = "notifications";
	public static final String NOTIFICATIONS_UNREADCOUNT = "unreadCount";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";

	private String unreadCount;
	private String message;
	private String code;
	/**
	 * Rebuilt on each call that reaches the notifications array; one map per notification.
	 */
	private List<Map<String, Object>> list_item_newNotifications = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map_item_newNotifications = null;
	
	
	// Instance
	private static GoogleWeatherApiMenuService instance = null;
	private boolean successed = false;
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	/**
	 * After a successful call this holds exactly one map, the weather; after a failure it may be
	 * the cleared, empty list.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	private String retrieveUrl;

	// Constructor
	private GoogleWeatherApiMenuService() {
	}

	/**
	 * Returns the live list; a later call clears this same object before assigning a new one, so
	 * an earlier reference ends up empty.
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
	 * The activity is the request context and the source of the default preferences; call it
	 * before any request or preference helper.
	 */
	public void setActivity(Activity act) {
		this.context = act;
		this.sharepre = PreferenceManager.getDefaultSharedPreferences(act);
	}

	/**
	 * Lazily creates the single shared instance, so URL, activity and last results are common to
	 * all callers.
	 */
	public static GoogleWeatherApiMenuService getInstance() {
		if (instance == null) {
			instance = new GoogleWeatherApiMenuService();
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
	 * Sends keyValue to retrieveUrl and parses notifications, unread count, meta and the weather
	 * object from the JSON reply.
	 */
	public void retrieveGoogleWeatherApiInfo(Map<String, String> keyValue) {
		// Reset so that a failure before meta is parsed leaves message and code null; unreadCount
		// is not reset and keeps its last value.
		code = message = null;
		setSuccessed(false);
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context, retrieveUrl,
					keyValue);
			JSONObject json = new JSONObject(jsStr);

			// Emptied before parsing, so a failure further on leaves getList_jobj_item empty, not
			// holding the previous weather.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}
			
			JSONObject JSONOBJ_notifications = json.getJSONObject(NOTIFICATIONS);
			JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications
					.getJSONArray("newNotifications");
			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if (JOARRAY_jobj_notifications_newNotifications != null
					&& !"".equals(JOARRAY_jobj_notifications_newNotifications)) {
				for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications.length(); j++) {
					map_item_newNotifications = new HashMap<String, Object>();
					JSONObject JSONObj_item_newNotifications = JOARRAY_jobj_notifications_newNotifications
							.getJSONObject(j);
					String JSONObj_item_newNotifications_id = JSONObj_item_newNotifications.getString("id");
					// The notification image is read from the field "imageURL", with this exact
					// capitalisation.
					String JSONObj_item_newNotifications_imageURL = JSONObj_item_newNotifications
							.getString("imageURL");
					String JSONObj_item_newNotifications_text = JSONObj_item_newNotifications.getString("text");
					String JSONObj_item_newNotifications_type = JSONObj_item_newNotifications.getString("type");
					String JSONObj_item_newNotifications_unread = JSONObj_item_newNotifications.getString("unread");
					// Keys are written inline here; their text matches DiseaseMenuService's
					// notification key constants, so those constants can be used to read these
					// maps.
					map_item_newNotifications.put("JSONObj_item_newNotifications_id",
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put("JSONObj_item_newNotifications_imageURL",
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put("JSONObj_item_newNotifications_text",
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put("JSONObj_item_newNotifications_type",
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put("JSONObj_item_newNotifications_unread",
							JSONObj_item_newNotifications_unread);
					list_item_newNotifications.add(map_item_newNotifications);
				}
			}
			// Read only after every notification parsed, so a bad entry leaves the old count in
			// place.
			unreadCount = JSONOBJ_notifications.getString(NOTIFICATIONS_UNREADCOUNT);

			
			
			// Meta comes before the weather object, so a failure inside "weather" leaves message
			// and code set while successed stays false.
			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			
			// "weather" is a single object, not an array, so this path always produces one map,
			// never a loop.
			JSONObject jobj_response_weather = JSONOBJ_response.getJSONObject("weather");
			list_jobj_item = new ArrayList<Map<String, Object>>();
				map_item = new HashMap<String, Object>();
				String response_weather_city = jobj_response_weather.getString("city");
				String response_weather_ptime = jobj_response_weather.getString("ptime");
				String response_weather_cityid = jobj_response_weather.getString("cityid");
				String response_weather_temp2 = jobj_response_weather.getString("temp2");
				String response_weather_temp1 = jobj_response_weather.getString("temp1");
				String response_weather_weather = jobj_response_weather.getString("weather");
				// The image value is taken from "img2" and stored under the response_weather_img
				// key; "img1" is not read.
				String response_weather_img = jobj_response_weather.getString("img2");
								
				// the locals shadow the key constants, so the keys are class-qualified
				map_item.put(GoogleWeatherApiMenuService.response_weather_city, response_weather_city);
				map_item.put(GoogleWeatherApiMenuService.response_weather_ptime, response_weather_ptime);
				map_item.put(GoogleWeatherApiMenuService.response_weather_cityid, response_weather_cityid);
				map_item.put(GoogleWeatherApiMenuService.response_weather_temp2, response_weather_temp2);
				map_item.put(GoogleWeatherApiMenuService.response_weather_temp1, response_weather_temp1);
				map_item.put(GoogleWeatherApiMenuService.response_weather_weather, response_weather_weather);
				map_item.put(GoogleWeatherApiMenuService.response_weather_img, response_weather_img);
				
				// On success the new list has exactly one element, the map built above.
				list_jobj_item.add(map_item);
			
			// Reached only after every field was read; the empty catch below swallows any
			// exception and leaves this flag false.
			setSuccessed(true);
		} catch (Exception e) {
		}

	}

	/**
	 * Writes "administrator" for a null or empty value, otherwise the value itself, committing
	 * synchronously.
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
	 * Returns "" when the key is absent; requires setActivity to have bound the preferences.
	 */
	public String getValue(String key) {
		return sharepre.getString(key, "");
	}

}
