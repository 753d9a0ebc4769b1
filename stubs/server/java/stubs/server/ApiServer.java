/*
 * Stand-in for the player's API server, which cannot be had here. A small working server on the
 * JDK's com.sun.net.httpserver that answers the client's requests from a data folder: layer
 * details, POIs (distance, radius, filters, paging, deletions and updates since the phone's last
 * request), visual search (a perceptual hash of the upload against the layers' reference images),
 * images with validators and 304, the share upload (https), the about page, action URLs and the
 * analytics upload. Every /api/ request's OAuth 1.0 HMAC-SHA1 signature (not the analytics
 * upload's) is checked as util/OAuthSigner computes it. Errors are HTTP 200 with an error code in
 * the JSON envelope, as the client needs. README.md tells how to start it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    /** Seconds a request's oauth_timestamp may be away from now. */
    static final int TIMESTAMP_WINDOW = 600;
    /** Most bits in which the hashes of an upload and a reference image may differ. */
    static final int HASH_THRESHOLD = 10;
    static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private static final List<HttpServer> running = new ArrayList<HttpServer>();

    final File data;
    final File received;
    final String consumerKey;
    final String consumerSecret;
    final AtomicInteger uploads = new AtomicInteger();
    /** Per layer and phoneId: the ids of the hotspots the last POI request selected, and the request before. */
    final Map<String, List<Set<String>>> selected = new HashMap<String, List<Set<String>>>();

    ApiServer(File data, File received, String consumerKey, String consumerSecret) {
        this.data = data;
        this.received = received;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /** Arguments: httpPort httpsPort dataFolder consumerKey consumerSecret [receivedFolder]. */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]),
                new File(args.length > 5 ? args[5] : "target/received"), args[3], args[4]);
        System.out.println("API server stand-in on 127.0.0.1:" + args[0] + " and https " + args[1]);
    }

    /**
     * Starts the server on 127.0.0.1: plain HTTP on httpPort and HTTPS on httpsPort (0 for none),
     * with data/keystore.p12. Uploads are stored under received. Does nothing when this class has
     * started it already; a port that is taken (by the same server started from another class
     * loader, e.g. another Robolectric sandbox) is left to its owner.
     */
    public static synchronized void start(int httpPort, int httpsPort, File data, File received,
            String consumerKey, String consumerSecret) throws Exception {
        if (!running.isEmpty()) {
            return;
        }
        final ApiServer api = new ApiServer(data, received, consumerKey, consumerSecret);
        try {
            running.add(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0));
            if (httpsPort > 0) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(data, "keystore.p12"))));
                running.add(https);
            }
        } catch (BindException taken) {
            stop();
            return;
        }
        for (HttpServer server : running) {
            server.createContext("/", api::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : running) {
            server.stop(0);
        }
        running.clear();
    }

    static SSLContext sslContext(File keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> query = parseQuery(rawQuery);
            byte[] body = readAll(ex.getRequestBody());
            String[] segments = path.split("/");
            if (path.startsWith("/images/")) {
                sendFile(ex, new File(data, path.substring(1)));
            } else if (path.equals("/resources/documents/aboutlayar")) {
                send(ex, 200, "text/html; charset=utf-8", utf8("<html><body><h1>About</h1><p>AR player, API version "
                        + query.getOrDefault("version", "") + ", language " + query.getOrDefault("lang", "") + ".</p></body></html>"));
            } else if (path.matches("/api/v2/applications/[^/]+/uploads")) {
                // The analytics upload: one finished session file per request, kept as it came.
                store(new File(received, "analytics/" + segments[4]), "upload-" + uploads.incrementAndGet(), body);
                ex.sendResponseHeaders(200, -1);
            } else if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", utf8("Not found"));
            } else {
                int check = checkSignature(ex, path, rawQuery);
                if (check != 0) {
                    sendJson(ex, envelope(check, check == 55 ? "Timestamp out of range" : "Invalid signature"));
                } else if (path.startsWith("/api/layer/detail/") && segments.length == 5) {
                    JSONObject file = layerFile(segments[4]);
                    sendJson(ex, file == null ? envelope(10, "Layer not found") : envelope(0, "ok").put("layer", file.get("layer")));
                } else if (path.startsWith("/api/layer/pois/") && segments.length == 5) {
                    sendJson(ex, pois(segments[4], query));
                } else if (path.equals("/api/layer/list/relevant/visual/all/")) {
                    sendJson(ex, visualSearch(multipart(ex, body).get("image")));
                } else if (path.startsWith("/api/social/share/") && segments.length == 5) {
                    File dir = new File(received, "share/" + segments[4] + "-" + uploads.incrementAndGet());
                    for (Map.Entry<String, byte[]> part : multipart(ex, body).entrySet()) {
                        store(dir, part.getKey(), part.getValue());
                    }
                    sendJson(ex, envelope(0, "ok"));
                } else if (path.startsWith("/api/layer/action/") && segments.length == 6) {
                    // An action URL (application/vnd.layar.async) of a hotspot: the client shows the text,
                    // and follows the hotspot's server-side "redirect" (a 302) when it has one.
                    JSONObject file = layerFile(segments[4]);
                    String title = "Unknown point of interest";
                    String redirect = null;
                    JSONArray hotspots = file == null ? new JSONArray() : file.getJSONArray("hotspots");
                    for (int i = 0; i < hotspots.length(); i++) {
                        if (segments[5].equals(hotspots.getJSONObject(i).optString("id"))) {
                            title = "Received for " + hotspots.getJSONObject(i).getJSONObject("text").getString("title");
                            redirect = hotspots.getJSONObject(i).optString("redirect", null);
                        }
                    }
                    if (redirect != null) {
                        ex.getResponseHeaders().set("Location", redirect.replace("{host}", ex.getRequestHeaders().getFirst("Host")));
                    }
                    send(ex, redirect == null ? 200 : 302, "text/plain; charset=utf-8", utf8(title));
                } else {
                    send(ex, 404, "text/plain", utf8("Not found"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", utf8(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---- OAuth 1.0 HMAC-SHA1, as util/OAuthSigner signs: the query string holds everything ----

    /** Returns 0 when the signature holds, 56 when it does not, 55 when the timestamp is stale. */
    int checkSignature(HttpExchange ex, String path, String rawQuery) throws Exception {
        // The raw (still encoded) pairs, sorted by String.compareTo of the encoded names; a
        // repeated name keeps its last value, a bare name maps to "".
        TreeMap<String, String> params = new TreeMap<String, String>();
        String signature = null;
        for (String entry : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nv = entry.split("=", 2);
            if (nv[0].equals("oauth_signature")) {
                signature = decode(nv.length == 2 ? nv[1] : "");
            } else {
                params.put(nv[0], nv.length == 2 ? nv[1] : "");
            }
        }
        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            paramString.append(paramString.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        // The request's scheme (https for the share upload) and the host name without a port.
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String scheme = ex instanceof HttpsExchange ? "https://" : "http://";
        String base = ex.getRequestMethod() + "&" + encode(scheme + host + path) + "&" + encode(paramString.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(consumerSecret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        if (!consumerKey.equals(params.get("oauth_consumer_key")) || !expected.equals(signature)) {
            return 56;
        }
        String timestamp = params.get("oauth_timestamp");
        long now = System.currentTimeMillis() / 1000;
        return timestamp != null && timestamp.matches("\\d{1,12}")
                && Math.abs(now - Long.parseLong(timestamp)) <= TIMESTAMP_WINDOW ? 0 : 55;
    }

    /** As android.net.Uri.encode: keeps A-Z a-z 0-9 _-!.~'()*, the rest as UTF-8 %XX (upper case). */
    static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "_-!.~'()*".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /** As android.net.Uri.decode: %XX sequences only, a '+' stays a '+'. */
    static String decode(String s) throws IOException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String entry : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nv = entry.split("=", 2);
            query.put(decode(nv[0]), nv.length == 2 ? decode(nv[1]) : "");
        }
        return query;
    }

    // ---- Layers and POIs ----

    /** data/layers/<name>.json, or null when the layer is unknown. */
    JSONObject layerFile(String name) throws IOException, JSONException {
        File file = new File(data, "layers/" + name + ".json");
        return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    static JSONObject envelope(int errorCode, String errorString) throws JSONException {
        return new JSONObject().put("errorCode", errorCode).put("errorString", errorString);
    }

    /**
     * The hotspots that the query selects, nearest first, one page of them. Geo hotspots count
     * within the radius; image-anchored ones when their key was recognised, or always in a layer
     * with featureTrackingEnabled; other anchors (user, poi) always. The first page lists in
     * deletedHotspots those the same phone's last request selected and this one does not; for
     * action=update the pages hold only the hotspots that request did not select.
     */
    JSONObject pois(String name, Map<String, String> query) throws Exception {
        JSONObject file = layerFile(name);
        if (file == null) {
            return envelope(10, "Layer not found");
        }
        double lat = number(query.get("lat"), 0);
        double lon = number(query.get("lon"), 0);
        int radius = (int) number(query.get("radius"), file.optInt("radius", 1000));
        Set<String> recognized = new HashSet<String>(Arrays.asList(String.valueOf(query.get("recognizedReferenceImage")).split(",")));
        boolean vision = file.getJSONObject("layer").optBoolean("featureTrackingEnabled");

        final Map<JSONObject, Double> distance = new IdentityHashMap<JSONObject, Double>();
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray hotspots = file.getJSONArray("hotspots");
        for (int i = 0; i < hotspots.length(); i++) {
            JSONObject hotspot = hotspots.getJSONObject(i);
            JSONObject anchor = hotspot.getJSONObject("anchor");
            JSONObject geo = anchor.optJSONObject("geolocation");
            double d = geo == null ? 0 : metres(lat, lon, geo.getDouble("lat"), geo.getDouble("lon"));
            boolean inRange = geo != null ? d <= radius
                    : !anchor.has("referenceImage") || vision || recognized.contains(anchor.getString("referenceImage"));
            if (inRange && matchesFilters(hotspot, query)) {
                distance.put(hotspot, d);
                found.add(hotspot);
            }
        }
        found.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));

        int pageSize = file.optInt("pageSize", 10);
        int from = (int) number(query.get("pageKey"), 0);
        boolean update = "update".equals(query.get("action"));
        JSONObject out = envelope(0, "ok");
        Set<String> ids = new HashSet<String>();
        for (JSONObject hotspot : found) {
            ids.add(hotspot.getString("id"));
        }
        List<Set<String>> last;
        synchronized (selected) {
            last = selected.computeIfAbsent(name + "/" + query.get("phoneId"),
                    k -> new ArrayList<Set<String>>(Arrays.asList(new HashSet<String>(), new HashSet<String>())));
            if (from == 0) {
                last.add(0, ids);
                last.remove(2);
            }
        }
        Set<String> before = last.get(1);
        if (from == 0) {
            Set<String> deleted = new HashSet<String>(before);
            deleted.removeAll(ids);
            out.put("deletedHotspots", new JSONArray(deleted));
        }
        if (update) {
            found.removeIf(hotspot -> before.contains(hotspot.optString("id")));
        }
        // The layer file's extra response fields go with every page; showDialog, message and
        // showMessage with the first page of a refresh only.
        JSONObject extra = file.optJSONObject("response");
        for (Iterator<String> keys = extra == null ? new ArrayList<String>().iterator() : extra.keys(); keys.hasNext();) {
            String key = keys.next();
            if ((from == 0 && !update) || !key.matches("showDialog|message|showMessage")) {
                out.put(key, extra.get(key));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + pageSize); i++) {
            JSONObject hotspot = new JSONObject(found.get(i).toString());
            hotspot.remove("match");
            hotspot.remove("redirect");
            page.put(hotspot);
        }
        boolean more = from + pageSize < found.size();
        out.put("hotspots", page).put("radius", radius).put("morePages", more);
        if (more) {
            out.put("nextPageKey", String.valueOf(from + pageSize));
        }
        return out;
    }

    /**
     * SEARCHBOX* text must be in the title or description. RADIOLIST*, CHECKBOXLIST* and
     * CUSTOM_SLIDER* apply to the hotspots that name that filter in their server-side "match":
     * the radio value must be equal, one checkbox value must be among the selected ones, the
     * slider value must not exceed the one sent. An empty value filters nothing.
     */
    static boolean matchesFilters(JSONObject hotspot, Map<String, String> query) throws JSONException {
        JSONObject text = hotspot.optJSONObject("text");
        String words = text == null ? "" : (text.optString("title") + " " + text.optString("description")).toLowerCase(Locale.ROOT);
        JSONObject match = hotspot.optJSONObject("match");
        for (Map.Entry<String, String> e : query.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            if (value.isEmpty()) {
                continue;
            }
            if (key.startsWith("SEARCHBOX")) {
                if (!words.contains(value.toLowerCase(Locale.ROOT))) {
                    return false;
                }
            } else if (match != null && match.has(key)) {
                if (key.startsWith("RADIOLIST") && !value.equals(match.getString(key))) {
                    return false;
                }
                if (key.startsWith("CUSTOM_SLIDER") && match.getDouble(key) > number(value, Double.MAX_VALUE)) {
                    return false;
                }
                if (key.startsWith("CHECKBOXLIST")) {
                    List<String> selected = Arrays.asList(value.split(","));
                    JSONArray values = match.getJSONArray(key);
                    boolean any = false;
                    for (int i = 0; i < values.length(); i++) {
                        any |= selected.contains(values.getString(i));
                    }
                    if (!any) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    static double number(String s, double otherwise) {
        try {
            return s == null ? otherwise : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- Visual search ----

    /**
     * The layers with a reference image whose hash is near the upload's, each with only the
     * matching keys in reference_images. Empty when none matches or the upload is no image.
     */
    JSONObject visualSearch(byte[] upload) throws Exception {
        JSONArray layers = new JSONArray();
        BufferedImage image = upload == null ? null : ImageIO.read(new ByteArrayInputStream(upload));
        long uploadHash = image == null ? 0 : hash(image);
        File[] files = image == null ? new File[0] : new File(data, "layers").listFiles();
        Arrays.sort(files);
        for (File f : files) {
            JSONObject layer = layerFile(f.getName().replaceFirst("\\.json$", "")).getJSONObject("layer");
            JSONObject references = layer.optJSONObject("reference_images");
            JSONObject matching = new JSONObject();
            for (Iterator<String> keys = references == null ? new ArrayList<String>().iterator() : references.keys(); keys.hasNext();) {
                String key = keys.next();
                String url = references.getString(key);
                File reference = new File(data, url.substring(url.indexOf("/images/") + 1));
                BufferedImage referenceImage = reference.isFile() ? ImageIO.read(reference) : null;
                if (referenceImage != null && Long.bitCount(hash(referenceImage) ^ uploadHash) <= HASH_THRESHOLD) {
                    matching.put(key, url);
                }
            }
            if (matching.length() > 0) {
                layers.put(layer.put("reference_images", matching));
            }
        }
        return envelope(0, "ok").put("layers", layers);
    }

    /** Difference hash: brightness of 9x8 cells, one bit per cell that is darker than its right neighbour. */
    static long hash(BufferedImage image) {
        double[][] sum = new double[8][9];
        int[][] count = new int[8][9];
        int w = image.getWidth();
        int h = image.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                sum[y * 8 / h][x * 9 / w] += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                count[y * 8 / h][x * 9 / w]++;
            }
        }
        long bits = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                bits = bits << 1 | (sum[y][x] / count[y][x] < sum[y][x + 1] / count[y][x + 1] ? 1 : 0);
            }
        }
        return bits;
    }

    // ---- Files, uploads, replies ----

    /** Serves data/images files; a missing name_low/_medium/_high.png falls back to name.png. */
    void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            file = new File(file.getPath().replaceFirst("_(low|medium|high)\\.png$", ".png"));
        }
        if (!file.isFile()) {
            send(ex, 404, "text/plain", utf8("Not found"));
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        long modified = file.lastModified() / 1000 * 1000;
        String etag = "\"" + Long.toHexString(modified) + "-" + Long.toHexString(file.length()) + "\"";
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
        ex.getResponseHeaders().set("ETag", etag);
        String ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
        String ifModifiedSince = ex.getRequestHeaders().getFirst("If-Modified-Since");
        boolean notModified;
        try {
            notModified = ifNoneMatch != null ? ifNoneMatch.equals(etag)
                    : ifModifiedSince != null && http.parse(ifModifiedSince).getTime() >= modified;
        } catch (java.text.ParseException e) {
            notModified = false;
        }
        if (notModified) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        String name = file.getName();
        send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }

    /** The parts of a multipart/form-data body by name, file parts and text parts alike. */
    static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int headersEnd = indexOf(body, blankLine, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd);
            if (next < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                // The part's content ends with the CRLF before the next delimiter.
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    void store(File dir, String name, byte[] content) throws IOException {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), content);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** JSON reply; "{host}" in the data stands for the host name the client asked for. */
    static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":443$", "");
        send(ex, 200, "application/json; charset=utf-8",
                json.toString().replace("{host}", host).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }
}
