package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes of the stand-in server (see StubServer) for the medical archives: each user's records (type "1"
 * treatment, "2" condition; name, text = treatment and drugs, effect), kept in memory with the time the server received
 * them. The store below is public so that other routes (patients) and tests can read it.
 */
public final class ArchivesRoutes {

    /** One record. */
    public static final class Record {
        public String daid, urid, type, name, text, effect, title = "", timestamp;
    }

    private static final Map<String, Record> BY_DAID = new LinkedHashMap<>();

    /** Every record, newest first. */
    public static synchronized List<Record> all() {
        List<Record> out = new ArrayList<>(BY_DAID.values());
        Collections.reverse(out);
        return out;
    }

    /** The records of one user, newest first. */
    public static synchronized List<Record> of(String userId) {
        List<Record> out = new ArrayList<>();
        for (Record r : all()) {
            if (r.urid.equals(userId)) {
                out.add(r);
            }
        }
        return out;
    }

    public static synchronized Record byDaid(String daid) {
        return daid == null ? null : BY_DAID.get(daid);
    }

    /** Adds a record for the user, as the server does on AddArchivesFromPost. */
    public static synchronized Record add(String userId, String type, String name, String text, String effect) {
        Record r = new Record();
        r.daid = String.valueOf(BY_DAID.size() + 1);
        r.urid = userId;
        r.type = type;
        r.name = name;
        r.text = text;
        r.effect = effect;
        r.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        BY_DAID.put(r.daid, r);
        return r;
    }

    static void register(StubServer s) {
        s.route(StubServer.SRV + "/Archives/0/{id}/{token}", ArchivesRoutes::list);
        s.route(StubServer.SRV + "/AddArchivesFromPost", ArchivesRoutes::addPost);
        s.route(StubServer.SRV + "/UpdateArchivesFromPost", ArchivesRoutes::updatePost);
    }

    /** The caller's records, newest first; an unknown caller gets ID_NOT_EXIST. */
    private static Reply list(Request req) throws Exception {
        Users.User user = Users.find(req.param("id"), req.param("token"));
        if (user == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        JSONArray out = new JSONArray();
        for (Record r : of(user.id)) {
            out.put(Envelope.strings("daid", r.daid, "type", r.type, "name", r.name, "text", r.text, "effect", r.effect,
                    "title", r.title, "timestamp", r.timestamp));
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("archives", out));
    }

    /**
     * The checks of add and update: an unknown urid/token gets ID_NOT_EXIST, a type other than "1"/"2" TYPE_ERROR, an
     * empty name or text CONTENT_EMPTY_ERROR; null when the fields are fine.
     */
    private static Reply refused(Request req, Users.User user) throws Exception {
        if (user == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        if (!"1".equals(req.param("type")) && !"2".equals(req.param("type"))) {
            return Envelope.error(Envelope.TYPE_ERROR);
        }
        if (isEmpty(req.param("name")) || isEmpty(req.param("text"))) {
            return Envelope.error(Envelope.CONTENT_EMPTY_ERROR);
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** POST urid, token, type, name, text, effect: ADDDATA_SUCCESS. */
    private static Reply addPost(Request req) throws Exception {
        Users.User user = Users.find(req.param("urid"), req.param("token"));
        Reply refused = refused(req, user);
        if (refused != null) {
            return refused;
        }
        add(user.id, req.param("type"), req.param("name"), req.param("text"), orEmpty(req.param("effect")));
        return Envelope.reply(Envelope.ADDDATA_SUCCESS, null);
    }

    /** POST daid and the fields of add: UPDATEDATA_SUCCESS; an unknown daid ID_NOT_EXIST, another user's UPDATEDATA_FAILED. */
    private static Reply updatePost(Request req) throws Exception {
        Users.User user = Users.find(req.param("urid"), req.param("token"));
        Reply refused = refused(req, user);
        if (refused != null) {
            return refused;
        }
        synchronized (ArchivesRoutes.class) {
            Record r = byDaid(req.param("daid"));
            if (r == null) {
                return Envelope.error(Envelope.ID_NOT_EXIST);
            }
            if (!r.urid.equals(user.id)) {
                return Envelope.error(Envelope.UPDATEDATA_FAILED);
            }
            r.type = req.param("type");
            r.name = req.param("name");
            r.text = req.param("text");
            r.effect = orEmpty(req.param("effect"));
        }
        return Envelope.reply(Envelope.UPDATEDATA_SUCCESS, null);
    }
}
