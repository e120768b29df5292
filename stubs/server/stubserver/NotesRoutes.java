package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes of the stand-in server (see StubServer) for notifications, health tips and feedback: a user's
 * notifications and the health tips (data/notes.json), their pictures, and the feedback sent over https, kept in memory.
 */
public final class NotesRoutes {

    /** One feedback as the server received it. */
    public record Feedback(String userId, String model, String type, String content) {}

    private static JSONObject notes;
    private static final List<Feedback> FEEDBACK = new ArrayList<>();

    /** The feedback received so far, oldest first. */
    public static synchronized List<Feedback> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    static void register(StubServer s) throws Exception {
        notes = new JSONObject(StubServer.data("notes.json"));
        s.route(StubServer.SRV + "/Notification/0/{id}/{token}", NotesRoutes::notifications);
        s.route(StubServer.SRV + "/HealthTips/{id}/{token}", NotesRoutes::healthTips);
        s.route(StubServer.SRV + "/FeekBack", NotesRoutes::feedBack);
        s.route("/notes/img/{name}", NotesRoutes::picture);
    }

    /** The notifications sent to every user ("to": "*") and those sent to this user's phone number. */
    private static Reply notifications(Request req) throws Exception {
        Users.User user = Users.find(req.param("id"), req.param("token"));
        if (user == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        JSONArray all = notes.getJSONArray("notification"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.getString("to").equals("*") || n.getString("to").equals(user.phoneNumber)) {
                out.put(Envelope.strings("name", n.getString("name"), "text", n.getString("text"),
                        "timestamp", n.getString("timestamp"), "imageUrl", "http://" + req.host + "/notes/img/note" + i + ".png"));
            }
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("notification", out));
    }

    /** Every health tip, for any caller; each picture is on the host asked. */
    private static Reply healthTips(Request req) throws Exception {
        JSONArray all = notes.getJSONArray("reminder"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            out.put(Envelope.strings("title", t.getString("title"), "id", t.getString("id"),
                    "imageUrl", "http://" + req.host + "/notes/img/tip" + t.getString("id") + ".png", "source", t.getString("source"),
                    "text", t.getString("text"), "type", t.getString("type"), "timestamp", t.getString("timestamp")));
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("reminder", out));
    }

    /** POST model, content, type, id, token: kept with its user; an unknown user gets FEEDBACK_FAILED. */
    private static Reply feedBack(Request req) throws Exception {
        Users.User user = Users.find(req.param("id"), req.param("token"));
        if (user == null) {
            return Envelope.error(Envelope.FEEDBACK_FAILED);
        }
        synchronized (NotesRoutes.class) {
            FEEDBACK.add(new Feedback(user.id, req.param("model"), req.param("type"), req.param("content")));
        }
        return Envelope.reply(Envelope.FEEDBACK_SUCCESS, null);
    }

    /** A plain square picture, its colour taken from its name. */
    private static Reply picture(Request req) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((req.param("name").hashCode() & 0xff) / 255f, 0.4f, 0.9f)).getRGB();
        for (int i = 0; i < 64 * 64; i++) {
            img.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }
}
