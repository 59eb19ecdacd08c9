package syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's sync server (the REST API of SyncRestInterface). A small HTTP server on
 * this machine's loopback address that keeps accounts, API keys, vaults, public keys, history and
 * team data in memory and computes every answer from the request and that state.
 *
 * Requests are signed with "Authorization: ApiKey username:token"; a request from an app whose
 * X-App-Version is below the server's minimal version gets HTTP 490.
 *
 * Run: mvn -B -q compile exec:java -Dexec.mainClass=syncserver.SyncServer -Dexec.args=8484
 */
public final class SyncServer {

    private static final String BASE = "/api/";
    private static final int THROTTLE_SECONDS = 60;
    private static final int TRIAL_DAYS = 14;
    private static final int TRIAL_EXTENSION_DAYS = 7;

    /** One user of the sync service. */
    private static final class Account {
        final long id;
        final String email;
        final String token;
        final List<JsonObject> vaults = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
        final Map<String, Instant> lastPromo = new HashMap<>();
        String publicKey;
        String totpSecret;
        Instant trialUntil;
        boolean trialExtended;
        Long teamId;

        Account(long id, String email, String token) {
            this.id = id;
            this.email = email;
            this.token = token;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<Long, String> teams = new HashMap<>();
    private long nextId = 1;
    private int minimalAppVersion;
    private HttpServer server;

    /** Starts listening on the loopback address; port 0 picks a free port. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base address the app's setting should hold, e.g. http://127.0.0.1:8484/api/. */
    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + BASE;
    }

    /** Creates an account with a personal vault and returns its API token. */
    public synchronized String register(String email) {
        String token = randomHex(20);
        Account account = new Account(nextId++, email, token);
        account.vaults.add(vault(account, "Personal"));
        accountsByEmail.put(email, account);
        return token;
    }

    /** Adds a shared vault to the account, as the web console would. */
    public synchronized void addVault(String email, String title) {
        Account account = accountsByEmail.get(email);
        account.vaults.add(vault(account, title));
    }

    /** Puts the accounts in one team owned by the first one. */
    public synchronized void createTeam(String name, String... emails) {
        long teamId = nextId++;
        teams.put(teamId, name);
        for (String email : emails) {
            accountsByEmail.get(email).teamId = teamId;
        }
    }

    /** Apps whose X-App-Version is lower get HTTP 490 from then on. */
    public synchronized void setMinimalAppVersion(int version) {
        minimalAppVersion = version;
    }

    private JsonObject vault(Account account, String title) {
        JsonObject vault = new JsonObject();
        vault.addProperty("id", nextId++);
        vault.addProperty("title", title);
        return vault;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            synchronized (this) {
                answer = route(exchange);
            }
        } catch (RuntimeException e) {
            answer = Answer.detail(500, "Server error: " + e);
        }
        byte[] body = answer.body == null ? new byte[0] : answer.body.getBytes(StandardCharsets.UTF_8);
        if (answer.body != null) {
            exchange.getResponseHeaders().set("Content-Type",
                    answer.body.startsWith("{") ? "application/json" : "text/plain; charset=utf-8");
        }
        if (answer.retryAfter != null) {
            exchange.getResponseHeaders().set("Retry-After", String.valueOf(answer.retryAfter));
        }
        exchange.sendResponseHeaders(answer.code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Answer route(HttpExchange exchange) throws IOException {
        String version = exchange.getRequestHeaders().getFirst("X-App-Version");
        if (minimalAppVersion > 0 && (version == null || parseLong(version, 0) < minimalAppVersion)) {
            JsonObject body = new JsonObject();
            JsonArray errors = new JsonArray();
            errors.add("Application is outdated. Please update to version " + minimalAppVersion + " or later.");
            body.add("error", errors);
            return new Answer(490, body.toString(), null);
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = readBody(exchange.getRequestBody());
        String endpoint = method + " " + path;

        if (endpoint.equals("GET v1/play-integrity/nonce/")) {
            JsonObject nonce = new JsonObject();
            nonce.addProperty("nonce", randomHex(24));
            return Answer.json(nonce);
        }
        Account account = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            return Answer.detail(401, "Invalid API key.");
        }
        switch (endpoint) {
            case "GET v2/account/bulk/":
                return Answer.json(bulkAccount(account));
            case "GET v1/vaults/": {
                JsonObject list = new JsonObject();
                list.add("objects", gson.toJsonTree(account.vaults));
                return Answer.json(list);
            }
            case "POST v1/subscription/trial/":
                if (account.trialUntil != null) {
                    return Answer.detail(403, "The trial has already been used.");
                }
                account.trialUntil = Instant.now().plus(TRIAL_DAYS, ChronoUnit.DAYS);
                return new Answer(201, null, null);
            case "POST v1/subscription/pro-trial/extend/": {
                if (account.trialUntil == null || account.trialExtended) {
                    return Answer.detail(403, "There is no trial to extend.");
                }
                account.trialExtended = true;
                account.trialUntil = account.trialUntil.plus(TRIAL_EXTENSION_DAYS, ChronoUnit.DAYS);
                JsonObject extended = new JsonObject();
                extended.addProperty("valid_until", account.trialUntil.toString());
                return Answer.json(extended);
            }
            case "POST v1/promo/backup-and-sync/":
            case "POST v1/promo/quick-import/":
                return promoEmail(account, path);
            case "POST v1/history/clear/":
                return clearHistory(account, query.get("last_id"));
            case "POST v1/user/public-key/": {
                String key = body != null && body.has("public_key") && !body.get("public_key").isJsonNull()
                        ? body.get("public_key").getAsString().trim() : "";
                if (key.isEmpty()) {
                    JsonObject error = new JsonObject();
                    JsonArray messages = new JsonArray();
                    messages.add("This field may not be blank.");
                    error.add("public_key", messages);
                    return new Answer(400, error.toString(), null);
                }
                account.publicKey = key;
                return new Answer(201, null, null);
            }
            case "POST v1/2fa/totp/register/": {
                account.totpSecret = randomBase32(32);
                JsonObject totp = new JsonObject();
                totp.addProperty("secret", account.totpSecret);
                totp.addProperty("issuer", "SyncServer");
                totp.addProperty("account", account.email);
                return Answer.json(totp);
            }
            case "GET v1/team/public-keys/":
                return teamPublicKeys(account, parseInt(query.get("limit"), Integer.MAX_VALUE));
            default:
                return Answer.detail(404, "Not found.");
        }
    }

    private Account authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("ApiKey ")) {
            return null;
        }
        String credentials = authorization.substring("ApiKey ".length());
        int colon = credentials.lastIndexOf(':');
        if (colon < 0) {
            return null;
        }
        Account account = accountsByEmail.get(credentials.substring(0, colon));
        return account != null && account.token.equals(credentials.substring(colon + 1)) ? account : null;
    }

