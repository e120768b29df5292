package stubserver;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request to the stand-in server (see StubServer), parsed from its request line, headers and body. */
public final class Request {

    /** A file sent in a multipart/form-data body. */
    public record Upload(String filename, String contentType, byte[] data) {}

    public final String method;
    public final String host;
    /** The path as sent, e.g. /WcfRestDataSrv/MHDoctorSrv/Weather; segments holds its decoded parts after the first "/". */
    public final String path;
    public final List<String> segments = new ArrayList<>();
    public final Map<String, String> pathParams = new LinkedHashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public final Map<String, String> headers;
    /** Address of the connecting peer (the app's JVM, so a loopback address). */
    public final String remoteAddress;

    Request(String method, String target, Map<String, String> headers, byte[] body, String remoteAddress) {
        this.method = method;
        this.headers = headers;
        this.remoteAddress = remoteAddress;
        URI uri = URI.create(target);
        String h = uri.getHost() != null ? uri.getHost() : headers.getOrDefault("host", "");
        this.host = h.replaceFirst(":\\d+$", "");
        this.path = uri.getRawPath();
        for (String seg : path.substring(1).split("/", -1)) {
            segments.add(decode(seg.replace("+", "%2B")));
        }
        parsePairs(uri.getRawQuery(), query);
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    /** A path parameter ({name} in the route), else a form field, else a query parameter; null when absent. */
    public String param(String name) {
        String v = pathParams.get(name);
        v = v != null ? v : form.get(name);
        return v != null ? v : query.get(name);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parsePairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // skip CRLF (or the "--" that ends the body)
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename != null) {
                String ct = head.replaceAll("(?s).*[Cc]ontent-[Tt]ype:\\s*([^\\r\\n]+).*", "$1");
                files.put(name, new Upload(filename, ct.equals(head) ? "application/octet-stream" : ct, data));
            } else {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
