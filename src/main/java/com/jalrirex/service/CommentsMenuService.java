/*
 * Fetches a comments feed from a configurable URL into one shared instance and exposes the parsed
 * results through getters, with string preference helpers alongside. setActivity supplies the
 * context and preferences, and setRetrieveUrl supplies the endpoint. Then retrieveCommentsInfo (a
 * plain request) or retrieveAddCommentsParams (a request carrying a parameter map) parses the
 * reply. Both read notifications.newNotifications and notifications.unreadCount, then meta.message
 * and meta.code, then response.comments, and turn each array element into a string-valued map
 * keyed by the class's constants. Exceptions are swallowed, so callers learn of failure through
 * isSuccessed, and fields written before a failure keep their new values.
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

public class CommentsMenuService {

	private CommentsMenuService() {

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

	/**
	 * These are the keys of each comment map in list_jobj_item. Each value is the string read from
	 * the matching JSON field, so JSONObj_item_imagesURL holds the comment's "imageUrl".
	 */
	public static final String JSONObj_item_name = "JSONObj_item_name";
	public static final String JSONObj_item_urid = "JSONObj_item_urid";
	public static final String JSONObj_item_imagesURL = "JSONObj_item_imagesURL";
	public static final String JSONObj_item_text = "JSONObj_item_text";
	public static final String JSONObj_item_cmid = "JSONObj_item_cmid";
	public static final String JSONObj_item_timestamp = "JSONObj_item_timestamp";

	/**
	 * These are the keys of each new-notification map. The JSON id, imageUrl, text, type and
	 * unread values are stored under them as strings.
	 */
	public static final String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";

	public static final String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";

	public static final String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";

	public static final String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";

	public static final String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";

	/**
	 * Rebuilt as a fresh list at the start of each fetch's notification parse, so it never carries
	 * entries from an earlier call.
	 */
	private List<Map<String, Object>> list_item_newNotifications = new ArrayList<Map<String, Object>>();

	/**
	 * Points at the map being filled for the current notification. A new HashMap is made for each
	 * element so that list entries never share a map.
	 */
	private Map<String, Object> map_item_newNotifications = null;

	private String message;
	private String code;
	private String unreadCount;
	/**
	 * Reset to false at the start of each fetch and set true only after every lookup succeeds.
	 */
	private boolean successed = false;// 是否请求成功

	/**
	 * Works like map_item_newNotifications: it refers to the comment map under construction, and a
	 * fresh map is made for each element.
	 */
	private Map<String, Object> map_item = null;
	/**
	 * Holds the last fetch's comments in response order. A caller holding the list from
	 * getList_jobj_item sees it emptied when a new fetch begins, because the fetch clears that
	 * same object before replacing the field.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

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
	 * Required before either fetch or the preference helpers, because context and sharepre are
	 * null until it runs.
	 */
	public void setActivity(Activity act) {
		this.context = act;
		this.sharepre = PreferenceManager.getDefaultSharedPreferences(act);
	}

	private static CommentsMenuService instance = null;

	/**
	 * Creates the instance on the first call. Every caller then shares its fields, so one caller's
	 * fetch overwrites another's results.
	 */
	public static CommentsMenuService getInstance() {
		if (instance == null) {
			instance = new CommentsMenuService();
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

	public void retrieveCommentsInfo() {
		// Clearing code and message first means a failed fetch reports null for both instead of
		// stale values. unreadCount is not cleared here.
		code = message = null;
		setSuccessed(false);
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);

			// Clears in place, so a reply that parses as JSON but fails later still leaves the
			// comments list empty rather than stale.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}

			JSONObject jobj_notifications = json.getJSONObject(NOTIFICATIONS);
			JSONArray jobj_notifications_newNotifications = jobj_notifications
					.getJSONArray("newNotifications");

			// If reading an entry throws, this list keeps only the entries parsed before it. With
			// three notifications where reading the second one throws, the list holds just the
			// first.
			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if (null != jobj_notifications_newNotifications
					&& !"".equals(jobj_notifications_newNotifications)) {
				for (int j = 0; j < jobj_notifications_newNotifications
						.length(); j++) {
					map_item_newNotifications = new HashMap<String, Object>();

					JSONObject JSONObj_item_newNotifications = jobj_notifications_newNotifications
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
							CommentsMenuService.JSONObj_item_newNotifications_id,
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put(
							CommentsMenuService.JSONObj_item_newNotifications_imageURL,
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put(
							CommentsMenuService.JSONObj_item_newNotifications_text,
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put(
							CommentsMenuService.JSONObj_item_newNotifications_type,
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put(
							CommentsMenuService.JSONObj_item_newNotifications_unread,
							JSONObj_item_newNotifications_unread);

					list_item_newNotifications.add(map_item_newNotifications);
				}
			}

			// Read only after every new-notification entry has parsed. A malformed entry therefore
			// leaves unreadCount from the previous call, and message and code null.
			this.unreadCount = jobj_notifications.getString(NOTIFICATIONS_UNREADCOUNT);
			JSONObject jobj_meta = json.getJSONObject(META);
			this.message = jobj_meta.getString(META_MESSAGE);
			this.code = jobj_meta.getString(META_CODE);
			JSONObject jobj_response = json.getJSONObject(RESPONSE);
			JSONArray jobj_comments = jobj_response.getJSONArray("comments");
			// Replaces the cleared list with a new object instead of refilling it. References
			// obtained earlier keep pointing at the emptied list, so callers must call
			// getList_jobj_item again after fetching.
			list_jobj_item = new ArrayList<Map<String, Object>>();
			// Each comment element becomes one map of six strings, so two comments in the reply
			// give a two-element list in array order.
			for (int i = 0; i < jobj_comments.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = jobj_comments.getJSONObject(i);
				String JSONObj_item_name = JSONObj_item.getString("name");
				String JSONObj_item_urid = JSONObj_item.getString("urid");
				String JSONObj_item_imagesURL = JSONObj_item
						.getString("imageUrl");
				String JSONObj_item_text = JSONObj_item.getString("text");
				String JSONObj_item_cmid = JSONObj_item.getString("cmid");
				String JSONObj_item_timestamp = JSONObj_item
						.getString("timestamp");

				map_item.put(CommentsMenuService.JSONObj_item_name, JSONObj_item_name);
				map_item.put(CommentsMenuService.JSONObj_item_urid, JSONObj_item_urid);
				map_item.put(CommentsMenuService.JSONObj_item_imagesURL, JSONObj_item_imagesURL);
				map_item.put(CommentsMenuService.JSONObj_item_text, JSONObj_item_text);
				map_item.put(CommentsMenuService.JSONObj_item_cmid, JSONObj_item_cmid);
				map_item.put(CommentsMenuService.JSONObj_item_timestamp, JSONObj_item_timestamp);
				list_jobj_item.add(map_item);
			}
			// Set only after both arrays and the meta fields have parsed. An exception anywhere
			// above lands in the empty catch and leaves this false.
			this.setSuccessed(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends parameter with the request through the three-argument doRequest, then parses the reply
	 * just as retrieveCommentsInfo does, overwriting the same shared fields.
	 */
	public void retrieveAddCommentsParams(Map<String, String> parameter) {
		code = message = null;
		setSuccessed(false);
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl, parameter);
			JSONObject json = new JSONObject(jsStr);

			// This is the same in-place clear as in retrieveCommentsInfo: a JSON reply that fails
			// to parse fully still empties the list that callers already hold.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}

			JSONObject jobj_notifications = json.getJSONObject(NOTIFICATIONS);
			JSONArray jobj_notifications_newNotifications = jobj_notifications
					.getJSONArray("newNotifications");

			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if (null != jobj_notifications_newNotifications
					&& !"".equals(jobj_notifications_newNotifications)) {
				for (int j = 0; j < jobj_notifications_newNotifications
						.length(); j++) {
					map_item_newNotifications = new HashMap<String, Object>();

					JSONObject JSONObj_item_newNotifications = jobj_notifications_newNotifications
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
							CommentsMenuService.JSONObj_item_newNotifications_id,
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put(
							CommentsMenuService.JSONObj_item_newNotifications_imageURL,
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put(
							CommentsMenuService.JSONObj_item_newNotifications_text,
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put(
							CommentsMenuService.JSONObj_item_newNotifications_type,
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put(
							CommentsMenuService.JSONObj_item_newNotifications_unread,
							JSONObj_item_newNotifications_unread);

					list_item_newNotifications.add(map_item_newNotifications);
				}
			}

			this.unreadCount = jobj_notifications.getString(NOTIFICATIONS_UNREADCOUNT);
			JSONObject jobj_meta = json.getJSONObject(META);
			this.message = jobj_meta.getString(META_MESSAGE);
			this.code = jobj_meta.getString(META_CODE);
			// A failure before the comments loop leaves list_jobj_item as the cleared list. A
			// failure inside the loop leaves the new list holding only the comments read so far.
			JSONObject jobj_response = json.getJSONObject(RESPONSE);
			JSONArray jobj_collect = jobj_response.getJSONArray("comments");
			list_jobj_item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jobj_collect.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = jobj_collect.getJSONObject(i);
				String JSONObj_item_name = JSONObj_item.getString("name");
				String JSONObj_item_urid = JSONObj_item.getString("urid");
				String JSONObj_item_imagesURL = JSONObj_item
						.getString("imageUrl");
				String JSONObj_item_text = JSONObj_item.getString("text");
				String JSONObj_item_cmid = JSONObj_item.getString("cmid");
				String JSONObj_item_timestamp = JSONObj_item
						.getString("timestamp");

				map_item.put(CommentsMenuService.JSONObj_item_name, JSONObj_item_name);
				map_item.put(CommentsMenuService.JSONObj_item_urid, JSONObj_item_urid);
				map_item.put(CommentsMenuService.JSONObj_item_imagesURL, JSONObj_item_imagesURL);
				map_item.put(CommentsMenuService.JSONObj_item_text, JSONObj_item_text);
				map_item.put(CommentsMenuService.JSONObj_item_cmid, JSONObj_item_cmid);
				map_item.put(CommentsMenuService.JSONObj_item_timestamp, JSONObj_item_timestamp);
				list_jobj_item.add(map_item);
			}
			// Reached only when every lookup above succeeded.
			this.setSuccessed(true);
			this.setSuccessed(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores "administrator" instead of a null or empty value, and both branches commit
	 * immediately.
	 */
	private void regParam(String key, String value) {
		if (value == null || "".equals(value)) {
			sharepre.edit().putString(key, "administrator").commit();
		} else
			sharepre.edit().putString(key, value).commit();
	}

	/**
	 * Writes "administrator" under key in every case, replacing any earlier value.
	 */
	public void setValue(String key) {
		sharepre.edit().putString(key, "administrator").commit();
	}

	/**
	 * Returns an empty string when the key has never been stored.
	 */
	public String getValue(String key) {
		return sharepre.getString(key, "");
	}

}
