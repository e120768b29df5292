/*
 * Sends account requests to the URL set beforehand and reads the meta code and message of each
 * reply, which callers check through getCode and getMessage. Login and registration share
 * retrieveUserInfo; when the code matches the expected success code, it writes the returned id and
 * token into the default preferences. The profile query fills the list with one map, while update
 * and upload read only meta. The single instance from getInstance needs setActivity and
 * setRetrieveUrl before any request, and every request swallows its exceptions, leaving code null
 * when it fails before meta is read.
 */
package com.jalrirex.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrirex.common.BaseAuthenicationHttpClient;
import com.jalrirex.common.FormFile;
import com.jalrirex.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Replies (all strings): login/registry: notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}, meta{message,code}, response.user{id,token} (read on 20001/20002 only); query: the same notifications and meta, response.user{userName,phoneNumber,email,address,imageUrl,ageGroup,sex,registeredDate}; update/upload: meta{message,code} only
/**
 * Service
 *
 * @RetriveData 
 * Logs the user in or registers him, and retrieves or updates his profile
 *
 */
public class UserMenuService {
	// json keys mapping
	public static final String RESPONSE = "response";
	public static final String META = "meta";
	public static final String META_MESSAGE = "message";
	public static final String META_CODE = "code";
	/**
	 * Keys of the single profile map, each the constant's own name rather than the reply's field;
	 * for example, "email" is stored under "response_user_email".
	 */
	public static final String response_user_userName = "response_user_userName";
	public static final String response_user_phoneNumber = "response_user_phoneNumber";
	public static final String response_user_email = "response_user_email";
	public static final String response_user_address = "response_user_address";
	public static final String response_user_imageUrl = "response_user_imageUrl";
	public static final String response_user_ageGroup = "response_user_ageGroup";
	public static final String response_user_sex = "response_user_sex";
	public static final String response_user_registeredDate = "response_user_registeredDate";

	private String message;
	private String code;
	// Instance
	private static UserMenuService instance = null;
	private Context context;
	private SharedPreferences sharepre;
	private Map<String, Object> map_item = null;
	/**
	 * Filled only by retrieveUserQueryInfo; login, registration, update and upload leave it as it
	 * was.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();

	private String retrieveUrl;

	// Constructor
	private UserMenuService() {
	}

	public List<Map<String, Object>> getList_jobj_item() {
		return list_jobj_item;
	}

	/**
	 * Meta message of the last reply, or null when the last call failed before meta was read.
	 */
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

	public static UserMenuService getInstance() {
		if (instance == null) {
			instance = new UserMenuService();
		}
		return instance;
	}

	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	// Posts email and token; on 20001 keeps the reply's id and token in the default preferences.
	public void retrieveUserLoginInfo(Map<String, String> keyValue) {
		retrieveUserInfo(keyValue, "20001");
	}

	// Posts the registration; on 20002 keeps the reply's id and token like a login.
	public void retrieveUserRegistryInfo(Map<String, String> keyValue) {
		retrieveUserInfo(keyValue, "20002");
	}

	// Posts the account; on successCode stores the reply's id and token as the login state.
	private void retrieveUserInfo(Map<String, String> keyValue, String successCode) {
		// Reset on each call so that getCode never shows an older reply's code after an early
		// failure.
		code = message = null;
		try {
			// keyValue is sent with the request; the list is not touched on this path.
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl, keyValue);
			JSONObject json = new JSONObject(jsStr);

			NotificationsReply.check(json);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			// The match is exact text: on login a code of "20002" writes nothing, while on
			// registration the same code writes id and token. Any other code also skips the
			// response object, so a failing reply need not carry one.
			if (successCode.equals(code)) {
				JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
				JSONObject jobj_response_user = JSONOBJ_response.getJSONObject("user");
				// Both writes go through regParam, which replaces an empty value.
				regParam("id", jobj_response_user.getString("id"));
				regParam("token", jobj_response_user.getString("token"));
			}
		} catch (Exception e) {
		}
	}

	// The list then holds one map keyed response_user_*.
	public void retrieveUserQueryInfo() {
		code = message = null;
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl);
			JSONObject json = new JSONObject(jsStr);
			// Emptied once the reply parses, then replaced by a new list holding exactly one map;
			// the list stays empty if the check or a profile field fails.
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}

			NotificationsReply.check(json);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);

			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);
			JSONObject jobj_response_user = JSONOBJ_response.getJSONObject("user");
			list_jobj_item = new ArrayList<Map<String, Object>>();
			map_item = new HashMap<String, Object>();
			String response_user_userName = jobj_response_user.getString("userName");
			String response_user_phoneNumber = jobj_response_user.getString("phoneNumber");
			String response_user_email = jobj_response_user.getString("email");
			String response_user_address = jobj_response_user.getString("address");
			String response_user_imageUrl = jobj_response_user.getString("imageUrl");
			String response_user_ageGroup = jobj_response_user.getString("ageGroup");
			String response_user_sex = jobj_response_user.getString("sex");
			String response_user_registeredDate = jobj_response_user.getString("registeredDate");

			map_item.put(UserMenuService.response_user_userName, response_user_userName);
			map_item.put(UserMenuService.response_user_phoneNumber, response_user_phoneNumber);
			map_item.put(UserMenuService.response_user_email, response_user_email);
			map_item.put(UserMenuService.response_user_address, response_user_address);
			map_item.put(UserMenuService.response_user_imageUrl, response_user_imageUrl);
			map_item.put(UserMenuService.response_user_ageGroup, response_user_ageGroup);
			map_item.put(UserMenuService.response_user_sex, response_user_sex);
			map_item.put(UserMenuService.response_user_registeredDate, response_user_registeredDate);
			list_jobj_item.add(map_item);
		} catch (Exception e) {
		}
	}

	public void retrieveUserUpdateInfo(Map<String, String> keyValue) {
		code = message = null;
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl, keyValue);
			JSONObject json = new JSONObject(jsStr);

			// Meta is read straight away, without NotificationsReply.check, so a reply lacking the
			// notifications part is still accepted.
			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);
		} catch (Exception e) {
		}
	}

	// Same as retrieveUserUpdateInfo, sent as multipart with the picture.
	public void retrieveUserUpload(Map<String, String> keyValue, FormFile[] files) {
		code = message = null;
		try {
			String jsStr = BaseAuthenicationHttpClient.doRequest(context,
					retrieveUrl, keyValue, files);
			JSONObject json = new JSONObject(jsStr);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			message = JSONOBJ_meta.getString(META_MESSAGE);
			code = JSONOBJ_meta.getString(META_CODE);
		} catch (Exception e) {
		}
	}

	private void regParam(String key, String value) {
		// An empty or null value is stored as the literal "administrator"; for example, a token of
		// "" leaves "administrator" under "token". commit writes synchronously and its result is
		// ignored.
		if (value == null || "".equals(value)) {
			sharepre.edit().putString(key, "administrator").commit();
		} else {
			sharepre.edit().putString(key, value).commit();
		}
	}

	public void setValue(String key) {
		// Writes "administrator" under key, replacing any stored value.
		sharepre.edit().putString(key, "administrator").commit();
	}

	public String getValue(String key) {
		// Needs setActivity first; a key never written gives an empty string, so before any login
		// "id" reads as "".
		return sharepre.getString(key, "");
	}
}
