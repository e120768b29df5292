package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes of the stand-in server (see StubServer) for the app's start: the weather of a city (data/weather.json),
 * the client upgrade record and its download (data/upgrade.json), and the outside IP-location page (data/iplocation.json).
 */
public final class StartRoutes {

    private static JSONObject weather, upgrade;
    private static JSONArray ipTable;
    private static String offeredVersion;

    /** The version ClientDownload offers; null goes back to data/upgrade.json. */
    public static synchronized void setUpgradeVersion(String version) {
        offeredVersion = version;
    }

    private static synchronized String upgradeVersion() throws Exception {
        return offeredVersion != null ? offeredVersion : upgrade.getString("upgradeVersion");
    }

    static void register(StubServer s) throws Exception {
        weather = new JSONObject(StubServer.data("weather.json"));
        upgrade = new JSONObject(StubServer.data("upgrade.json"));
        ipTable = new JSONArray(StubServer.data("iplocation.json"));
        s.route(StubServer.SRV + "/Weather", StartRoutes::weather);
        s.route("/weather/img/{name}", StartRoutes::weatherIcon);
        s.route(StubServer.SRV + "/ClientDownload/{id}/{token}", StartRoutes::clientDownload);
        s.route("/download/jalrirex_update.apk", StartRoutes::apk);
        s.route("counter.sina.com.cn/ip", StartRoutes::ipLocation);
    }

    /** POST city (with or without a trailing 市). */
    private static Reply weather(Request req) throws Exception {
        String city = req.param("city");
        if (city == null || city.trim().isEmpty()) {
            return Envelope.error(Envelope.PARAMS_ERROR);
        }
        city = city.trim().replaceFirst("市$", "");
        JSONObject w = weather.optJSONObject(city);
        if (w == null) {
            return Envelope.error(Envelope.ID_NOT_EXIST);
        }
        JSONObject out = Envelope.strings("city", city, "ptime", w.getString("ptime"), "cityid", w.getString("cityid"),
                "temp2", w.getString("temp2"), "temp1", w.getString("temp1"), "weather", w.getString("weather"),
                "img2", "http://" + req.host + "/weather/img/" + w.getString("img") + ".png");
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("weather", out));
    }

    /** A plain square icon, its colour taken from the icon's name. */
    private static Reply weatherIcon(Request req) throws Exception {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((req.param("name").hashCode() & 0xff) / 255f, 0.5f, 0.9f)).getRGB();
        for (int i = 0; i < 32 * 32; i++) {
            img.setRGB(i % 32, i / 32, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    /** The upgrade record for any caller, logged in or not; the download URL is on the host asked. */
    private static Reply clientDownload(Request req) throws Exception {
        JSONObject record = Envelope.strings("upgradeVersion", upgradeVersion(),
                "introductionUpgrade", upgrade.getString("introductionUpgrade"),
                "downClientUrl", "http://" + req.host + "/download/jalrirex_update.apk",
                "timestamp", upgrade.getString("timestamp"));
        return Envelope.reply(Envelope.QUERYDATA_SUCCESS, new JSONObject().put("upgrade", record));
    }

    /** A zip archive (as an apk is) holding the offered version, some 30 KB. */
    private static Reply apk(Request req) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("jalrirex " + upgradeVersion() + "\n").repeat(2048).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/vnd.android.package-archive", buf.toByteArray());
    }

    /** The address whose location the IP-location page gives instead of the caller's (a test sets it), or null. */
    public static volatile String locatedAddress;

    /**
     * The caller's location as five quoted fields in GB2312: address, country (or 保留地址 for a loopback or private
     * caller), province, city, district. A public address missing from the table gets an empty page.
     */
    private static Reply ipLocation(Request req) throws Exception {
        String ip = locatedAddress != null ? locatedAddress : req.remoteAddress;
        InetAddress a = InetAddress.getByName(ip);
        String fields = null;
        if (a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress() || a.isAnyLocalAddress()) {
            fields = "\"保留地址\", \"\", \"\", \"\"";
        }
        for (int i = 0; fields == null && i < ipTable.length(); i++) {
            JSONObject row = ipTable.getJSONObject(i);
            if (ip.startsWith(row.getString("prefix"))) {
                fields = "\"中国\", \"" + row.getString("province") + "\", \"" + row.getString("city") + "\", \""
                        + row.getString("district") + "\"";
            }
        }
        String page = fields == null ? "" : "var ILData = new Array(\"" + ip + "\", " + fields + ");\n";
        return Reply.text(200, "text/html", page, Charset.forName("GB2312"));
    }
}
