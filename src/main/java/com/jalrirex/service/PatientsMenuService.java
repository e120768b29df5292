/*
 * Fetches a JSON document from a configurable URL through the authenticated HTTP client, turns it
 * into lists of string-keyed maps and keeps the results in one shared instance for later reads. A
 * caller gets the instance with getInstance, gives it an activity with setActivity and a URL with
 * setRetrieveUrl, then calls retrievePatientsInfo or retrievePatientsFollowInfo and reads
 * isSuccessed, getCode, getMessage, getUnreadCount and getList_jobj_item. Both retrieval methods
 * parse the same layout: a notifications object with newNotifications and unreadCount, a meta
 * object with message and code, and a response object whose patients array becomes the patient
 * list. The shared preferences loaded in setActivity also back a small key-value store read by
 * getValue and written by setValue.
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

/**
 * The constructor is private, so the only object is the one handed out by getInstance; every field
 * below is therefore shared by all callers, and each retrieval overwrites what the previous one
 * left.
 */
public class PatientsMenuService {
	//Properties
	private Context context;
	/**
	 * Each retrieval sets it to false first and to true once it fully succeeds.
	 */
	private boolean successed = false;
	/**
	 * Holds meta.code from the last response; it is reset to null at the start of each retrieval,
	 * so it stays null if the request or parsing fails before the meta object is read.
	 */
	private String code;
	/**
	 * Not reset at the start of a retrieval, so a call that fails before notifications.unreadCount
	 * is read keeps the count from an earlier call.
	 */
	private String unreadCount;
	private String message;
	/**
	 * Default shared preferences of the activity given to setActivity; getValue and setValue
	 * dereference it, so calling them before setActivity throws NullPointerException.
	 */
	private SharedPreferences sharepre;
	/**
	 * Working slot for the patient map being built; each loop pass assigns a new HashMap here
	 * before filling it, so maps already added to the list are not overwritten.
	 */
	private Map<String,Object> map_item = null;
	/**
	 * Patient list returned by getList_jobj_item; each entry maps the JSONObj_item_* keys to
	 * strings and list_item_collect to a list of maps.
	 */
	private List<Map<String,Object>> list_jobj_item = new ArrayList<Map<String, Object>>();
	
	/**
	 * Rebuilt as a new list on every retrieval from notifications.newNotifications, one map per
	 * entry keyed by the JSONObj_item_newNotifications_* constants.
	 */
	private List<Map<String,Object>> list_item_newNotifications = new ArrayList<Map<String, Object>>();
	private Map<String,Object> map_item_newNotifications = null;
	
	/**
	 * request url
	 */
	private String retrieveUrl;
		
	//Constructor
	private PatientsMenuService(){}

	/**
	 * Returns the field itself, so the caller sees whatever list the service holds at the moment
	 * of the call.
	 */
	public List<Map<String, Object>> getList_jobj_item() {
		return list_jobj_item;
	}

	/**
	 * A list set here is cleared by the next retrieval when non-empty and then replaced by a new
	 * list, so it does not end up holding the parsed patients.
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
	 * Must run before any retrieval or preference access; stores the activity as the request
	 * context and loads its default shared preferences.
	 */
	public void setActivity(Activity activity) {
		this.context = activity;
		sharepre = PreferenceManager.getDefaultSharedPreferences(activity);
	}
	
	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static PatientsMenuService getInstance()
	{
		if(instance == null)
			instance = new PatientsMenuService();
		return instance;
	}

	
	/**
	 * Read after a retrieval to tell a full parse from a partial or failed one; code and message
	 * may be set even when this is false.
	 */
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
	 * Top-level JSON keys read by both retrieval methods: meta holds message and code, response
	 * holds the patients array.
	 */
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";	
	public static final String RESPONSE = "response";	

	/**
	 * notifications is a top-level object; unreadCount is read from inside it only after its
	 * newNotifications array has been parsed.
	 */
	public static final String NOTIFICATIONS = "notifications";
	public static final String NOTIFICATIONS_UNREADCOUNT = "unreadCount";

