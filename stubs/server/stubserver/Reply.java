package stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

/** An answer of the stand-in server (see StubServer): status, content type and body bytes. */
public final class Reply {

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(JSONObject json) {
        return text(200, "application/json", json.toString(), StandardCharsets.UTF_8);
    }

    public static Reply text(int status, String type, String text, Charset charset) {
        return new Reply(status, type + "; charset=" + charset.name(), text.getBytes(charset));
    }
}
