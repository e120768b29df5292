package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes of the stand-in server (see StubServer) for similar patients, following and comments. A patient is
 * another user's medical record (ArchivesRoutes' store) with that user's profile (Users). Follows and comments are kept
 * in memory. The categories of similarpatientsNew, each returned with its own number as the entries' type:
 * 1 相似 the records naming a disease that the asking user's records name; 0 系统分配 every other user's records;
 * 3 咨询返回 the records of users who commented on the asking user's records; 4 预约面议 the records of users the
 * asking user follows. The store (comments, follows) is public so that tests can read and seed it.
 */
public final class PatientsRoutes {

    /** One comment on a record. */
    public record Comment(String cmid, String daid, String urid, String text, String timestamp) {}

    private static final List<Comment> COMMENTS = new ArrayList<>();
    /** Follower id to the ids followed. */
    private static final Map<String, Set<String>> FOLLOWING = new HashMap<>();

    /** The comments on a record, newest first. */
    public static synchronized List<Comment> comments(String daid) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : COMMENTS) {
            if (c.daid.equals(daid)) {
                out.add(0, c);
            }
        }
        return out;
    }

    /** Adds a comment by user urid on record daid, made now. */
    public static synchronized Comment addComment(String daid, String urid, String text) {
        Comment c = new Comment(String.valueOf(COMMENTS.size() + 1), daid, urid, text,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        COMMENTS.add(c);
        return c;
    }

    /** Makes follower follow followed; false when already so or when they are the same user. */
    public static synchronized boolean follow(String follower, String followed) {
        return !follower.equals(followed) && FOLLOWING.computeIfAbsent(follower, k -> new HashSet<>()).add(followed);
    }

    public static synchronized boolean follows(String follower, String followed) {
        return FOLLOWING.getOrDefault(follower, Set.of()).contains(followed);
    }

    /** How many users follow this one. */
    public static synchronized int followers(String userId) {
        int n = 0;
        for (Set<String> followed : FOLLOWING.values()) {
            n += followed.contains(userId) ? 1 : 0;
        }
        return n;
    }

    private static synchronized boolean unfollow(String follower, String followed) {
        return FOLLOWING.getOrDefault(follower, new HashSet<>()).remove(followed);
    }

    static void register(StubServer s) {
        s.route(StubServer.SRV + "/similarpatientsNew/{cat}/{id}/{token}", PatientsRoutes::patients);
        s.route(StubServer.SRV + "/Attention/{act}/{id}/{token}/{target}", PatientsRoutes::attention);
        s.route(StubServer.SRV + "/CommentNew/{daid}/{type}/{id}/{token}", PatientsRoutes::commentList);
        s.route(StubServer.SRV + "/AddCommentNew", PatientsRoutes::addComment);
    }

    /** Whether a record of another user belongs in the asking user's category. */
    private static boolean inCategory(String cat, Users.User me, ArchivesRoutes.Record r) {
        switch (cat) {
            case "1":
                for (ArchivesRoutes.Record mine : ArchivesRoutes.of(me.id)) {
                    if (mine.name.trim().equals(r.name.trim())) {
                        return true;
                    }
                }
                return false;
            case "0":
                return true;
            case "3":
                for (ArchivesRoutes.Record mine : ArchivesRoutes.of(me.id)) {
                    for (Comment c : comments(mine.daid)) {
                        if (c.urid.equals(r.urid)) {
                            return true;
                        }
                    }
                }
                return false;
            default: // "4"
                return follows(me.id, r.urid);
        }
    }

    /** The patients of a category (see the class comment); an unknown caller gets ID_NOT_EXIST, another category TYPE_ERROR. */
    private static Reply patients(Request req) throws Exception {
        Users.User me = Users.find(req.param("id"), req.param("token"));
        if (me == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        String cat = req.param("cat");
        if (!Set.of("0", "1", "3", "4").contains(cat)) {
            return Envelope.error(Envelope.TYPE_ERROR);
        }
        JSONArray out = new JSONArray();
        for (ArchivesRoutes.Record r : ArchivesRoutes.all()) {
            Users.User u = Users.byId(r.urid);
            if (u == null || u == me || !inCategory(cat, me, r)) {
                continue;
            }
            out.put(Envelope.strings("sex", u.sex, "city", u.city, "userName", u.userName, "updateDate", r.timestamp,
                    "imageUrl", u.imageUrl, "email", u.email, "age", u.ageGroup, "type", cat, "daid", r.daid, "id", u.id,
                    "diseaseName", r.name, "effect", r.effect, "text", r.text,
                    "isFollow", follows(me.id, u.id) ? "1" : "0", "isFollowCount", String.valueOf(followers(u.id)),
                    "isArchiveCount", String.valueOf(ArchivesRoutes.of(u.id).size()),
                    "isCommentCount", String.valueOf(comments(r.daid).size()))
                    .put("collect", new JSONArray()));
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("patients", out));
    }

    /**
     * act 1 follows the target user (ADDATTENTION_SUCCESS; already followed or oneself ADDATTENTION_FAILED), act 2
     * unfollows (UNATTENTION_SUCCESS; not followed UNATTENTION_FAILED); an unknown caller or target ID_NOT_EXIST.
     * The response holds an empty patients list, as the app's parser wants one.
     */
    private static Reply attention(Request req) throws Exception {
        Users.User me = Users.find(req.param("id"), req.param("token"));
        Users.User target = Users.byId(req.param("target"));
        if (me == null || target == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        JSONObject response = new JSONObject().put("patients", new JSONArray());
        if ("1".equals(req.param("act"))) {
            return follow(me.id, target.id) ? Envelope.reply(Envelope.ADDATTENTION_SUCCESS, response)
                    : Envelope.error(Envelope.ADDATTENTION_FAILED);
        }
        if ("2".equals(req.param("act"))) {
            return unfollow(me.id, target.id) ? Envelope.reply(Envelope.UNATTENTION_SUCCESS, response)
                    : Envelope.error(Envelope.UNATTENTION_FAILED);
        }
        return Envelope.error(Envelope.PARAMS_ERROR);
    }

    private static JSONObject commentsOf(String daid) throws Exception {
        JSONArray out = new JSONArray();
        for (Comment c : comments(daid)) {
            Users.User u = Users.byId(c.urid);
            out.put(Envelope.strings("name", u.userName, "urid", c.urid, "imageUrl", u.imageUrl, "text", c.text,
                    "cmid", c.cmid, "timestamp", c.timestamp));
        }
        return new JSONObject().put("comments", out);
    }

    /** The comments on record daid, newest first; an unknown caller or record gets ID_NOT_EXIST. */
    private static Reply commentList(Request req) throws Exception {
        if (Users.find(req.param("id"), req.param("token")) == null || ArchivesRoutes.byDaid(req.param("daid")) == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, commentsOf(req.param("daid")));
    }

    /**
     * POST daid, type, urid, token, comment: ADDDATA_SUCCESS with the record's comments; an unknown user or record
     * ID_NOT_EXIST, an empty comment CONTENT_EMPTY_ERROR, one over 140 characters CONTENT_LENGTH_ERROR.
     */
    private static Reply addComment(Request req) throws Exception {
        Users.User me = Users.find(req.param("urid"), req.param("token"));
        String daid = req.param("daid"), text = req.param("comment");
        if (me == null || ArchivesRoutes.byDaid(daid) == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        if (text == null || text.trim().isEmpty()) {
            return Envelope.error(Envelope.CONTENT_EMPTY_ERROR);
        }
        if (text.length() > 140) {
            return Envelope.reply(Envelope.CONTENT_LENGTH_ERROR, "输入内容太长，请确认不超过140字！", null);
        }
        addComment(daid, me.id, text);
        return Envelope.reply(Envelope.ADDDATA_SUCCESS, commentsOf(daid));
    }
}
