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

// Reply: notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}, meta{message,code}, response.disease[]{type,name,text,id}, all strings
/**
 * Service
 *
 * @RetriveData 
 * Retrieves the disease encyclopedia entries
 *
 */
public class GalleryDiseaseMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String NOTIFICATIONS = "notifications";
	public static final String NOTIFICATIONS_UNREADCOUNT = "unreadCount";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	public static final String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";
	public static final String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";
	public static final String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";
	public static final String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";
	public static final String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";
	public static final String JSONObj_item_type = "JSONObj_item_type";
	public static final String JSONObj_item_name = "JSONObj_item_name";
	public static final String JSONObj_item_text = "JSONObj_item_text";
	public static final String JSONObj_item_id = "JSONObj_item_id";

	private String unreadCount;
	private String message;
	private String code;
	private List<Map<String, Object>> list_item_newNotifications = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map_item_newNotifications = null;
	// Instance
	private static GalleryDiseaseMenuService instance = null;
	private boolean successed = false;
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	private String retrieveUrl;

	// Constructor
	private GalleryDiseaseMenuService() {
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

	public static GalleryDiseaseMenuService getInstance() {
		if (instance == null) {
			instance = new GalleryDiseaseMenuService();
		}
		return instance;
	}

	public void setSuccessed(boolean successed) {
		this.successed = successed;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	// checkWifi is unused; retrieveUrl is always requested.
	public void retrieveGalleryDiseaseInfo(boolean checkWifi) {
		code = message = null;
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);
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
							GalleryDiseaseMenuService.JSONObj_item_newNotifications_id,
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put(
							GalleryDiseaseMenuService.JSONObj_item_newNotifications_imageURL,
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put(
							GalleryDiseaseMenuService.JSONObj_item_newNotifications_text,
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put(
							GalleryDiseaseMenuService.JSONObj_item_newNotifications_type,
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put(
							GalleryDiseaseMenuService.JSONObj_item_newNotifications_unread,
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
			JSONArray JOARRAY_disease = JSONOBJ_response.getJSONArray("disease");
			list_jobj_item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < JOARRAY_disease.length(); i++) {
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_disease.getJSONObject(i);
				String JSONObj_item_type = JSONObj_item.getString("type");
				String JSONObj_item_name = JSONObj_item.getString("name");
				String JSONObj_item_text = JSONObj_item.getString("text");
				String JSONObj_item_id = JSONObj_item.getString("id");

				map_item.put(GalleryDiseaseMenuService.JSONObj_item_type, JSONObj_item_type);
				map_item.put(GalleryDiseaseMenuService.JSONObj_item_name, JSONObj_item_name);
				map_item.put(GalleryDiseaseMenuService.JSONObj_item_text, JSONObj_item_text);
				map_item.put(GalleryDiseaseMenuService.JSONObj_item_id, JSONObj_item_id);
				list_jobj_item.add(map_item);
			}
			setSuccessed(true);
		} catch (Exception e) {
		}
	}

	public String getValue(String key) {
		return sharepre.getString(key, "");
	}
}
