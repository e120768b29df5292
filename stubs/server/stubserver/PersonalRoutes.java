package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes of the stand-in server (see StubServer) for the personal center: the sections of a user's personal
 * center (data/personal.json) with their icons, and the update of a user's record in Users, keeping an uploaded photo
 * in memory and serving it at the record's imageUrl.
 */
public final class PersonalRoutes {

    private static JSONArray sections;
    private static final Map<String, byte[]> PHOTOS = new HashMap<>();

    static void register(StubServer s) throws Exception {
        sections = new JSONObject(StubServer.data("personal.json")).getJSONArray("personal");
        s.route("/api/presonal/users/{id}/list", PersonalRoutes::list);
        s.route("/api/presonal/img/{name}", PersonalRoutes::icon);
        s.route(StubServer.SRV + "/UserUpdateFormPost", PersonalRoutes::update);
        s.route("/upload/users/{file}", PersonalRoutes::photo);
    }

    /** GET ?userId&token: the sections in the order the app's screen takes them; an unknown user gets ID_NOT_EXIST. */
    private static Reply list(Request req) throws Exception {
        if (Users.find(req.param("id"), req.param("token")) == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject p = sections.getJSONObject(i);
            out.put(Envelope.strings("name", p.getString("name"),
                    "imageUrl", "http://" + req.host + "/api/presonal/img/" + p.getString("icon") + ".png"));
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("personal", out));
    }

    /** A plain square icon, its colour taken from its name. */
    private static Reply icon(Request req) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((req.param("name").hashCode() & 0xff) / 255f, 0.5f, 0.85f)).getRGB();
        for (int i = 0; i < 48 * 48; i++) {
            img.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    /**
     * POST (form or multipart) id, phonenumber, name, agegroup, email, address, city, postalcode, weiboaccountid, sex and
     * an optional photo "img": the user's record takes them (postalcode and weiboaccountid are not kept). An unknown id
     * gets ID_NOT_EXIST, a missing field PARAMS_ERROR, a phone number of another user ID_EXIST.
     */
    private static Reply update(Request req) throws Exception {
        synchronized (Users.class) {
            return updateUser(req);
        }
    }

    private static Reply updateUser(Request req) throws Exception {
        Users.User user = Users.byId(req.param("id"));
        if (user == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        for (String field : new String[] {"phonenumber", "name", "agegroup", "email", "address", "city", "sex"}) {
            if (req.param(field) == null) {
                return Envelope.error(Envelope.PARAMS_ERROR);
            }
        }
        Users.User owner = Users.byAccount(req.param("phonenumber"));
        if (owner != null && owner != user) {
            return Envelope.error(Envelope.ID_EXIST);
        }
        user.phoneNumber = req.param("phonenumber");
        user.userName = req.param("name");
        user.ageGroup = req.param("agegroup");
        user.email = req.param("email");
        user.address = req.param("address");
        user.city = req.param("city");
        user.sex = req.param("sex");
        Request.Upload img = req.files.get("img");
        if (img != null) {
            // a new name for each photo, so that a cached old one is not shown
            String file;
            synchronized (PHOTOS) {
                file = user.id + "_" + (PHOTOS.size() + 1) + ".jpg";
                PHOTOS.put(file, img.data());
            }
            user.imageUrl = "http://" + req.host + "/upload/users/" + file;
        }
        return Envelope.reply(Envelope.UPDATEDATA_SUCCESS, null);
    }

    /** A photo kept by update. */
    private static Reply photo(Request req) throws Exception {
        byte[] data;
        synchronized (PHOTOS) {
            data = PHOTOS.get(req.param("file"));
        }
        return data == null ? Reply.text(404, "text/plain", "Not Found", StandardCharsets.UTF_8)
                : new Reply(200, "image/jpeg", data);
    }
}
