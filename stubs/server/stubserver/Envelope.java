package stubserver;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply envelope the app's services parse, for the stand-in server (see StubServer):
 * {"notifications":{"newNotifications":[],"unreadCount":"0"},"meta":{"message":..,"code":..},"response":{..}},
 * every value a string. Codes and messages are those of the app's com.jalrirex.common.ErrorCode, copied by value.
 */
public final class Envelope {

    public static final int QUERYDATA_FAILED = 40000, LOGIN_FAILED = 40001, REGISTRY_FAILED = 40002, UPDATEDATA_FAILED = 40003,
            ADDDATA_FAILED = 40004, ADDATTENTION_FAILED = 40005, UNATTENTION_FAILED = 40006, FEEDBACK_FAILED = 40007,
            TYPE_ERROR = 40008, CONTENT_EMPTY_ERROR = 40009, CONTENT_LENGTH_ERROR = 40010, ID_NOT_EXIST = 40011,
            ID_EXIST = 40012, PARAMS_ERROR = 40013, ACCOUNT_ERROR = 40014;
    public static final int SUCCESS = 200, QUERYDATA_SUCCESS = 20000, LOGIN_SUCCESS = 20001, REGISTRY_SUCCESS = 20002,
            UPDATEDATA_SUCCESS = 20003, ADDDATA_SUCCESS = 20004, ADDATTENTION_SUCCESS = 20005, UNATTENTION_SUCCESS = 20006,
            FEEDBACK_SUCCESS = 20007;

    /** ErrorCode's messages; CONTENT_LENGTH_ERROR's text wants the limit appended (use reply(code, message, response)). */
    private static final Map<Integer, String> MESSAGES = Map.ofEntries(
            Map.entry(40000, "查询失败！"), Map.entry(40001, "登录失败！"), Map.entry(40002, "注册失败，Email已被注册！"),
            Map.entry(40003, "更新数据失败！"), Map.entry(40004, "添加数据失败！"), Map.entry(40005, "关注失败！"),
            Map.entry(40006, "取消关注失败！"), Map.entry(40007, "反馈失败！"), Map.entry(40008, "参数类型错误！"),
            Map.entry(40009, "内容不能为空！"), Map.entry(40010, "输入内容太长，请确认不超过"), Map.entry(40011, "未找到相关数据！"),
            Map.entry(40012, "该数据已存在！"), Map.entry(40013, "参数错误！"), Map.entry(40014, "用户名密码错误或该用户已被禁用！"),
            Map.entry(200, "成功！"), Map.entry(20000, "查询数据成功！"), Map.entry(20001, "登录成功！"), Map.entry(20002, "注册成功！"),
            Map.entry(20003, "更新数据成功！"), Map.entry(20004, "添加数据成功！"), Map.entry(20005, "关注成功！"),
            Map.entry(20006, "取消关注成功！"), Map.entry(20007, "反馈成功！"));

    /** The envelope with ErrorCode's message for code; response may be null (meta only). */
    public static Reply reply(int code, JSONObject response) throws JSONException {
        return reply(code, MESSAGES.get(code), response);
    }

    public static Reply reply(int code, String message, JSONObject response) throws JSONException {
        return Reply.json(json(code, message, response));
    }

    /** An error answer: notifications and meta, no response. */
    public static Reply error(int code) throws JSONException {
        return reply(code, null);
    }

    public static JSONObject json(int code, String message, JSONObject response) throws JSONException {
        JSONObject notifications = new JSONObject().put("newNotifications", new JSONArray()).put("unreadCount", "0");
        JSONObject json = new JSONObject().put("notifications", notifications)
                .put("meta", strings("message", message, "code", String.valueOf(code)));
        return response == null ? json : json.put("response", response);
    }

    /** A JSON object of string values from key, value, key, value, ... */
    public static JSONObject strings(String... keyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }
}
