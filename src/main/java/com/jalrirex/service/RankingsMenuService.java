/*
 * Loads hospital ranking data stored as JSON files in the app's assets into in-memory lists of
 * string-keyed maps, and also wraps the default SharedPreferences for simple string settings.
 * Callers get the single shared instance through getInstance, and setActivity must run before any
 * load or preference call because it supplies both the asset source and the preferences store.
 * Each load resets code, message and the success flag, reads one whole asset file, and then
 * rebuilds the notification list, the unread count, the meta fields and a list of ranking entries,
 * each with a title and its own list of hospital maps. The load methods return nothing, so callers
 * check isSuccessed afterwards and read the results through the getters.
 */
package com.jalrirex.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.jalrirex.json.JSONArray;
import com.jalrirex.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of the most recent load live in fields, so each new load replaces what earlier callers
 * read. Both load methods are synchronized on the one instance, so two loads never run at the same
 * time.
 */
public class RankingsMenuService {

	/**
	 * Created by getInstance on its first call and returned by every later call.
	 */
	private static RankingsMenuService instance = null;
	/**
	 * Set only by setActivity. The load methods reach the asset files through it, so before
	 * setActivity has run they fail at getAssets() and leave successed false.
	 */
	private Context context;
	/**
	 * The default SharedPreferences of the activity passed to setActivity. regParam, setValue and
	 * getValue use it directly, so setActivity must have run before any of them is called.
	 */
	private SharedPreferences sharepre;

	// json START
	public static final String NOTIFICATIONS = "notifications";
	/**
	 * Key of the unread count inside the notifications object. Its value is kept as a string in
	 * unreadCount.
	 */
	public static final String NOTIFICATIONS_UNREADCOUNT = "unreadCount";

	// 最外层JSONObject的标识
	public static final String META = "meta";
	/**
	 * Each load reads all three top-level objects in this order: notifications, then meta, then
	 * response.
	 */
	public static final String RESPONSE = "response";
	/**
	 * Key under which each ranking entry in list_jobj_item holds its title. The load methods write
	 * the same text as a literal, so callers can use this constant to read the title back.
	 */
	public static final String JSONObj_item_title = "JSONObj_item_title";

	/**
	 * These five keys match the literals used when each notification map is built, one map per
	 * element of the newNotifications array.
	 */
	public static final String JSONObj_item_newNotifications_id = "JSONObj_item_newNotifications_id";
	public static final String JSONObj_item_newNotifications_imageURL = "JSONObj_item_newNotifications_imageURL";
	public static final String JSONObj_item_newNotifications_text = "JSONObj_item_newNotifications_text";
	public static final String JSONObj_item_newNotifications_type = "JSONObj_item_newNotifications_type";
	public static final String JSONObj_item_newNotifications_unread = "JSONObj_item_newNotifications_unread";

	// 医院列表字段
	public static final String JSONObj_item_hospital_name = "JSONObj_item_hospital_name";
	/**
	 * Every hospital map built by a load carries all of these keys. Each one holds the value of
	 * the matching JSON field (lat, lng, name and so on) as a string.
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

	// 封装通知
	private List<Map<String, Object>> list_item_newNotifications = new ArrayList<Map<String, Object>>();
	/**
	 * Raw text of notifications.unreadCount. The code never parses it as a number.
	 */
	private String unreadCount;

	// meta字段
	public static final String META_CODE = "code";
	public static final String META_MESSAGE = "message";
	/**
	 * Both message and code are set to null at the start of each load and are filled from the meta
	 * object only if the notifications section parsed first.
	 */
	private String message;
	private String code;

	// 结果集
	private boolean successed = false;
	private String retrieveUrl;

	/**
	 * Outer result list, with one map per element of response.rank. Each map holds
	 * "JSONObj_item_title" mapped to the title string and "list_jobj_hospital" mapped to that
	 * entry's hospital list.
	 */
	private List<Map<String, Object>> list_jobj_item = new ArrayList<Map<String, Object>>();
	/**
	 * After a load, this points at the hospital list of the last rank entry, the same object
	 * stored in that entry's map. If the rank array is empty, it stays as the earlier list, which
	 * the load has already cleared.
	 */
	private List<Map<String, Object>> list_jobj_hospital = new ArrayList<Map<String, Object>>();

