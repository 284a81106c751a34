package com.briratro.reveal.driver.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the servers the app talks to (REST API, driver API, sign-in, version service),
 * over HTTPS on one port (443 unless -Dstubserver.port), working on stubs/server/seed.json kept
 * in memory. See stubs/server/README.md for what it serves and how the app is pointed at it.
 *
 * Tests: {@code StubServer.ensureStarted()} once, {@code StubServer.get().reset()} for fresh data,
 * the accessors below to read or change the state.
 */
public final class StubServer {

    /** JMX handle, so a copy of this class in another class loader (another Robolectric sandbox) can take over the port. */
    public interface Control {
        void stop();
    }

    private static final String MBEAN_NAME = "com.briratro.reveal.driver.stubserver:type=StubServer";
    private static final String PASSWORD_DEFAULT = "changeit";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final DateTimeFormatter WIRE_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx").withZone(ZoneOffset.UTC);

    private static StubServer instance;

    private final Path seedPath;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private ExecutorService executor;

    // ---- state (guarded by this) ----
    private Seed seed;
    /** Change watermark: every change gets a larger stamp; X-Last-Updated answers the current one. */
    private long clock;
    private final Map<String, TokenInfo> tokens = new HashMap<>();
    private final Map<Long, Current> currentAssignments = new HashMap<>();
    private final List<AssignmentRecord> assignments = new ArrayList<>();
    private final List<PushRegistration> pushRegistrations = new ArrayList<>();
    private final List<StoredItem> items = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> requestUris = new ArrayList<>();

    /** An assignment as stored (from POST /v1/assignments, the seed or {@link #assignVehicle}). */
    public static final class AssignmentRecord {
        public final long driverId;
        public final long vehicleId;
        /** ISO date as the app sent it (or as the server made it). */
        public final String assignmentDateUtc;

        AssignmentRecord(long driverId, long vehicleId, String assignmentDateUtc) {
            this.driverId = driverId;
            this.vehicleId = vehicleId;
            this.assignmentDateUtc = assignmentDateUtc;
        }

        @Override
        public String toString() {
            return "driver " + driverId + " -> vehicle " + vehicleId + " at " + assignmentDateUtc;
        }
    }

    /** A push registration: the string the app sent (the FCM token) and the body as received. */
    public static final class PushRegistration {
        public final long driverId;
        public final String token;
        public final String body;

        PushRegistration(long driverId, String token, String body) {
            this.driverId = driverId;
            this.token = token;
            this.body = body;
        }
    }

    /** One entry of POST /v1/items: its "value" string as received. */
    public static final class StoredItem {
        public final long driverId;
        public final String value;

        StoredItem(long driverId, String value) {
            this.driverId = driverId;
            this.value = value;
        }
    }

    private static final class TokenInfo {
        final String username;
        final long issuedAt;
        boolean revoked;

        TokenInfo(String username, long issuedAt) {
            this.username = username;
            this.issuedAt = issuedAt;
        }
    }

    private static final class Current {
        final long vehicleId;
        final Instant start;

        Current(long vehicleId, Instant start) {
            this.vehicleId = vehicleId;
            this.start = start;
        }
    }

