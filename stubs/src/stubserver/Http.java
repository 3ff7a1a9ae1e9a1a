// Stand-in servers for local runs and tests: request parameters, multipart parts, answers and data files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Http {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private Http() {
    }

    /** Query, form and multipart text parameters, each URL-decoded once; multipart file parts go to files. */
    public static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
        } else if (body.length > 0) {
            form(new String(body, UTF8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        // Latin-1 maps every byte to one char, so file bytes survive the split unchanged.
        for (String part : new String(body, LATIN1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = attr(head, "name");
            byte[] bytes = data.getBytes(LATIN1);
            if (name == null) {
                continue;
            } else if (attr(head, "filename") != null) {
                files.put(name, bytes);
            } else {
                p.put(name, decode(new String(bytes, UTF8)));
            }
        }
    }

    /** Decodes a value once; one that is not valid URL encoding is kept as it came. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void sendJson(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", Json.write(answer).getBytes(UTF8));
    }

    public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** Serves a file, or answers 404 when there is none. */
    public static void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(UTF8));
            return;
        }
        String n = f.getName();
        String type = n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(ex, 200, type, readAll(new FileInputStream(f)));
    }

    /** Tab-separated rows of a UTF-8 file; blank lines and lines starting with # are skipped. */
    public static List<String[]> readTsv(File f) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : new String(readAll(new FileInputStream(f)), UTF8).split("\r?\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }
}
