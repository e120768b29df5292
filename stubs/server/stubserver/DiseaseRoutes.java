/*
 * Answers the disease routes from one JSON catalogue, which register loads before adding any route
 * and catalogue() then keeps under the class lock. List routes share the builders diseases() and
 * symptoms(), each given a Match test; bySymptom checks the disease's symptoms array as JSON text
 * for the quoted id, so symptom "1" matches ["1","4"] but not ["12"]. In detail, sections past the
 * disease's own texts get the picture URL at index 6, the hospitalText template at 7 and
 * searchText after, each naming the disease. Picture URLs lead to the picture route, which draws a
 * 64 by 48 one-colour PNG, its hue from the name's hash.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes of the stand-in server (see StubServer) for the disease library and self-diagnosis, from the catalogue
 * in data/disease.json: departments, diseases with their detail sections, body parts and symptoms. The library is public,
 * so id and token are not checked. An unknown id answers ID_NOT_EXIST.
 */
public final class DiseaseRoutes {

    private static JSONObject catalogue;

    static void register(StubServer s) throws Exception {
        catalogue();
        s.route(StubServer.SRV + "/Disease/0/{id}/{token}", DiseaseRoutes::gallery);
        s.route(StubServer.SRV + "/DiseaseList/{symptomId}/{id}/{token}", DiseaseRoutes::bySymptom);
        s.route(StubServer.SRV + "/BranchDiseaseList/{branchId}/{id}/{token}", DiseaseRoutes::byBranch);
        s.route(StubServer.SRV + "/SearchDiseaseList", DiseaseRoutes::searchDiseases);
        s.route(StubServer.SRV + "/DiseaseDetail/{diseaseId}/{id}/{token}", DiseaseRoutes::detail);
        s.route("/disease/img/{name}", DiseaseRoutes::picture);
        s.route("/api/users/", DiseaseRoutes::bodies);
        s.route(StubServer.SRV + "/Symptoms/{bodyID}/{id}/{token}", DiseaseRoutes::symptoms);
        s.route(StubServer.SRV + "/SearchSymptomsList", DiseaseRoutes::searchSymptoms);
    }

    private static synchronized JSONObject catalogue() throws Exception {
        if (catalogue == null) {
            catalogue = new JSONObject(StubServer.data("disease.json"));
        }
        return catalogue;
    }

    /** The disease with this id (its id, name, text, type, ...), or null; for other areas that name diseases by id. */
    public static JSONObject disease(String id) throws Exception {
        return find(catalogue().getJSONArray("diseases"), "id", id);
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static String pictureUrl(Request req, JSONObject d) throws Exception {
        return "http://" + req.host + "/disease/img/" + d.getString("id") + ".png";
    }

    /** Departments (type 3) and diseases (their type 1 or 2), as the library's tabs show them. */
    private static Reply gallery(Request req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray departments = catalogue().getJSONArray("departments");
        for (int i = 0; i < departments.length(); i++) {
            JSONObject b = departments.getJSONObject(i);
            out.put(Envelope.strings("type", "3", "name", b.getString("name"), "text", b.getString("text"), "id", b.getString("id")));
        }
        JSONArray diseases = catalogue().getJSONArray("diseases");
        for (int i = 0; i < diseases.length(); i++) {
            JSONObject d = diseases.getJSONObject(i);
            out.put(Envelope.strings("type", d.getString("type"), "name", d.getString("name"), "text", d.getString("text"), "id", d.getString("id")));
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("disease", out));
    }

    private interface Match {
        boolean test(JSONObject disease) throws Exception;
    }

    private static Reply diseases(Request req, Match match) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray diseases = catalogue().getJSONArray("diseases");
        for (int i = 0; i < diseases.length(); i++) {
            JSONObject d = diseases.getJSONObject(i);
            if (match.test(d)) {
                out.put(Envelope.strings("name", d.getString("name"), "id", d.getString("id"), "imageUrl", pictureUrl(req, d),
                        "text", d.getString("text"), "type", d.getString("type"), "progress", d.getString("progress"),
                        "timestamp", d.getString("timestamp")));
            }
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("disease", out));
    }

    private static Reply bySymptom(Request req) throws Exception {
        String symptom = req.param("symptomId");
        if (find(catalogue().getJSONArray("symptoms"), "id", symptom) == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        return diseases(req, d -> d.getJSONArray("symptoms").toString().contains("\"" + symptom + "\""));
    }

    private static Reply byBranch(Request req) throws Exception {
        String branch = req.param("branchId");
        if (find(catalogue().getJSONArray("departments"), "id", branch) == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        return diseases(req, d -> d.getString("branch").equals(branch));
    }

    /** POST keyword, id, token: the diseases whose name or text holds the keyword. */
    private static Reply searchDiseases(Request req) throws Exception {
        String keyword = req.param("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            return Envelope.error(Envelope.PARAMS_ERROR);
        }
        String k = keyword.trim();
        return diseases(req, d -> d.getString("name").contains(k) || d.getString("text").contains(k));
    }

    /** The sections in the order the detail screen reads them: six texts, the picture URL, nearby hospitals, web search. */
    private static Reply detail(Request req) throws Exception {
        JSONObject d = disease(req.param("diseaseId"));
        if (d == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        JSONArray titles = catalogue().getJSONArray("sections");
        JSONArray texts = d.getJSONArray("detail");
        String name = d.getString("name");
        JSONArray out = new JSONArray();
        for (int i = 0; i < titles.length(); i++) {
            String text = i < texts.length() ? texts.getString(i)
                    : i == 6 ? pictureUrl(req, d)
                    : catalogue().getString(i == 7 ? "hospitalText" : "searchText").replace("{name}", name);
            out.put(Envelope.strings("title", titles.getString(i), "detail_text", text));
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("detail", out));
    }

    /** A small plain picture of a known disease, its colour taken from the id. */
    private static Reply picture(Request req) throws Exception {
        String name = req.param("name");
        if (!name.endsWith(".png") || disease(name.substring(0, name.length() - 4)) == null) {
            return Reply.text(404, "text/plain", "Not Found", StandardCharsets.UTF_8);
        }
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f)).getRGB();
        for (int i = 0; i < 64 * 48; i++) {
            img.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private static Reply bodies(Request req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray bodies = catalogue().getJSONArray("bodies");
        for (int i = 0; i < bodies.length(); i++) {
            JSONObject b = bodies.getJSONObject(i);
            out.put(Envelope.strings("CnName", b.getString("CnName"), "bodyID", b.getString("bodyID")));
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("body", out));
    }

    private static Reply symptoms(Request req, Match match) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray symptoms = catalogue().getJSONArray("symptoms");
        for (int i = 0; i < symptoms.length(); i++) {
            JSONObject s = symptoms.getJSONObject(i);
            if (match.test(s)) {
                out.put(Envelope.strings("id", s.getString("id"), "type", s.getString("body"), "name", s.getString("name"),
                        "timestamp", s.getString("timestamp"), "imageUrl", ""));
            }
        }
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("symptoms", out));
    }

    private static Reply symptoms(Request req) throws Exception {
        String body = req.param("bodyID");
        if (find(catalogue().getJSONArray("bodies"), "bodyID", body) == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        return symptoms(req, s -> s.getString("body").equals(body));
    }

    /** POST keyword, id, token: the symptoms whose name holds the keyword. */
    private static Reply searchSymptoms(Request req) throws Exception {
        String keyword = req.param("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            return Envelope.error(Envelope.PARAMS_ERROR);
        }
        String k = keyword.trim();
        return symptoms(req, s -> s.getString("name").contains(k));
    }
}
