/*
 * Fetches the list of body parts and turns each element of the reply's "body" array into a map
 * holding its CnName and bodyID as strings. The single shared instance keeps the context, the URL
 * and the list between calls, so setActivity and setRetrieveUrl go before retrieveBodyInfo, and
 * getList_jobj_item is read after it.
 */
package com.jalrirex.service;

import android.app.Activity;
import android.content.Context;

import com.jalrirex.common.BaseAuthenicationHttpClient;
import com.jalrirex.json.JSONArray;
import com.jalrirex.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Reply: notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}, meta{message,code}, response.body[]{CnName,bodyID}, all strings
/**
 * Service
 *
 * @RetriveData 
 * Retrieves the body parts
 *
 */
public class BodyMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	/**
	 * Map keys for each body part's fields; the reply's "CnName" and "bodyID" are stored under
	 * these.
	 */
	public static final String JSONObj_item_CnName = "JSONObj_item_CnName";
	public static final String JSONObj_item_bodyID = "JSONObj_item_bodyID";

	private String message;
	private String code;
	// Instance
	private static BodyMenuService instance = null;
	private Context context;
	private Map<String, Object> map_item = null;
	/**
	 * Handed out by reference, so the clear in retrieveBodyInfo also empties a list a caller
	 * already holds.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	private String retrieveUrl;

	// Constructor
	private BodyMenuService() {
	}

	public List<Map<String, Object>> getList_jobj_item() {
		return list_jobj_item;
	}

	public void setActivity(Activity act) {
		this.context = act;
	}

	public static BodyMenuService getInstance() {
		if (instance == null) {
			instance = new BodyMenuService();
		}
		return instance;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	public void retrieveBodyInfo() {
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);
			// Runs only once the reply is valid JSON; a later failure leaves the old list empty
			// instead of holding the previous body parts.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}

			NotificationsReply.check(json);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONArray JOARRAY_body = JSONOBJ_response.getJSONArray("body");
			// A new list goes in before the loop; an element missing CnName or bodyID ends the
			// loop with only the parts before it kept.
			list_jobj_item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < JOARRAY_body.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_body.getJSONObject(i);
				String JSONObj_item_CnName = JSONObj_item.getString("CnName");
				String JSONObj_item_bodyID = JSONObj_item.getString("bodyID");

				map_item.put(BodyMenuService.JSONObj_item_CnName, JSONObj_item_CnName);
				map_item.put(BodyMenuService.JSONObj_item_bodyID, JSONObj_item_bodyID);
				list_jobj_item.add(map_item);
			}
		} catch (Exception e) {
		}
	}
}
