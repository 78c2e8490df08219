/*
 * Stand-in for the app's backend (services SlsV1, SlsV2, SdkV1) and for its sign-in server (Auth0),
 * neither of which can be reached here. A plain HTTP server on 127.0.0.1 with in-memory state
 * seeded from the classpath resource /standin/server/seed.json; port and URL prefixes come from
 * /api_hosts.properties (server.port, <Service>.url, auth0.url), the port may be overridden with
 * -Dstandin.port. It signs nothing and charges nothing: there is no payment processor; a card is
 * taken when its number passes the Luhn check and it has not expired, else it is declined.
 *
 * Backend errors are {"message": "...", "type": "<BriteraErrorCode name>", "code": "<code>"} with
 * status 400/401/403/404/500, as BriteraApiRubyV3Exception parses them. A request carrying
 * "Authorization: Bearer <id token>" must carry an id token issued here and not expired (60 s
 * leeway), else 401 AuthTokenMalformedOrExpired (1001). The service version segment ("v1"/"v2")
 * after a prefix is optional (the Local environment appends none).
 *
 * Auth0 (prefix of auth0.url, e.g. http://localhost:8089/auth0/):
 *   POST oauth/token  {"username": email, "password": pw}      sign in
 *                     {"refresh_token": rt}                     refresh
 *     200 {"id_token": jwt, "refresh_token": rt, "expires_in": seconds, "token_type": "Bearer"}
 *         (refresh answers the same refresh_token it was given)
 *     400 {"error": "invalid_request", "error_description": ...}  missing fields / bad JSON
 *     403 {"error": "invalid_grant", "error_description": ...}    wrong email or password, unknown refresh token
 *   POST dbconnections/change_password  {"email": email}
 *     200 {"message": "We've just sent you an email to reset your password."}
 *     400 {"error": "user_not_found", "error_description": "User does not exist."}
 *   The id token is an unsigned JWT ("alg":"none", empty signature) with the claims iss, sub,
 *   email, iat, exp and https://britera.com/roleId (int), https://britera.com/isActive (boolean),
 *   https://britera.com/authenticityToken (string). Blocked users (active=false) still sign in;
 *   the claim says so and the backend refuses their calls (UserDisabledByAdmin).
 *
 * Backend paths (after the service prefix):
 *   SlsV1: GET validate-email?email, GET coupons/{code}, POST patient/create, POST patient/phone-call,
 *          POST patient/phone-call/end, POST patient/phone-call/feedback, POST call/request,
 *          POST patient/call/end, POST patient/call/feedback
 *   SlsV2: GET user/user (Bearer), POST user/new-session (Bearer), GET user/sign_out?user_id&token,
 *          POST user/reset/password, POST patient/subscriptions, POST patient/nurse/create,
 *          POST patient/nurse/feedback, GET mobile-app-version?os&app, POST log-file-upload (multipart)
 *   SdkV1: GET patient/authenticate?apiKey&token, GET coupon/info?apiKey&couponCode, GET plans?apiKey,
 *          GET tax?country&postalCode&apiKey, POST patient/signup, GET providers?authenticityToken,
 *          POST patient/point-of-sale, POST patient/subscriptions, and call/request, patient/call/end,
 *          patient/call/feedback (same as SlsV1)
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final String CLAIM_ROLE_ID = "https://britera.com/roleId";
    private static final String CLAIM_IS_ACTIVE = "https://britera.com/isActive";
    private static final String CLAIM_AUTH_TOKEN = "https://britera.com/authenticityToken";
    private static final long TOKEN_LEEWAY_SECONDS = 60;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static StandInServer running;

    // ---- records readable by tests ----

    public static final class StoredUser {
        public long id;
        public String email, password, firstName, lastName, phone, state, nursePhone;
        public int roleId;
        public List<Integer> providerRoleIds = new ArrayList<>();
        public String authenticityToken;
        public boolean active;
        /** ISO date the membership runs to; null = no end. */
        public String membershipExpires;
        public String organizationId, sdkToken, createdAt, pointOfSale, deviceToken, pinpointEndpointId;

        public boolean isMembershipActive() {
            return membershipExpires == null || !LocalDate.now().isAfter(LocalDate.parse(membershipExpires));
        }
    }

    public static final class Call {
        public String id, kind, userEmail, lang, deviceInfo, details;
        public int roleId;
        public long startTime, endTime;
        public Integer endReason;
        JsonObject provider;
    }

    public static final class Feedback {
        public String kind, callId, userEmail, message, stats;
        public int rating;
    }

    public static final class Upload {
        public final Map<String, String> fields;
        public final byte[] file;

        Upload(Map<String, String> fields, byte[] file) {
            this.fields = fields;
            this.file = file;
        }
    }

    private static final class IssuedToken {
        final String email;
        final long exp;

        IssuedToken(String email, long exp) {
            this.email = email;
            this.exp = exp;
        }
    }

    // ---- errors ----

    private enum Err {
        NoRequestBody(400, "4001"), InvalidRequestBody(400, "4002"), NoAccessToken(401, "4003"),
        UserAlreadyExists(400, "4005"), InvalidRequestParameters(400, "4008"), NoAuthenticityToken(400, "4009"),
        InvalidAuthenticityToken(401, "40010"), UserDisabledByAdmin(403, "40033"), InvalidParam(400, "101"),
        MissingParam(400, "102"), CallNotAllowed(403, "104"), UnsupportedChatService(400, "105"),
        CallNotFound(404, "106"), MembershipExpired(403, "112"), MembershipExpiredSLS2(403, "40089"),
        AuthTokenMalformedOrExpired(401, "1001"), NoSdkUserToken(400, "40051"), NoSdkOrgApiKey(400, "40052"),
        InvalidSdkOrgApiKey(401, "40053"), NoSdkUserEmail(400, "40056"), NoSdkUserFirstName(400, "40057"),
        NoSdkUserPhone(400, "40060"), NoSdkPaymentInfo(400, "40062"), SdkUserWasNotCreated(400, "40063"),
        NoPlanCode(400, "40065"), InvalidOrgSecretKeyOrPlanCode(400, "40067"), NoCouponCode(400, "40068"),
        InvalidSdkOrgApiKeyOrCouponCode(404, "40069"), ExpiredSdkUserToken(401, "40070"),
        UserNotFound(404, "4041"), CouponCodeNotFound(404, "4042"), NotFound(404, null), InternalError(500, "5001");

        final int status;
        final String code;

        Err(int status, String code) {
            this.status = status;
            this.code = code;
        }
    }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body = new JsonObject();

        ApiError(Err err, String message) {
            super(message);
            status = err.status;
            body.addProperty("message", message);
            body.addProperty("type", err.name());
            if (err.code != null) {
                body.addProperty("code", err.code);
            }
        }

        ApiError(int status, String auth0Error, String description) {
            super(description);
            this.status = status;
            body.addProperty("error", auth0Error);
            body.addProperty("error_description", description);
        }
    }

    // ---- request and routing ----

    private static final class Req {
        String method, service, path;
        Map<String, String> query = new HashMap<>();
        String authorization, contentType;
        byte[] body;
        JsonObject json;

        String q(String key) {
            return query.get(key);
        }

        JsonObject json() throws ApiError {
            if (json == null) {
                if (body == null || body.length == 0) {
                    throw new ApiError(Err.NoRequestBody, "Request body is missing");
                }
                try {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(Err.InvalidRequestBody, "Request body is not a JSON object");
                }
            }
            return json;
        }
    }

    private interface Handler {
        JsonElement handle(Req r) throws ApiError;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int port;
    private final Map<String, String> prefixes = new LinkedHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    // ---- state ----

    private JsonObject seed;
    private final List<StoredUser> users = new ArrayList<>();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final Map<String, IssuedToken> idTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private JsonObject appVersion;
    private long nextUserId;

    private StandInServer() {
        Properties hosts = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/api_hosts.properties")) {
            hosts.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("api_hosts.properties not found on the classpath", e);
        }
        port = Integer.getInteger("standin.port", Integer.parseInt(hosts.getProperty("server.port", "8089").trim()));
        for (String key : hosts.stringPropertyNames()) {
            if (key.endsWith(".url")) {
                String path = URI.create(hosts.getProperty(key).trim()).getPath();
                prefixes.put(path.endsWith("/") ? path : path + "/", key.substring(0, key.indexOf('.')));
            }
        }
        route("SlsV1", "GET", "validate-email", this::validateEmail);
        route("SlsV1", "GET", "coupons/*", this::couponBySlsPath);
        route("SlsV1", "POST", "patient/create", this::createPatient);
        route("SlsV1", "POST", "patient/phone-call", this::startPhoneCall);
        route("SlsV1", "POST", "patient/phone-call/end", this::endPhoneCall);
        route("SlsV1", "POST", "patient/phone-call/feedback", this::phoneCallFeedback);
        route("SlsV1", "POST", "call/request", this::requestVideoCall);
        route("SlsV1", "POST", "patient/call/end", this::endVideoCall);
        route("SlsV1", "POST", "patient/call/feedback", this::videoCallFeedback);
        route("SlsV2", "GET", "user/user", this::getUser);
        route("SlsV2", "POST", "user/new-session", this::newSession);
        route("SlsV2", "GET", "user/sign_out", this::signOut);
        route("SlsV2", "POST", "user/reset/password", this::changePassword);
        route("SlsV2", "POST", "patient/subscriptions", this::subscribeSls);
        route("SlsV2", "POST", "patient/nurse/create", this::startNurseCall);
        route("SlsV2", "POST", "patient/nurse/feedback", this::nurseCallFeedback);
        route("SlsV2", "GET", "mobile-app-version", r -> appVersion.deepCopy());
        route("SlsV2", "POST", "log-file-upload", this::logFileUpload);
        route("SdkV1", "GET", "patient/authenticate", this::sdkAuthenticate);
        route("SdkV1", "GET", "coupon/info", this::sdkCouponInfo);
        route("SdkV1", "GET", "plans", this::sdkPlans);
        route("SdkV1", "GET", "tax", this::sdkTax);
        route("SdkV1", "POST", "patient/signup", this::sdkSignUp);
        route("SdkV1", "GET", "providers", this::sdkProviders);
        route("SdkV1", "POST", "patient/point-of-sale", this::sdkPointOfSale);
        route("SdkV1", "POST", "patient/subscriptions", this::sdkSubscribe);
        route("SdkV1", "POST", "call/request", this::requestVideoCall);
        route("SdkV1", "POST", "patient/call/end", this::endVideoCall);
        route("SdkV1", "POST", "patient/call/feedback", this::videoCallFeedback);
        route("auth0", "POST", "oauth/token", this::auth0Token);
        route("auth0", "POST", "dbconnections/change_password", this::auth0ChangePassword);
        reset();
    }

    private void route(String service, String method, String path, Handler handler) {
        routes.put(service + " " + method + " " + path, handler);
    }

    // ---- lifecycle ----

    /** Starts the server on the configured port, or returns the one already running in this JVM. */
    public static synchronized StandInServer start() {
        if (running == null) {
            StandInServer server = new StandInServer();
            try {
                server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot listen on 127.0.0.1:" + server.port, e);
            }
            server.executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "standin-server");
                thread.setDaemon(true);
                return thread;
            });
            server.http.setExecutor(server.executor);
            server.http.createContext("/", server::exchange);
            server.http.start();
            running = server;
        }
        return running;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            http.stop(0);
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println("Stand-in backend and sign-in server listening on http://127.0.0.1:" + server.port + "/ " + server.prefixes);
        Thread.currentThread().join();
    }

    public int port() {
        return port;
    }

    // ---- test accessors ----

    /** Reloads the seed: users, codes and app version as seeded; calls, feedback, uploads and tokens cleared. */
    public synchronized void reset() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/server/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("/standin/server/seed.json not found on the classpath", e);
        }
        users.clear();
        codes.clear();
        calls.clear();
        feedbacks.clear();
        uploads.clear();
        passwordResets.clear();
        idTokens.clear();
        refreshTokens.clear();
        nextUserId = 1;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            StoredUser u = gson.fromJson(e, StoredUser.class);
            users.add(u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("codes")) {
            codes.put(str(e.getAsJsonObject(), "code").toUpperCase(), e.getAsJsonObject());
        }
        appVersion = seed.getAsJsonObject("mobileAppVersion").deepCopy();
    }

    public synchronized List<StoredUser> users() {
        return new ArrayList<>(users);
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Emails for which Auth0 password reset was requested. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** Sets what mobile-app-version answers (null leaves a key out). */
    public synchronized void setMobileAppVersion(String version, Integer buildNumber, String releaseNotes, Integer forceUpdate) {
        appVersion = new JsonObject();
        appVersion.addProperty("version", version);
        appVersion.addProperty("build_number", buildNumber);
        appVersion.addProperty("release_notes", releaseNotes);
        appVersion.addProperty("force_update", forceUpdate);
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        int status;
        JsonElement out;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod().toUpperCase();
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = ex.getRequestBody().readAllBytes();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    r.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            synchronized (this) {
                out = dispatch(r, ex.getRequestURI().getPath());
            }
            status = 200;
        } catch (ApiError e) {
            status = e.status;
            out = e.body;
        } catch (RuntimeException e) {
            status = 500;
            out = new ApiError(Err.InternalError, "Internal error").body;
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        if (Boolean.getBoolean("standin.log")) {
            System.err.println("standin: " + r.method + " " + ex.getRequestURI() + " -> " + status);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement dispatch(Req r, String fullPath) throws ApiError {
        String prefix = null;
        for (String p : prefixes.keySet()) {
            if (fullPath.startsWith(p) && (prefix == null || p.length() > prefix.length())) {
                prefix = p;
            }
        }
        if (prefix == null) {
            throw new ApiError(Err.NotFound, "No service at " + fullPath);
        }
        r.service = prefixes.get(prefix);
        r.path = fullPath.substring(prefix.length()).replaceFirst("^v\\d+/", "").replaceAll("/+$", "");
        Handler h = routes.get(r.service + " " + r.method + " " + r.path);
        if (h == null && r.path.indexOf('/') > 0) {
            h = routes.get(r.service + " " + r.method + " " + r.path.substring(0, r.path.lastIndexOf('/') + 1) + "*");
        }
        if (h == null) {
            throw new ApiError(Err.NotFound, "No endpoint " + r.method + " " + r.path + " in " + r.service);
        }
        if (!r.service.equals("auth0")) {
            bearerUser(r, false);
        }
        return h.handle(r);
    }

    // ---- lookups and checks ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static long longOf(JsonObject o, String key, long fallback) {
        try {
            return blank(str(o, key)) ? fallback : Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private StoredUser userByEmail(String email) {
        for (StoredUser u : users) {
            if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user whose authenticity token this is (missing: NoAuthenticityToken, unknown: InvalidAuthenticityToken). */
    private StoredUser userByToken(String token) throws ApiError {
        if (blank(token)) {
            throw new ApiError(Err.NoAuthenticityToken, "Authenticity token is missing");
        }
        for (StoredUser u : users) {
            if (token.equals(u.authenticityToken)) {
                return u;
            }
        }
        throw new ApiError(Err.InvalidAuthenticityToken, "Invalid authenticity token");
    }

    private StoredUser bearerUser(Req r, boolean required) throws ApiError {
        if (r.authorization == null || !r.authorization.startsWith("Bearer ")) {
            if (required) {
                throw new ApiError(Err.NoAccessToken, "Access token is missing");
            }
            return null;
        }
        IssuedToken t = idTokens.get(r.authorization.substring("Bearer ".length()).trim());
        if (t == null || t.exp + TOKEN_LEEWAY_SECONDS < nowSeconds()) {
            throw new ApiError(Err.AuthTokenMalformedOrExpired, "Auth token is malformed or expired");
        }
        StoredUser u = userByEmail(t.email);
        if (u == null) {
            throw new ApiError(Err.UserNotFound, "User not found");
        }
        return u;
    }

    private void checkMayCall(StoredUser u, Err membershipExpired) throws ApiError {
        if (!u.active) {
            throw new ApiError(Err.UserDisabledByAdmin, "User is disabled");
        }
        if (!u.isMembershipActive()) {
            throw new ApiError(membershipExpired, "Membership expired");
        }
    }

    private JsonObject organizationByApiKey(String apiKey) throws ApiError {
        if (blank(apiKey)) {
            throw new ApiError(Err.NoSdkOrgApiKey, "Organization api key is missing");
        }
        for (JsonElement e : seed.getAsJsonArray("organizations")) {
            if (apiKey.equals(str(e.getAsJsonObject(), "apiKey"))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(Err.InvalidSdkOrgApiKey, "Invalid organization api key");
    }

    private JsonObject organizationById(String id) {
        for (JsonElement e : seed.getAsJsonArray("organizations")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Checks the host app's user session token given to the SDK. */
    private String sdkToken(String token) throws ApiError {
        if (blank(token)) {
            throw new ApiError(Err.NoSdkUserToken, "User token is missing");
        }
        for (JsonElement e : seed.getAsJsonArray("expiredSdkTokens")) {
            if (token.equals(e.getAsString())) {
                throw new ApiError(Err.ExpiredSdkUserToken, "User token expired");
            }
        }
        return token;
    }

    private JsonObject code(String code) {
        return blank(code) ? null : codes.get(code.trim().toUpperCase());
    }

    /** The code as RegCode.resolveFromJson reads it (server-only keys left out). */
    private static JsonObject codeJson(JsonObject code) {
        JsonObject out = code.deepCopy();
        out.remove("code");
        out.remove("months");
        out.remove("organization");
        return out;
    }

    private static boolean needsPayment(JsonObject code) {
        switch (str(code, "code_type")) {
            case "gift":
                return false;
            case "organization":
                String subtype = str(code, "code_subtype");
                return !"2".equals(subtype) && !"4".equals(subtype);
            default:
                return true;
        }
    }

    /** A paid plan extends the membership by its months. */
    private void paid(StoredUser u, String planCode) {
        JsonObject months = new JsonObject();
        months.addProperty("code_type", "gift");
        months.addProperty("months", longOf(plan(planCode), "numberOfMonths", 1));
        if (u.membershipExpires == null) {
            u.membershipExpires = LocalDate.now().toString();
        }
        grant(u, months);
    }

    /** Membership (and organization) that a code needing no payment grants. */
    private static void grant(StoredUser u, JsonObject code) {
        if ("gift".equals(str(code, "code_type"))) {
            if (u.membershipExpires != null) {
                LocalDate from = LocalDate.now();
                if (u.membershipExpires != null && LocalDate.parse(u.membershipExpires).isAfter(from)) {
                    from = LocalDate.parse(u.membershipExpires);
                }
                u.membershipExpires = from.plusMonths(longOf(code, "months", 1)).toString();
            }
        } else {
            u.membershipExpires = null;
            u.organizationId = str(code, "organization");
        }
    }

    private JsonObject plan(String planCode) {
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(planCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** No payment processor here: a card is taken when its number passes Luhn and it has not expired. */
    private static void charge(JsonElement card, Err declined, String message) throws ApiError {
        JsonObject c = card != null && card.isJsonObject() ? card.getAsJsonObject() : new JsonObject();
        String number = String.valueOf(str(c, "number")).replaceAll("\\s", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = Character.digit(number.charAt(number.length() - 1 - i), 10);
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        try {
            int year = Integer.parseInt(str(c, "year"));
            LocalDate end = LocalDate.of(year < 100 ? 2000 + year : year, Integer.parseInt(str(c, "month")), 1).plusMonths(1);
            if (number.matches("\\d{12,19}") && sum % 10 == 0 && end.isAfter(LocalDate.now())) {
                return;
            }
        } catch (RuntimeException ignored) {
            // no usable expiry date: declined below
        }
        throw new ApiError(declined, message);
    }

    private JsonObject role(int id) {
        for (JsonElement e : seed.getAsJsonArray("roles")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String roleName(int roleId) {
        String[] names = {"", "Patient", "Nurse", "Dietitian", "Lactation Consultant", "Physician", "Admin"};
        return roleId > 0 && roleId < names.length ? names[roleId] : "Custom";
    }

    private StoredUser newUser(String email, String firstName, String lastName, String phone, String state, String organizationId) {
        StoredUser u = new StoredUser();
        u.email = email.trim();
        u.firstName = firstName;
        u.lastName = lastName;
        u.phone = phone;
        u.state = state;
        u.roleId = 1;
        u.active = true;
        u.authenticityToken = "auth-token-" + UUID.randomUUID();
        u.nursePhone = str(seed, "defaultNursePhone");
        u.createdAt = LocalDate.now().toString();
        u.organizationId = organizationId;
        return u;
    }

    private void store(StoredUser u) {
        JsonObject org = u.organizationId == null ? null : organizationById(u.organizationId);
        JsonArray roleIds = org != null ? org.getAsJsonArray("providerRoleIds") : seed.getAsJsonArray("defaultProviderRoleIds");
        for (JsonElement e : roleIds) {
            u.providerRoleIds.add(e.getAsInt());
        }
        u.id = nextUserId++;
        users.add(u);
    }

    // ---- user shapes ----

    /** GetUserResponse shape (SlsV2 user/user). */
    private JsonObject slsUserJson(StoredUser u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("email", u.email);
        o.addProperty("firstName", u.firstName);
        o.addProperty("roleId", u.roleId);
        o.addProperty("pushEnabled", 1);
        o.addProperty("state", u.state);
        JsonObject org = u.organizationId == null ? null : organizationById(u.organizationId);
        o.addProperty("organization", org == null ? null : str(org, "name"));
        JsonArray roles = new JsonArray();
        for (int id : u.providerRoleIds) {
            JsonObject role = role(id);
            if (role != null) {
                JsonObject camel = new JsonObject();
                for (Map.Entry<String, JsonElement> e : role.entrySet()) {
                    Matcher m = Pattern.compile("_([a-z])").matcher(e.getKey());
                    StringBuffer key = new StringBuffer();
                    while (m.find()) {
                        m.appendReplacement(key, m.group(1).toUpperCase());
                    }
                    m.appendTail(key);
                    camel.add(key.toString(), e.getValue());
                }
                roles.add(camel);
            }
        }
        o.add("providerRolesV2", roles);
        o.addProperty("authenticityToken", u.authenticityToken);
        o.addProperty("nursePhone", u.nursePhone);
        return o;
    }

    /** Framework User shape (SdkV1 patient/authenticate, parsed with Gson into User). */
    private JsonObject sdkUserJson(StoredUser u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("first_name", u.firstName);
        o.addProperty("role_id", u.roleId);
        o.addProperty("role_name", roleName(u.roleId));
        o.addProperty("state", u.state);
        o.addProperty("nurse_phone", u.nursePhone);
        JsonArray roles = new JsonArray();
        for (int id : u.providerRoleIds) {
            if (role(id) != null) {
                roles.add(role(id).deepCopy());
            }
        }
        o.add("provider_roles_v2", roles);
        o.addProperty("authenticity_token", u.authenticityToken);
        JsonObject org = u.organizationId == null ? null : organizationById(u.organizationId);
        o.addProperty("organization_id", u.organizationId);
        o.addProperty("organization_code", org == null ? null : str(org, "code"));
        o.addProperty("account_creation_date", u.createdAt);
        return o;
    }

    // ---- Auth0 ----

    private String issueIdToken(StoredUser u) {
        long now = nowSeconds();
        long exp = now + seed.get("idTokenLifetimeSeconds").getAsLong();
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "standin-auth0");
        claims.addProperty("sub", "auth0|" + u.id);
        claims.addProperty("email", u.email);
        claims.addProperty("iat", now);
        claims.addProperty("exp", exp);
        claims.addProperty(CLAIM_ROLE_ID, u.roleId);
        claims.addProperty(CLAIM_IS_ACTIVE, u.active);
        claims.addProperty(CLAIM_AUTH_TOKEN, u.authenticityToken);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        idTokens.put(token, new IssuedToken(u.email, exp));
        return token;
    }

    /**
     * Only the body's refresh_token, username and password are read: the presence of refresh_token
     * alone chooses a refresh over a sign-in, and grant_type, client_id and any realm or audience
     * are ignored, unlike Auth0, whose token endpoint requires grant_type and answers with an
     * error without it.
     */
    private JsonElement auth0Token(Req r) throws ApiError {
        JsonObject b;
        try {
            b = r.json();
        } catch (ApiError e) {
            throw new ApiError(400, "invalid_request", "Request body must be a JSON object");
        }
        String refreshToken = str(b, "refresh_token");
        StoredUser u;
        if (refreshToken != null) {
            u = refreshTokens.containsKey(refreshToken) ? userByEmail(refreshTokens.get(refreshToken)) : null;
            if (u == null) {
                throw new ApiError(403, "invalid_grant", "Unknown or invalid refresh token.");
            }
        } else {
            String email = str(b, "username");
            String password = str(b, "password");
            if (blank(email) || password == null) {
                throw new ApiError(400, "invalid_request", "username and password are required");
            }
            u = userByEmail(email);
            if (u == null || u.password == null || !u.password.equals(password)) {
                throw new ApiError(403, "invalid_grant", "Wrong email or password.");
            }
            refreshToken = "rt-" + UUID.randomUUID();
            refreshTokens.put(refreshToken, u.email);
        }
        // The answer holds no access_token, unlike Auth0, whose token endpoint returns one next to
        // the id_token.
        JsonObject o = new JsonObject();
        o.addProperty("id_token", issueIdToken(u));
        o.addProperty("refresh_token", refreshToken);
        o.addProperty("expires_in", seed.get("idTokenLifetimeSeconds").getAsLong());
        o.addProperty("token_type", "Bearer");
        return o;
    }

    /**
     * Only email is read and connection and client_id are ignored, unlike Auth0, which requires
     * the connection name on this endpoint.
     */
    private JsonElement auth0ChangePassword(Req r) throws ApiError {
        String email;
        try {
            email = str(r.json(), "email");
        } catch (ApiError e) {
            throw new ApiError(400, "invalid_request", "Request body must be a JSON object");
        }
        if (userByEmail(email) == null) {
            throw new ApiError(400, "user_not_found", "User does not exist.");
        }
        passwordResets.add(userByEmail(email).email);
        JsonObject o = new JsonObject();
        o.addProperty("message", "We've just sent you an email to reset your password.");
        return o;
    }

    // ---- SlsV1 ----

    private JsonElement validateEmail(Req r) throws ApiError {
        String email = r.q("email");
        if (blank(email)) {
            throw new ApiError(Err.MissingParam, "Email is missing");
        }
        if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(Err.InvalidParam, "Email is invalid");
        }
        if (userByEmail(email) != null) {
            throw new ApiError(Err.UserAlreadyExists, "Email has already been taken");
        }
        JsonObject o = new JsonObject();
        o.addProperty("email", email.trim());
        return o;
    }

    private JsonElement couponBySlsPath(Req r) throws ApiError {
        JsonObject code = code(r.path.substring("coupons/".length()));
        if (code == null) {
            throw new ApiError(Err.CouponCodeNotFound, "Coupon code not found");
        }
        return codeJson(code);
    }

    /** A code of the given type named in a request (absent: null; unknown or other type: CouponCodeNotFound). */
    private JsonObject codeOfType(String value, String... types) throws ApiError {
        if (blank(value)) {
            return null;
        }
        JsonObject code = code(value);
        if (code != null) {
            for (String type : types) {
                if (type.equals(str(code, "code_type"))) {
                    return code;
                }
            }
        }
        throw new ApiError(Err.CouponCodeNotFound, "Code " + value + " not found");
    }

    private JsonElement createPatient(Req r) throws ApiError {
        JsonObject b = r.json();
        String email = str(b, "email");
        if (blank(email) || blank(str(b, "password"))) {
            throw new ApiError(Err.MissingParam, "Email and password are required");
        }
        if (userByEmail(email) != null) {
            throw new ApiError(Err.UserAlreadyExists, "Email has already been taken");
        }
        JsonObject gift = codeOfType(str(b, "gift_code"), "gift");
        JsonObject org = codeOfType(str(b, "reg_code"), "organization");
        codeOfType(str(b, "coupon_code"), "coupon", "organization");
        StoredUser u = newUser(email, str(b, "first_name"), str(b, "last_name"), str(b, "phone"), str(b, "state"), null);
        u.password = str(b, "password");
        JsonObject freeCode = gift != null && !needsPayment(gift) ? gift : org != null && !needsPayment(org) ? org : null;
        if (freeCode != null) {
            u.membershipExpires = LocalDate.now().toString();
            grant(u, freeCode);
        } else {
            if (blank(str(b, "plan"))) {
                throw new ApiError(Err.MissingParam, "Plan is missing");
            }
            if (plan(str(b, "plan")) == null) {
                throw new ApiError(Err.InvalidParam, "Unknown plan " + str(b, "plan"));
            }
            if (!b.has("payment_info")) {
                throw new ApiError(Err.MissingParam, "Payment info is missing");
            }
            charge(b.get("payment_info"), Err.InternalError, "Internal error");
            paid(u, str(b, "plan"));
        }
        store(u);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        return o;
    }

    private Call call(String id, String kind, StoredUser u) throws ApiError {
        for (Call c : calls) {
            if (c.id.equals(id) && c.kind.equals(kind) && c.userEmail.equals(u.email)) {
                return c;
            }
        }
        throw new ApiError(Err.CallNotFound, "Call not found");
    }

    private Call newCall(String kind, StoredUser u, int roleId, long startTime) {
        Call c = new Call();
        c.id = UUID.randomUUID().toString();
        c.kind = kind;
        c.userEmail = u.email;
        c.roleId = roleId;
        c.startTime = startTime;
        calls.add(c);
        return c;
    }

    private void feedback(String kind, String callId, StoredUser u, JsonObject b) throws ApiError {
        if (!blank(callId)) {
            call(callId, kind, u);
        }
        Feedback f = new Feedback();
        f.kind = kind;
        f.callId = callId;
        f.userEmail = u.email;
        f.rating = (int) longOf(b, "rating", 0);
        f.message = str(b, "message");
        f.stats = str(b, "stats");
        feedbacks.add(f);
    }

    private JsonElement startPhoneCall(Req r) throws ApiError {
        JsonObject b = r.json();
        StoredUser u = userByToken(str(b, "authenticityToken"));
        checkMayCall(u, Err.MembershipExpired);
        int roleId = (int) longOf(b, "roleId", Integer.MIN_VALUE);
        if (!u.providerRoleIds.contains(roleId)) {
            throw new ApiError(Err.CallNotAllowed, "Role " + roleId + " is not available to this user");
        }
        JsonObject o = new JsonObject();
        o.addProperty("callUUID", newCall("phone", u, roleId, longOf(b, "startTime", nowSeconds())).id);
        return o;
    }

    private JsonElement endPhoneCall(Req r) throws ApiError {
        JsonObject b = r.json();
        Call c = call(str(b, "callUUID"), "phone", userByToken(str(b, "authenticityToken")));
        if (c.endReason == null) {
            c.endReason = (int) longOf(b, "reason", 0);
            c.details = str(b, "details");
            c.endTime = longOf(b, "endTime", nowSeconds());
        }
        return new JsonObject();
    }

    private JsonElement phoneCallFeedback(Req r) throws ApiError {
        JsonObject b = r.json();
        feedback("phone", str(b, "callUUID"), userByToken(str(b, "authenticityToken")), b);
        return new JsonObject();
    }

    private JsonElement requestVideoCall(Req r) throws ApiError {
        JsonObject b = r.json();
        StoredUser u = userByToken(str(b, "token"));
        checkMayCall(u, Err.MembershipExpired);
        int roleId = (int) longOf(b, "role", Integer.MIN_VALUE);
        if (!u.providerRoleIds.contains(roleId)) {
            throw new ApiError(Err.CallNotAllowed, "Role " + roleId + " is not available to this user");
        }
        if (!"twilio_room".equals(str(b, "service"))) {
            throw new ApiError(Err.UnsupportedChatService, "Unsupported chat service " + str(b, "service"));
        }
        JsonObject provider = null;
        for (JsonElement e : seed.getAsJsonArray("providers")) {
            if (provider == null && e.getAsJsonObject().get("role").getAsInt() == roleId) {
                provider = e.getAsJsonObject();
            }
        }
        if (provider == null) {
            throw new ApiError(Err.CallNotAllowed, "No provider is available for this role");
        }
        Call c = newCall("video", u, roleId, nowSeconds());
        c.lang = str(b, "lang");
        c.deviceInfo = str(b, "device_info");
        c.provider = provider;
        JsonObject serviceData = new JsonObject();
        serviceData.addProperty("token", "twilio-token-" + UUID.randomUUID());
        serviceData.addProperty("room_id", "room-" + c.id);
        JsonObject o = new JsonObject();
        o.addProperty("call_id", c.id);
        o.add("service_data", serviceData);
        return o;
    }

    private JsonElement endVideoCall(Req r) throws ApiError {
        JsonObject b = r.json();
        Call c = call(str(b, "call_id"), "video", userByToken(str(b, "token")));
        if (c.endReason == null) {
            c.endReason = (int) longOf(b, "reason", 0);
            c.endTime = nowSeconds();
        }
        JsonObject o = new JsonObject();
        o.add("provider_info", c.provider.deepCopy());
        return o;
    }

    private JsonElement videoCallFeedback(Req r) throws ApiError {
        JsonObject b = r.json();
        feedback("video", str(b, "call_id"), userByToken(str(b, "token")), b);
        return new JsonObject();
    }

    // ---- SlsV2 ----

    private JsonElement getUser(Req r) throws ApiError {
        return slsUserJson(bearerUser(r, true));
    }

    private JsonElement newSession(Req r) throws ApiError {
        StoredUser u = bearerUser(r, true);
        JsonObject b = r.json();
        u.deviceToken = str(b, "deviceToken");
        u.pinpointEndpointId = str(b, "pinpointEndpointId");
        return new JsonObject();
    }

    private JsonElement signOut(Req r) throws ApiError {
        StoredUser u = userByToken(r.q("token"));
        if (!String.valueOf(u.id).equals(r.q("user_id"))) {
            throw new ApiError(Err.InvalidRequestParameters, "Token does not belong to this user");
        }
        u.deviceToken = null;
        return new JsonObject();
    }

    private JsonElement changePassword(Req r) throws ApiError {
        JsonObject b = r.json();
        StoredUser u = userByToken(str(b, "token"));
        if (!String.valueOf(u.id).equals(str(b, "userId"))) {
            throw new ApiError(Err.InvalidRequestParameters, "Token does not belong to this user");
        }
        if (u.password == null || !u.password.equals(str(b, "currentPassword"))) {
            throw new ApiError(Err.InvalidParam, "Current password is incorrect");
        }
        if (blank(str(b, "newPassword"))) {
            throw new ApiError(Err.MissingParam, "New password is missing");
        }
        if (!str(b, "newPassword").equals(str(b, "passwordConfirmation"))) {
            throw new ApiError(Err.InvalidParam, "Password confirmation does not match");
        }
        u.password = str(b, "newPassword");
        return new JsonObject();
    }

    private JsonElement subscribeSls(Req r) throws ApiError {
        JsonObject b = r.json();
        StoredUser u = userByToken(str(b, "authenticityToken"));
        JsonObject code = codeOfType(str(b, "couponCode"), "gift", "organization", "coupon");
        if (code != null && !needsPayment(code)) {
            grant(u, code);
            return new JsonObject();
        }
        if (plan(str(b, "planCode")) == null) {
            throw new ApiError(Err.InvalidParam, "Unknown plan " + str(b, "planCode"));
        }
        if (!b.has("cc")) {
            throw new ApiError(Err.MissingParam, "Payment info is missing");
        }
        charge(b.get("cc"), Err.InternalError, "Internal error");
        paid(u, str(b, "planCode"));
        return new JsonObject();
    }

    private JsonElement startNurseCall(Req r) throws ApiError {
        JsonObject b = r.json();
        StoredUser u = userByToken(str(b, "token"));
        checkMayCall(u, Err.MembershipExpiredSLS2);
        JsonObject o = new JsonObject();
        o.addProperty("callId", newCall("nurse", u, 2, longOf(b, "startTime", nowSeconds())).id);
        return o;
    }

    private JsonElement nurseCallFeedback(Req r) throws ApiError {
        JsonObject b = r.json();
        StoredUser u = userByToken(str(b, "token"));
        feedback("nurse", str(b, "callId"), u, b);
        if (!blank(str(b, "callId"))) {
            call(str(b, "callId"), "nurse", u).endTime = longOf(b, "endTime", nowSeconds());
        }
        return new JsonObject();
    }

    private JsonElement logFileUpload(Req r) throws ApiError {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType == null ? "" : r.contentType);
        if (!boundary.find()) {
            throw new ApiError(Err.InvalidRequestBody, "Expected a multipart body");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                String value = part.substring(split + 4).replaceFirst("\r\n$", "");
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String file = fields.remove("file");
        if (file == null) {
            throw new ApiError(Err.MissingParam, "File is missing");
        }
        try {
            uploads.add(new Upload(Collections.unmodifiableMap(fields), Base64.getMimeDecoder().decode(file)));
        } catch (IllegalArgumentException e) {
            throw new ApiError(Err.InvalidParam, "File is not Base64");
        }
        return new JsonObject();
    }

    // ---- SdkV1 ----

    private StoredUser sdkUser(JsonObject org, String token) {
        for (StoredUser u : users) {
            if (token.equals(u.sdkToken) && str(org, "id").equals(u.organizationId)) {
                return u;
            }
        }
        return null;
    }

    private JsonElement sdkAuthenticate(Req r) throws ApiError {
        JsonObject org = organizationByApiKey(r.q("apiKey"));
        StoredUser u = sdkUser(org, sdkToken(r.q("token")));
        if (u == null) {
            throw new ApiError(Err.UserNotFound, "User not found");
        }
        return sdkUserJson(u);
    }

    private JsonElement sdkCouponInfo(Req r) throws ApiError {
        organizationByApiKey(r.q("apiKey"));
        if (blank(r.q("couponCode"))) {
            throw new ApiError(Err.NoCouponCode, "Coupon code is missing");
        }
        JsonObject code = code(r.q("couponCode"));
        if (code == null) {
            throw new ApiError(Err.InvalidSdkOrgApiKeyOrCouponCode, "Coupon code not found");
        }
        return codeJson(code);
    }

    private JsonElement sdkPlans(Req r) throws ApiError {
        organizationByApiKey(r.q("apiKey"));
        return seed.getAsJsonArray("plans").deepCopy();
    }

    private JsonElement sdkTax(Req r) throws ApiError {
        organizationByApiKey(r.q("apiKey"));
        JsonObject country = blank(r.q("country")) ? null : seed.getAsJsonObject("tax").getAsJsonObject(r.q("country").toUpperCase());
        if (country == null) {
            throw new ApiError(Err.InvalidParam, "Unknown country " + r.q("country"));
        }
        String region = "default";
        if (country.has("provinceByPostalPrefix")) {
            String postal = r.q("postalCode") == null ? "" : r.q("postalCode").trim().toUpperCase();
            region = postal.isEmpty() ? null : str(country.getAsJsonObject("provinceByPostalPrefix"), postal.substring(0, 1));
            if (region == null) {
                throw new ApiError(Err.InvalidParam, "Invalid postal code");
            }
        }
        JsonObject o = new JsonObject();
        o.add("rate", country.getAsJsonObject("rates").get(region));
        return o;
    }

    /** Sign-up or renewal of an SDK user from SignUpEntry fields: a code needing no payment, or plan and card. */
    private void sdkSubscription(StoredUser u, JsonObject b) throws ApiError {
        String planCode = str(b, "planCode");
        JsonObject code = code(str(b, "couponCode"));
        if (!blank(str(b, "couponCode")) && code == null) {
            throw new ApiError(Err.InvalidSdkOrgApiKeyOrCouponCode, "Coupon code not found");
        }
        if (blank(planCode) && code != null && !needsPayment(code)) {
            grant(u, code);
            return;
        }
        if (blank(planCode)) {
            throw new ApiError(Err.NoPlanCode, "Plan code is missing");
        }
        if (plan(planCode) == null) {
            throw new ApiError(Err.InvalidOrgSecretKeyOrPlanCode, "Unknown plan " + planCode);
        }
        if (!b.has("cc")) {
            throw new ApiError(Err.NoSdkPaymentInfo, "Payment info is missing");
        }
        charge(b.get("cc"), Err.SdkUserWasNotCreated, "Payment was declined");
        paid(u, planCode);
    }

    private JsonElement sdkSignUp(Req r) throws ApiError {
        JsonObject b = r.json();
        JsonObject org = organizationByApiKey(str(b, "apiKey"));
        String token = sdkToken(str(b, "token"));
        if (sdkUser(org, token) != null) {
            throw new ApiError(Err.UserAlreadyExists, "User already exists");
        }
        if (blank(str(b, "email"))) {
            throw new ApiError(Err.NoSdkUserEmail, "Email is missing");
        }
        if (blank(str(b, "firstName"))) {
            throw new ApiError(Err.NoSdkUserFirstName, "First name is missing");
        }
        if (blank(str(b, "phone"))) {
            throw new ApiError(Err.NoSdkUserPhone, "Phone is missing");
        }
        if (userByEmail(str(b, "email")) != null) {
            throw new ApiError(Err.UserAlreadyExists, "Email has already been taken");
        }
        StoredUser u = newUser(str(b, "email"), str(b, "firstName"), str(b, "lastName"), str(b, "phone"), "", str(org, "id"));
        u.sdkToken = token;
        u.membershipExpires = LocalDate.now().toString();
        sdkSubscription(u, b);
        u.organizationId = str(org, "id");
        store(u);
        return new JsonObject();
    }

    private JsonElement sdkProviders(Req r) throws ApiError {
        StoredUser u = userByToken(r.q("authenticityToken"));
        JsonArray out = new JsonArray();
        for (int id : u.providerRoleIds) {
            if (role(id) != null) {
                JsonObject p = new JsonObject();
                p.addProperty("id", id);
                p.addProperty("name", str(role(id), "name"));
                out.add(p);
            }
        }
        return out;
    }

    private JsonElement sdkPointOfSale(Req r) throws ApiError {
        JsonObject b = r.json();
        StoredUser u = userByToken(str(b, "authenticityToken"));
        if (blank(str(b, "pointOfSale"))) {
            throw new ApiError(Err.MissingParam, "Point of sale is missing");
        }
        u.pointOfSale = str(b, "pointOfSale");
        return new JsonObject();
    }

    private JsonElement sdkSubscribe(Req r) throws ApiError {
        JsonObject b = r.json();
        sdkSubscription(userByToken(str(b, "authenticityToken")), b);
        return new JsonObject();
    }
}
