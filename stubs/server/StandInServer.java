/*
 * Stand-in for the servers the HoTel app talks to, reached as an HTTP/HTTPS forward proxy
 * (http.proxyHost/https.proxyHost): the hotel's OMS server (HotelJobServlet, HotelServiceServlet),
 * the wake-up-call server (WC_REQUEST), the Baidu geocoder, the Seniverse weather API and its
 * icon host (s1.sencdn.com). It never connects anywhere: every host is served here, answers are
 * computed from the request and the data files beside this file (catalogue.json, cities.tsv,
 * weather.tsv; directory "stubs/server" or -Dstandin.data=DIR). CONNECT tunnels are answered with
 * TLS using a self-signed certificate generated at start with the JDK's keytool.
 * Run: java stubs/server/StandInServer.java [port]   (default 8899, 0 = any free port)
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StandInServer {
    static final String PASSWORD = "standin";
    static final String[] TLS_NAMES = {"dns:api.seniverse.com", "dns:s1.sencdn.com", "dns:api.map.baidu.com",
            "dns:localhost", "ip:127.0.0.1", "ip:203.0.113.1", "ip:203.0.113.10"};
    private static Path keyStore, trustStore;               // made once per JVM (clients cache their SSLContext)

    private final ServerSocket server;
    private final KeyManager[] keyManagers;
    private SSLContext tls;
    private final Path dataDir = Paths.get(System.getProperty("standin.data", "stubs/server"));
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
    private final List<String> jobs = new CopyOnWriteArrayList<>(), wakeups = new CopyOnWriteArrayList<>(),
            requests = new CopyOnWriteArrayList<>();

    public static StandInServer start(int port) throws Exception { return new StandInServer(port); }

    private StandInServer(int port) throws Exception {
        makeCertificate();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD.toCharArray());
        keyManagers = kmf.getKeyManagers();
        tls().createSSLEngine();                  // run the TLS provider's static set-up now
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!server.isClosed()) {
                try { Socket s = server.accept(); pool.execute(() -> serve(s)); } catch (IOException e) { /* closed */ }
            }
        });
    }

    /**
     * Server TLS from the JVM's current default provider: SunJSSE on a plain JVM, Conscrypt once it is installed
     * first (Robolectric) - SunJSSE would then pick Conscrypt's key-exchange classes and fail the handshake.
     */
    private synchronized SSLContext tls() throws Exception {
        Provider current = SSLContext.getInstance("TLS").getProvider();
        if (tls == null || tls.getProvider() != current) {
            tls = SSLContext.getInstance("TLS", current);
            tls.init(keyManagers, null, null);
        }
        return tls;
    }

    public int port() { return server.getLocalPort(); }
    public List<String> jobs() { return new ArrayList<>(jobs); }
    public List<String> wakeups() { return new ArrayList<>(wakeups); }
    /** Every request seen, as "METHOD scheme://host/path?query". */
    public List<String> requests() { return new ArrayList<>(requests); }
    public void stop() { try { server.close(); } catch (IOException ignored) { } pool.shutdownNow(); }

    public Map<String, String> proxySettings() {
        Map<String, String> m = new LinkedHashMap<>();
        String p = String.valueOf(port());
        m.put("http.proxyHost", "127.0.0.1"); m.put("http.proxyPort", p);
        m.put("https.proxyHost", "127.0.0.1"); m.put("https.proxyPort", p);
        m.put("javax.net.ssl.trustStore", trustStore.toString());
        m.put("javax.net.ssl.trustStorePassword", PASSWORD);
        m.put("javax.net.ssl.trustStoreType", "PKCS12");
        return m;
    }

    /** PEM of the server certificate (for curl --cacert). */
    public static Path certificatePem() { return keyStore.resolveSibling("standin.pem"); }

    private static synchronized void makeCertificate() throws Exception {
        if (keyStore != null) return;
        Path dir = Files.createTempDirectory("standin-tls");
        Path ks = dir.resolve("standin.p12"), ts = dir.resolve("standin-trust.p12"), pem = dir.resolve("standin.pem");
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=HoTel Stand-In", "-ext", "SAN=" + String.join(",", TLS_NAMES),
                "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "standin", "-file", pem.toString(),
                "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", pem.toString(),
                "-keystore", ts.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        for (Path p : new Path[]{ks, ts, pem, dir}) p.toFile().deleteOnExit();
        trustStore = ts; keyStore = ks;
    }

    private static void keytool(String... args) throws Exception {
        Path bin = Paths.get(System.getProperty("java.home"), "bin");
        Path tool = Files.exists(bin.resolve("keytool")) ? bin.resolve("keytool") : bin.resolve("keytool.exe");
        List<String> cmd = new ArrayList<>(); cmd.add(tool.toString()); cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Request {
        String method, scheme, host, path, query = ""; byte[] body = new byte[0];
        final Map<String, String> headers = new HashMap<>(), params = new LinkedHashMap<>();
        String header(String n) { return headers.getOrDefault(n.toLowerCase(Locale.ROOT), ""); }
    }

    static final class Response {
        final int status; final String type; final byte[] body;
        Response(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Response(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8)); }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            // unbuffered until a CONNECT is answered, so the TLS layer gets the client's first bytes itself
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String scheme = "http", tunnelHost = null;
            while (true) {
                Request r = readRequest(in, out);
                if (r == null) return;
                if (r.method.equals("CONNECT") && tunnelHost == null) {
                    tunnelHost = r.path.replaceFirst(":443$", "");
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocketFactory f = tls().getSocketFactory();
                    SSLSocket ssl = (SSLSocket) f.createSocket(s, tunnelHost, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    scheme = "https";
                    continue;
                }
                r.scheme = scheme;
                if (r.host == null) r.host = tunnelHost != null ? tunnelHost : r.header("host").replaceFirst(":80$", "");
                Response res;
                try { res = route(r); } catch (Exception e) { res = new Response(500, "text/plain; charset=utf-8", "stand-in error: " + e); }
                boolean close = r.header("connection").equalsIgnoreCase("close") || r.header("proxy-connection").equalsIgnoreCase("close");
                String head = "HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\nContent-Type: " + res.type
                        + "\r\nContent-Length: " + res.body.length + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!r.method.equals("HEAD")) out.write(res.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException e) { /* client went away or idle timeout */
        } catch (Exception e) { System.out.println("stand-in: TLS set-up failed: " + e); }
    }

    private static String reason(int status) {
        return status == 200 ? "OK" : status == 404 ? "Not Found" : status == 400 ? "Bad Request" : "Internal Server Error";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) { if (b.size() == 0) return null; break; }
            if (c != '\r') b.write(c);
            if (b.size() > 65536) throw new IOException("line too long");
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private Request readRequest(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) throw new IOException("bad request line: " + line);
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int i = h.indexOf(':');
            if (i > 0) r.headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
        }
        if (r.method.equals("CONNECT")) { r.path = target; return r; }
        int scheme = target.indexOf("://");
        if (scheme > 0) {                                       // absolute form: http://host[:port]/path?query
            int slash = target.indexOf('/', scheme + 3);
            String authority = slash < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, slash);
            r.host = authority.replaceFirst("^.*@", "").replaceFirst(":(80|443)$", "");
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) r.query = target.substring(q + 1);
        if (r.header("expect").equalsIgnoreCase("100-continue")) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)); out.flush();
        }
        if (r.header("transfer-encoding").equalsIgnoreCase("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).replaceFirst(";.*", "").trim(), 16)) > 0; readLine(in))
                b.write(readFully(in, n));
            while (!readLine(in).isEmpty()) { /* trailers */ }
            r.body = b.toByteArray();
        } else if (!r.header("content-length").isEmpty()) {
            r.body = readFully(in, Integer.parseInt(r.header("content-length")));
        }
        parseForm(r.query, r.params);
        if (r.header("content-type").toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length != n) throw new EOFException("short body");
        return b;
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException e) { /* skip undecodable pair */ }
        }
    }

    // ---------------------------------------------------------------- routes

    private static final String TEXT = "text/plain; charset=utf-8", JSON = "application/json; charset=utf-8";
    private static final Pattern ICON = Pattern.compile(".*/icons/[^/]+/([^/]+)\\.png");

    Response route(Request r) throws Exception {
        requests.add(r.method + " " + r.scheme + "://" + r.host + r.path + (r.query.isEmpty() ? "" : "?" + r.query));
        String p = r.path;
        Matcher icon = ICON.matcher(p);
        if (p.endsWith("/servlet/HotelJobServlet")) return job(r.params);
        if (p.endsWith("/servlet/HotelServiceServlet"))
            return new Response(200, JSON, Files.readAllBytes(dataDir.resolve("catalogue.json")));
        if (p.endsWith("/WC_REQUEST")) return wakeUp(r);
        if (p.endsWith("/geocoder")) return geocode(r.params.get("location"));
        if (p.endsWith("/weather/daily.json")) return weather(r.params.get("location"), r.params.get("language"));
        if (icon.matches()) return icon(icon.group(1));
        return new Response(404, TEXT, "Not found: " + r.method + " " + r.host + p);
    }

    private Response job(Map<String, String> q) {
        String room = q.getOrDefault("roomNO", ""), item = q.getOrDefault("itemName", ""),
                remark = q.getOrDefault("remark", ""), count = q.getOrDefault("count", "");
        boolean ok = !room.trim().isEmpty() && !item.trim().isEmpty() && count.matches("\\d{1,9}") && Integer.parseInt(count) > 0;
        String line = "room=" + room + " item=" + item + " remark=" + remark + " count=" + count;
        System.out.println("OMS job " + (ok ? "" : "REJECTED ") + line);
        if (!ok) return new Response(200, TEXT, "ERROR");
        jobs.add(line);
        return new Response(200, TEXT, "OK");
    }

    private static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.]+))").matcher(json);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private Response wakeUp(Request r) {
        String body = new String(r.body, StandardCharsets.UTF_8);
        String extn = jsonField(body, "extn"), time = jsonField(body, "time");
        if (extn == null) extn = r.params.getOrDefault("extn", "");
        if (time == null) time = r.params.getOrDefault("time", "");
        boolean ok = !extn.trim().isEmpty() && validTime(time);
        String line = "extn=" + extn + " time=" + time;
        System.out.println("Wake-up call " + (ok ? "" : "REJECTED ") + line);
        if (!ok) return new Response(200, TEXT, "ERROR");
        wakeups.add(line);
        return new Response(200, TEXT, "OK");
    }

    static boolean validTime(String t) {
        if (!t.matches("\\d{12}")) return false;
        try {
            LocalDateTime.parse(t, DateTimeFormatter.ofPattern("uuMMddHHmmss").withResolverStyle(ResolverStyle.STRICT));
            return true;
        } catch (DateTimeParseException e) { return false; }
    }

    private List<String[]> table(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String l : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8))
            if (!l.trim().isEmpty() && !l.startsWith("#")) rows.add(l.split("\t", -1));
        return rows;
    }

    /**
     * The key parameter is never checked, unlike Baidu's geocoder, and the answer holds only the
     * nearest city listed in cities.tsv, with no street, district or formatted address.
     */
    private Response geocode(String location) throws IOException {
        double lat, lng;
        try {
            String[] ll = location.split(",");
            if (ll.length != 2) throw new NumberFormatException();
            lat = Double.parseDouble(ll[0].trim()); lng = Double.parseDouble(ll[1].trim());
            if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) throw new NumberFormatException();
        } catch (RuntimeException e) {
            return new Response(200, JSON, "{\"status\":\"INVALID_PARAMETERS\",\"msg\":\"location must be <lat>,<lng>, got "
                    + esc(String.valueOf(location)) + "\"}");
        }
        String best = null; double bestD = Double.MAX_VALUE;
        for (String[] c : table("cities.tsv")) {
            double d = distanceKm(lat, lng, Double.parseDouble(c[1].trim()), Double.parseDouble(c[2].trim()));
            if (d < bestD) { bestD = d; best = c[0].trim(); }
        }
        if (best == null) return new Response(200, JSON, "{\"status\":\"NO_RESULT\",\"msg\":\"no cities\"}");
        return new Response(200, JSON, "{\"status\":\"OK\",\"result\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng
                + "},\"addressComponent\":{\"city\":\"" + esc(best) + "\"}}}");
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Only location and language are read, so the key, days and start parameters are ignored and
     * the answer always holds one day dated today; Seniverse checks the key and returns the days
     * asked for.
     */
    private Response weather(String location, String language) throws IOException {
        String loc = location == null ? "" : location.trim();
        boolean en = "en".equalsIgnoreCase(language);
        for (String[] w : table("weather.tsv")) {
            String city = w[0].trim(), nameEn = w.length > 9 ? w[9].trim() : "";
            // Matches only a city name or English name from weather.tsv, with or without its
            // trailing city suffix; Seniverse also takes city IDs, coordinates and ip.
            if (loc.isEmpty() || !(loc.equals(city) || loc.equals(city.replaceFirst("市$", "")) || loc.equalsIgnoreCase(nameEn)))
                continue;
            // The day has no code_night, precip or humidity fields, which Seniverse's daily
            // forecast carries.
            String[] keys = {"text_day", "text_night", "code_day", "low", "high", "wind_direction", "wind_scale", "wind_speed"};
            StringBuilder day = new StringBuilder("{\"date\":\"" + LocalDate.now() + "\"");
            for (int i = 0; i < keys.length; i++) {
                String v = w[i + 1].trim();
                int enCol = i == 0 ? 10 : i == 1 ? 11 : i == 5 ? 12 : -1;   // English text_day, text_night, wind_direction
                if (en && enCol > 0 && w.length > enCol && !w[enCol].trim().isEmpty()) v = w[enCol].trim();
                day.append(",\"").append(keys[i]).append("\":\"").append(esc(v)).append('"');
            }
            String updated = OffsetDateTime.now().withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            return new Response(200, JSON, "{\"results\":[{\"location\":{\"name\":\"" + esc(en && !nameEn.isEmpty() ? nameEn : city)
                    + "\"},\"daily\":[" + day + "}],\"last_update\":\"" + updated + "\"}]}");
        }
        return new Response(404, JSON, "{\"status\":\"The location can not be found.\",\"status_code\":\"AP010010\"}");
    }

    /**
     * Draws a plain 50 by 50 square of one colour chosen from the code, not the Seniverse weather
     * icon.
     */
    private static Response icon(String code) throws IOException {
        if (!code.matches("\\d{1,6}")) return new Response(404, TEXT, "No such icon: " + code);
        int n = Integer.parseInt(code);
        int[] palette = {0xF5B700, 0x3D5A80, 0x98C1D9, 0x6C757D, 0x2A9D8F, 0xE76F51, 0x8E44AD, 0x264653, 0xE9C46A, 0xD62828};
        int rgb = palette[n % palette.length] ^ ((n / palette.length) * 0x1F2F3F & 0xFFFFFF);
        BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 50; y++) for (int x = 0; x < 50; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return new Response(200, "image/png", b.toByteArray());
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("HoTel stand-in server on 127.0.0.1:" + s.port() + " (data: " + s.dataDir.toAbsolutePath() + ")");
        StringBuilder flags = new StringBuilder();
        for (Map.Entry<String, String> e : s.proxySettings().entrySet()) flags.append(" -D").append(e.getKey()).append('=').append(e.getValue());
        System.out.println("JVM flags:" + flags);
        System.out.println("CA certificate (PEM, for curl --cacert): " + certificatePem());
        Thread.currentThread().join();
    }
}
