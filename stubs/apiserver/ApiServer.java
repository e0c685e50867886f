/*
 * Stands in for the app's API server at https://service.example/api/, serving on 127.0.0.1 from its
 * data file (stubs/apiserver/data.json, or the system property "apiserver.data").
 */
package apiserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    public static JsonObject data = load();
    public static volatile String lastPath;
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Pattern STREAM = Pattern.compile("stream/(.+?)(-\\d+\\.ts|\\.m3u8)");
    private static volatile String base;
    private static byte[] update;

    private static JsonObject load() {
        try {
            Path file = Paths.get(System.getProperty("apiserver.data", "stubs/apiserver/data.json"));
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized String start() {
        if (base != null) return base;
        if (data == null && (data = load()) == null) throw new IllegalStateException("no data file");
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/", ApiServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "apiserver");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, the dispatcher is a daemon too: it never keeps the JVM alive
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized byte[] updateBytes() {
        if (update == null) {
            update = new byte[data.get("updateSize").getAsInt()];
            new Random(data.get("updateSeed").getAsLong()).nextBytes(update);
        }
        return update;
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(5);
            Map<String, String> p = new LinkedHashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String form = Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + body;
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!pair.isEmpty()) {
                    p.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
                }
            }
            StringBuilder line = new StringBuilder(path);
            p.forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
            lastPath = path;
            requests.add(line.toString());
            route(ex, path, p);
        } catch (IOException e) {
            // the client went away, e.g. it stopped a download
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        JsonObject channels = data.getAsJsonObject("channels");
        Matcher m = STREAM.matcher(path);
        String page = path.replaceAll("^page/(.+)\\.html$", "$1");
        if (path.equals("app.php") || path.equals("home.php")) {
            json(ex, data.get(path.replace(".php", "")));
        } else if (path.equals("get_cat.php")) {
            JsonElement items = data.getAsJsonObject("categories").get(p.getOrDefault("cat", ""));
            if (items == null) send(ex, 404, "text/plain", "Unknown category");
            else json(ex, items);
        } else if (path.equals("get_channel.php")) {
            JsonElement channel = channels.get(p.getOrDefault("slug", ""));
            if (channel == null) send(ex, 404, "text/plain", "Unknown channel");
            else json(ex, channel);
        } else if (path.equals("search.php")) {
            search(ex, p.getOrDefault("query", "").toLowerCase());
        } else if (path.equals("token.php")) {
            String salted = data.get("tokenSalt").getAsString() + p.getOrDefault("data", "");
            byte[] md5 = MessageDigest.getInstance("MD5").digest(salted.getBytes(UTF_8));
            String hash = HexFormat.of().formatHex(md5);
            if (!"token_data".equals(p.get("method_name")) || !hash.equals(p.get("hash"))) {
                send(ex, 403, "text/plain", "Forbidden");
                return;
            }
            String token = new BigInteger(128, new SecureRandom()).toString(16);
            tokens.add(token);
            send(ex, 200, "text/plain", token);
        } else if (path.equals("ab.php")) {
            String token = p.getOrDefault("token", "");
            JsonObject ab = new JsonObject();
            ab.addProperty("status", tokens.contains(token) ? "Success" : "Failed");
            if (tokens.contains(token)) {
                String type = p.containsKey("type") ? "&type=" + p.get("type") : "";
                ab.addProperty("link", p.get("link") + "?token=" + token + type);
            }
            json(ex, ab);
        } else if (path.equals("update.apk")) {
            sendUpdate(ex);
        } else if (m.matches() && channels.has(m.group(1)) && m.group(2).endsWith(".ts")) {
            send(ex, 200, "video/mp2t", new byte[] {0x47, 0x1F, (byte) 0xFF, 0x10}); // a null packet's header
        } else if (m.matches() && channels.has(m.group(1))) {
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n");
            for (int i = 0; i < data.get("segments").getAsInt(); i++) {
                list.append("#EXTINF:4.0,\n{base}stream/").append(m.group(1)).append('-').append(i).append(".ts\n");
            }
            send(ex, 200, "application/vnd.apple.mpegurl", list.append("#EXT-X-ENDLIST\n").toString());
        } else if (!page.equals(path) && channels.has(page)) {
            send(ex, 200, "text/html", "<!DOCTYPE html>\n<html><body>\n<video src=\"{base}stream/" + page
                    + ".m3u8\" autoplay controls></video>\n</body></html>\n");
        } else if (path.matches("img/.+\\.png")) {
            send(ex, 200, "image/png", png(path.hashCode()));
        } else {
            send(ex, 404, "text/plain", "Not Found");
        }
    }

    private static void search(HttpExchange ex, String query) throws IOException {
        JsonArray all = data.getAsJsonArray("home").deepCopy();
        data.getAsJsonObject("categories").entrySet().forEach(e -> all.addAll(e.getValue().getAsJsonArray()));
        Set<String> seen = new HashSet<>();
        JsonArray found = new JsonArray();
        for (JsonElement e : all) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("title").getAsString().toLowerCase().contains(query)
                    && seen.add(item.get("slug").getAsString() + "|" + item.get("type").getAsInt())) {
                found.add(item);
            }
        }
        if (found.isEmpty()) send(ex, 200, "text/plain", "Not Found");
        else json(ex, found);
    }

    private static void sendUpdate(HttpExchange ex) throws Exception {
        byte[] file = updateBytes();
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        long from = partial ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", "application/vnd.android.package-archive");
        if (from >= file.length) {
            headers.set("Content-Range", "bytes */" + file.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (partial) headers.set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        ex.sendResponseHeaders(partial ? 206 : 200, file.length - from);
        int chunk = 256 * 1024;
        for (int i = (int) from; i < file.length; i += chunk) {
            ex.getResponseBody().write(file, i, Math.min(chunk, file.length - i));
            ex.getResponseBody().flush();
            Thread.sleep(data.get("updateChunkDelayMs").getAsLong());
        }
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json", gson.toJson(body));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.replace("{base}", base).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int i = 0; i < 32 * 97; i++) {
                z.write(i % 97 == 0 ? 0 : rgb >> (8 * (2 - (i % 97 - 1) % 3))); // filter byte, then R G B
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
