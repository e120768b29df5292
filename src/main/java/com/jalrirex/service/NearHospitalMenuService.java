/*
 * Keeps one shared instance that fetches a nearby-hospital listing over an authenticated HTTP
 * request and turns the JSON reply into lists of string maps. Callers first call setActivity and
 * setRetrieveUrl, then retrieveNearHospitalInfo. Afterwards they read isSuccessed, getCode,
 * getMessage, getUnreadCount and getList_jobj_item. Parsing runs in a fixed order: notifications,
 * then meta, then response.near. A failure partway therefore leaves the fields filled before it in
 * place while successed stays false. The remaining methods read and write plain string values in
 * the default shared preferences.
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

public class NearHospitalMenuService {
	
	/**
	 * Passed to the HTTP request as the target; it must be set before retrieveNearHospitalInfo
	 * runs.
	 */
	private String retrieveUrl;
	/**
	 * Reset to false at the start of each retrieve and set true only after the whole reply has
	 * been parsed.
	 */
	private boolean successed = false;
	/**
	 * Row holder rebuilt as a new HashMap for every near entry, so list entries never share one
	 * map.
	 */
	private Map<String, Object> map_item = null;   //define map 
    /**
     * One map per entry of response.near, keyed by the JSONObj_item_* strings below; a reply with
     * two near entries gives a list of size 2.
     */
    private List<Map<String,Object>> list_jobj_item = new ArrayList<Map<String,Object>>();  //define list_jobj_item
    /**
     * Rebuilt on every retrieve with one map per notifications.newNotifications entry.
     */
    private List<Map<String,Object>> list_item_newNotifications = new ArrayList<Map<String,Object>>();
    private Map<String, Object> map_item_newNotifications = null; 
    /**
     * Kept as the raw string from notifications.unreadCount; it is never parsed into a number
     * here.
     */
    private String unreadCount;
    
    /**
     * Null until setActivity is called; the HTTP request and all preference methods depend on it.
     */
    private Context context;
    private SharedPreferences sharepre;
	private String message;
	private String code;
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static NearHospitalMenuService instance = null;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private NearHospitalMenuService(){
    	
    }
    
    /**
     * Returns the live list, not a copy. The next retrieve first empties this list in place and
     * then replaces the field with a new list, so a reference taken earlier ends up empty.
     */
    public List<Map<String, Object>> getList_jobj_item() {
		return list_jobj_item;
	}

	/**
	 * A list set here is cleared by the next retrieve if it is non-empty.
	 */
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
     * Stores the activity as the context used for requests and loads its default shared
     * preferences into sharepre.
     */
    public void setActivity(Activity a){
        context = a;
        sharepre = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The first call creates the instance and later calls return the same object.
     */
    public static NearHospitalMenuService getInstance(){
        if(instance == null){
            instance = new NearHospitalMenuService();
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
     * Top-level keys of the server reply; META_CODE and META_MESSAGE are read inside the meta
     * object.
     */
    public static final String RESPONSE = "response";
    public static final String NOTIFICATIONS = "notifications";
	public static final String META = "meta";
    public static final String META_CODE = "code";
    public static final String META_MESSAGE = "message";

    /**
     * Map keys under which each near entry is stored; the parse writes the same literal strings,
     * so these constants match what the maps contain.
     */
    public static final String JSONObj_item_id = "JSONObj_item_id";
	public static final String JSONObj_item_lat = "JSONObj_item_lat";
    public static final String JSONObj_item_lng = "JSONObj_item_lng";
    public static final String JSONObj_item_lngOffset = "JSONObj_item_lngOffset";
    public static final String JSONObj_item_latOffset = "JSONObj_item_latOffset";
	public static final String JSONObj_item_phoneNumber = "JSONObj_item_phoneNumber";
	public static final String JSONObj_item_district = "JSONObj_item_district";
	public static final String JSONObj_item_province = "JSONObj_item_province";
	public static final String JSONObj_item_introduction = "JSONObj_item_introduction";
    public static final String JSONObj_item_imageUrl = "JSONObj_item_imageUrl";
    public static final String JSONObj_item_name = "JSONObj_item_name";
    public static final String JSONObj_item_validUntil = "JSONObj_item_validUntil";
    public static final String JSONObj_item_distance = "JSONObj_item_distance";
    public static final String JSONObj_item_type = "JSONObj_item_type";
    public static final String JSONObj_item_level = "JSONObj_item_level";
    public static final String JSONObj_item_character = "JSONObj_item_character";
    public static final String JSONObj_item_transport = "JSONObj_item_transport";
    public static final String JSONObj_item_medicare = "JSONObj_item_medicare";
    public static final String JSONObj_item_address = "JSONObj_item_address";
    public static final String JSONObj_item_numberid = "JSONObj_item_numberid";
    public static final String JSONObj_item_hospitalHomePage = "JSONObj_item_hospitalHomePage";

    /**
     * Map keys for each parsed notification, matching the literals used in the parse loop.
     */
    public static final String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";
    public static final String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";
    public static final String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";
    public static final String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";
    public static final String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";
    /**
     * Key of the unread counter inside the notifications object.
     */
    public static final String NOTIFICATIONS_UNREADCOUNT = "unreadCount";

    /**
     * Sends params to retrieveUrl and rebuilds the notification list, unread count, meta code and
     * message, and the near list from the reply. Any exception is swallowed, so callers must check
     * isSuccessed rather than rely on a thrown error.
     */
    public void retrieveNearHospitalInfo(Map<String, String> params)
    {
        // Clears the previous result so stale code and message values cannot be read after a
        // failed call.
        code = message = null;
        setSuccessed(false);
    	try {
    		// The response text must be a JSON object; a parse failure jumps to the catch before
    		// the old list is touched.
    		String jsStr = BaseAuthenicationHttpClient.doRequest(context, retrieveUrl, params);

	        JSONObject json = new JSONObject(jsStr); //get json object
           	// Empties the existing list in place, so even a failure later in this call leaves
           	// callers with no stale rows.
           	if(!list_jobj_item.isEmpty()){
           		list_jobj_item.clear();
           	}

            JSONObject JSONOBJ_notifications = json.getJSONObject(NOTIFICATIONS);
            JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications.getJSONArray("newNotifications"); //get array
            // Builds a new list each call instead of clearing, so a list read from an earlier call
            // keeps its content.
            list_item_newNotifications = new ArrayList<Map<String, Object>>();

            if (JOARRAY_jobj_notifications_newNotifications != null && !"".equals(JOARRAY_jobj_notifications_newNotifications)) {
            	for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications.length(); j++) {
            		map_item_newNotifications = new HashMap<String, Object>();
            		// Each notification must carry id, imageURL, text, type and unread; all are
            		// read as strings.
            		JSONObject JSONObj_item_newNotifications = JOARRAY_jobj_notifications_newNotifications.getJSONObject(j); //get object of the array
            		String JSONObj_item_newNotifications_id = JSONObj_item_newNotifications.getString("id");
            		String JSONObj_item_newNotifications_imageURL = JSONObj_item_newNotifications.getString("imageURL");
            		String JSONObj_item_newNotifications_text = JSONObj_item_newNotifications.getString("text");
            		String JSONObj_item_newNotifications_type = JSONObj_item_newNotifications.getString("type");
            		String JSONObj_item_newNotifications_unread = JSONObj_item_newNotifications.getString("unread");

            		map_item_newNotifications.put("JSONObj_item_newNotifications_id", JSONObj_item_newNotifications_id);
            		map_item_newNotifications.put("JSONObj_item_newNotifications_imageURL", JSONObj_item_newNotifications_imageURL);
            		map_item_newNotifications.put("JSONObj_item_newNotifications_text", JSONObj_item_newNotifications_text);
            		map_item_newNotifications.put("JSONObj_item_newNotifications_type", JSONObj_item_newNotifications_type);
            		map_item_newNotifications.put("JSONObj_item_newNotifications_unread", JSONObj_item_newNotifications_unread);

            		// One map is added per array entry; for example, one notification in the reply
            		// gives a list of size 1.
            		list_item_newNotifications.add(map_item_newNotifications);
            	}
            }
            //set unreadCount
            unreadCount = JSONOBJ_notifications.getString("unreadCount");
	        //get meta object
	        JSONObject JSONOBJ_meta = json.getJSONObject(META);
	        // Read before the near array, so if near parsing fails afterwards, code and message
	        // are still set while successed stays false.
	        message = JSONOBJ_meta.getString(META_MESSAGE);
	        code = JSONOBJ_meta.getString(META_CODE);

	        JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
	        JSONArray JOARRAY_near = JSONOBJ_response.getJSONArray("near"); //get array
	        // Replaces the list that was cleared above; if the loop fails partway, this list holds
	        // only the rows parsed so far.
	        list_jobj_item = new ArrayList<Map<String, Object>>();
	        //get object from array
	        for (int i = 0; i < JOARRAY_near.length(); i++) {
	        	map_item = new HashMap<String, Object>();
	        	JSONObject JSONObj_item = JOARRAY_near.getJSONObject(i); //get object of the array
	        	// Coordinates, offsets and distance are all kept as strings, exactly as returned;
	        	// no numeric conversion takes place.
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

	        	// Each value is stored under a key identical to its JSONObj_item_* constant, which
	        	// is how readers of the list look fields up.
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

	            // Rows keep the order of the near array in the reply.
	            list_jobj_item.add(map_item);
	        }

	        // Only reached when every step above completed; the call set successed to false first.
	        setSuccessed(true);
		} catch (Exception e) {
			// request or parse failures leave successed false
		}
    }

    /**
     * Writes param under paramId and substitutes "administrator" when param is null or empty;
     * commit writes synchronously before returning.
     */
    private void regParam(String paramId, String param){

        if(param == null || "".equals(param)){
        	sharepre.edit().putString(paramId, "administrator").commit();
        	
        }else{
        	sharepre.edit().putString(paramId, param).commit();        	
        }
    }

    public void setValue(String valueName)
    {
    	// Always stores "administrator" under valueName, whatever was there before.
    	sharepre.edit().putString(valueName,"administrator").commit();
    }
    
    public String getValue(String valueName)
    {
        // Returns an empty string when no value is stored under valueName.
        return sharepre.getString(valueName, "");
    }
}