	/**
	 * Returns the field itself, not a copy. The next load calls clear() on this list when it is
	 * non-empty, so a caller holding it will see it emptied.
	 */
	public List<Map<String, Object>> getList_jobj_hospital() {
		return list_jobj_hospital;
	}

	/**
	 * A list set here is cleared by the next load if it is non-empty, and is then replaced by
	 * lists built from the file.
	 */
	public void setList_jobj_hospital(
			List<Map<String, Object>> list_jobj_hospital) {
		this.list_jobj_hospital = list_jobj_hospital;
	}

	/**
	 * Returns the live list. The next load clears this exact object before assigning a new one, so
	 * callers that need the old entries must copy them first.
	 */
	public List<Map<String, Object>> getList_jobj_item() {
		return list_jobj_item;
	}

	public void setList_jobj_item(List<Map<String, Object>> list_jobj_item) {
		this.list_jobj_item = list_jobj_item;
	}

	/**
	 * Returns null after a load that stopped before reaching meta; otherwise returns meta.message
	 * as a string.
	 */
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

	/**
	 * Returns null after a load that failed inside the notifications section, because unreadCount
	 * is set only after every notification has parsed.
	 */
	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * The constructor is private, so getInstance is the only way to obtain an instance.
	 */
	private RankingsMenuService() {

	}

	// 获取唯一实例
	public static RankingsMenuService getInstance() {
		// The first call creates the instance. Its context and sharepre fields stay null until
		// setActivity is called.
		if (instance == null) {
			instance = new RankingsMenuService();
		}
		return instance;
	}

	/**
	 * Keeps the activity as the context for asset access and takes its default preferences.
	 * Calling this again with a different activity switches both to that activity.
	 */
	public void setActivity(Activity activity) {
		this.context = activity;
		this.sharepre = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * True only if the last load got through every section to the end of the rank loop. Each load
	 * first sets it to false, so a true value from an earlier load never survives a failed one.
	 */
	public boolean isSuccessed() {
		return successed;
	}

	public void setSuccessed(boolean successed) {
		this.successed = successed;
	}

	/**
	 * 网络查询url
	 * 
	 * @return
	 */
	public String getRetrieveUrl() {
		return retrieveUrl;
	}

	/**
	 * 设置查询url
	 * 
	 * @param retrieveUrl
	 */
	public void setRetrieveUrl(String retrieveUrl) {
		this.retrieveUrl = retrieveUrl;
	}

	/**
	 * 从assets目录下的rankings.json读取排行榜医院信息
	 * 
	 * @param checkWifi
	 */
	public synchronized void retrieveRankingsInfo(Boolean checkWifi) {
		// Resetting here means that a failure anywhere below leaves code and message null and
		// successed false, rather than keeping values from the previous load.
		code = message = null;
		setSuccessed(false);
		// All the steps below share one try block. Any exception raised while opening, reading or
		// parsing jumps to the empty catch, so the method never throws and reports its outcome
		// only through isSuccessed.
		try {

			// 取得AssetManager
			AssetManager ams = context.getAssets();
			// 取得assets目录下的rankings.json

			InputStream is = ams.open("rankings.json");
			// The buffer is sized from available() and filled by a single read(). The whole text
			// is then decoded as UTF-8 in one step.
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Convert the buffer into a string.
			String jsStr = new String(buffer, "utf8");
			// The JSON is parsed before the lists are cleared. If the file is malformed, the
			// previous lists stay filled, although successed has already been set to false.
			JSONObject json = new JSONObject(jsStr);
			// 清空原有的值
			if (!list_jobj_item.isEmpty()) {
				// clear() empties the same list objects the getters handed out. The fields are
				// pointed at new lists further down.
				list_jobj_item.clear();
			}
			if (!list_jobj_hospital.isEmpty()) {
				list_jobj_hospital.clear();
			}
			// If the notifications object or its array cannot be read, control jumps to the catch
			// before meta is reached, so code and message stay null.
			JSONObject JSONOBJ_notifications = json
					.getJSONObject(NOTIFICATIONS);
			JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications
					.getJSONArray("newNotifications");
			// A new list is built on every load, with one map of five strings per notification in
			// array order.
			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if (JOARRAY_jobj_notifications_newNotifications != null
					&& !("".equals(JOARRAY_jobj_notifications_newNotifications))) {
				for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications
						.length(); j++) {
					Map<String, Object> map_item_newNotifications = new HashMap<String, Object>();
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
					// 组装新的实体类
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_id",
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_imageURL",
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_text",
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_type",
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_unread",
							JSONObj_item_newNotifications_unread);
					list_item_newNotifications.add(map_item_newNotifications);
				}
			}
			// This is read only after every notification has parsed, so a failure in the array
			// leaves unreadCount at its previous value.
			this.unreadCount = JSONOBJ_notifications
					.getString(NOTIFICATIONS_UNREADCOUNT);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			this.message = JSONOBJ_meta.getString(META_MESSAGE);
			this.code = JSONOBJ_meta.getString(META_CODE);
			// The response object must hold a rank array. Each element of that array needs a title
			// and a hospitalList.
			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);