	/**
	 * Map keys of a new notification entry
	 */
	public static final String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";
	public static final String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";
	public static final String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";
	public static final String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";
	public static final String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";
	
	/**
	 * Map keys of a patient entry
	 */
	public static final String JSONObj_item_sex = "JSONObj_item_sex";
	public static final String JSONObj_item_city = "JSONObj_item_city";
	public static final String JSONObj_item_userName = "JSONObj_item_userName";
	public static final String JSONObj_item_updateDate = "JSONObj_item_updateDate";
	public static final String JSONObj_item_imageUrl = "JSONObj_item_imageUrl";
	public static final String JSONObj_item_email = "JSONObj_item_email";
	public static final String JSONObj_item_age = "JSONObj_item_age";
	public static final String JSONObj_item_type = "JSONObj_item_type";
	public static final String JSONObj_item_daid = "JSONObj_item_daid";
	public static final String JSONObj_item_id = "JSONObj_item_id";
	public static final String JSONObj_item_diseaseName = "JSONObj_item_diseaseName";
	public static final String JSONObj_item_effect = "JSONObj_item_effect";
	public static final String JSONObj_item_text = "JSONObj_item_text";
	public static final String JSONObj_item_isFollow = "JSONObj_item_isFollow";
	public static final String JSONObj_item_isFollowCount = "JSONObj_item_isFollowCount";
	public static final String JSONObj_item_isArchiveCount = "JSONObj_item_isArchiveCount";
	public static final String JSONObj_item_isCommentCount = "JSONObj_item_isCommentCount";
	
	/**
	 * Key under which each patient map stores its list of collect entries; each of those entries
	 * uses the two collect keys that follow.
	 */
	public static final String list_item_collect = "list_item_collect";
	public static final String JSONObj_item_collect_name = "JSONObj_item_collect_name";
	public static final String JSONObj_item_collect_id = "JSONObj_item_collect_id";
	
	
	
	/**
	 * Retrieves the patient list from retrieveUrl; any failure is silently ignored.
	 */
	public void retrievePatientsInfo()
	{		
		// Clears the previous call's meta values so that a stale code and message are not reported
		// for this call.
		code = message = null;
		setSuccessed(false);
		try
		{
			// The body returned for retrieveUrl must parse as a JSON object; an exception here or
			// anywhere below ends the method with successed still false.
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,retrieveUrl);
			JSONObject json = new JSONObject(jsStr);			
			
			// Empties the list currently held, including one a caller got earlier from
			// getList_jobj_item; the parsed patients go into a new list assigned further down, so
			// that earlier reference stays empty.
			if( !this.list_jobj_item.isEmpty())
				this.list_jobj_item.clear();
			
			// Notifications are parsed before meta and response, so a failure here leaves code and
			// message null and the patient list empty.
			JSONObject JSONOBJ_notifications = json.getJSONObject(NOTIFICATIONS);
			JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications.getJSONArray("newNotifications");			
			
			// A fresh list on each call; if an entry fails to parse, the list keeps only the
			// entries before it.
			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if(null != JOARRAY_jobj_notifications_newNotifications && !"".equals(JOARRAY_jobj_notifications_newNotifications)){
				// Each notification object yields one map with its five fields read as strings, in
				// array order; for example, an array of three notifications gives a list of three
				// maps.
				for(int j = 0; j < JOARRAY_jobj_notifications_newNotifications.length(); j++)
				{
					map_item_newNotifications = new HashMap<String,Object>();					
					JSONObject JSONObj_item_newNotifications = JOARRAY_jobj_notifications_newNotifications.getJSONObject(j);
					
					String JSONObj_item_newNotifications_id = JSONObj_item_newNotifications.getString("id");
					String JSONObj_item_newNotifications_imageURL = JSONObj_item_newNotifications.getString("imageURL");
					String JSONObj_item_newNotifications_text = JSONObj_item_newNotifications.getString("text");
					String JSONObj_item_newNotifications_type = JSONObj_item_newNotifications.getString("type");
					String JSONObj_item_newNotifications_unread = JSONObj_item_newNotifications.getString("unread");
					
					map_item_newNotifications.put(PatientsMenuService.JSONObj_item_newNotifications_id, JSONObj_item_newNotifications_id);                          
					map_item_newNotifications.put(PatientsMenuService.JSONObj_item_newNotifications_imageURL, JSONObj_item_newNotifications_imageURL);                
					map_item_newNotifications.put(PatientsMenuService.JSONObj_item_newNotifications_text, JSONObj_item_newNotifications_text);                      
					map_item_newNotifications.put(PatientsMenuService.JSONObj_item_newNotifications_type, JSONObj_item_newNotifications_type);                      
					map_item_newNotifications.put(PatientsMenuService.JSONObj_item_newNotifications_unread, JSONObj_item_newNotifications_unread);               
					
					list_item_newNotifications.add(map_item_newNotifications);
				}
			}	
			
			// Stored only after every notification entry has parsed.
			setUnreadCount(JSONOBJ_notifications.getString(NOTIFICATIONS_UNREADCOUNT));

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
						
			setMessage(JSONOBJ_meta.getString(META_MESSAGE));
	       
			// Both meta values are stored before the patients are read, so a failure in the
			// response part can leave code and message set while successed stays false.
			setCode(JSONOBJ_meta.getString(META_CODE));
			
			
			//get patientslist 
            JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);            
            JSONArray JOARRAY_patients = JSONOBJ_response.getJSONArray("patients");
            