    private JsonObject bulkAccount(Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", account.id);
        profile.addProperty("email", account.email);
        boolean trialActive = account.trialUntil != null && account.trialUntil.isAfter(Instant.now());
        profile.addProperty("plan_type", trialActive ? "Pro" : "Starter");
        profile.addProperty("pro_mode", trialActive);
        profile.addProperty("two_factor_auth", account.totpSecret != null);
        profile.addProperty("team", account.teamId != null);
        JsonObject bulk = new JsonObject();
        bulk.add("account", profile);
        if (account.trialUntil != null) {
            JsonObject trial = new JsonObject();
            trial.addProperty("is_active", trialActive);
            trial.addProperty("valid_until", account.trialUntil.toString());
            bulk.add("trial", trial);
        }
        if (account.teamId != null) {
            JsonObject team = new JsonObject();
            team.addProperty("id", account.teamId);
            team.addProperty("name", teams.get(account.teamId));
            team.addProperty("members_count", teamMembers(account.teamId).size());
            bulk.add("team", team);
        }
        JsonArray accessObjects = new JsonArray();
        for (JsonObject vault : account.vaults) {
            JsonObject accessObject = new JsonObject();
            accessObject.addProperty("title", vault.get("title").getAsString());
            accessObjects.add(accessObject);
        }
        bulk.add("access_objects", accessObjects);
        return bulk;
    }

    private Answer promoEmail(Account account, String path) {
        Instant now = Instant.now();
        Instant last = account.lastPromo.get(path);
        if (last != null && last.plusSeconds(THROTTLE_SECONDS).isAfter(now)) {
            long wait = Math.max(1, last.plusSeconds(THROTTLE_SECONDS).getEpochSecond() - now.getEpochSecond());
            return new Answer(429, "Request was throttled. Expected available in " + wait + " seconds.", wait);
        }
        account.lastPromo.put(path, now);
        return new Answer(204, null, null);
    }

    private Answer clearHistory(Account account, String lastIdText) {
        long lastId = parseLong(lastIdText, Long.MAX_VALUE);
        JsonArray deleted = new JsonArray();
        Long deletedLast = null;
        for (JsonObject entry : new ArrayList<>(account.history)) {
            long id = entry.get("id").getAsLong();
            if (id <= lastId) {
                account.history.remove(entry);
                deleted.add(id);
                deletedLast = deletedLast == null ? id : Math.max(deletedLast, id);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("deleted_historyconnection_set", deleted);
        if (deletedLast != null) {
            answer.addProperty("deleted_item_last_id", deletedLast);
        }
        return Answer.json(answer);
    }

    private Answer teamPublicKeys(Account account, int limit) {
        if (account.teamId == null) {
            return Answer.detail(403, "You are not a member of a team.");
        }
        JsonArray keys = new JsonArray();
        for (Account member : teamMembers(account.teamId)) {
            if (member.publicKey != null && keys.size() < limit) {
                JsonObject key = new JsonObject();
                key.addProperty("id", member.id);
                key.addProperty("user_email", member.email);
                key.addProperty("public_key", member.publicKey);
                keys.add(key);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("objects", keys);
        return Answer.json(answer);
    }

    private List<Account> teamMembers(long teamId) {
        List<Account> members = new ArrayList<>();
        for (Account account : accountsByEmail.values()) {
            if (Long.valueOf(teamId).equals(account.teamId)) {
                members.add(account);
            }
        }
        return members;
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String text, long fallback) {
        try {
            return text == null ? fallback : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String randomBase32(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    /** One HTTP answer: status, optional JSON/text body, optional Retry-After seconds. */
    private static final class Answer {
        final int code;
        final String body;
        final Long retryAfter;

        Answer(int code, String body, Long retryAfter) {
            this.code = code;
            this.body = body;
            this.retryAfter = retryAfter;
        }

        static Answer json(JsonObject body) {
            return new Answer(200, body.toString(), null);
        }

        static Answer detail(int code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("detail", message);
            return new Answer(code, body.toString(), null);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServer syncServer = new SyncServer();
        syncServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8484);
        for (int i = 1; i < args.length; i++) {
            System.out.println(args[i] + " API key: " + syncServer.register(args[i]));
        }
        System.out.println("Sync server stand-in listening at " + syncServer.baseUrl());
    }
}
