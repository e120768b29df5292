/*
 * Fetches the personal center grid from the URL set beforehand and turns each entry of
 * response.personal into a map holding its name and image URL, which callers read through
 * getList_jobj_item. The single instance from getInstance keeps the context, preferences, code and
 * list between calls, so setActivity and setRetrieveUrl must come first. The reply must pass
 * NotificationsReply.check before meta and items are read, and any exception is swallowed.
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

// Reply: notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}, meta{message,code}, response.personal[]{name,imageUrl}, all strings
/**
 * Service
 *
 * @RetriveData 
 * Retrieves the personal center grid items
 *
 */
public class PersonalCenterMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	/**
	 * Map keys are these names, not the reply's fields: "name" is stored under "JSONObj_item_name"
	 * and "imageUrl" under "JSONObj_item_imagesURL".
	 */
	public static final String JSONObj_item_name = "JSONObj_item_name";
	public static final String JSONObj_item_imagesURL = "JSONObj_item_imagesURL";

	private String message;
	private String code;
	// Instance
	private static PersonalCenterMenuService instance = null;
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	private String retrieveUrl;

	// Constructor
	private PersonalCenterMenuService() {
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

	public static PersonalCenterMenuService getInstance() {
		if (instance == null) {
			instance = new PersonalCenterMenuService();
		}
		return instance;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	public void retrievePersonalGridInfo() {
		// Reset so that a call failing before meta is read reports a null code.
		code = message = null;
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);
			// Emptied only once the reply parses, so a failed request keeps the earlier grid.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}

			NotificationsReply.check(json);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONArray JOARRAY_personal = JSONOBJ_response.getJSONArray("personal");
			// A new list, so a reference taken from getList_jobj_item before this call stays
			// empty; an error inside the loop leaves only the items read so far.
			list_jobj_item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < JOARRAY_personal.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_personal.getJSONObject(i);
				String JSONObj_item_name = JSONObj_item.getString("name");
				String JSONObj_item_imagesURL = JSONObj_item.getString("imageUrl");

				map_item.put(PersonalCenterMenuService.JSONObj_item_name, JSONObj_item_name);
				map_item.put(PersonalCenterMenuService.JSONObj_item_imagesURL, JSONObj_item_imagesURL);
				list_jobj_item.add(map_item);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Needs setActivity first; a missing key gives an empty string.
	 */
	public String getValue(String key) {
		return sharepre.getString(key, "");
	}
}