			JSONArray JOARRAY_rank = JSONOBJ_response.getJSONArray("rank");
			// Starts a new outer list. The cleared old list stays empty for any caller that still
			// holds it.
			list_jobj_item = new ArrayList<Map<String, Object>>();
			// Example: two rank entries titled A and B with 3 and 1 hospitals produce a
			// list_jobj_item of size 2. Entry 0 maps to a list of 3 maps, entry 1 maps to a list
			// of 1 map, and list_jobj_hospital ends up as B's list.
			for (int i = 0; i < JOARRAY_rank.length(); i++) {
				Map<String, Object> map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_rank.getJSONObject(i);
				String JSONObj_item_title = JSONObj_item.getString("title");
				JSONArray JSONObj_item_hospitalList = JSONObj_item
						.getJSONArray("hospitalList");
				// 清空原有的值
				this.list_jobj_hospital = new ArrayList<Map<String, Object>>();
				// A new hospital list is assigned just above for each rank entry, so entries never
				// share hospital maps. The field serves only as the builder for the current entry.
				for (int k = 0; k < JSONObj_item_hospitalList.length(); k++) {
					Map<String, Object> map_item_hospital = new HashMap<String, Object>();
					JSONObject JSONObj_item_hospital = JSONObj_item_hospitalList
							.getJSONObject(k);
					String JSONObj_item_hospital_lat = JSONObj_item_hospital
							.getString("lat");
					String JSONObj_item_hospital_lng = JSONObj_item_hospital
							.getString("lng");
					String JSONObj_item_hospital_lngOffset = JSONObj_item_hospital
							.getString("lngOffset");
					String JSONObj_item_hospital_latOffset = JSONObj_item_hospital
							.getString("latOffset");
					String JSONObj_item_hospital_phoneNumber = JSONObj_item_hospital
							.getString("phoneNumber");
					String JSONObj_item_hospital_district = JSONObj_item_hospital
							.getString("district");
					String JSONObj_item_hospital_province = JSONObj_item_hospital
							.getString("province");
					String JSONObj_item_hospital_introduction = JSONObj_item_hospital
							.getString("introduction");
					String JSONObj_item_hospital_imageUrl = JSONObj_item_hospital
							.getString("imageUrl");
					String JSONObj_item_hospital_id = JSONObj_item_hospital
							.getString("id");
					String JSONObj_item_hospital_name = JSONObj_item_hospital
							.getString("name");
					String JSONObj_item_hospital_validUntil = JSONObj_item_hospital
							.getString("validUntil");
					String JSONObj_item_hospital_distance = JSONObj_item_hospital
							.getString("distance");
					String JSONObj_item_hospital_type = JSONObj_item_hospital
							.getString("type");
					String JSONObj_item_hospital_level = JSONObj_item_hospital
							.getString("level");
					String JSONObj_item_hospital_character = JSONObj_item_hospital
							.getString("character");
					String JSONObj_item_hospital_transport = JSONObj_item_hospital
							.getString("transport");
					String JSONObj_item_hospital_medicare = JSONObj_item_hospital
							.getString("medicare");
					String JSONObj_item_hospital_address = JSONObj_item_hospital
							.getString("address");
					String JSONObj_item_hospital_numberid = JSONObj_item_hospital
							.getString("numberid");
					String JSONObj_item_hospital_hospitalHomePage = JSONObj_item_hospital
							.getString("hospitalHomePage");
					// 组装新的实体类
					map_item_hospital.put("JSONObj_item_hospital_lat",
							JSONObj_item_hospital_lat);
					map_item_hospital.put("JSONObj_item_hospital_lng",
							JSONObj_item_hospital_lng);
					map_item_hospital.put("JSONObj_item_hospital_lngOffset",
							JSONObj_item_hospital_lngOffset);
					map_item_hospital.put("JSONObj_item_hospital_latOffset",
							JSONObj_item_hospital_latOffset);
					map_item_hospital.put("JSONObj_item_hospital_imageUrl",
							JSONObj_item_hospital_imageUrl);
					map_item_hospital.put("JSONObj_item_hospital_id",
							JSONObj_item_hospital_id);
					map_item_hospital.put("JSONObj_item_hospital_name",
							JSONObj_item_hospital_name);
					map_item_hospital.put("JSONObj_item_hospital_validUntil",
							JSONObj_item_hospital_validUntil);
					map_item_hospital.put("JSONObj_item_hospital_distance",
							JSONObj_item_hospital_distance);
					map_item_hospital.put("JSONObj_item_hospital_type",
							JSONObj_item_hospital_type);
					map_item_hospital.put("JSONObj_item_hospital_province",
							JSONObj_item_hospital_province);
					map_item_hospital.put("JSONObj_item_hospital_district",
							JSONObj_item_hospital_district);
					map_item_hospital.put("JSONObj_item_hospital_level",
							JSONObj_item_hospital_level);
					map_item_hospital.put("JSONObj_item_hospital_character",
							JSONObj_item_hospital_character);
					map_item_hospital.put("JSONObj_item_hospital_medicare",
							JSONObj_item_hospital_medicare);
					map_item_hospital.put("JSONObj_item_hospital_address",
							JSONObj_item_hospital_address);
					map_item_hospital.put("JSONObj_item_hospital_phoneNumber",
							JSONObj_item_hospital_phoneNumber);
					map_item_hospital.put(
							"JSONObj_item_hospital_hospitalHomePage",
							JSONObj_item_hospital_hospitalHomePage);
					map_item_hospital.put("JSONObj_item_hospital_introduction",
							JSONObj_item_hospital_introduction);
					map_item_hospital.put("JSONObj_item_hospital_transport",
							JSONObj_item_hospital_transport);
					map_item_hospital.put("JSONObj_item_hospital_numberid",
							JSONObj_item_hospital_numberid);
					// Maps are added in JSON array order, so position k in the list matches index
					// k in hospitalList.
					this.list_jobj_hospital.add(map_item_hospital);
				}
				map_item.put("JSONObj_item_title", JSONObj_item_title);
				// The list object itself is stored, so for the last entry it is the same instance
				// that the list_jobj_hospital field refers to after the load.
				map_item.put("list_jobj_hospital", this.list_jobj_hospital);
				// If a later rank entry fails to parse, the entries added before it stay in
				// list_jobj_item while successed remains false.
				this.list_jobj_item.add(map_item);
			}
			// Set only after the whole file has parsed; each load sets it to false first.
			this.setSuccessed(true);
		} catch (Exception e) {

		}
	}

	/**
	 * 从assets目录下的rankings/rankings_(parm+1).json读取分类排行榜医院信息
	 * 
	 * @param checkWifi
	 * @param parm
	 *            分类序号(0-15)
	 */
	public synchronized void retrieveRankingsBranchInfo(Boolean checkWifi, int parm) {
		// Follows the same reset-and-parse flow as retrieveRankingsInfo. Only the asset path
		// differs, and it is chosen from parm.
		code = message = null;
		setSuccessed(false);
		try {
			// 取得AssetManager
			AssetManager ams = context.getAssets();
			// 取得assets目录下对应的排行榜文件

			InputStream is = null;

			// The loop maps parm to a file number one higher: parm 0 opens
			// rankings/rankings_1.json and parm 15 opens rankings/rankings_16.json. For any parm
			// below 0 or above 15, no file is opened and is stays null. The call on it below then
			// throws, the catch takes it, and the load ends with successed false and the old lists
			// untouched.
			for (int i = 0; i < 16; i++) {
				if (parm == i) {
					is = ams.open("rankings/rankings_" + (i + 1) + ".json");
					break;
				}
			}
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Convert the buffer into a string.
			String jsStr = new String(buffer, "utf8");
			// As in the other load, the JSON is parsed before the existing lists are cleared.
			JSONObject json = new JSONObject(jsStr);
			// 清空原有的值
			if (!list_jobj_item.isEmpty()) {
				list_jobj_item.clear();
			}
			if (!list_jobj_hospital.isEmpty()) {
				list_jobj_hospital.clear();
			}
			JSONObject JSONOBJ_notifications = json
					.getJSONObject(NOTIFICATIONS);
			JSONArray JOARRAY_jobj_notifications_newNotifications = JSONOBJ_notifications
					.getJSONArray("newNotifications");
			list_item_newNotifications = new ArrayList<Map<String, Object>>();
			if (JOARRAY_jobj_notifications_newNotifications != null
					&& !("".equals(JOARRAY_jobj_notifications_newNotifications))) {
				for (int j = 0; j < JOARRAY_jobj_notifications_newNotifications
						.length(); j++) {
					Map<String, Object> map_item_newNotifications = new HashMap<String, Object>();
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
					// 组装新的实体类
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_id",
							JSONObj_item_newNotifications_id);
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_imageURL",
							JSONObj_item_newNotifications_imageURL);
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_text",
							JSONObj_item_newNotifications_text);
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_type",
							JSONObj_item_newNotifications_type);
					map_item_newNotifications.put(
							"JSONObj_item_newNotifications_unread",
							JSONObj_item_newNotifications_unread);
					list_item_newNotifications.add(map_item_newNotifications);
				}
			}
			this.unreadCount = JSONOBJ_notifications
					.getString(NOTIFICATIONS_UNREADCOUNT);

			JSONObject JSONOBJ_meta = json.getJSONObject(META);
			this.message = JSONOBJ_meta.getString(META_MESSAGE);
			this.code = JSONOBJ_meta.getString(META_CODE);
			JSONObject JSONOBJ_response = json.getJSONObject(RESPONSE);

			JSONArray JOARRAY_rank = JSONOBJ_response.getJSONArray("rank");
			list_jobj_item = new ArrayList<Map<String, Object>>();
			// Branch files use the same rank and hospital structure as rankings.json, so callers
			// read branch results through the same getters and keys.
			for (int i = 0; i < JOARRAY_rank.length(); i++) {
				Map<String, Object> map_item = new HashMap<String, Object>();
				JSONObject JSONObj_item = JOARRAY_rank.getJSONObject(i);
				String JSONObj_item_title = JSONObj_item.getString("title");
				JSONArray JSONObj_item_hospitalList = JSONObj_item
						.getJSONArray("hospitalList");
				// 清空原有的值
				this.list_jobj_hospital = new ArrayList<Map<String, Object>>();
				for (int k = 0; k < JSONObj_item_hospitalList.length(); k++) {
					Map<String, Object> map_item_hospital = new HashMap<String, Object>();
					JSONObject JSONObj_item_hospital = JSONObj_item_hospitalList
							.getJSONObject(k);
					String JSONObj_item_hospital_lat = JSONObj_item_hospital
							.getString("lat");
					String JSONObj_item_hospital_lng = JSONObj_item_hospital
							.getString("lng");
					String JSONObj_item_hospital_lngOffset = JSONObj_item_hospital
							.getString("lngOffset");
					String JSONObj_item_hospital_latOffset = JSONObj_item_hospital
							.getString("latOffset");
					String JSONObj_item_hospital_phoneNumber = JSONObj_item_hospital
							.getString("phoneNumber");
					String JSONObj_item_hospital_district = JSONObj_item_hospital
							.getString("district");
					String JSONObj_item_hospital_province = JSONObj_item_hospital
							.getString("province");
					String JSONObj_item_hospital_introduction = JSONObj_item_hospital
							.getString("introduction");
					String JSONObj_item_hospital_imageUrl = JSONObj_item_hospital
							.getString("imageUrl");
					String JSONObj_item_hospital_id = JSONObj_item_hospital
							.getString("id");
					String JSONObj_item_hospital_name = JSONObj_item_hospital
							.getString("name");
					String JSONObj_item_hospital_validUntil = JSONObj_item_hospital
							.getString("validUntil");
					String JSONObj_item_hospital_distance = JSONObj_item_hospital
							.getString("distance");
					String JSONObj_item_hospital_type = JSONObj_item_hospital
							.getString("type");
					String JSONObj_item_hospital_level = JSONObj_item_hospital
							.getString("level");
					String JSONObj_item_hospital_character = JSONObj_item_hospital
							.getString("character");
					String JSONObj_item_hospital_transport = JSONObj_item_hospital
							.getString("transport");
					String JSONObj_item_hospital_medicare = JSONObj_item_hospital
							.getString("medicare");
					String JSONObj_item_hospital_address = JSONObj_item_hospital
							.getString("address");
					String JSONObj_item_hospital_numberid = JSONObj_item_hospital
							.getString("numberid");
					String JSONObj_item_hospital_hospitalHomePage = JSONObj_item_hospital
							.getString("hospitalHomePage");
					// 组装新的实体类
					map_item_hospital.put("JSONObj_item_hospital_lat",
							JSONObj_item_hospital_lat);
					map_item_hospital.put("JSONObj_item_hospital_lng",
							JSONObj_item_hospital_lng);
					map_item_hospital.put("JSONObj_item_hospital_lngOffset",
							JSONObj_item_hospital_lngOffset);
					map_item_hospital.put("JSONObj_item_hospital_latOffset",
							JSONObj_item_hospital_latOffset);
					map_item_hospital.put("JSONObj_item_hospital_imageUrl",
							JSONObj_item_hospital_imageUrl);
					map_item_hospital.put("JSONObj_item_hospital_id",
							JSONObj_item_hospital_id);
					map_item_hospital.put("JSONObj_item_hospital_name",
							JSONObj_item_hospital_name);
					map_item_hospital.put("JSONObj_item_hospital_validUntil",
							JSONObj_item_hospital_validUntil);
					map_item_hospital.put("JSONObj_item_hospital_distance",
							JSONObj_item_hospital_distance);
					map_item_hospital.put("JSONObj_item_hospital_type",
							JSONObj_item_hospital_type);
					map_item_hospital.put("JSONObj_item_hospital_province",
							JSONObj_item_hospital_province);
					map_item_hospital.put("JSONObj_item_hospital_district",
							JSONObj_item_hospital_district);
					map_item_hospital.put("JSONObj_item_hospital_level",
							JSONObj_item_hospital_level);
					map_item_hospital.put("JSONObj_item_hospital_character",
							JSONObj_item_hospital_character);
					map_item_hospital.put("JSONObj_item_hospital_medicare",
							JSONObj_item_hospital_medicare);
					map_item_hospital.put("JSONObj_item_hospital_address",
							JSONObj_item_hospital_address);
					map_item_hospital.put("JSONObj_item_hospital_phoneNumber",
							JSONObj_item_hospital_phoneNumber);
					map_item_hospital.put(
							"JSONObj_item_hospital_hospitalHomePage",
							JSONObj_item_hospital_hospitalHomePage);
					map_item_hospital.put("JSONObj_item_hospital_introduction",
							JSONObj_item_hospital_introduction);
					map_item_hospital.put("JSONObj_item_hospital_transport",
							JSONObj_item_hospital_transport);
					map_item_hospital.put("JSONObj_item_hospital_numberid",
							JSONObj_item_hospital_numberid);
					this.list_jobj_hospital.add(map_item_hospital);
				}
				map_item.put("JSONObj_item_title", JSONObj_item_title);
				map_item.put("list_jobj_hospital", this.list_jobj_hospital);
				this.list_jobj_item.add(map_item);
			}
			// Reached only when the chosen file has parsed to the end of its rank array.
			this.setSuccessed(true);
		} catch (Exception e) {

		}
	}

	/**
	 * 参数注册
	 * 
	 * @param String
	 *            key关键字;String value待保存的值
	 */
	private void regParam(String key, String value) {
		// Null and empty values are both replaced by the fixed text "administrator", so
		// regParam("user", "") and regParam("user", null) store the same value. commit() writes
		// the change synchronously before returning.
		if (value != null && !"".equals(value)) {
			sharepre.edit().putString(key, value).commit();
		} else {
			sharepre.edit().putString(key, "administrator")
					.commit();
		}
	}

	/**
	 * 设置默认值
	 * 
	 * @param String
	 *            key关键字
	 */
	public void setValue(String key) {
		// Overwrites any stored value for key with the same default text that regParam stores for
		// empty input.
		sharepre.edit().putString(key, "administrator")
				.commit();
	}

	/**
	 * 取值
	 * 
	 * @param String
	 *            key关键字
	 * @return
	 */
	public String getValue(String key) {
		// Returns "" when nothing is stored under key. This differs from the "administrator"
		// default that setValue and regParam write.
		return sharepre.getString(key, "");
	}
}
