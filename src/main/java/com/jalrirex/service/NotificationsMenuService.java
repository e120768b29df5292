/*
 * Fetches the notification list from the URL set beforehand and turns each entry of
 * response.notification into a map that screens read through getList_jobj_item. One shared
 * instance from getInstance keeps the context, the default preferences, the last meta code and the
 * last list between calls, so setActivity and setRetrieveUrl must come before
 * retrieveNotificationsInfo. A reply is read only after NotificationsReply.check finds its
 * notifications part, and any exception ends the call silently.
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

// Reply: notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}, meta{message,code}, response.notification[]{name,text,timestamp,imageUrl}, all strings
/**
 * Service
 *
 * @RetriveData 
 * Retrieves the user's notification list
 *
 */
public class NotificationsMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	/**
	 * Map keys are these names themselves, not the reply's fields: an entry's "name" is stored
	 * under "JSONObj_item_name", and text, timestamp and imageUrl are stored the same way.
	 */
	public static final String JSONObj_item_name = "JSONObj_item_name";
	public static final String JSONObj_item_text = "JSONObj_item_text";
	public static final String JSONObj_item_timestamp = "JSONObj_item_timestamp";
	public static final String JSONObj_item_imagesURL = "JSONObj_item_imagesURL";

	private String message;
	private String code;
	// Instance
	private static NotificationsMenuService instance = null;
	/**
	 * Null until setActivity is called; the request and getValue both depend on it.
	 */
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	/**
	 * Replaced by a new list whenever the response array is reached, so a list taken earlier from
	 * getList_jobj_item ends up emptied, not refilled.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	private String retrieveUrl;

	// Constructor
	private NotificationsMenuService() {
	}

	public List<Map<String, Object>> getList_jobj_item() {
		return list_jobj_item;
	}

	public String getCode() {
		return code;
	}

	public void setActivity(Activity act) {
		this.context = act;
		this.sharepre = PreferenceManager.getDefaultSharedPreferences(act);
	}

	public static NotificationsMenuService getInstance() {
		if (instance == null) {
			instance = new NotificationsMenuService();
		}
		return instance;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	public void retrieveNotificationsInfo() {
		// If the call fails before meta is read, code is left null instead of holding the last
		// reply's code.
		code = message = null;
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);
			// Reached only when the reply parses as JSON; a failed request or parse keeps the
			// previous items.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}

			NotificationsReply.check(json);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONArray JOARRAY_notification = JSONOBJ_response.getJSONArray("notification");
			list_jobj_item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < JOARRAY_notification.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_notification.getJSONObject(i);
				// These locals shadow the key constants, so the puts below have to name the class.
				String JSONObj_item_name = JSONObj_item.getString("name");
				String JSONObj_item_text = JSONObj_item.getString("text");
				String JSONObj_item_timestamp = JSONObj_item.getString("timestamp");
				String JSONObj_item_imagesURL = JSONObj_item.getString("imageUrl");

				map_item.put(NotificationsMenuService.JSONObj_item_name, JSONObj_item_name);
				map_item.put(NotificationsMenuService.JSONObj_item_text, JSONObj_item_text);
				map_item.put(NotificationsMenuService.JSONObj_item_timestamp, JSONObj_item_timestamp);
				map_item.put(NotificationsMenuService.JSONObj_item_imagesURL, JSONObj_item_imagesURL);
				list_jobj_item.add(map_item);
			}
		} catch (Exception e) {
		}
	}

	public String getValue(String key) {
		return sharepre.getString(key, "");
	}
}
