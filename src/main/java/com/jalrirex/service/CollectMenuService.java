/*
 * Fetches the user's collection and adds entries to it, turning the reply's "collection" array
 * into a list of string maps. Both request methods reset code and message, send a request on the
 * shared retrieveUrl and pass the reply to parseCollection, which sets code, message and the list.
 * Because the add reply carries the whole collection too, the list is current after an add without
 * a second fetch. setActivity and setRetrieveUrl must run first, and getCode, getMessage and
 * getList_jobj_item are read afterwards.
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

// Reply: notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}, meta{message,code}, response.collection[]{name,text,type,id}, all strings (same for the add reply)
/**
 * Service
 *
 * @RetriveData 
 * Retrieves the user's collection and adds an entry to it
 *
 */
public class CollectMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	/**
	 * Map keys for each collection entry's fields, read back by the screens through
	 * getList_jobj_item.
	 */
	public static final String JSONObj_item_name = "JSONObj_item_name";
	public static final String JSONObj_item_text = "JSONObj_item_text";
	public static final String JSONObj_item_type = "JSONObj_item_type";
	public static final String JSONObj_item_id = "JSONObj_item_id";

	private String message;
	private String code;
	// Instance
	private static CollectMenuService instance = null;
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	/**
	 * Handed out by reference; parseCollection clears it in place and then puts a new list here,
	 * so an old holder sees it emptied.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	/**
	 * Both request methods read this one field, so it must be set to the fetch or the add endpoint
	 * before each call.
	 */
	private String retrieveUrl;

	// Constructor
	private CollectMenuService() {
	}

	public List<Map<String, Object>> getList_jobj_item() {
		return list_jobj_item;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}

	public void setActivity(Activity act) {
		this.context = act;
		this.sharepre = PreferenceManager.getDefaultSharedPreferences(act);
	}

	public static CollectMenuService getInstance() {
		if (instance == null) {
			instance = new CollectMenuService();
		}
		return instance;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	public void retrieveCollectionInfo() {
		code = message = null;
		try {
			parseCollection(BaseAuthenicationHttpClient.doRequest(context, retrieveUrl));
		} catch (Exception e) {
		}
	}

	// Posts keyValue; the reply has the same shape as retrieveCollectionInfo's (code 20004 = added).
	public void retrieveAddCollectionParams(Map<String, String> keyValue) {
		code = message = null;
		try {
			parseCollection(BaseAuthenicationHttpClient.doRequest(context, retrieveUrl, keyValue));
		} catch (Exception e) {
		}
	}

	// Reads the reply of retrieveCollectionInfo and retrieveAddCollectionParams.
	private void parseCollection(String jsStr) throws Exception {
		// Parsing first means a reply that is not JSON keeps the current list and its contents as
		// they were.
		JSONObject json = new JSONObject(jsStr);
		// Empties the list a caller may still hold; any failure after this leaves that list empty.
		if (!list_jobj_item.isEmpty()) {
			list_jobj_item.clear();
		}

		NotificationsReply.check(json);

		JSONObject JSONOBJ_meta = json.getJSONObject(META);
		message = JSONOBJ_meta.getString(META_MESSAGE);
		code = JSONOBJ_meta.getString(META_CODE);

		JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
		JSONArray JOARRAY_collection = JSONOBJ_response.getJSONArray("collection");
		// If any element fails to parse, the loop stops there and the new list keeps only the
		// entries before it.
		list_jobj_item = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < JOARRAY_collection.length(); i++) {
			map_item = new HashMap<String, Object>();
			JSONObject JSONObj_item = JOARRAY_collection.getJSONObject(i);
			String JSONObj_item_name = JSONObj_item.getString("name");
			String JSONObj_item_text = JSONObj_item.getString("text");
			String JSONObj_item_type = JSONObj_item.getString("type");
			// getString turns any value into text, so a numeric id 7 is stored as "7".
			String JSONObj_item_id = JSONObj_item.getString("id");

			map_item.put(CollectMenuService.JSONObj_item_name, JSONObj_item_name);
			map_item.put(CollectMenuService.JSONObj_item_text, JSONObj_item_text);
			map_item.put(CollectMenuService.JSONObj_item_type, JSONObj_item_type);
			map_item.put(CollectMenuService.JSONObj_item_id, JSONObj_item_id);
			list_jobj_item.add(map_item);
		}
	}

	public String getValue(String key) {
		// Returns "" for a missing key; setActivity must have run so that sharepre is set.
		return sharepre.getString(key, "");
	}
}
