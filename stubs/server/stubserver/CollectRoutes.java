package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes of the stand-in server (see StubServer) for the user's collection: each user's collected items in
 * memory, as type and id (type 1 a disease of DiseaseRoutes, 0 a hospital and 3 a pharmacy of HospitalRoutes). A listed
 * item carries the name and text of its disease (its text) or hospital or pharmacy (its address).
 */
public final class CollectRoutes {

    /** User id to the items collected, each {type, id}, in the order added. */
    private static final Map<String, List<String[]>> COLLECTIONS = new HashMap<>();

    static void register(StubServer s) {
        s.route(StubServer.SRV + "/AddCollection", CollectRoutes::add);
        s.route(StubServer.SRV + "/Collection/{id}/{token}", CollectRoutes::list);
    }

    /** The item of this type and id with its name and text, or null when there is none. */
    private static JSONObject item(String type, String id) throws Exception {
        if ("1".equals(type)) {
            JSONObject d = DiseaseRoutes.disease(id);
            return d == null ? null : Envelope.strings("name", d.getString("name"), "text", d.getString("text"), "type", type, "id", id);
        }
        JSONObject p = HospitalRoutes.place(id);
        return p == null || !p.getString("type").equals(type) ? null
                : Envelope.strings("name", p.getString("name"), "text", p.getString("address"), "type", type, "id", id);
    }

    private static JSONObject collection(String userId) throws Exception {
        JSONArray out = new JSONArray();
        synchronized (COLLECTIONS) {
            for (String[] i : COLLECTIONS.getOrDefault(userId, List.of())) {
                out.put(item(i[0], i[1]));
            }
        }
        return new JSONObject().put("collection", out);
    }

    /** POST userId, token, type, id: ADDDATA_SUCCESS, or ID_EXIST for an item already there; both with the collection. */
    private static Reply add(Request req) throws Exception {
        Users.User user = Users.find(req.param("userId"), req.param("token"));
        if (user == null) {
            return Envelope.error(Envelope.ADDDATA_FAILED);
        }
        String type = req.param("type"), id = req.param("id");
        if (!"1".equals(type) && !"0".equals(type) && !"3".equals(type)) {
            return Envelope.error(Envelope.TYPE_ERROR);
        }
        if (item(type, id) == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        int code = Envelope.ADDDATA_SUCCESS;
        synchronized (COLLECTIONS) {
            List<String[]> items = COLLECTIONS.computeIfAbsent(user.id, k -> new ArrayList<>());
            for (String[] i : items) {
                if (i[0].equals(type) && i[1].equals(id)) {
                    code = Envelope.ID_EXIST;
                }
            }
            if (code == Envelope.ADDDATA_SUCCESS) {
                items.add(new String[] { type, id });
            }
        }
        return Envelope.reply(code, collection(user.id));
    }

    /** GET (over https): the user's items; an unknown user answers ID_NOT_EXIST. */
    private static Reply list(Request req) throws Exception {
        Users.User user = Users.find(req.param("id"), req.param("token"));
        if (user == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, collection(user.id));
    }
}
