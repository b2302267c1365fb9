// Stand-in for the HTTP side of the servers (plumbing): one com.sun.net.httpserver dispatcher by path, query / form /
// multipart parsing, JSON replies, and stored files served back by path.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Web implements HttpHandler {
    interface Handler {
        /** Returns a JSON string, a Bin, or null for 404. */
        Object handle(Req r) throws Exception;
    }

    /** A binary reply with its own status and headers. */
    static final class Bin {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Bin(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", type);
        }
    }

    /** Thrown when keyCode/keyName (or a token) do not name a signed-in user: replied as 401. */
    static final class Denied extends RuntimeException {
        Denied(String msg) {
            super(msg);
        }
    }

    private final StandIns s;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    Web(StandIns s) {
        this.s = s;
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    void onPrefix(String prefix, Handler h) {
        prefixes.put(prefix, h);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex);
            s.hits.merge(r.path, 1, Integer::sum);
            String next = s.nextReplies.remove(r.path);
            if ("".equals(next)) {
                ex.close();
                return;
            }
            Handler h = routes.get(r.path);
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (h == null && r.path.startsWith(e.getKey())) h = e.getValue();
            }
            out = next != null ? next : h != null ? h.handle(r) : stored(r);
        } catch (Denied d) {
            out = new Bin(401, o("code", "-1", "msg", d.getMessage()).toString().getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            out = new Bin(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        Bin b = out instanceof Bin ? (Bin) out : out == null ? new Bin(404, new byte[0], "text/plain")
                : new Bin(200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        b.headers.forEach(ex.getResponseHeaders()::set);
        boolean empty = b.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(b.status, empty ? -1 : b.body.length);
        if (!empty) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b.body);
            }
        }
        ex.close();
    }

    /** GET of a stored file by its path. */
    private Object stored(Req r) {
        byte[] data = s.blobs.get(r.path);
        if (data == null || !("GET".equals(r.method) || "HEAD".equals(r.method))) return null;
        return new Bin(200, data, r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".jpg") ? "image/jpeg"
                : "application/octet-stream");
    }

    /** One request: query, form and multipart fields in params, multipart files in files. */
    static final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> params = new HashMap<>(), fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            form(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }

        private static String dec(String v) {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        }

        private void multipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1); // byte-for-byte
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String name = attr(head, "name");
                if (name == null) continue;
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                String file = attr(head, "filename");
                if (file != null) {
                    files.put(name, bytes);
                    fileNames.put(name, file);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        /** A field from the query, the form or (for the REST calls that send them so) the headers. */
        String p(String name) {
            String v = params.get(name);
            return v != null ? v : ex.getRequestHeaders().getFirst(name);
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    // ---- JSON

    /** A JSON object from name/value pairs (String, Number, Boolean, JsonElement, Collection of JsonElement, null). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    @SuppressWarnings("unchecked")
    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<Object>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    /** Parses a JSON object, or returns null when the text is not one. */
    static JsonObject parse(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String str(JsonObject j, String name) {
        return j == null || !j.has(name) || j.get(name).isJsonNull() ? null : j.get(name).getAsString();
    }
}