            // From here the field points to a new list that fills as entries parse; if one entry
            // fails, the list holds the entries before it, so a failure on the fourth patient
            // leaves three maps.
            list_jobj_item = new ArrayList<Map<String, Object>>();
            for(int i = 0; i < JOARRAY_patients.length(); i++)            	
            { 
            		map_item = new HashMap<String, Object>();
            		
                // Each patient object must supply seventeen string fields and a collect array; all
                // of them are read before anything is stored, so a patient that fails is not
                // added.
                JSONObject JSONObj_item = JOARRAY_patients.getJSONObject(i);              

                String JSONObj_item_sex = JSONObj_item.getString("sex");
                String JSONObj_item_city = JSONObj_item.getString("city");
                String JSONObj_item_userName = JSONObj_item.getString("userName");
                String JSONObj_item_updateDate = JSONObj_item.getString("updateDate");
                String JSONObj_item_imageUrl = JSONObj_item.getString("imageUrl");
                String JSONObj_item_email = JSONObj_item.getString("email");
                String JSONObj_item_age = JSONObj_item.getString("age");
                String JSONObj_item_type = JSONObj_item.getString("type");
                String JSONObj_item_daid = JSONObj_item.getString("daid");
                String JSONObj_item_id = JSONObj_item.getString("id");
                String JSONObj_item_diseaseName = JSONObj_item.getString("diseaseName");
                String JSONObj_item_effect = JSONObj_item.getString("effect");
                String JSONObj_item_text = JSONObj_item.getString("text");
                String JSONObj_item_isFollow = JSONObj_item.getString("isFollow");
                String JSONObj_item_isFollowCount = JSONObj_item.getString("isFollowCount");
                String JSONObj_item_isArchiveCount = JSONObj_item.getString("isArchiveCount");
                String JSONObj_item_isCommentCount = JSONObj_item.getString("isCommentCount");  
                
                
                JSONArray JOARRAY_item_collect = JSONObj_item.getJSONArray("collect");
                
                // Each collect entry becomes a map of its name and id, and the resulting list is
                // stored in the patient map under list_item_collect, so a patient with two collect
                // entries carries a two-element list.
                List<Map<String, Object>> list_item_collect = new ArrayList<Map<String, Object>>();
                if(null != list_item_collect && !"".equals(list_item_collect)){
                    for(int j = 0; j < JOARRAY_item_collect.length(); j++)            	
                    {
                            Map<String,Object> map_item_collect = new HashMap<String,Object>();
                    
                            JSONObject JSONObj_item_collect = JOARRAY_item_collect.getJSONObject(j);	              
                        String JSONObj_item_collect_name = JSONObj_item_collect.getString("name");
                        String JSONObj_item_collect_id = JSONObj_item_collect.getString("id");
                        
                        map_item_collect.put(PatientsMenuService.JSONObj_item_collect_name, JSONObj_item_collect_name);                          
                        map_item_collect.put(PatientsMenuService.JSONObj_item_collect_id, JSONObj_item_collect_id);
                        
                        list_item_collect.add(map_item_collect);
                    }
                }            
                
				// Copies each field under its JSONObj_item_* key; the order of the puts has no
				// effect on the HashMap.
				map_item.put(PatientsMenuService.JSONObj_item_sex, JSONObj_item_sex);
				map_item.put(PatientsMenuService.JSONObj_item_city, JSONObj_item_city);
				map_item.put(PatientsMenuService.JSONObj_item_userName, JSONObj_item_userName);
				map_item.put(PatientsMenuService.JSONObj_item_updateDate, JSONObj_item_updateDate);
				map_item.put(PatientsMenuService.JSONObj_item_imageUrl, JSONObj_item_imageUrl);
				map_item.put(PatientsMenuService.JSONObj_item_age, JSONObj_item_age);
				map_item.put(PatientsMenuService.JSONObj_item_type, JSONObj_item_type);
				map_item.put(PatientsMenuService.JSONObj_item_daid, JSONObj_item_daid);
				map_item.put(PatientsMenuService.JSONObj_item_id, JSONObj_item_id);
				map_item.put(PatientsMenuService.JSONObj_item_diseaseName, JSONObj_item_diseaseName);
				map_item.put(PatientsMenuService.JSONObj_item_text, JSONObj_item_text);
				map_item.put(PatientsMenuService.JSONObj_item_isFollow, JSONObj_item_isFollow);
				map_item.put(PatientsMenuService.list_item_collect, list_item_collect);		
				
				map_item.put(PatientsMenuService.JSONObj_item_email, JSONObj_item_email);
				map_item.put(PatientsMenuService.JSONObj_item_effect, JSONObj_item_effect);
				map_item.put(PatientsMenuService.JSONObj_item_isFollowCount, JSONObj_item_isFollowCount);
				map_item.put(PatientsMenuService.JSONObj_item_isArchiveCount, JSONObj_item_isArchiveCount);
				map_item.put(PatientsMenuService.JSONObj_item_isCommentCount, JSONObj_item_isCommentCount);
				
				// Added only after all fields and collect entries of this patient have parsed.
				list_jobj_item.add(map_item);
       }
            
