/*
 * Loads a ranking document of hospitals, either from a bundled asset or from a URL over HTTP, and
 * flattens it into lists of string maps that screens read through getters. A caller gets the
 * shared instance with getInstance, calls setActivity to supply the context and preferences, sets
 * retrieveUrl when the network path is wanted, then calls retrieveRankingsInfo. It should check
 * isSuccessed before reading code, message, unreadCount and the lists. Parsed results live in
 * fields of the single instance, so every screen sees the latest call's data. A few helpers also
 * read and write string values in the default shared preferences.
 */
package com.jalrirex.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrirex.common.BaseAuthenicationHttpClient;
import com.jalrirex.json.JSONArray;
import com.jalrirex.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTestService {

	/**
	 * Passed to the HTTP client only when retrieveRankingsInfo is called with checkWifi true, so
	 * set it before such a call.
	 */
	private String retrieveUrl;
	/**
	 * Read as a string from notifications.unreadCount, and keeps its previous value if a call
	 * fails before reaching that step.
	 */
	private String unreadCount;


	private List<Map<String, Object>> list_item_newNotifications =new ArrayList<Map<String,Object>>();//存放未读信息
	/**
	 * Becomes true only as the last step of a parse that threw nothing, so a reader should check
	 * it before trusting the lists and meta fields.
	 */
	private boolean successed=false;
	/**
	 * Holds one map per rank entry, with the title under JSONObj_item_title and that entry's
	 * hospital list under the literal key list_jobj_hospital.
	 */
	private List<Map<String, Object>> list_jobj_item=new ArrayList<Map<String,Object>>();
	/**
	 * After a call this holds only the hospitals of the last rank entry, because a new list is
	 * made for each entry; with rank entries of 3 and 1 hospitals, the getter returns the
	 * 1-element list.
	 */
	private List<Map<String, Object>> list_jobj_hospital=new ArrayList<Map<String,Object>>();
	

	/**
	 * Both message and code are set to null at the start of each call, so null means the call
	 * failed before the meta block was read.
	 */
	private String message;
	private String code;
	
	private Context context;

	/**
	 * Assigned only in setActivity, and the preference helpers below use it, so setActivity must
	 * run first.
	 */
	private SharedPreferences sharepre;

	public List<Map<String, Object>> getList_jobj_hospital() {
		return list_jobj_hospital;
	}
	public void setList_jobj_hospital(List<Map<String, Object>> list_jobj_hospital) {
		this.list_jobj_hospital = list_jobj_hospital;
	}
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
	 * Created lazily on the first getInstance call and then shared by every caller.
	 */
	private static NewTestService instance = null;

	/** private constructor for singleton **/
	private NewTestService() {
	}

	/**
	 * set Activity for context
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		// The context opens the asset file and is handed to the HTTP client in
		// retrieveRankingsInfo.
		context = activity;
		sharepre = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * All callers share one instance, so the parsed lists carry over between calls and between
	 * screens; code, message and successed are reset by each call.
	 */
	public static NewTestService getInstance() {
		if (instance == null) {
			instance = new NewTestService();
		}
		return instance;
	}

	public boolean isSuccessed() {
		return successed;
	}

	public void setSuccessed(boolean successed) {
		this.successed = successed;
	}

	/**
	 * RESPONSE, META and NOTIFICATIONS name the top-level objects that retrieveRankingsInfo reads
	 * from the document.
	 */
	public static final String RESPONSE = "response";
	public static final String META = "meta";//meta信息
	public static final String META_CODE="code";
	public static final String META_MESSAGE="message";
	public static final String NOTIFICATIONS="notifications"; //信息
	public static final String NOTIFICATIONS_UNREADCOUNT="unreadCount";

	/**
	 * These are keys of the maps this class builds, not JSON field names; the JSON field names are
	 * the short literals inside retrieveRankingsInfo.
	 */
	public static final String JSONObj_item_title = "JSONObj_item_title";
	
	public static final String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";
	public static final String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";
	public static final String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";
	public static final String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";
	public static final String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";

	/**
	 * Every hospital map gets one entry for each of these 21 keys, and all values are stored as
	 * strings.
	 */
	public static final String JSONObj_item_hospital_lat = "JSONObj_item_hospital_lat";
	public static final String JSONObj_item_hospital_lng = "JSONObj_item_hospital_lng";
	public static final String JSONObj_item_hospital_lngOffset = "JSONObj_item_hospital_lngOffset";
	public static final String JSONObj_item_hospital_latOffset = "JSONObj_item_hospital_latOffset";
	public static final String JSONObj_item_hospital_phoneNumber = "JSONObj_item_hospital_phoneNumber";
	public static final String JSONObj_item_hospital_district = "JSONObj_item_hospital_district";
	public static final String JSONObj_item_hospital_province = "JSONObj_item_hospital_province";
	public static final String JSONObj_item_hospital_introduction = "JSONObj_item_hospital_introduction";
	public static final String JSONObj_item_hospital_imageUrl = "JSONObj_item_hospital_imageUrl";
	public static final String JSONObj_item_hospital_id = "JSONObj_item_hospital_id";
	public static final String JSONObj_item_hospital_name = "JSONObj_item_hospital_name";
	public static final String JSONObj_item_hospital_validUntil = "JSONObj_item_hospital_validUntil";
	public static final String JSONObj_item_hospital_distance = "JSONObj_item_hospital_distance";
	public static final String JSONObj_item_hospital_type = "JSONObj_item_hospital_type";
	public static final String JSONObj_item_hospital_level = "JSONObj_item_hospital_level";
	public static final String JSONObj_item_hospital_character = "JSONObj_item_hospital_character";
	public static final String JSONObj_item_hospital_transport = "JSONObj_item_hospital_transport";
	public static final String JSONObj_item_hospital_medicare = "JSONObj_item_hospital_medicare";
	public static final String JSONObj_item_hospital_address = "JSONObj_item_hospital_address";
	public static final String JSONObj_item_hospital_numberid = "JSONObj_item_hospital_numberid";
	public static final String JSONObj_item_hospital_hospitalHomePage = "JSONObj_item_hospital_hospitalHomePage";
	
	public String getRetrieveUrl() {
		return retrieveUrl;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	/**
	 * The Boolean is unboxed in the branch test: false reads the asset rankings_s.json, true
	 * fetches retrieveUrl, and both inputs are parsed with the same structure.
	 */
	public void retrieveRankingsInfo(Boolean checkWifi) { //引入boolean型数据
		// Reset first so a failed call leaves code and message null and successed false instead of
		// showing the previous call's result.
		code = message = null;
		setSuccessed(false);
		try {
			
			String jsStr="";
			if(!checkWifi){//不请求网络时读取本地数据
				InputStream is = context.getAssets().open("rankings_s.json");
				int size = is.available();
				// Read the entire asset into a local byte buffer. 
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				// Convert the buffer into a string. 
				jsStr = new String(buffer,
				"utf8");//将内存以utf8读进来，并且转换成string

			}else{
				// On the network path, the context and retrieveUrl go to the shared HTTP client,
				// and its response text is parsed below.
				jsStr = BaseAuthenicationHttpClient.doRequest(
						context, retrieveUrl);
			}
				
				JSONObject json = new JSONObject(jsStr);
				// Empties the lists from the previous call in place, so a screen still holding
				// them from an earlier getter sees them empty even if this parse fails; both
				// fields are later replaced by new list objects, so call the getters again after
				// each retrieve.
				if(!list_jobj_item.isEmpty()){//对象不为空
					list_jobj_item.clear();//做完初始化数组
				}
				
				if(!list_jobj_hospital.isEmpty()){//对象不为空
					list_jobj_hospital.clear();//做完初始化数组
				}
				
				//head信息				
				JSONObject JSONOBJ_notifications=json.getJSONObject(NOTIFICATIONS);//获取notifications对象及其中的newNotifications数组
				JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications.getJSONArray("newNotifications");
				
				// Rebuilt as a fresh list on each call, with one five-entry map per element of
				// notifications.newNotifications.
				list_item_newNotifications=new ArrayList<Map<String,Object>>();

				if (!(JOARRAY_jobj_notifications_newNotifications == null || ""
						.equals(JOARRAY_jobj_notifications_newNotifications))) {
					
					for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications
							.length(); j++) {
						Map<String, Object> map_item_newNotifications = new HashMap<String, Object>();
						
						JSONObject JSONObj_item_newNotifications = JOARRAY_jobj_notifications_newNotifications.getJSONObject(j);
						
						// All five fields, including unread, are read with getString and kept as
						// strings.
						String   JSONObj_item_newNotifications_id1=JSONObj_item_newNotifications.getString("id");//获取id
						String   JSONObj_item_newNotifications_imageURL1=JSONObj_item_newNotifications.getString("imageUrl"); 
						String   JSONObj_item_newNotifications_text1=JSONObj_item_newNotifications.getString("text");
						String   JSONObj_item_newNotifications_type1=JSONObj_item_newNotifications.getString("type"); 
						String   JSONObj_item_newNotifications_unread1=JSONObj_item_newNotifications.getString("unread"); 
						
						map_item_newNotifications.put(JSONObj_item_newNotifications_id, JSONObj_item_newNotifications_id1);
						map_item_newNotifications.put(JSONObj_item_newNotifications_imageURL, JSONObj_item_newNotifications_imageURL1);
						map_item_newNotifications.put(JSONObj_item_newNotifications_text,JSONObj_item_newNotifications_text1);
						map_item_newNotifications.put(JSONObj_item_newNotifications_type,JSONObj_item_newNotifications_type1);
						map_item_newNotifications.put(JSONObj_item_newNotifications_unread,JSONObj_item_newNotifications_unread1);
						
						list_item_newNotifications.add(map_item_newNotifications);
					}
				}
			
				unreadCount=JSONOBJ_notifications.getString("unreadCount");
				
				// meta is read after the notification block, so an exception there leaves code and
				// message null.
				JSONObject JSONOBJ_meta=json.getJSONObject(META);
				message=JSONOBJ_meta.getString("message");
				code=JSONOBJ_meta.getString("code");
			
				//从json中获取数据,大对象
				JSONObject JSONOBJ_response=json.getJSONObject(RESPONSE);
				// Each rank element yields one map, and its hospitalList becomes a new list stored
				// in that map and also assigned to list_jobj_hospital.
				JSONArray JOARRAY_rank=JSONOBJ_response.getJSONArray("rank");//获取response中的rank数组
				
				list_jobj_item=new ArrayList<Map<String,Object>>();
				for(int i=0;i<JOARRAY_rank.length();i++){
					Map<String, Object> map_item=new HashMap<String, Object>();
					JSONObject JSONObj_item=JOARRAY_rank.getJSONObject(i);
					String JSONObj_item_title1=JSONObj_item.getString("title");
					
					JSONArray JSONObj_item_hospitalList=JSONObj_item.getJSONArray("hospitalList");//获取医院列表的信息
					// A new list per rank entry lets each item map keep its own hospitals; when
					// rank is empty, the field stays as the old list emptied above.
					list_jobj_hospital=new ArrayList<Map<String,Object>>();
					for(int k=0;k<JSONObj_item_hospitalList.length();k++){
						Map<String, Object> map_item_hospital=new HashMap<String, Object>();
						
						JSONObject JSONObj_item_hospital=JSONObj_item_hospitalList.getJSONObject(k);
							String JSONObj_item_hospital_lat1=JSONObj_item_hospital.getString("lat");
							String JSONObj_item_hospital_lng1=JSONObj_item_hospital.getString("lng");
							String JSONObj_item_hospital_lngOffset1 =JSONObj_item_hospital.getString("lngOffset");
							String JSONObj_item_hospital_latOffset1 =JSONObj_item_hospital.getString("latOffset");
							String JSONObj_item_hospital_phoneNumber1 =JSONObj_item_hospital.getString("phoneNumber");
							String JSONObj_item_hospital_district1 =JSONObj_item_hospital.getString("district");
							String JSONObj_item_hospital_province1 =JSONObj_item_hospital.getString("province");
							String JSONObj_item_hospital_introduction1 =JSONObj_item_hospital.getString("introduction");
							String JSONObj_item_hospital_imageUrl1 =JSONObj_item_hospital.getString("imageUrl");
							String JSONObj_item_hospital_id1 =JSONObj_item_hospital.getString("id");
							String JSONObj_item_hospital_name1 =JSONObj_item_hospital.getString("name");
							String JSONObj_item_hospital_validUntil1 =JSONObj_item_hospital.getString("validUntil");
							String JSONObj_item_hospital_distance1 =JSONObj_item_hospital.getString("distance");
							String JSONObj_item_hospital_type1 =JSONObj_item_hospital.getString("type");
							String JSONObj_item_hospital_level1 =JSONObj_item_hospital.getString("level");
							String JSONObj_item_hospital_character1 =JSONObj_item_hospital.getString("character");
							String JSONObj_item_hospital_transport1 =JSONObj_item_hospital.getString("transport");
							String JSONObj_item_hospital_medicare1 =JSONObj_item_hospital.getString("medicare");
							String JSONObj_item_hospital_address1 =JSONObj_item_hospital.getString("address");
							String JSONObj_item_hospital_numberid1 =JSONObj_item_hospital.getString("numberid");
							String JSONObj_item_hospital_hospitalHomePage1 =JSONObj_item_hospital.getString("hospitalHomePage");

								map_item_hospital.put(JSONObj_item_hospital_lat, JSONObj_item_hospital_lat1);
								map_item_hospital.put(JSONObj_item_hospital_lng, JSONObj_item_hospital_lng1);
								map_item_hospital.put(JSONObj_item_hospital_lngOffset, JSONObj_item_hospital_lngOffset1);
								map_item_hospital.put(JSONObj_item_hospital_latOffset, JSONObj_item_hospital_latOffset1);
								map_item_hospital.put(JSONObj_item_hospital_imageUrl, JSONObj_item_hospital_imageUrl1);
								map_item_hospital.put(JSONObj_item_hospital_id, JSONObj_item_hospital_id1);
								map_item_hospital.put(JSONObj_item_hospital_name, JSONObj_item_hospital_name1);
								map_item_hospital.put(JSONObj_item_hospital_validUntil, JSONObj_item_hospital_validUntil1);
								map_item_hospital.put(JSONObj_item_hospital_distance, JSONObj_item_hospital_distance1);
								map_item_hospital.put(JSONObj_item_hospital_type, JSONObj_item_hospital_type1);
								map_item_hospital.put(JSONObj_item_hospital_province, JSONObj_item_hospital_province1);
								map_item_hospital.put(JSONObj_item_hospital_district, JSONObj_item_hospital_district1);
								map_item_hospital.put(JSONObj_item_hospital_level, JSONObj_item_hospital_level1);
								map_item_hospital.put(JSONObj_item_hospital_character, JSONObj_item_hospital_character1);
								map_item_hospital.put(JSONObj_item_hospital_medicare, JSONObj_item_hospital_medicare1);
								map_item_hospital.put(JSONObj_item_hospital_address, JSONObj_item_hospital_address1);
								map_item_hospital.put(JSONObj_item_hospital_phoneNumber, JSONObj_item_hospital_phoneNumber1);
								map_item_hospital.put(JSONObj_item_hospital_hospitalHomePage, JSONObj_item_hospital_hospitalHomePage1);
								map_item_hospital.put(JSONObj_item_hospital_introduction, JSONObj_item_hospital_introduction1);
								map_item_hospital.put(JSONObj_item_hospital_transport, JSONObj_item_hospital_transport1);
								map_item_hospital.put(JSONObj_item_hospital_numberid, JSONObj_item_hospital_numberid1);
							
							list_jobj_hospital.add(map_item_hospital);
					}
					map_item.put(JSONObj_item_title, JSONObj_item_title1);
					// Screens find this rank entry's hospitals under the literal key
					// list_jobj_hospital, since no constant is used here.
					map_item.put("list_jobj_hospital", list_jobj_hospital);
					list_jobj_item.add(map_item);
				}
			
				// Reached only when every read above succeeded, and this is the only place
				// successed becomes true.
				setSuccessed(true);
				
		} catch (Exception e) {
			
		}
	}

	// 将参数保存到本地
	private void regParam(String key, String value) {

		// A null or empty value is stored as the fixed string administrator, so the key is written
		// in every case.
		if (value == null || "".equals(value)) {
			sharepre.edit().putString(key, "administrator").commit();
		} else {
			sharepre.edit().putString(key, value).commit();
		}
	}
	
	/**
	 * Overwrites the key with administrator whatever its current value, and commit writes
	 * synchronously.
	 */
	public void setValue(String key) {
		sharepre.edit().putString(key, "administrator").commit();

	}

	// 获取参数
	public String getValue(String key) {
		// Returns an empty string when the key was never stored.
		return sharepre.getString(key, "");
	}	
}
