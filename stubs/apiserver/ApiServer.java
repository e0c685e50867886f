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
    /** stream/slug.m3u8 the master playlist, stream/slug/height.m3u8 a variant, stream/slug/height-i.ts a segment. */
    private static final Pattern STREAM = Pattern.compile("stream/([^/]+?)(?:/(\\d+)(?:-(\\d+)\\.ts|\\.m3u8)|\\.m3u8)");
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
            // Binds only the loopback address and port 0, so the system picks a free port on each
            // start and the base URL is plain HTTP, unlike the service this stands in for, which
            // is reached over HTTPS at a fixed host.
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
            String token = String.format("%032x", new BigInteger(128, new SecureRandom()));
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
        } else if (m.matches() && channels.has(m.group(1))) {
            stream(ex, m.group(1), m.group(2), m.group(3));
        } else if (!page.equals(path) && channels.has(page)) {
            send(ex, 200, "text/html", "<!DOCTYPE html>\n<html><body>\n<video src=\"{base}stream/" + page
                    + ".m3u8\" autoplay controls></video>\n</body></html>\n");
        } else if (path.matches("img/.+\\.png")) {
            send(ex, 200, "image/png", png(path.hashCode()));
        } else {
            send(ex, 404, "text/plain", "Not Found");
        }
    }

    private static JsonObject variant(String height) {
        for (JsonElement e : data.getAsJsonArray("variants")) {
            if (e.getAsJsonObject().get("height").getAsString().equals(height)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A channel's master playlist (height null), a variant's media playlist (segment null), or a segment. */
    private static void stream(HttpExchange ex, String slug, String height, String segment) throws IOException {
        JsonObject variant = variant(height);
        StringBuilder list = new StringBuilder("#EXTM3U\n");
        if (height == null) {
            for (JsonElement e : data.getAsJsonArray("variants")) {
                JsonObject v = e.getAsJsonObject();
                list.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v.get("bandwidth")).append(",RESOLUTION=")
                        .append(v.get("width")).append('x').append(v.get("height"))
                        .append(",CLOSED-CAPTIONS=NONE\n{base}stream/").append(slug).append('/')
                        .append(v.get("height")).append(".m3u8\n");
            }
            send(ex, 200, "application/vnd.apple.mpegurl", list.toString());
        } else if (variant == null) {
            send(ex, 404, "text/plain", "Not Found");
        } else if (segment != null) {
            send(ex, 200, "video/mp2t", segment(variant.get("width").getAsInt(), variant.get("height").getAsInt(),
                    Integer.parseInt(segment)));
        } else {
            list.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n");
            for (int i = 0; i < data.get("segments").getAsInt(); i++) {
                list.append("#EXTINF:4.0,\n{base}stream/").append(slug).append('/').append(height)
                        .append('-').append(i).append(".ts\n");
            }
            send(ex, 200, "application/vnd.apple.mpegurl", list.append("#EXT-X-ENDLIST\n").toString());
        }
    }

    /**
     * A 4 s MPEG-TS segment: PAT, PMT (one H.264 stream on PID 0x100) and one PES whose access unit
     * holds an SPS for width x height, a PPS and an IDR slice header.
     */
    private static byte[] segment(int width, int height, int index) {
        int mbs = (height + 15) / 16;
        Bits sps = new Bits().u(8, 0x67).u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(width / 16 - 1).ue(mbs - 1).u(1, 1).u(1, 1).u(1, 1).ue(0).ue(0).ue(0).ue((mbs * 16 - height) / 2)
                .u(1, 0).u(1, 1);
        Bits pps = new Bits().u(8, 0x68).ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0).u(1, 1); // se(0) is coded as ue(0)
        Bits idr = new Bits().u(8, 0x65).ue(0).ue(7).ue(0).u(4, 0).ue(index).u(1, 0).u(1, 0).ue(0).ue(1).u(1, 1);
        ByteArrayOutputStream es = new ByteArrayOutputStream();
        long pts = 90000L * 4 * index + 9000;
        es.writeBytes(new byte[] {0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5, (byte) (0x21 | (pts >> 29 & 0x0E)),
                (byte) (pts >> 22), (byte) (pts >> 14 | 1), (byte) (pts >> 7), (byte) (pts << 1 | 1)});
        for (Bits nal : new Bits[] {new Bits().u(8, 0x09).u(8, 0xF0), sps, pps, idr}) {
            es.writeBytes(new byte[] {0, 0, 0, 1});
            es.writeBytes(nal.bytes());
        }
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        ts.writeBytes(packet(0, section(0x00, 0x0001, new byte[] {0, 1, (byte) 0xF0, 0})));
        ts.writeBytes(packet(0x1000, section(0x02, 0x0001,
                new byte[] {(byte) 0xE1, 0, (byte) 0xF0, 0, 0x1B, (byte) 0xE1, 0, (byte) 0xF0, 0})));
        ts.writeBytes(packet(0x100, es.toByteArray()));
        return ts.toByteArray();
    }

    /** A PSI section behind its pointer field, with the MPEG-2 CRC-32. */
    private static byte[] section(int tableId, int id, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0, (byte) tableId, (byte) 0xB0, (byte) (body.length + 9), (byte) (id >> 8), (byte) id,
                (byte) 0xC1, 0, 0});
        out.writeBytes(body);
        byte[] s = out.toByteArray();
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < s.length; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        out.writeBytes(new byte[] {(byte) (crc >> 24), (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc});
        return out.toByteArray();
    }

    /** One 188-byte TS packet starting a payload (at most 182 bytes), filled up by adaptation-field stuffing. */
    private static byte[] packet(int pid, byte[] payload) {
        byte[] p = new byte[188];
        Arrays.fill(p, (byte) 0xFF);
        int stuffing = 184 - payload.length;
        p[0] = 0x47;
        p[1] = (byte) (0x40 | pid >> 8);
        p[2] = (byte) pid;
        p[3] = 0x30;
        p[4] = (byte) (stuffing - 1);
        p[5] = 0;
        System.arraycopy(payload, 0, p, 188 - payload.length, payload.length);
        return p;
    }

    /** An H.264 NAL unit written bit by bit (exp-Golomb codes), ended by the RBSP stop bit's padding. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current, count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count % 8 == 0) out.write(current);
            }
            return this;
        }

        Bits ue(int value) {
            int size = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(size - 1, 0).u(size, value + 1);
        }

        byte[] bytes() {
            while (count % 8 != 0) u(1, 0);
            return out.toByteArray();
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
