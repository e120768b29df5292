package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's user store (see StubServer), in memory, shared by the route classes. A user registers with a
 * phone number and the token the app computes (MD5 hex of email + ":contoso:" + password) and is then found by id and
 * token. Logged-out callers send id = token = "administrator" (or empty) and are found by nobody.
 */
public final class Users {

    public static final class User {
        public String id, token, account, phoneNumber, userName = "", email = "", address = "", imageUrl = "", ageGroup = "0",
                sex = "0", registeredDate, city = "";
    }

    private static final Map<String, User> BY_ID = new LinkedHashMap<>();

    /** The new user, or null when the phone number is taken. */
    public static synchronized User register(String phoneNumber, String token) {
        if (byAccount(phoneNumber) != null) {
            return null;
        }
        User u = new User();
        u.id = String.valueOf(BY_ID.size() + 1);
        u.token = token;
        u.account = u.phoneNumber = phoneNumber;
        u.registeredDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        BY_ID.put(u.id, u);
        return u;
    }

    /** The user with this id and token, or null (also for a logged-out caller). */
    public static synchronized User find(String id, String token) {
        User u = id == null ? null : BY_ID.get(id);
        return u != null && u.token.equals(token) ? u : null;
    }

    /** The user with this id, whatever the token (the profile update sends the id only), or null. */
    public static synchronized User byId(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    /** The user whose login account (the number registered with; the profile's phone may change) this is. */
    public static synchronized User byAccount(String phoneNumber) {
        for (User u : BY_ID.values()) {
            if (u.account.equals(phoneNumber)) {
                return u;
            }
        }
        return null;
    }
}
