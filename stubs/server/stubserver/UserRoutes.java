package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes of the stand-in server (see StubServer) for logging in, registering and the user's record, on the
 * user store in Users, and the plain web pages the app opens (forgot password, terms, about; data/pages.json, any host).
 */
public final class UserRoutes {

    private static JSONObject pages;

    static void register(StubServer s) throws Exception {
        pages = new JSONObject(StubServer.data("pages.json"));
        s.route(StubServer.SRV + "/UserLoginFormPost", UserRoutes::login);
        s.route(StubServer.SRV + "/UserRegistryFormPost", UserRoutes::registry);
        s.route(StubServer.SRV + "/UserQuery/{id}/{token}", UserRoutes::query);
        for (Iterator<String> it = pages.keys(); it.hasNext();) {
            s.route(it.next(), UserRoutes::page);
        }
    }

    /** POST email (the phone number) and token: LOGIN_SUCCESS with the user's id and token, or ACCOUNT_ERROR. */
    private static Reply login(Request req) throws Exception {
        Users.User user = Users.byAccount(String.valueOf(req.param("email")));
        if (user == null || !user.token.equals(req.param("token"))) {
            return Envelope.error(Envelope.ACCOUNT_ERROR);
        }
        return Envelope.reply(Envelope.LOGIN_SUCCESS, idAndToken(user));
    }

    /** POST email (the phone number) and token: the new user, or REGISTRY_FAILED when the number is taken. */
    private static Reply registry(Request req) throws Exception {
        String phone = req.param("email"), token = req.param("token");
        if (phone == null || phone.isEmpty() || token == null || token.isEmpty()) {
            return Envelope.error(Envelope.PARAMS_ERROR);
        }
        Users.User user = Users.register(phone, token);
        if (user == null) {
            return Envelope.error(Envelope.REGISTRY_FAILED);
        }
        return Envelope.reply(Envelope.REGISTRY_SUCCESS, idAndToken(user));
    }

    /** The record of the user with this id and token; ID_NOT_EXIST for anyone else (a logged-out caller too). */
    private static Reply query(Request req) throws Exception {
        Users.User u = Users.find(req.param("id"), req.param("token"));
        if (u == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        JSONObject user = Envelope.strings("userName", u.userName, "phoneNumber", u.phoneNumber, "email", u.email,
                "address", u.address, "imageUrl", u.imageUrl, "ageGroup", u.ageGroup, "sex", u.sex,
                "registeredDate", u.registeredDate);
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("user", user));
    }

    private static JSONObject idAndToken(Users.User u) throws Exception {
        return new JSONObject().put("user", Envelope.strings("id", u.id, "token", u.token));
    }

    /** The page at the path asked, on whatever host, as plain HTML. */
    private static Reply page(Request req) throws Exception {
        JSONObject p = pages.getJSONObject(req.path);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(p.getString("title"))
                .append("</title></head><body><h3>").append(p.getString("title")).append("</h3>");
        JSONArray text = p.getJSONArray("text");
        for (int i = 0; i < text.length(); i++) {
            html.append("<p>").append(text.getString(i)).append("</p>");
        }
        return Reply.text(200, "text/html", html.append("</body></html>").toString(), StandardCharsets.UTF_8);
    }
}
