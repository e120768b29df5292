/*
 * Fetches the user's archive records as a list of string maps, and sends add or update requests
 * whose replies are read only for their meta code and message. One shared instance holds the
 * context, the preferences, the request URL and the result list across calls. A caller runs
 * setActivity and setRetrieveUrl first, then one request method, then reads getCode, getMessage or
 * getList_jobj_item. Each request method first sets code and message to null, so they stay null
 * when the request or parse fails before meta is read.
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

// Reply: notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}, meta{message,code}, response.archives[]{daid,type,name,text,effect,title,timestamp}, all strings; add/update replies: meta{message,code} only
/**
 * Service
 *
 * @RetriveData 
 * Retrieves the user's medical archives and adds or updates a record
 *
 */
public class ArchivesMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	/**
	 * Map keys for each record's fields; they differ from the reply's names, so the reply's "daid"
	 * is stored under "JSONObj_item_daid" and read back with that constant.
	 */
	public static final String JSONObj_item_daid = "JSONObj_item_daid";
	public static final String JSONObj_item_type = "JSONObj_item_type";
	public static final String JSONObj_item_name = "JSONObj_item_name";
	public static final String JSONObj_item_text = "JSONObj_item_text";
	public static final String JSONObj_item_effect = "JSONObj_item_effect";
	public static final String JSONObj_item_title = "JSONObj_item_title";
	public static final String JSONObj_item_timestamp = "JSONObj_item_timestamp";

	private String message;
	private String code;
	// Instance
	private static ArchivesMenuService instance = null;
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	/**
	 * Only retrieveArchivesInfo writes this, by putting a new list in its place; a list got
	 * earlier from getList_jobj_item keeps the old records.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	/**
	 * All three request methods read this one field, so it must point at the matching endpoint
	 * before each call.
	 */
	private String retrieveUrl;

	// Constructor
	private ArchivesMenuService() {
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

	public static ArchivesMenuService getInstance() {
		if (instance == null) {
			instance = new ArchivesMenuService();
		}
		return instance;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	public void retrieveArchivesInfo() {
		code = message = null;
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);
			// the list on screen stays as it is until the new one replaces it

			NotificationsReply.check(json);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			// Meta is read before the archive array, so a reply without "response" or "archives"
			// still leaves code and message set, and the old list stays in place.
			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONArray JOARRAY_archives = JSONOBJ_response.getJSONArray("archives");
			// The new list goes in before the loop; if any element fails to parse, the loop stops
			// there and the list keeps only the records before it.
			list_jobj_item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < JOARRAY_archives.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_archives.getJSONObject(i);
				// getString turns any value into text, so a numeric daid 12 is stored as "12"; a
				// missing key throws and ends the loop.
				String JSONObj_item_daid = JSONObj_item.getString("daid");
				String JSONObj_item_type = JSONObj_item.getString("type");
				String JSONObj_item_name = JSONObj_item.getString("name");
				String JSONObj_item_text = JSONObj_item.getString("text");
				String JSONObj_item_effect = JSONObj_item.getString("effect");
				String JSONObj_item_title = JSONObj_item.getString("title");
				String JSONObj_item_timestamp = JSONObj_item.getString("timestamp");

				map_item.put(ArchivesMenuService.JSONObj_item_daid, JSONObj_item_daid);
				map_item.put(ArchivesMenuService.JSONObj_item_type, JSONObj_item_type);
				map_item.put(ArchivesMenuService.JSONObj_item_name, JSONObj_item_name);
				map_item.put(ArchivesMenuService.JSONObj_item_text, JSONObj_item_text);
				map_item.put(ArchivesMenuService.JSONObj_item_effect, JSONObj_item_effect);
				map_item.put(ArchivesMenuService.JSONObj_item_title, JSONObj_item_title);
				map_item.put(ArchivesMenuService.JSONObj_item_timestamp, JSONObj_item_timestamp);
				list_jobj_item.add(map_item);
			}
		} catch (Exception e) {
		}
	}

	// Posts keyValue and reads only meta (code 20004 = added).
	public void retrieveAddArchivesParams(Map<String, String> keyValue) {
		code = message = null;
		try {
			// Uses the same retrieveUrl as retrieveArchivesInfo, with keyValue passed as the
			// request parameters; the result list is not touched.
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl, keyValue);
			JSONObject json = new JSONObject(jsStr);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);
		} catch (Exception e) {
		}
	}

	// Posts keyValue and reads only meta (code 20003 = updated).
	public void retrieveUpdateArchivesParams(Map<String, String> keyValue) {
		code = message = null;
		try {
			// Same steps as the add request; only the meta code the caller expects differs, and
			// the result list is not touched.
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl, keyValue);
			JSONObject json = new JSONObject(jsStr);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);
		} catch (Exception e) {
		}
	}

	public String getValue(String key) {
		// Returns "" for a key that is not stored; setActivity must have run first, since sharepre
		// is null until then.
		return sharepre.getString(key, "");
	}
}
