/*
 * Fetches nearby-hospital details from the server and turns them into string maps for the UI,
 * through one shared instance. Callers pass an Activity to setActivity and the request URL to
 * setRetrieveUrl, then call retrieveNearHospitalDetailInfo. It reads the notifications, meta and
 * response sections in that order, and isSuccessed afterwards reports whether all of them were
 * read. Each hospital map in list_jobj_item holds its own list of doctor maps under the key
 * "list_jobj_doctor", so the result has two levels. Map keys match the values of the public
 * constants, and setValue and getValue give plain string access to the default preferences.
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

public class NearHospitalDetailMenuService {
	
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
	 * Only retrieveNearHospitalDetailInfo sets this to true, and only after the whole response
	 * parsed; each call starts by setting it back to false.
	 */
	private boolean successed = false;
	
	private String retrieveUrl;
	
	private Context context;
	
	private SharedPreferences sharepre;
	
	// 数据
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map_item = null;
	/**
	 * Points at the doctor list of the hospital parsed most recently; each hospital gets a new
	 * list, and that same list object is also stored in the hospital's map.
	 */
	private List<Map<String, Object>> list_jobj_doctor = new ArrayList<Map<String, Object>>();// Doctor
	
	//----------------------主要内容的字段----------------------//
	final public static String JSONObj_item_lat = "JSONObj_item_lat";
	final public static String JSONObj_item_lng = "JSONObj_item_lng";
	final public static String JSONObj_item_lngOffset = "JSONObj_item_lngOffset";
	final public static String JSONObj_item_latOffset = "JSONObj_item_latOffset";
	final public static String JSONObj_item_imageUrl = "JSONObj_item_imageUrl";
	final public static String JSONObj_item_id = "JSONObj_item_id";
	final public static String JSONObj_item_name = "JSONObj_item_name";
	final public static String JSONObj_item_validUntil = "JSONObj_item_validUntil";
	final public static String JSONObj_item_distance = "JSONObj_item_distance";
	final public static String JSONObj_item_type = "JSONObj_item_type";
	final public static String JSONObj_item_district = "JSONObj_item_district";
	final public static String JSONObj_item_province = "JSONObj_item_province";
	final public static String JSONObj_item_level = "JSONObj_item_level";
	final public static String JSONObj_item_character = "JSONObj_item_character";
	final public static String JSONObj_item_medicare = "JSONObj_item_medicare";
	final public static String JSONObj_item_address = "JSONObj_item_address";
	final public static String JSONObj_item_phoneNumber = "JSONObj_item_phoneNumber";
	final public static String JSONObj_item_hospitalHomePage = "JSONObj_item_hospitalHomePage";
	final public static String JSONObj_item_introduction = "JSONObj_item_introduction";
	final public static String JSONObj_item_transport = "JSONObj_item_transport";
	final public static String JSONObj_item_numberid = "JSONObj_item_numberid";
	/**
	 * These two keys belong to each doctor map inside a hospital's "list_jobj_doctor" list, not to
	 * the hospital map itself.
	 */
	final public static String JSONObj_item_doctor_ysid = "JSONObj_item_doctor_ysid";
	final public static String JSONObj_item_doctor_dname = "JSONObj_item_doctor_dname";
	
	//----------------------通知的字段----------------------//
	final public static String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";
	final public static String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";
	final public static String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";
	final public static String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";
	final public static String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";

	//----------------------最外层顶层的Response字段----------------------//
	final public static String  RESPONSE="response";
	//----------------------第一层的meta字段----------------------//
	final public static String  META="meta";
	final public static String  META_MESSAGE="message";
	final public static String  META_CODE="code";
	//----------------------第一层的notifications字段----------------------//
	final public static String NOTIFICATIONS = "notifications";
	final public static String NOTIFICATIONS_UNREADCOUNT = "unreadCount";
	
	private static NearHospitalDetailMenuService instance = null;
	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private NearHospitalDetailMenuService() {
		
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
	 * Must run before retrieveNearHospitalDetailInfo, setValue or getValue: the first passes
	 * context to the request, and the others dereference sharepre, which stays null until this
	 * call.
	 */
	public void setActivity(Activity context) {
		this.context = context;
		sharepre = PreferenceManager.getDefaultSharedPreferences(context);
	}
	/**
	 * Builds the instance on the first call and returns that same object afterwards, so every
	 * caller shares its URL, context and parsed lists.
	 */
	public static NearHospitalDetailMenuService getInstance() {
		if (instance == null) {
			instance = new NearHospitalDetailMenuService();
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
	 * Fills unreadCount, message, code and list_jobj_item, with each hospital map carrying its
	 * doctors under "list_jobj_doctor". Any exception is swallowed. Fields assigned before the
	 * failure keep their new values; message and code are null until read, and the rest keep the
	 * values from the previous call.
	 */
	public void retrieveNearHospitalDetailInfo() {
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
			// hospital loop assigns a new list, getList_jobj_item returns this empty list.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}
			// After a call that parsed at least one hospital, this is the list stored in that
			// call's last hospital map, so clearing it empties that hospital's doctors in any old
			// result a caller still holds, even if this call later fails.
			if (!list_jobj_doctor.isEmpty()) {
				list_jobj_doctor.clear();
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
					// Reads the key spelled imageURL, while hospital entries below use imageUrl;
					// the map key written is the same either way.
					String JSONObj_item_newNotifications_imageURL = JSONObj_item_newNotifications.getString("imageURL");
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
			// Each element is one hospital; an empty array gives an empty list and the call still
			// ends with successed true.
			JSONArray JOARRAY_near = JSONOBJ_response.getJSONArray("near");//得到的是数组
			// A fresh list, not the one cleared above, so hospital maps added here never reach a
			// list a caller obtained before this call.
			list_jobj_item= new ArrayList<Map<String, Object>>();
			
			for (int i=0;i<JOARRAY_near.length();i++)
			{
				
				// A new map for each hospital; reusing one map would make every list entry point
				// to the same object, holding the last hospital's values.
				map_item = new HashMap<String, Object>();
			
				JSONObject JSONObj_item = JOARRAY_near.getJSONObject(i);
				
				String JSONObj_item_lat = JSONObj_item.getString("lat");
				String JSONObj_item_lng = JSONObj_item.getString("lng");
				String JSONObj_item_lngOffset = JSONObj_item.getString("lngOffset");
				String JSONObj_item_latOffset = JSONObj_item.getString("latOffset");
				String JSONObj_item_phoneNumber = JSONObj_item.getString("phoneNumber");
				String JSONObj_item_district = JSONObj_item.getString("district");
				String JSONObj_item_province = JSONObj_item.getString("province");
				String JSONObj_item_introduction = JSONObj_item.getString("introduction");
				String JSONObj_item_imageUrl = JSONObj_item.getString("imageUrl");
				String JSONObj_item_id = JSONObj_item.getString("id");
				String JSONObj_item_name = JSONObj_item.getString("name");
				String JSONObj_item_validUntil = JSONObj_item.getString("validUntil");
				String JSONObj_item_distance = JSONObj_item.getString("distance");
				String JSONObj_item_type = JSONObj_item.getString("type");
				String JSONObj_item_level = JSONObj_item.getString("level");
				String JSONObj_item_character = JSONObj_item.getString("character");
				String JSONObj_item_transport = JSONObj_item.getString("transport");
				String JSONObj_item_medicare = JSONObj_item.getString("medicare");
				String JSONObj_item_address = JSONObj_item.getString("address");
				String JSONObj_item_numberid = JSONObj_item.getString("numberid");
				String JSONObj_item_hospitalHomePage = JSONObj_item.getString("hospitalHomePage");
				
				// Each hospital carries its own doctorList array, read before any field is stored
				// in map_item.
				JSONArray JSONObj_item_doctorList = JSONObj_item.getJSONArray("doctorList");
				
				// A new list for each hospital, so hospitals never share doctors: with two
				// hospitals holding 3 and 1 doctors, the first map keeps its 3 entries and the
				// field ends pointing at the 1-entry list.
				list_jobj_doctor = new ArrayList<Map<String, Object>>();
				// Same test as for notifications: the string comparison never matches an array, so
				// only a null doctorList skips the loop.
				if (JSONObj_item_doctorList != null && !"".equals(JSONObj_item_doctorList)) {
					for (int k = 0; k < JSONObj_item_doctorList.length(); k++) {
						
						// Each doctor map holds only ysid and dname, under the key values of the
						// JSONObj_item_doctor_* constants.
						Map<String, Object> map_item_doctor = new HashMap<String, Object>();
						
						JSONObject JSONObj_item_doctor = JSONObj_item_doctorList.getJSONObject(k);
						String JSONObj_item_doctor_ysid = JSONObj_item_doctor.getString("ysid");
						String JSONObj_item_doctor_dname = JSONObj_item_doctor.getString("dname");
						
						map_item_doctor.put("JSONObj_item_doctor_ysid", JSONObj_item_doctor_ysid);
						map_item_doctor.put("JSONObj_item_doctor_dname", JSONObj_item_doctor_dname);
		
						list_jobj_doctor.add(map_item_doctor);
					}
				}
				
				// Fields are stored only after the doctor list is built; an exception in the
				// doctor loop ends the whole parse before this hospital is added.
				map_item.put("JSONObj_item_lat", JSONObj_item_lat);
				map_item.put("JSONObj_item_lng", JSONObj_item_lng);
				map_item.put("JSONObj_item_lngOffset", JSONObj_item_lngOffset);
				map_item.put("JSONObj_item_latOffset", JSONObj_item_latOffset);
				map_item.put("JSONObj_item_imageUrl", JSONObj_item_imageUrl);
				map_item.put("JSONObj_item_id", JSONObj_item_id);
				map_item.put("JSONObj_item_name", JSONObj_item_name);
				map_item.put("JSONObj_item_validUntil", JSONObj_item_validUntil);
				map_item.put("JSONObj_item_distance", JSONObj_item_distance);
				map_item.put("JSONObj_item_type", JSONObj_item_type);
				map_item.put("JSONObj_item_province", JSONObj_item_province);
				map_item.put("JSONObj_item_district", JSONObj_item_district);
				map_item.put("JSONObj_item_level", JSONObj_item_level);
				map_item.put("JSONObj_item_character", JSONObj_item_character);
				map_item.put("JSONObj_item_medicare", JSONObj_item_medicare);
				map_item.put("JSONObj_item_address", JSONObj_item_address);
				map_item.put("JSONObj_item_phoneNumber", JSONObj_item_phoneNumber);
				map_item.put("JSONObj_item_hospitalHomePage", JSONObj_item_hospitalHomePage);
				map_item.put("JSONObj_item_introduction", JSONObj_item_introduction);
				map_item.put("JSONObj_item_transport", JSONObj_item_transport);
				map_item.put("JSONObj_item_numberid", JSONObj_item_numberid);
				
				// Stored as a List object rather than a string, so readers must cast the value to
				// List<Map<String, Object>> to reach the doctors.
				map_item.put("list_jobj_doctor", list_jobj_doctor);
		
				// Added after all fields and doctors are in place, so list_jobj_item only ever
				// gains complete hospital maps.
				list_jobj_item.add(map_item);
			}
			
			// Last statement in the try, so true means notifications, meta and every hospital with
			// its doctors were read without an exception.
			setSuccessed(true);
	
		} catch (Exception ex) {
		}

		
	}
	
	/**
	 * Stores val under param, or "administrator" when val is null or empty; for example
	 * regParam("user", null) writes "administrator". commit writes synchronously, and its boolean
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