	            // Reached only after every patient entry is parsed; the call set the flag to false first.
	            setSuccessed(true);
		}catch(Exception e){
			// errors are ignored; successed stays false
		}
	}
	
	/**
	 * Stores value under key, or the string "administrator" when value is null or empty; commit
	 * writes the change synchronously before returning.
	 */
	private void regParam(String key, String value)
	{		
		if (null == value || "".equals(value))
		{
			sharepre.edit().putString(key, "administrator").commit();
		}
		else
		{
			sharepre.edit().putString(key, value).commit();
		}		
	}
	
	/**
	 * Stores "administrator" under the given key, replacing any earlier value.
	 */
	public void setValue(String key)
	{
		sharepre.edit().putString(key, "administrator").commit();
	}
	
	/**
	 * Returns the stored string for key, or an empty string when nothing is stored; after setValue
	 * with the same key it returns "administrator".
	 */
	public String getValue(String key)
	{
		return sharepre.getString(key, "");
	}
	
	/**
	* Retrieves the followed patients list from retrieveUrl; any failure is silently ignored.
	*/
	public void retrievePatientsFollowInfo()
	{
		// Runs the same steps as retrievePatientsInfo on the same layout, using whatever
		// retrieveUrl is set at call time, and fills the same fields, so the two calls overwrite
		// each other's results.
		code = message = null;
		setSuccessed(false);
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);

			// As in the other retrieval, this empties the list a caller may already hold before a
			// new one is assigned below.
			if (!this.list_jobj_item.isEmpty())
				this.list_jobj_item.clear();

			JSONObject JSONOBJ_notifications = json
					.getJSONObject(NOTIFICATIONS);
			JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications
					.getJSONArray("newNotifications");

			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if (null != JOARRAY_jobj_notifications_newNotifications
					&& !"".equals(JOARRAY_jobj_notifications_newNotifications)) {
				for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications
						.length(); j++) {
					map_item_newNotifications = new HashMap<String, Object>();
					JSONObject JSONObj_item_newNotifications = JOARRAY_jobj_notifications_newNotifications
							.getJSONObject(j);

					String JSONObj_item_newNotifications_id = JSONObj_item_newNotifications
							.getString("id");
					String JSONObj_item_newNotifications_imageURL = JSONObj_item_newNotifications
							.getString("imageURL");
					String JSONObj_item_newNotifications_text = JSONObj_item_newNotifications
							.getString("text");
					String JSONObj_item_newNotifications_type = JSONObj_item_newNotifications
							.getString("type");
					String JSONObj_item_newNotifications_unread = JSONObj_item_newNotifications
							.getString("unread");

					map_item_newNotifications.put(
							PatientsMenuService.JSONObj_item_newNotifications_id,
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put(
							PatientsMenuService.JSONObj_item_newNotifications_imageURL,
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put(
							PatientsMenuService.JSONObj_item_newNotifications_text,
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put(
							PatientsMenuService.JSONObj_item_newNotifications_type,
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put(
							PatientsMenuService.JSONObj_item_newNotifications_unread,
							JSONObj_item_newNotifications_unread);

					list_item_newNotifications.add(map_item_newNotifications);
				}
			}

			// unreadCount is stored only once the newNotifications loop finishes, so a bad
			// notification entry leaves the earlier count in place.
			setUnreadCount(JSONOBJ_notifications
					.getString(NOTIFICATIONS_UNREADCOUNT));
			JSONObject JSONOBJ_meta = json.getJSONObject(META);

			setMessage(JSONOBJ_meta.getString(META_MESSAGE));

			setCode(JSONOBJ_meta.getString(META_CODE));
			// get patientslist

			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONArray JOARRAY_patients = JSONOBJ_response
					.getJSONArray("patients");

			// A new list per call; a failure on a later patient leaves the earlier ones in it
			// while successed stays false.
			list_jobj_item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < JOARRAY_patients.length(); i++) {
				map_item = new HashMap<String, Object>();

				JSONObject JSONObj_item = JOARRAY_patients.getJSONObject(i);

				String JSONObj_item_sex = JSONObj_item.getString("sex");
				String JSONObj_item_city = JSONObj_item.getString("city");
				String JSONObj_item_userName = JSONObj_item
						.getString("userName");
				String JSONObj_item_updateDate = JSONObj_item
						.getString("updateDate");
				String JSONObj_item_imageUrl = JSONObj_item
						.getString("imageUrl");
				String JSONObj_item_email = JSONObj_item.getString("email");
				String JSONObj_item_age = JSONObj_item.getString("age");
				String JSONObj_item_type = JSONObj_item.getString("type");
				String JSONObj_item_daid = JSONObj_item.getString("daid");
				String JSONObj_item_id = JSONObj_item.getString("id");
				String JSONObj_item_diseaseName = JSONObj_item
						.getString("diseaseName");
				String JSONObj_item_effect = JSONObj_item.getString("effect");
				String JSONObj_item_text = JSONObj_item.getString("text");
				String JSONObj_item_isFollow = JSONObj_item
						.getString("isFollow");
				String JSONObj_item_isFollowCount = JSONObj_item
						.getString("isFollowCount");
				String JSONObj_item_isArchiveCount = JSONObj_item
						.getString("isArchiveCount");
				String JSONObj_item_isCommentCount = JSONObj_item
						.getString("isCommentCount");

				// Each patient's collect array becomes its own list of name and id maps, attached
				// under list_item_collect.
				JSONArray JOARRAY_item_collect = JSONObj_item
						.getJSONArray("collect");

				List<Map<String, Object>> list_item_collect = new ArrayList<Map<String, Object>>();
				if (null != list_item_collect
						&& !"".equals(list_item_collect)) {
					for (int j = 0; j < JOARRAY_item_collect.length(); j++) {
						Map<String, Object> map_item_collect = new HashMap<String, Object>();

						JSONObject JSONObj_item_collect = JOARRAY_item_collect
								.getJSONObject(j);
						String JSONObj_item_collect_name = JSONObj_item_collect
								.getString("name");
						String JSONObj_item_collect_id = JSONObj_item_collect
								.getString("id");

						map_item_collect.put(
								PatientsMenuService.JSONObj_item_collect_name,
								JSONObj_item_collect_name);
						map_item_collect.put(
								PatientsMenuService.JSONObj_item_collect_id,
								JSONObj_item_collect_id);

						list_item_collect.add(map_item_collect);
					}
				}

				map_item.put(PatientsMenuService.JSONObj_item_sex,
						JSONObj_item_sex);
				map_item.put(PatientsMenuService.JSONObj_item_city,
						JSONObj_item_city);
				map_item.put(PatientsMenuService.JSONObj_item_userName,
						JSONObj_item_userName);
				map_item.put(PatientsMenuService.JSONObj_item_updateDate,
						JSONObj_item_updateDate);
				map_item.put(PatientsMenuService.JSONObj_item_imageUrl,
						JSONObj_item_imageUrl);
				map_item.put(PatientsMenuService.JSONObj_item_age,
						JSONObj_item_age);
				map_item.put(PatientsMenuService.JSONObj_item_type,
						JSONObj_item_type);
				map_item.put(PatientsMenuService.JSONObj_item_daid,
						JSONObj_item_daid);
				map_item.put(PatientsMenuService.JSONObj_item_id,
						JSONObj_item_id);
				map_item.put(PatientsMenuService.JSONObj_item_diseaseName,
						JSONObj_item_diseaseName);
				map_item.put(PatientsMenuService.JSONObj_item_text,
						JSONObj_item_text);
				map_item.put(PatientsMenuService.JSONObj_item_isFollow,
						JSONObj_item_isFollow);
				map_item.put(PatientsMenuService.list_item_collect,
						list_item_collect);

				map_item.put(PatientsMenuService.JSONObj_item_email,
						JSONObj_item_email);
				map_item.put(PatientsMenuService.JSONObj_item_effect,
						JSONObj_item_effect);
				map_item.put(PatientsMenuService.JSONObj_item_isFollowCount,
						JSONObj_item_isFollowCount);
				map_item.put(PatientsMenuService.JSONObj_item_isArchiveCount,
						JSONObj_item_isArchiveCount);
				map_item.put(PatientsMenuService.JSONObj_item_isCommentCount,
						JSONObj_item_isCommentCount);

				list_jobj_item.add(map_item);
			}
			// Reached only when notifications, meta and every patient have parsed; callers should
			// check isSuccessed before relying on the list.
			setSuccessed(true);
		} catch (Exception e) {
			// errors are ignored; successed stays false
		}
	}
	
	
	//Static member variable
	private static PatientsMenuService instance = null;
}
