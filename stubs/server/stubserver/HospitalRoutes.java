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
 * Routes of the stand-in server (see StubServer) for nearby hospitals and pharmacies, their details and the rankings,
 * from data/hospitals.json. Places are public, so id and token are not checked. lat/lng there are in the
 * app's frame (as LocationInfo holds them), so distances are taken straight from mlat/mlng. A place is in a city when
 * the posted city text ("广州", "广东省广州市", "上海市黄浦区", "香港") contains the place's city.
 */
public final class HospitalRoutes {

    private static JSONObject data;

    static void register(StubServer s) throws Exception {
        data();
        s.route(StubServer.SRV + "/NearHospitalFromPost", HospitalRoutes::near);
        s.route(StubServer.SRV + "/NearHospitalFromPostTV", HospitalRoutes::ofCity);
        s.route(StubServer.SRV + "/SearchNearList", HospitalRoutes::search);
        s.route(StubServer.SRV + "/NearHospitalDetail/{itemId}/{type}/{id}/{token}", HospitalRoutes::detail);
        s.route(StubServer.SRV + "/Rankings", HospitalRoutes::rankings);
        s.route("/hospital/img/{name}", HospitalRoutes::picture);
    }

    private static synchronized JSONObject data() throws Exception {
        if (data == null) {
            data = new JSONObject(StubServer.data("hospitals.json"));
        }
        return data;
    }

    /** The hospital or pharmacy with this id (its id, type, name, address, ...), or null; for other areas. */
    public static JSONObject place(String id) throws Exception {
        JSONArray places = data().getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("id").equals(id)) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    /** Metres between two points (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static double metres(JSONObject p, double lat, double lng) throws Exception {
        return metres(lat, lng, Double.parseDouble(p.getString("lat")), Double.parseDouble(p.getString("lng")));
    }

    /** A place as the app's parsers read it, every value a string. */
    static JSONObject entry(Request req, JSONObject p, String distance, String numberid) throws Exception {
        JSONObject e = Envelope.strings("distance", distance, "numberid", numberid, "latOffset", "0.00588", "lngOffset", "0.0064",
                "imageUrl", "http://" + req.host + "/hospital/img/" + p.getString("id") + ".png");
        for (String k : new String[] { "id", "type", "name", "province", "district", "address", "phoneNumber", "lat", "lng", "level",
                "character", "transport", "medicare", "hospitalHomePage", "validUntil", "introduction" }) {
            e.put(k, p.getString(k));
        }
        return e;
    }

    private static boolean inCity(JSONObject p, String city) throws Exception {
        return city.contains(p.getString("city"));
    }

    private static Reply list(List<JSONObject> near) throws Exception {
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("near", new JSONArray(near)));
    }

    /** POST mlat, mlng, la (metres), city: the places of the city within la metres, nearest first. */
    private static Reply near(Request req) throws Exception {
        double lat, lng, la;
        try {
            lat = Double.parseDouble(req.param("mlat"));
            lng = Double.parseDouble(req.param("mlng"));
            la = Double.parseDouble(req.param("la"));
        } catch (RuntimeException e) {
            return Envelope.error(Envelope.PARAMS_ERROR);
        }
        String city = req.param("city") == null ? "" : req.param("city").trim();
        List<double[]> within = new ArrayList<>(); // {metres, index}
        JSONArray places = data().getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double d = metres(p, lat, lng);
            if (d <= la && (city.isEmpty() || inCity(p, city))) {
                within.add(new double[] { d, i });
            }
        }
        within.sort((a, b) -> Double.compare(a[0], b[0]));
        List<JSONObject> found = new ArrayList<>();
        for (double[] w : within) {
            found.add(entry(req, places.getJSONObject((int) w[1]), String.valueOf(Math.round(w[0])), "0"));
        }
        return list(found);
    }

    /** POST city (mlat, mlng, la are "0"): the places of that city; no distance. */
    private static Reply ofCity(Request req) throws Exception {
        String city = req.param("city") == null ? "" : req.param("city").trim();
        if (city.isEmpty()) {
            return Envelope.error(Envelope.PARAMS_ERROR);
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = data().getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (inCity(places.getJSONObject(i), city)) {
                found.add(entry(req, places.getJSONObject(i), "0", "0"));
            }
        }
        return list(found);
    }

    /** POST keyword (also id, token, mlat, mlng, la, city): places whose name or address holds the keyword, anywhere. */
    private static Reply search(Request req) throws Exception {
        String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
        if (keyword.isEmpty()) {
            return Envelope.error(Envelope.CONTENT_EMPTY_ERROR);
        }
        double lat = 0, lng = 0;
        try {
            lat = Double.parseDouble(req.param("mlat"));
            lng = Double.parseDouble(req.param("mlng"));
        } catch (RuntimeException e) {
            // no location: no distance
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = data().getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            if (p.getString("name").contains(keyword) || p.getString("address").contains(keyword)) {
                long d = lat == 0 && lng == 0 ? 0 : Math.round(metres(p, lat, lng));
                found.add(entry(req, p, String.valueOf(d), "0"));
            }
        }
        return list(found);
    }

    /** GET: the one place with its doctorList; an unknown id answers ID_NOT_EXIST. */
    private static Reply detail(Request req) throws Exception {
        JSONObject p = place(req.param("itemId"));
        if (p == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        JSONObject e = entry(req, p, "0", "0");
        JSONArray doctors = new JSONArray();
        JSONArray ds = p.getJSONArray("doctors");
        for (int i = 0; i < ds.length(); i++) {
            doctors.put(Envelope.strings("ysid", ds.getJSONObject(i).getString("ysid"), "dname", ds.getJSONObject(i).getString("dname")));
        }
        e.put("doctorList", doctors);
        return list(List.of(e));
    }

    /** GET: the overall ranking, in the layout of the app's rankings assets. */
    private static Reply rankings(Request req) throws Exception {
        JSONObject overall = data().getJSONObject("rankings").getJSONObject("overall");
        JSONArray ids = overall.getJSONArray("ids");
        JSONArray hospitals = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            hospitals.put(entry(req, place(String.valueOf(ids.get(i))), "0", String.valueOf(i + 1)));
        }
        JSONObject rank = new JSONObject().put("title", overall.getString("title")).put("hospitalList", hospitals);
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("rank", new JSONArray().put(rank)));
    }

    /** A plain square picture, its colour taken from the name. */
    private static Reply picture(Request req) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((req.param("name").hashCode() & 0xff) / 255f, 0.4f, 0.9f)).getRGB();
        for (int i = 0; i < 48 * 48; i++) {
            img.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }
}
