/*
 * Part of the stand-in for the app's server (the real one can't be had here): one request as the
 * handlers see it: query parameters, the token, the JSON body, multipart/form-data fields and files.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    /** One multipart part: a text field (filename null) or a file. */
    public static class Part {
        public String name, filename, contentType;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public final String method, path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final byte[] body;
    /** The body when its content type is JSON, else null. */
    public JsonObject json;
    /** The parts of a multipart/form-data body, in order. */
    public final List<Part> parts = new ArrayList<>();

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") && body.length > 0) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } else if (type.startsWith("multipart/")) {
            parseMultipart(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 > body.length || body[start] == '-') {
                break; // the closing "--boundary--"
            }
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start + 2, headersEnd - start - 2, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // the part ends with CRLF
            parts.add(part);
            at = next;
        }
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replaceAll("^\"|\"$", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The query parameter "token", or null. */
    public String token() {
        return query.get("token");
    }

    /** A value by name: query parameter, else JSON member, else multipart text field; null when absent. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement e = json.get(name);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return field(name);
    }

    public int intParam(String name, int otherwise) {
        String v = param(name);
        try {
            return v == null ? otherwise : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The first multipart text field of this name, or null. */
    public String field(String name) {
        List<String> all = fields(name);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every multipart text field of this name, in order. */
    public List<String> fields(String name) {
        List<String> out = new ArrayList<>();
        for (Part p : parts) {
            if (p.filename == null && name.equals(p.name)) {
                out.add(p.text());
            }
        }
        return out;
    }

    /** Every multipart file part of this name, in order. */
    public List<Part> files(String name) {
        List<Part> out = new ArrayList<>();
        for (Part p : parts) {
            if (p.filename != null && name.equals(p.name)) {
                out.add(p);
            }
        }
        return out;
    }
}
