/*
 * Fetches a health-tips reply from the server and turns it into lists of string maps for the UI,
 * through one shared instance. A caller first passes an Activity to setActivity, which supplies
 * the Context for the request and the default SharedPreferences, and sets the request URL with
 * setRetrieveUrl. Then retrieveHealthTipsInfo downloads the JSON and reads the notifications, meta
 * and response sections in that order, and isSuccessed tells whether every section was read.
 * Results come back through the getters, and each reminder map uses the values of the public
 * constants as its keys. setValue and getValue give plain string access to the preferences.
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

public class HealthTipsMenuService {
	
	// Json数据
	private String unreadCount;
	private String message;
	private String code;
	
	/**
	 * Rebuilt on each call that reaches the notifications section, with one map per
	 * newNotifications entry.
	 */
	private List<Map<String, Object>> list_item_newNotifications = new ArrayList<Map<String, Object>>();
	// 通知数据
	private Map<String, Object> map_item_newNotifications = null;
	
	/**
	 * Only retrieveHealthTipsInfo sets this to true, and only at the end of a fully parsed
	 * response; each call starts by setting it back to false.
	 */
	private boolean successed = false;
	
	private String retrieveUrl;
	
	private Context context;
	
	private SharedPreferences sharepre;
	
	// 数据
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map_item = null;
	//----------------------通知的字段----------------------//
	final public static String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";
	final public static String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";
	final public static String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";
	final public static String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";
	final public static String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";
	//----------------------主要内容的字段----------------------//
	final public static String JSONObj_item_title = "JSONObj_item_title";
	final public static String JSONObj_item_id = "JSONObj_item_id";
	final public static String JSONObj_item_imageURL = "JSONObj_item_imageURL";
	final public static String JSONObj_item_source = "JSONObj_item_source";
	final public static String JSONObj_item_text = "JSONObj_item_text";
	final public static String JSONObj_item_type = "JSONObj_item_type";
	final public static String JSONObj_item_timestamp = "JSONObj_item_timestamp";
	//----------------------最外层顶层的Response字段----------------------//
	final public static String  RESPONSE="response";
	//----------------------第一层的meta字段----------------------//
	final public static String  META="meta";
	final public static String  META_MESSAGE="message";
	final public static String  META_CODE="code";
	//----------------------第一层的notifications字段----------------------//
	final public static String NOTIFICATIONS = "notifications";
	final public static String NOTIFICATIONS_UNREADCOUNT = "unreadCount";
	
	private static HealthTipsMenuService instance = null;
	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private HealthTipsMenuService() {
		
	}
	
	/**
	 * Returns the live list, not a copy; the next retrieve call clears this same list once the
	 * reply parses as JSON, so a reference taken earlier empties out.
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
	 * Must run before retrieveHealthTipsInfo, setValue or getValue: the first passes context to
	 * the request, and the others dereference sharepre, which stays null until this call.
	 */
	public void setActivity(Activity context) {
		this.context = context;
		sharepre = PreferenceManager.getDefaultSharedPreferences(context);
	}
	/**
	 * Builds the instance on the first call and returns that same object afterwards, so every
	 * caller shares its URL, context and parsed lists.
	 */
	public static HealthTipsMenuService getInstance() {
		if (instance == null) {
			instance = new HealthTipsMenuService();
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
	 * Any exception, from the request or from parsing, is swallowed. Fields assigned before the
	 * failure keep their new values; message and code are null until read, and the rest keep the
	 * values from the previous call.
	 */
	public void retrieveHealthTipsInfo() {
		// Reset before the request so that a failure before meta is read leaves both null rather
		// than the previous reply's values.
		code = message = null;
		setSuccessed(false);
		String jsStr = null;
		
		//Json转换
		JSONObject json = null;
		
		try	{
			jsStr = BaseAuthenicationHttpClient.doRequest(context, retrieveUrl);
			json = new JSONObject(jsStr);
			
			// Emptied only after the reply parsed as JSON; if a later read fails before the
			// reminder loop assigns a new list, getList_jobj_item returns this empty list.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}
					
			
			//新消息通知
			JSONObject JSONOBJ_notifications = json.getJSONObject(NOTIFICATIONS);
			JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications.getJSONArray("newNotifications");
			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			
			// "".equals with a JSONArray argument is false because String.equals matches only
			// strings, so the loop is skipped only when the array is null.
			if (JOARRAY_jobj_notifications_newNotifications != null && !"".equals(JOARRAY_jobj_notifications_newNotifications)) {
				for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications.length(); j++) {
					
					map_item_newNotifications = new HashMap<String, Object>();
					
					JSONObject JSONObj_item_newNotifications = JOARRAY_jobj_notifications_newNotifications.getJSONObject(j);
					String JSONObj_item_newNotifications_id = JSONObj_item_newNotifications.getString("id");
					String JSONObj_item_newNotifications_imageURL = JSONObj_item_newNotifications.getString("imageUrl");
					String JSONObj_item_newNotifications_text = JSONObj_item_newNotifications.getString("text");
					String JSONObj_item_newNotifications_type = JSONObj_item_newNotifications.getString("type");
					String JSONObj_item_newNotifications_unread = JSONObj_item_newNotifications.getString("unread");
					map_item_newNotifications.put("JSONObj_item_newNotifications_id", JSONObj_item_newNotifications_id);
					map_item_newNotifications.put("JSONObj_item_newNotifications_imageURL", JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put("JSONObj_item_newNotifications_text", JSONObj_item_newNotifications_text);
					map_item_newNotifications.put("JSONObj_item_newNotifications_type", JSONObj_item_newNotifications_type);
					map_item_newNotifications.put("JSONObj_item_newNotifications_unread", JSONObj_item_newNotifications_unread);
					list_item_newNotifications.add(map_item_newNotifications);
				}
			}
			
			// Read after the loop, so an exception inside the loop leaves unreadCount from the
			// previous call.
			unreadCount = JSONOBJ_notifications.getString("unreadCount");
			
			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);
			
			//取到response的值
			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONArray JOARRAY_reminder = JSONOBJ_response.getJSONArray("reminder");
			// A fresh list, not the one cleared above, so maps added here never reach a list a
			// caller obtained before this call.
			list_jobj_item= new ArrayList<Map<String, Object>>();
			
			for (int i=0;i<JOARRAY_reminder.length();i++)
			{
				map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_reminder.getJSONObject(i);
				String JSONObj_item_title = JSONObj_item.getString("title");
				String JSONObj_item_id = JSONObj_item.getString("id");
				String JSONObj_item_imageURL = JSONObj_item.getString("imageUrl");
				String JSONObj_item_source = JSONObj_item.getString("source");
				String JSONObj_item_text = JSONObj_item.getString("text");
				String JSONObj_item_type = JSONObj_item.getString("type");
				String JSONObj_item_timestamp = JSONObj_item.getString("timestamp");
				map_item.put("JSONObj_item_title", JSONObj_item_title);
				map_item.put("JSONObj_item_id", JSONObj_item_id);
				map_item.put("JSONObj_item_imageURL", JSONObj_item_imageURL);
				map_item.put("JSONObj_item_source", JSONObj_item_source);
				map_item.put("JSONObj_item_text", JSONObj_item_text);
				map_item.put("JSONObj_item_type", JSONObj_item_type);
				map_item.put("JSONObj_item_timestamp", JSONObj_item_timestamp);
				list_jobj_item.add(map_item);
			}
			
			// Last statement in the try, so true means notifications, meta and every reminder
			// entry were read without an exception.
			setSuccessed(true);
	
		} catch (Exception ex) {
		}

		
	}
	
	/**
	 * Stores val under param, or "administrator" when val is null or empty; for example
	 * regParam("user", "") writes "administrator". commit writes synchronously, and its boolean
	 * result is ignored.
	 */
	private void regParam(String param, String val) {
		if (val != null && !"".equals(val)) {
			sharepre.edit().putString(param, val).commit();
		} else {
			sharepre.edit().putString(param, "administrator").commit();
		}
	}
	
	public void setValue(String key) {
		// Always writes the fixed value "administrator", replacing any earlier value for key.
		sharepre.edit().putString(key, "administrator").commit();
	}
	
	public String getValue(String key) {
		// Returns the empty string when key has never been written.
		return sharepre.getString(key, "");
	}
}
