package com.jalrirex.service;

import com.jalrirex.json.JSONArray;
import com.jalrirex.json.JSONException;
import com.jalrirex.json.JSONObject;

/**
 * The notifications part that every reply of the services carries:
 * notifications{newNotifications[]{id,imageUrl,text,type,unread},unreadCount}. No screen shows it,
 * but a reply without it, or with an entry that lacks one of these fields, is not accepted.
 */
final class NotificationsReply {
	private static final String[] ITEM_FIELDS = { "id", "imageUrl", "text", "type", "unread" };

	private NotificationsReply() {
	}

	static void check(JSONObject json) throws JSONException {
		JSONObject notifications = json.getJSONObject("notifications");
		JSONArray items = notifications.getJSONArray("newNotifications");
		for (int j = 0; j < items.length(); j++) {
			JSONObject item = items.getJSONObject(j);
			for (String field : ITEM_FIELDS)
				item.getString(field);
		}
		notifications.getString("unreadCount");
	}
}
