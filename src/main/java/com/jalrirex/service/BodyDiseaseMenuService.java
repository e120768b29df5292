/*
 * Fetches symptoms, either for one body part or for a keyword search, and turns the reply's
 * symptom array into a list of string maps. Both request methods reset code and message, send a
 * request through BaseAuthenicationHttpClient and pass the reply text to parseSymptoms, which
 * fills the fields shared by the single instance. setActivity and setRetrieveUrl must run before a
 * request, and getCode and getList_jobj_item are read after it.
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

// Reply: notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}, meta{message,code}, response.symptoms[]{id,type,name,timestamp,imageUrl}, all strings
/**
 * Service
 *
 * @RetriveData 
 * Retrieves the symptoms of a body part, or those matching a keyword
 *
 */
public class BodyDiseaseMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	/**
	 * Map keys for each symptom's fields, used by the screens that read getList_jobj_item.
	 */
	public static final String JSONObj_item_id = "JSONObj_item_id";
	public static final String JSONObj_item_type = "JSONObj_item_type";
	public static final String JSONObj_item_name = "JSONObj_item_name";
	public static final String JSONObj_item_timestamp = "JSONObj_item_timestamp";
	public static final String JSONObj_item_imagesURL = "JSONObj_item_imagesURL";

	private String message;
	private String code;
	// Instance
	private static BodyDiseaseMenuService instance = null;
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	/**
	 * Handed out by reference; parseSymptoms clears this list in place before putting a new one in
	 * its place, so a caller holding the old list sees it emptied.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	private String retrieveUrl;

	// Constructor
	private BodyDiseaseMenuService() {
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

	public static BodyDiseaseMenuService getInstance() {
		if (instance == null) {
			instance = new BodyDiseaseMenuService();
		}
		return instance;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	// checkWifi and bodyID are unused; the caller puts bodyID in retrieveUrl.
	public void retrieveSymptomInfo(boolean checkWifi, int bodyID) {
		code = message = null;
		try {
			parseSymptoms(BaseAuthenicationHttpClient.doRequest(context, retrieveUrl));
		} catch (Exception e) {
		}
	}

	public void retrieveSearchSymptomInfo(Map<String, String> keyValue) {
		code = message = null;
		try {
			// Same endpoint field as retrieveSymptomInfo, with keyValue passed as the request
			// parameters; the reply has the same shape.
			parseSymptoms(BaseAuthenicationHttpClient.doRequest(context, retrieveUrl, keyValue));
		} catch (Exception e) {
		}
	}

	// Reads the reply of retrieveSymptomInfo and retrieveSearchSymptomInfo.
	private void parseSymptoms(String jsStr) throws Exception {
		// Parsing comes first, so a reply that is not JSON leaves the current list and its
		// contents untouched.
		JSONObject json = new JSONObject(jsStr);
		if (!list_jobj_item.isEmpty()) {
			// Clears the list a caller may still hold; any failure after this point leaves that
			// list empty and code and message null or as far as they were read.
			list_jobj_item.clear();
		}

		NotificationsReply.check(json);

		JSONObject JSONOBJ_meta = json.getJSONObject(META);
		message = JSONOBJ_meta.getString(META_MESSAGE);
		code = JSONOBJ_meta.getString(META_CODE);

		JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
		JSONArray JOARRAY_symptoms = JSONOBJ_response.getJSONArray("symptoms");
		// A failure on any element stops the loop, leaving only the symptoms before it in the new
		// list.
		list_jobj_item = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < JOARRAY_symptoms.length(); i++) {
			map_item = new HashMap<String, Object>();
			JSONObject JSONObj_item = JOARRAY_symptoms.getJSONObject(i);
			String JSONObj_item_id = JSONObj_item.getString("id");
			String JSONObj_item_type = JSONObj_item.getString("type");
			String JSONObj_item_name = JSONObj_item.getString("name");
			String JSONObj_item_timestamp = JSONObj_item.getString("timestamp");
			// The reply's key is "imageUrl", stored under JSONObj_item_imagesURL; getString gives
			// the text "null" when the value is JSON null.
			String JSONObj_item_imagesURL = JSONObj_item.getString("imageUrl");

			map_item.put(BodyDiseaseMenuService.JSONObj_item_id, JSONObj_item_id);
			map_item.put(BodyDiseaseMenuService.JSONObj_item_type, JSONObj_item_type);
			map_item.put(BodyDiseaseMenuService.JSONObj_item_name, JSONObj_item_name);
			map_item.put(BodyDiseaseMenuService.JSONObj_item_timestamp, JSONObj_item_timestamp);
			map_item.put(BodyDiseaseMenuService.JSONObj_item_imagesURL, JSONObj_item_imagesURL);
			list_jobj_item.add(map_item);
		}
	}

	public String getValue(String key) {
		// Returns "" for a key that is not stored; sharepre is only set by setActivity.
		return sharepre.getString(key, "");
	}
}