    private static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        Reply header(String name, Object value) {
            headers.put(name, String.valueOf(value));
            return this;
        }
    }

    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // =====================================================================================
    // Life cycle
    // =====================================================================================

    private StubServer(Path seedPath) {
        this.seedPath = seedPath;
    }

    /** Starts the server once per JVM (port from -Dstubserver.port, default 443) and returns it. */
    public static synchronized StubServer ensureStarted() {
        if (instance != null) {
            return instance;
        }
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN_NAME);
            if (mbs.isRegistered(name)) {
                // Started by a copy of this class in another class loader: take the port over.
                mbs.invoke(name, "stop", null, null);
            }
            StubServer s = new StubServer(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
            s.reset();
            s.start(Integer.getInteger("stubserver.port", 443),
                    Paths.get(System.getProperty("stubserver.keystore", "target/stub-tls/server.p12")),
                    System.getProperty("stubserver.keystorePassword", PASSWORD_DEFAULT).toCharArray());
            mbs.registerMBean(new StandardMBean(s::stop, Control.class), name);
            instance = s;
            return s;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    /** The running server (started if needed). */
    public static StubServer get() {
        return ensureStarted();
    }

    private void start(int port, Path keystore, char[] password) throws Exception {
        if (!Files.isRegularFile(keystore)) {
            throw new IllegalStateException("no keystore at " + keystore.toAbsolutePath()
                    + " (run stubs/server/tls.sh or set -Dstubserver.keystore)");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        // The TLS provider the JVM puts first: under Robolectric that is Conscrypt, whose presence
        // breaks the JDK's own server-side TLS (its signature schemes fail on Conscrypt's EC keys).
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(
                InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1")), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops listening (the next {@link #ensureStarted()} starts a new server). */
    public void stop() {
        synchronized (StubServer.class) {
            if (server != null) {
                server.stop(0);
                executor.shutdownNow();
                server = null;
            }
            if (instance == this) {
                instance = null;
            }
            try {
                ObjectName name = new ObjectName(MBEAN_NAME);
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                if (mbs.isRegistered(name)) {
                    mbs.unregisterMBean(name);
                }
            } catch (Exception ignored) {
                // nothing registered
            }
        }
    }

    /** The port listened on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Reloads the seed file: data, assignments, push registrations, stored items, the request log
     * and issued tokens all start afresh (a token from before answers 401).
     */
    public synchronized void reset() {
        Seed s;
        try {
            s = gson.fromJson(Files.readString(seedPath, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath.toAbsolutePath(), e);
        }
        Instant now = Instant.now();
        clock = Math.max(clock + 1, now.toEpochMilli());
        ZoneId zone = ZoneId.systemDefault();
        for (Seed.Account a : s.accounts) {
            for (Seed.StopStatus st : a.stopStatuses) {
                st.stamp = clock;
            }
        }
        for (Seed.Vehicle v : s.vehicles) {
            v.ignitionOn = now.minusSeconds((long) (v.ignitionMinutesAgo * 60));
            v.stamp = clock;
        }
        for (Seed.Stop st : s.stops) {
            prepareStop(st, now, zone);
            st.stamp = clock;
        }
        seed = s;
        currentAssignments.clear();
        assignments.clear();
        for (Seed.AssignmentSeed a : s.assignments) {
            Instant start = now.minusSeconds((long) (a.hoursAgo * 3600));
            currentAssignments.put(a.driverId, new Current(a.vehicleId, start));
            assignments.add(new AssignmentRecord(a.driverId, a.vehicleId, WIRE_DATE.format(start)));
        }
        tokens.clear();
        pushRegistrations.clear();
        items.clear();
        requests.clear();
        requestUris.clear();
    }

    private static void prepareStop(Seed.Stop st, Instant now, ZoneId zone) {
        st.scheduled = st.time == null ? null
                : LocalDate.now(zone).plusDays(st.dayOffset).atTime(LocalTime.parse(st.time)).atZone(zone).toInstant();
        st.statusDate = now.minusSeconds((long) (st.statusHoursAgo * 3600));
    }

    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** Standalone start: {@code java -cp <test classpath> com.briratro.reveal.driver.stubserver.StubServer}. */
    public static void main(String[] args) {
        StubServer s = ensureStarted();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server listening on https://127.0.0.1:" + s.port()
                + " (seed " + s.seedPath.toAbsolutePath() + "); Ctrl-C stops it");
    }

    // =====================================================================================
    // Accessors for tests
    // =====================================================================================

    /** Signs the user in as POST /v1/token would and returns the new token. */
    public synchronized String issueToken(String username) {
        Seed.Driver d = driverByUsername(username);
        if (d == null) {
            throw new IllegalArgumentException("no seed user " + username);
        }
        return newToken(d);
    }

    /** The token stays known but is inactive: answers carry X-Token-Active: False. */
    public synchronized void revokeToken(String token) {
        TokenInfo t = tokens.get(token);
        if (t != null) {
            t.revoked = true;
        }
    }

    /** Revokes every token issued to the user. */
    public synchronized void revokeTokensOf(String username) {
        for (TokenInfo t : tokens.values()) {
            if (t.username.equalsIgnoreCase(username)) {
                t.revoked = true;
            }
        }
    }

    /** Forgets every token issued to the user: their next calls get 401. */
    public synchronized void forgetTokensOf(String username) {
        tokens.values().removeIf(t -> t.username.equalsIgnoreCase(username));
    }

    /** Changes the user's password (as if changed elsewhere): sign-ins with the old one get 401. */
    public synchronized void setPassword(String username, String password) {
        driverByUsername(username).password = password;
    }

    /** Number of known, active tokens of the user. */
    public synchronized int activeTokenCount(String username) {
        int n = 0;
        for (TokenInfo t : tokens.values()) {
            if (t.username.equalsIgnoreCase(username) && isActive(t)) {
                n++;
            }
        }
        return n;
    }

    /** Every assignment stored, oldest first (seed assignments included). */
    public synchronized List<AssignmentRecord> assignments() {
        return new ArrayList<>(assignments);
    }

    /** The driver's current vehicle id, or null when none is assigned. */
    public synchronized Long assignedVehicleId(long driverId) {
        Current c = currentAssignments.get(driverId);
        return c == null ? null : c.vehicleId;
    }

    /** Assigns (or with -1 unassigns) a vehicle now, as POST /v1/assignments does. */
    public synchronized void assignVehicle(long driverId, long vehicleId) {
        applyAssignment(driverId, vehicleId, Instant.now(), WIRE_DATE.format(Instant.now()));
    }

    /** Moves a vehicle (nearby and proximity answers follow). */
    public synchronized void moveVehicle(long vehicleId, double latitude, double longitude) {
        Seed.Vehicle v = vehicle(vehicleId);
        v.latitude = latitude;
        v.longitude = longitude;
        v.stamp = tick();
    }

    /** A stop's status id. */
    public synchronized long stopStatus(long stopId) {
        return stop(stopId).status;
    }

    /** A stop's status date as the server holds it (ISO, UTC). */
    public synchronized String stopStatusDate(long stopId) {
        return WIRE_DATE.format(stop(stopId).statusDate);
    }

    /** Changes a stop's status on the server side (GET /v1/stops reports it as changed). */
    public synchronized void setStopStatus(long stopId, long statusId) {
        Seed.Stop st = stop(stopId);
        st.status = statusId;
        st.statusDate = Instant.now();
        st.stamp = tick();
    }

    /** Adds (or replaces) a stop given in the seed file's form, e.g. {"stopId":5100,"driverId":7,"dayOffset":0,"time":"15:00","status":101,...}. */
    public synchronized void addStop(String seedJson) {
        Seed.Stop st = gson.fromJson(seedJson, Seed.Stop.class);
        prepareStop(st, Instant.now(), ZoneId.systemDefault());
        st.stamp = tick();
        seed.stops.removeIf(o -> o.stopId == st.stopId);
        seed.stops.add(st);
    }

    /** Marks a stop deleted (objectRowState 4), reported as a change. */
    public synchronized void deleteStop(long stopId) {
        Seed.Stop st = stop(stopId);
        st.objectRowState = 4;
        st.stamp = tick();
    }

    /** Push registrations currently stored. */
    public synchronized List<PushRegistration> pushRegistrations() {
        return new ArrayList<>(pushRegistrations);
    }

    /** Items received through POST /v1/items. */
    public synchronized List<StoredItem> items() {
        return new ArrayList<>(items);
    }

    /** Sets the status (1-5) the version endpoint answers for this app version (added if absent). */
    public synchronized void setVersionStatus(String version, int status) {
        for (Seed.AppVersion v : seed.versions.list) {
            if (compareVersions(v.version, version) == 0) {
                v.status = status;
                return;
            }
        }
        Seed.AppVersion v = new Seed.AppVersion();
        v.version = version;
        v.status = status;
        seed.versions.list.add(v);
    }

    /** Versions (X-Device-Info's first field) below this get X-Upgrade-Required: True. */
    public synchronized void setMinimumVersion(String version) {
        seed.versions.minimumVersion = version;
    }

    /** Turns an account feature on or off (added if absent). */
    public synchronized void setFeature(long accountId, String name, boolean enabled) {
        Seed.Account a = account(accountId);
        for (Seed.Feature f : a.features) {
            if (f.name.equalsIgnoreCase(name)) {
                f.enabled = enabled;
                return;
            }
        }
        Seed.Feature f = new Seed.Feature();
        f.name = name;
        f.enabled = enabled;
        a.features.add(f);
    }

    /** Withdraws a stop status from the account (as the office would): changes to it then get 400. */
    public synchronized void removeStopStatus(long accountId, long statusId) {
        account(accountId).stopStatuses.removeIf(s -> s.statusId == statusId);
    }

    /** "METHOD /path" of every request since the last reset, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** "METHOD /path?query" (the raw query, if any) of every request since the last reset, in order. */
    public synchronized List<String> requestUris() {
        return new ArrayList<>(requestUris);
    }

    // =====================================================================================
    // HTTP plumbing
    // =====================================================================================

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                requestUris.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                try {
                    reply = route(ex, new String(body, StandardCharsets.UTF_8));
                } catch (HttpError e) {
                    reply = error(e.status, e.getMessage());
                } catch (RuntimeException e) {
                    reply = error(400, "bad request: " + e);
                }
            }
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private Reply json(JsonElement body) {
        return new Reply(200, gson.toJson(body).getBytes(StandardCharsets.UTF_8), JSON);
    }

    private Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, gson.toJson(o).getBytes(StandardCharsets.UTF_8), JSON);
    }

    private Reply route(HttpExchange ex, String body) throws HttpError {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());

        // Sign-in host, version host and the signed image need no bearer token.
        if (path.equals("/v1/token")) {
            requireMethod(method, "POST");
            return signIn(body);
        }
        if (path.equals("/v1/version")) {
            requireMethod(method, "GET");
            return version(query);
        }
        if (path.equals("/v1/user/locations")) {
            requireMethod(method, "GET");
            return userLocations(query.get("username"));
        }
        if (path.equals("/maps/api/streetview")) {
            requireMethod(method, "GET");
            return streetView(ex.getRequestURI().getRawQuery());
        }
        if (!path.startsWith("/v1/")) {
            throw new HttpError(404, "no such path " + path);
        }

        TokenInfo token = bearer(ex);
        Seed.Driver driver = token == null ? null : driverByUsername(token.username);
        if (driver == null) {
            throw new HttpError(401, "missing or unknown bearer token");
        }
        Reply reply = api(ex, method, path, query, body, driver);
        reply.header("X-Token-Active", isActive(token) ? "True" : "False");
        reply.header("X-Upgrade-Required", upgradeRequired(ex.getRequestHeaders().getFirst("X-Device-Info")) ? "True" : "False");
        return reply;
    }

    private Reply api(HttpExchange ex, String method, String path, Map<String, String> query, String body,
                      Seed.Driver driver) throws HttpError {
        String key = method + " " + path;
        switch (key) {
            case "GET /v1/driver":
                return driver(driver);
            case "GET /v1/configuration":
                return configuration(driver, headerLong(ex, "X-Last-Updated"));
            case "POST /v1/pushnotification/register":
                return registerPush(driver, body);
            case "POST /v1/pushnotification/unregister":
                pushRegistrations.removeIf(p -> p.driverId == driver.driverId);
                return json(new JsonObject());
            case "GET /v1/stops":
                return stops(driver, headerLong(ex, "X-Last-Updated"));
            case "GET /v1/vehicles":
                return vehicles(driver, headerLong(ex, "X-Last-Updated"));
            case "GET /v1/vehicles/assigned":
                return assignedVehicle(driver, doubleParam(query, "Latitude"), doubleParam(query, "Longitude"));
            case "GET /v1/vehicles/nearby":
                return nearbyVehicles(driver, doubleParam(query, "Latitude"), doubleParam(query, "Longitude"));
            case "POST /v1/assignments":
                return addAssignment(driver, body);
            case "GET /v1/scorecard":
                return scorecard(driver, intParam(query, "metrictype"), Boolean.parseBoolean(query.get("ishero")));
            case "GET /v1/scorecard/detail":
                return scorecardDetail(driver, intParam(query, "metrictype"));
            case "GET /v1/scorecard/leaderboard":
                return leaderboard(driver, intParam(query, "metrictype"));
            case "POST /v1/googlemap/sign":
                return signMapUrl(ex, body);
            case "POST /v1/items":
                return storeItems(driver, body);
            case "POST /v1/logout":
                tokens.remove(bearerValue(ex));
                return json(new JsonObject());
            default:
                break;
        }
        if (path.startsWith("/v1/useraccount/")) {
            requireMethod(method, "GET");
            return userAccount(driver, parseLong(path.substring("/v1/useraccount/".length())));
        }
        if (path.startsWith("/v1/stops/")) {
            requireMethod(method, "PUT");
            return updateStop(driver, parseLong(path.substring("/v1/stops/".length())), body);
        }
        if (path.startsWith("/v1/vehicles/nearby/")) {
            requireMethod(method, "GET");
            return journeys(driver, parseLong(path.substring("/v1/vehicles/nearby/".length())));
        }
        if (path.startsWith("/v1/vehicles/search/")) {
            requireMethod(method, "GET");
            return search(driver, path.substring("/v1/vehicles/search/".length()),
                    Boolean.parseBoolean(ex.getRequestHeaders().getFirst("X-Return-All-Results")));
        }
        throw new HttpError(404, "no such endpoint " + key);
    }

    // =====================================================================================
    // Sign-in and version service
    // =====================================================================================

    private Reply signIn(String body) throws HttpError {
        JsonObject o = parseObject(body);
        String username = string(o, "username");
        String password = string(o, "password");
        if (username == null || password == null) {
            throw new HttpError(400, "username and password required");
        }
        Seed.Driver d = driverByUsername(username);
        String platform = string(o, "platform");
        if (d == null || !d.password.equals(password)
                || (platform != null && !platforms(d).contains(platform.toUpperCase()))) {
            throw new HttpError(401, "wrong user name or password");
        }
        JsonObject r = new JsonObject();
        r.addProperty("token", newToken(d));
        return json(r);
    }

    /** User discovery: the user's {systemId (1 REVEAL, 2 FLEET), regionId}; [] for an unknown user. */
    private Reply userLocations(String username) throws HttpError {
        if (username == null || username.isEmpty()) {
            throw new HttpError(400, "username required");
        }
        Seed.Driver d = driverByUsername(username);
        JsonArray r = new JsonArray();
        if (d != null && d.locations.isEmpty()) {
            JsonObject l = new JsonObject();
            l.addProperty("systemId", "FLEET".equalsIgnoreCase(d.platform) ? 2 : 1);
            l.addProperty("regionId", account(d.accountId).regionId);
            r.add(l);
        } else if (d != null) {
            r = gson.toJsonTree(d.locations).getAsJsonArray();
        }
        return json(r);
    }

    /** The platforms the user signs in to: its own one and those its discovered locations list. */
    private static Set<String> platforms(Seed.Driver d) {
        Set<String> r = new HashSet<>();
        r.add(d.platform.toUpperCase());
        for (Seed.Location l : d.locations) {
            r.add(l.systemId == 2 ? "FLEET" : "REVEAL");
        }
        return r;
    }

    private String newToken(Seed.Driver d) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, new TokenInfo(d.username, System.currentTimeMillis()));
        return token;
    }

    private Reply version(Map<String, String> query) throws HttpError {
        String asked = query.get("version");
        if (asked == null || asked.isEmpty()) {
            throw new HttpError(400, "version required");
        }
        Seed.Versions vs = seed.versions;
        Seed.AppVersion entry = null;
        for (Seed.AppVersion v : vs.list) {
            if (compareVersions(v.version, asked) == 0) {
                entry = v;
            }
        }
        int status;
        if (entry != null) {
            status = entry.status;
        } else if (compareVersions(asked, vs.minimumVersion) < 0) {
            status = 4;
        } else if (compareVersions(asked, vs.latestVersion) < 0) {
            status = 2;
        } else {
            status = 1;
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("title", entry != null && entry.title != null ? entry.title : defaultTitle(status));
        r.addProperty("message", entry != null && entry.message != null ? entry.message
                : defaultMessage(status, vs.latestVersion));
        r.addProperty("storeUrl", vs.storeUrl);
        r.addProperty("latestVersion", vs.latestVersion);
        return json(r);
    }

    private static String defaultTitle(int status) {
        switch (status) {
            case 2: return "New version available";
            case 3: return "This version will stop working soon";
            case 4: return "This version no longer works";
            case 5: return "Service unavailable";
            default: return "Up to date";
        }
    }

    private static String defaultMessage(int status, String latest) {
        switch (status) {
            case 2: return "Version " + latest + " is available in the store.";
            case 3: return "Please update to version " + latest + " soon.";
            case 4: return "Please update to version " + latest + " to keep using the app.";
            case 5: return "The service is down for maintenance. Please try again later.";
            default: return "You are running the latest version.";
        }
    }

    private boolean upgradeRequired(String deviceInfo) {
        if (deviceInfo == null || deviceInfo.isEmpty()) {
            return false;
        }
        String appVersion = deviceInfo.split(";", 2)[0].trim();
        return !appVersion.isEmpty() && compareVersions(appVersion, seed.versions.minimumVersion) < 0;
    }

    /** Compares dotted versions numerically ("1.45.0.1" > "1.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? leadingNumber(x[i]) : 0;
            long q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i)) && i < 18) {
            i++;
        }
        return i == 0 ? 0 : Long.parseLong(s.substring(0, i));
    }

    // =====================================================================================
    // Driver, configuration, account, push
    // =====================================================================================

    private Reply driver(Seed.Driver d) {
        JsonObject r = new JsonObject();
        r.addProperty("driverId", d.driverId);
        r.addProperty("accountId", d.accountId);
        r.addProperty("driverFirstname", d.firstName);
        r.addProperty("driverLastname", d.lastName);
        r.addProperty("authToken", d.authToken);
        r.addProperty("guid", d.guid);
        return json(r);
    }

    private Reply configuration(Seed.Driver d, long since) {
        Seed.Account a = account(d.accountId);
        JsonArray statuses = new JsonArray();
        for (Seed.StopStatus st : a.stopStatuses) {
            if (st.stamp > since) {
                JsonObject s = new JsonObject();
                s.addProperty("statusId", st.statusId);
                s.addProperty("statusType", st.statusType);
                s.addProperty("statusCode", st.statusCode);
                s.addProperty("objectRowState", st.objectRowState);
                statuses.add(s);
            }
        }
        JsonArray features = new JsonArray();
        for (Seed.Feature f : a.features) {
            JsonObject o = new JsonObject();
            o.addProperty("name", f.name);
            o.addProperty("enabled", f.enabled);
            features.add(o);
        }
        JsonObject account = new JsonObject();
        account.addProperty("accountId", a.accountId);
        account.addProperty("vehicleLimitExceeded", a.vehicleLimitExceeded);
        account.add("stopStatus", statuses);
        account.add("featureControl", features);

        JsonArray metrics = new JsonArray();
        for (Seed.Metric m : d.scorecardMetrics) {
            JsonObject o = new JsonObject();
            o.addProperty("metricType", m.metricType);
            o.addProperty("isHero", m.isHero);
            metrics.add(o);
        }
        JsonObject config = new JsonObject();
        config.addProperty("driverId", d.driverId);
        config.addProperty("speedUnit", d.speedUnit);
        config.addProperty("distanceUnit", d.distanceUnit);
        config.addProperty("dateFormat", d.dateFormat);
        config.addProperty("timeFormat", d.timeFormat);
        config.add("scorecardMetrics", metrics);

        JsonObject r = new JsonObject();
        r.add("accountConfiguration", account);
        r.add("driverConfiguration", config);
        return json(r).header("X-Last-Updated", clock);
    }

    private Reply userAccount(Seed.Driver d, long id) throws HttpError {
        if (id != d.driverId) {
            throw new HttpError(404, "no user account " + id + " for this token");
        }
        Seed.Account a = account(d.accountId);
        JsonObject r = new JsonObject();
        r.addProperty("accountUniversalId", a.universalAccountId);
        r.addProperty("accountRegionId", a.regionId);
        r.addProperty("username", d.username);
        // The app's response class is not in the tree; these spellings are sent too (API.md 4.3).
        r.addProperty("universalAccountId", a.universalAccountId);
        r.addProperty("userName", d.username);
        return json(r);
    }

    private Reply registerPush(Seed.Driver d, String body) throws HttpError {
        JsonObject o = parseObject(body);
        String token = null;
        // The request class names its token field; take the first string value whatever its key.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                token = e.getValue().getAsString();
                break;
            }
        }
        String t = token;
        pushRegistrations.removeIf(p -> p.driverId == d.driverId && java.util.Objects.equals(p.token, t));
        pushRegistrations.add(new PushRegistration(d.driverId, token, body));
        return json(new JsonObject());
    }

    private Reply storeItems(Seed.Driver d, String body) throws HttpError {
        JsonObject o = parseObject(body);
        JsonElement list = o.get("items");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonElement v = e.isJsonObject() ? e.getAsJsonObject().get("value") : null;
                if (v == null || !v.isJsonPrimitive()) {
                    throw new HttpError(400, "each item needs a string value");
                }
                items.add(new StoredItem(d.driverId, v.getAsString()));
            }
        }
        return json(new JsonObject());
    }

    // =====================================================================================
    // Stops
    // =====================================================================================

    private Reply stops(Seed.Driver d, long since) {
        JsonArray list = new JsonArray();
        for (Seed.Stop st : seed.stops) {
            if (st.driverId == d.driverId && st.stamp > since) {
                list.add(stopJson(st, d.accountId));
            }
        }
        JsonObject r = new JsonObject();
        r.add("stops", list);
        return json(r).header("X-Last-Updated", clock);
    }

    private JsonObject stopJson(Seed.Stop st, long accountId) {
        JsonObject o = new JsonObject();
        o.addProperty("stopId", st.stopId);
        o.addProperty("driverId", st.driverId);
        o.addProperty("accountId", accountId);
        o.addProperty("order", st.order);
        o.addProperty("priority", st.priority);
        o.addProperty("latitude", st.latitude);
        o.addProperty("longitude", st.longitude);
        o.addProperty("clientStopId", st.clientStopId);
        o.addProperty("scheduledDateUTC", st.scheduled == null ? null : WIRE_DATE.format(st.scheduled));
        o.addProperty("statusDateUtc", WIRE_DATE.format(st.statusDate));
        o.addProperty("status", st.status);
        o.addProperty("description", st.description);
        o.addProperty("addressLine1", st.addressLine1);
        o.addProperty("addressLine2", st.addressLine2);
        o.addProperty("city", st.city);
        o.addProperty("state", st.state);
        o.addProperty("country", st.country);
        o.addProperty("zipcode", st.zipcode);
        o.addProperty("objectRowState", st.objectRowState);
        return o;
    }

    private Reply updateStop(Seed.Driver d, long stopId, String body) throws HttpError {
        Seed.Stop st = null;
        for (Seed.Stop s : seed.stops) {
            if (s.stopId == stopId && s.driverId == d.driverId) {
                st = s;
            }
        }
        if (st == null) {
            throw new HttpError(404, "no stop " + stopId + " for this driver");
        }
        JsonObject o = parseObject(body);
        if (!o.has("status")) {
            throw new HttpError(400, "status required");
        }
        long status = o.get("status").getAsLong();
        boolean known = false;
        for (Seed.StopStatus s : account(d.accountId).stopStatuses) {
            known |= s.statusId == status;
        }
        if (!known) {
            throw new HttpError(400, "unknown stop status " + status);
        }
        String date = string(o, "statusDateUtc");
        st.status = status;
        st.statusDate = date == null ? Instant.now() : parseDate(date);
        st.stamp = tick();
        return json(new JsonObject());
    }

    // =====================================================================================
    // Vehicles and assignments
    // =====================================================================================

    private JsonObject vehicleJson(Seed.Vehicle v) {
        JsonObject o = new JsonObject();
        o.addProperty("vehicleId", v.vehicleId);
        o.addProperty("label", v.label);
        o.addProperty("vin", v.vin);
        return o;
    }

    private JsonObject listedVehicleJson(Seed.Vehicle v) {
        JsonObject o = vehicleJson(v);
        o.addProperty("accountId", v.accountId);
        o.addProperty("objectRowState", v.objectRowState);
        return o;
    }

    /** The app shows the vehicle list's watermark as .NET ticks, so this one travels as ticks. */
    private static final long TICKS_AT_EPOCH = 621355968000000000L;
    private static final long TICKS_PER_MILLISECOND = 10000;

    private Reply vehicles(Seed.Driver d, long sinceTicks) {
        long since = sinceTicks == 0 ? 0 : (sinceTicks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND;
        JsonArray list = new JsonArray();
        for (Seed.Vehicle v : seed.vehicles) {
            if (v.accountId == d.accountId && v.stamp > since) {
                list.add(listedVehicleJson(v));
            }
        }
        JsonObject r = new JsonObject();
        r.add("vehicles", list);
        return json(r).header("X-Last-Updated", TICKS_AT_EPOCH + clock * TICKS_PER_MILLISECOND)
                .header("X-Limit-Exceeded", account(d.accountId).vehicleLimitExceeded);
    }

    private Reply search(Seed.Driver d, String hex, boolean returnAll) throws HttpError {
        String keyword = decodeHex(hex).toLowerCase();
        List<Seed.Vehicle> found = new ArrayList<>();
        for (Seed.Vehicle v : seed.vehicles) {
            if (v.accountId == d.accountId && v.objectRowState == 1 && v.label != null
                    && v.label.toLowerCase().contains(keyword)) {
                found.add(v);
            }
        }
        found.sort(Comparator.comparing(v -> v.label.toLowerCase()));
        boolean exceeded = !returnAll && found.size() > seed.searchLimit;
        if (exceeded) {
            found = found.subList(0, seed.searchLimit);
        }
        JsonArray list = new JsonArray();
        for (Seed.Vehicle v : found) {
            list.add(listedVehicleJson(v));
        }
        JsonObject r = new JsonObject();
        r.add("vehicles", list);
        return json(r).header("X-Limit-Exceeded", exceeded).header("X-Number-Of-Vehicles", found.size());
    }

    private static String decodeHex(String hex) throws HttpError {
        String h = hex.length() % 2 == 1 ? "0" + hex : hex;
        byte[] b = new byte[h.length() / 2];
        try {
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            throw new HttpError(400, "keyword is not hex: " + hex);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    private Reply assignedVehicle(Seed.Driver d, double lat, double lon) {
        JsonObject r = new JsonObject();
        r.addProperty("driverId", d.driverId);
        Current c = currentAssignments.get(d.driverId);
        Seed.Vehicle v = c == null ? null : findVehicle(c.vehicleId);
        if (v != null) {
            JsonObject o = vehicleJson(v);
            o.addProperty("latitude", v.latitude);
            o.addProperty("longitude", v.longitude);
            o.addProperty("proximity", proximity(distanceMeters(lat, lon, v.latitude, v.longitude)));
            o.addProperty("assignmentStartDateUtc", WIRE_DATE.format(c.start));
            r.add("vehicle", o);
        }
        return json(r);
    }

    private Reply nearbyVehicles(Seed.Driver d, double lat, double lon) {
        List<Seed.Vehicle> near = new ArrayList<>();
        Map<Seed.Vehicle, Double> distance = new HashMap<>();
        for (Seed.Vehicle v : seed.vehicles) {
            if (v.accountId == d.accountId && v.objectRowState == 1) {
                double m = distanceMeters(lat, lon, v.latitude, v.longitude);
                if (m < seed.nearbyRadiusMeters) {
                    near.add(v);
                    distance.put(v, m);
                }
            }
        }
        near.sort(Comparator.comparing(distance::get));
        JsonArray list = new JsonArray();
        for (Seed.Vehicle v : near) {
            JsonObject o = vehicleJson(v);
            o.addProperty("accountId", v.accountId);
            o.addProperty("latitude", v.latitude);
            o.addProperty("longitude", v.longitude);
            o.addProperty("proximity", proximity(distance.get(v)));
            o.addProperty("ignitionOnDateUtc", WIRE_DATE.format(v.ignitionOn));
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("vehicles", list);
        return json(r);
    }

    private Reply journeys(Seed.Driver d, long vehicleId) throws HttpError {
        Seed.Vehicle v = findVehicle(vehicleId);
        if (v == null || v.accountId != d.accountId) {
            throw new HttpError(404, "no vehicle " + vehicleId + " in this account");
        }
        List<Seed.Journey> sorted = new ArrayList<>(v.journeys);
        sorted.sort(Comparator.comparingDouble(j -> j.hoursAgo));
        Instant now = Instant.now();
        JsonArray list = new JsonArray();
        for (Seed.Journey j : sorted) {
            JsonObject o = new JsonObject();
            o.addProperty("startTime", WIRE_DATE.format(now.minusSeconds((long) (j.hoursAgo * 3600))));
            o.addProperty("duration", j.duration);
            o.addProperty("distance", j.distance);
            o.addProperty("address", j.address);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("nearbyVehicleJourneys", list);
        return json(r);
    }

    private Reply addAssignment(Seed.Driver d, String body) throws HttpError {
        JsonObject o = parseObject(body);
        if (!o.has("driverId") || !o.has("vehicleId")) {
            throw new HttpError(400, "driverId and vehicleId required");
        }
        long driverId = o.get("driverId").getAsLong();
        long vehicleId = o.get("vehicleId").getAsLong();
        if (driverId != d.driverId) {
            throw new HttpError(400, "driverId " + driverId + " is not the signed-in driver");
        }
        if (vehicleId != -1) {
            Seed.Vehicle v = findVehicle(vehicleId);
            if (v == null || v.accountId != d.accountId || v.objectRowState != 1) {
                throw new HttpError(400, "no vehicle " + vehicleId + " in this account");
            }
        }
        String date = string(o, "assignmentDateUtc");
        Instant start = date == null ? Instant.now() : parseDate(date);
        applyAssignment(d.driverId, vehicleId, start, date == null ? WIRE_DATE.format(start) : date);
        return json(new JsonObject());
    }

    private void applyAssignment(long driverId, long vehicleId, Instant start, String sentDate) {
        assignments.add(new AssignmentRecord(driverId, vehicleId, sentDate));
        if (vehicleId == -1) {
            currentAssignments.remove(driverId);
            return;
        }
        // A vehicle has one driver: whoever had it loses it.
        currentAssignments.values().removeIf(c -> c.vehicleId == vehicleId);
        currentAssignments.put(driverId, new Current(vehicleId, start));
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Proximity code of the app: 1 (0-9 m), 2 (to 49), 3 (to 199), 4 (to 499), 5 (to 999), 6 (1000 m and more). */
    static int proximity(double meters) {
        if (meters < 10) return 1;
        if (meters < 50) return 2;
        if (meters < 200) return 3;
        if (meters < 500) return 4;
        if (meters < 1000) return 5;
        return 6;
    }

    // =====================================================================================
    // Scorecards
    // =====================================================================================

    private Seed.Score score(Seed.Driver d, int metric) throws HttpError {
        Seed.Score s = d.scores.get(String.valueOf(metric));
        if (s == null) {
            throw new HttpError(404, "no scorecard for metric " + metric);
        }
        return s;
    }

    private static JsonArray numbers(double[] values) {
        JsonArray a = new JsonArray();
        if (values != null) {
            for (double v : values) {
                a.add(v);
            }
        }
        return a;
    }

    private Reply scorecard(Seed.Driver d, int metric, boolean hero) throws HttpError {
        Seed.Score s = score(d, metric);
        JsonObject card = new JsonObject();
        card.add("scores", numbers(s.scores));
        card.addProperty("benchmark", s.benchmark);
        card.add("previousScores", numbers(s.previousScores));
        JsonObject r = new JsonObject();
        r.addProperty("driverId", d.driverId);
        r.addProperty("metricType", metric);
        r.addProperty("isHero", hero);
        r.add("scorecard", card);
        return json(r);
    }

    private Reply scorecardDetail(Seed.Driver d, int metric) throws HttpError {
        Seed.Score s = score(d, metric);
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        JsonArray entities = new JsonArray();
        for (int i = 0; i < s.daily.size() && i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            if (day.isAfter(today)) {
                break;
            }
            JsonObject e = new JsonObject();
            e.add("scores", numbers(s.daily.get(i)));
            e.addProperty("benchmark", s.benchmark);
            e.addProperty("date", WIRE_DATE.format(day.atTime(12, 0).atZone(zone).toInstant()));
            entities.add(e);
        }
        JsonObject detail = new JsonObject();
        detail.add("entities", entities);
        JsonObject r = new JsonObject();
        r.addProperty("driverId", d.driverId);
        r.addProperty("metricType", metric);
        r.add("scorecardDetail", detail);
        return json(r);
    }

    private Reply leaderboard(Seed.Driver self, int metric) {
        List<Seed.Driver> ranked = new ArrayList<>();
        if (seed.leaderboardMetrics.contains(metric)) {
            for (Seed.Driver d : seed.drivers) {
                Seed.Score s = d.scores.get(String.valueOf(metric));
                if (d.accountId == self.accountId && s != null && s.scores != null && s.scores.length > 0) {
                    ranked.add(d);
                }
            }
        }
        Comparator<Seed.Driver> byScore = Comparator.comparingDouble(d -> d.scores.get(String.valueOf(metric)).scores[0]);
        if (!seed.lowerIsBetterMetrics.contains(metric)) {
            byScore = byScore.reversed();
        }
        ranked.sort(byScore.thenComparing(d -> d.lastName + " " + d.firstName));
        JsonArray list = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            Seed.Driver d = ranked.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("order", i + 1);
            o.addProperty("name", d.firstName + " " + d.lastName);
            o.add("scores", numbers(d.scores.get(String.valueOf(metric)).scores));
            o.addProperty("isSelf", d.driverId == self.driverId);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("driverId", self.driverId);
        r.addProperty("metricType", metric);
        r.add("leaderBoardDrivers", list);
        return json(r);
    }

    // =====================================================================================
    // Map URL signing and the image it points at
    // =====================================================================================

    private Reply signMapUrl(HttpExchange ex, String body) throws HttpError {
        String url = string(parseObject(body), "signGoogleMapURL");
        URI uri;
        try {
            uri = url == null ? null : new URI(url);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null || uri.getRawPath() == null || uri.getRawQuery() == null
                || !uri.getRawPath().endsWith("/streetview")) {
            throw new HttpError(400, "signGoogleMapURL must be a street view URL");
        }
        String query = uri.getRawQuery();
        String signature = sign("/maps/api/streetview?" + query);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "da.us.driver-api.example";
        }
        JsonObject r = new JsonObject();
        r.addProperty("signedUrl", "https://" + host + "/maps/api/streetview?" + query + "&signature=" + signature);
        return json(r);
    }

    private String sign(String pathAndQuery) {
        try {
            // Google's URL signing for its Maps web services uses HMAC-SHA1 with the URL-safe
            // Base64 key. This stub instead takes the algorithm from the seed, so a seed set to
            // HmacSHA256 gives signatures that Google would not accept.
            Mac mac = Mac.getInstance(seed.signingAlgorithm);
            mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(seed.signingKey), seed.signingAlgorithm));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(pathAndQuery.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign with the seed key", e);
        }
    }

    private Reply streetView(String rawQuery) throws HttpError {
        int at = rawQuery == null ? -1 : rawQuery.lastIndexOf("&signature=");
        if (at < 0) {
            throw new HttpError(403, "unsigned");
        }
        String query = rawQuery.substring(0, at);
        String signature = rawQuery.substring(at + "&signature=".length());
        if (!java.security.MessageDigest.isEqual(sign("/maps/api/streetview?" + query).getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8))) {
            throw new HttpError(403, "bad signature");
        }
        Map<String, String> params = parseQuery(query);
        int w = 320;
        int h = 160;
        String size = params.get("size");
        if (size != null && size.matches("\\d+x\\d+")) {
            String[] wh = size.split("x");
            w = Math.max(1, Math.min(640, Integer.parseInt(wh[0])));
            h = Math.max(1, Math.min(640, Integer.parseInt(wh[1])));
        }
        // A sky over ground picture whose ground colour follows the location asked for.
        int seedColour = String.valueOf(params.get("location")).hashCode();
        int ground = 0x406020 | (seedColour & 0x3f3f1f);
        // Google's Street View Static API answers a correctly signed request with a photograph of
        // the asked location. This stub returns a generated two-colour PNG of the asked size
        // instead, so the app never receives real imagery from here.
        return new Reply(200, png(w, h, 0x87ceeb, ground), "image/png");
    }

    /** A w x h RGB PNG, upper half one colour, lower half another. */
    static byte[] png(int w, int h, int top, int bottom) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    int c = y < h / 2 ? top : bottom;
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    private static String bearerValue(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return auth.substring(7).trim();
    }

    private TokenInfo bearer(HttpExchange ex) {
        String value = bearerValue(ex);
        return value == null ? null : tokens.get(value);
    }

    private boolean isActive(TokenInfo t) {
        return !t.revoked && (seed.tokenLifetimeSeconds <= 0
                || System.currentTimeMillis() - t.issuedAt < seed.tokenLifetimeSeconds * 1000);
    }

    private Seed.Driver driverByUsername(String username) {
        for (Seed.Driver d : seed.drivers) {
            if (d.username.equalsIgnoreCase(username)) {
                return d;
            }
        }
        return null;
    }

    private Seed.Account account(long accountId) {
        for (Seed.Account a : seed.accounts) {
            if (a.accountId == accountId) {
                return a;
            }
        }
        throw new IllegalStateException("seed has no account " + accountId);
    }

    private Seed.Vehicle findVehicle(long vehicleId) {
        for (Seed.Vehicle v : seed.vehicles) {
            if (v.vehicleId == vehicleId) {
                return v;
            }
        }
        return null;
    }

    private Seed.Vehicle vehicle(long vehicleId) {
        Seed.Vehicle v = findVehicle(vehicleId);
        if (v == null) {
            throw new IllegalArgumentException("no vehicle " + vehicleId);
        }
        return v;
    }

    private Seed.Stop stop(long stopId) {
        for (Seed.Stop st : seed.stops) {
            if (st.stopId == stopId) {
                return st;
            }
        }
        throw new IllegalArgumentException("no stop " + stopId);
    }

    private static void requireMethod(String method, String expected) throws HttpError {
        if (!method.equals(expected)) {
            throw new HttpError(405, method + " not allowed here");
        }
    }

    private static Instant parseDate(String s) throws HttpError {
        try {
            return OffsetDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
        } catch (Exception e) {
            throw new HttpError(400, "bad date " + s);
        }
    }

    private static long headerLong(HttpExchange ex, String name) throws HttpError {
        String v = ex.getRequestHeaders().getFirst(name);
        if (v == null || v.isEmpty()) {
            return 0;
        }
        return parseLong(v.trim());
    }

    private static long parseLong(String s) throws HttpError {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "not a number: " + s);
        }
    }

    private static int intParam(Map<String, String> q, String name) throws HttpError {
        String v = q.get(name);
        if (v == null) {
            throw new HttpError(400, name + " required");
        }
        return (int) parseLong(v);
    }

    private static double doubleParam(Map<String, String> q, String name) throws HttpError {
        String v = q.get(name);
        try {
            return Double.parseDouble(v);
        } catch (NullPointerException | NumberFormatException e) {
            throw new HttpError(400, name + " must be a number");
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject parseObject(String body) throws HttpError {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // fall through
        }
        throw new HttpError(400, "body must be a JSON object");
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
