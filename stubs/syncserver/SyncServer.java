package syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.srp6.SRP6VerifierGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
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
 * X-App-Version is below the server's minimal version gets HTTP 490. The login stream (gRPC, SRP-6a
 * sign-in) is served by {@link LoginService} on its own port, over the same accounts.
 *
 * Run: mvn -B -q compile exec:java -Dexec.mainClass=syncserver.SyncServer -Dexec.args=8484
 */
public final class SyncServer {

    private static final String BASE = "/api/";
    private static final int THROTTLE_SECONDS = 60;
    static final int TRIAL_DAYS = 14;
    private static final int TRIAL_EXTENSION_DAYS = 7;
    /** How long an emailed verification code is valid, and so how long before another is sent. */
    private static final int CODE_SECONDS = 60;

    /** One user of the sync service. */
    static final class Account {
        final long id;
        /** Not final: a username change (v1/user/change-username/) gives the account another. */
        String email;
        String token;
        /** The account's encryption schema: "v5" once it is on the new encryption (migrateToNewEncryption). */
        String encryptionSchemaVersion = "v4";
        /** The security tokens handed out (v1/user/security-token/) and not yet spent. */
        final java.util.Set<String> securityTokens = new java.util.HashSet<>();
        final List<JsonObject> vaults = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
        final List<JsonObject> encryptionKeys = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();
        /** The synced data: per set (host_set, ...), the objects by id, and the deletion time of each removed id. */
        final Map<String, Map<Long, JsonObject>> data = new HashMap<>();
        final Map<String, Map<Long, Instant>> deleted = new HashMap<>();
        final List<JsonObject> surveyInteractions = new ArrayList<>();
        final Map<String, Instant> lastPromo = new HashMap<>();
        /** The last use of each host (by its server id), as the history sync posted it. */
        final Map<Long, String> hostInteractions = new LinkedHashMap<>();
        final long deviceId;
        String publicKey;
        String fullName;
        String totpSecret;
        boolean twoFactorEnabled;
        String cellphone;
        JsonObject keySet;
        JsonObject device;
        int emailConfirmationsSent;
        Instant trialUntil;
        boolean trialExtended;
        Instant paidUntil;
        Long teamId;
        BigInteger srpSalt;
        BigInteger srpVerifier;
        String keySalt;
        String hmacSalt;
        /** The password's SHA-256 (hex), which the change-password endpoint checks. */
        String passwordDigest;
        /** The app settings the user's devices last sent (colour scheme, whether keys sync), or null. */
        JsonObject settings;
        int failedAttempts;
        Instant throttledUntil;
        /** The last verification code emailed and when it stops being valid. */
        String verificationCode;
        Instant codeExpires;

        Account(long id, long deviceId, String email, String token) {
            this.id = id;
            this.deviceId = deviceId;
            this.email = email;
            this.token = token;
            this.keySalt = new BigInteger(128, new SecureRandom()).toString(16);
            this.hmacSalt = new BigInteger(128, new SecureRandom()).toString(16);
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<Long, Team> teams = new HashMap<>();
    private final List<String> breachedHashes = new ArrayList<>();
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final Map<Integer, byte[]> attachments = new HashMap<>();
    private final java.util.Set<String> ssoDomains = new java.util.HashSet<>();
    private long nextId = 1;
    private int minimalAppVersion;
    private HttpServer server;
    private LoginService loginService;

    /** Starts listening on the loopback address; port 0 picks a free port. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** Stops both servers; not under the lock, which a request being answered may be waiting for. */
    public void stop() {
        LoginService login;
        HttpServer http;
        synchronized (this) {
            login = loginService;
            http = server;
            loginService = null;
            server = null;
        }
        if (login != null) {
            login.stop();
        }
        if (http != null) {
            http.stop(0);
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
        Account account = new Account(nextId++, nextId++, email, token);
        account.vaults.add(vault(account, "Personal"));
        accountsByEmail.put(email, account);
        return token;
    }

    /**
     * Creates an account that signs in with the password over the login stream (the SRP verifier
     * is computed here, as sign-up would) and returns its API token.
     */
    public synchronized String register(String email, String password) {
        String token = register(email);
        Account account = accountsByEmail.get(email);
        SRP6VerifierGenerator generator = new SRP6VerifierGenerator(LoginService.PARAMS);
        account.srpSalt = new BigInteger(1, generator.generateRandomSalt());
        account.srpVerifier = generator.generateVerifier(account.srpSalt, email, sha256Hex(password));
        account.passwordDigest = sha256Hex(password);
        return token;
    }

    /** Whether the account's sign-in asks for a second factor. */
    public synchronized boolean isTwoFactorEnabled(String email) {
        return accountsByEmail.get(email).twoFactorEnabled;
    }

    /** Turns two-factor sign-in on for the account and returns its TOTP secret (base32). */
    public synchronized String enableTwoFactor(String email) {
        Account account = accountsByEmail.get(email);
        account.totpSecret = randomBase32(32);
        account.twoFactorEnabled = true;
        return account.totpSecret;
    }

    /** Starts the login stream on the loopback address; port 0 picks a free port. */
    public synchronized void startLogin(int port) throws IOException {
        loginService = new LoginService(this);
        loginService.start(port);
    }

    /** host:port of the login stream, for the app's login_api_address setting. */
    public String loginAddress() {
        return loginService.address();
    }

    Account account(String email) {
        return accountsByEmail.get(email);
    }

    /** Sets the account's full name, as its owner would on the web console. */
    public synchronized void setFullName(String email, String name) {
        accountsByEmail.get(email).fullName = name;
    }

    /** Adds a shared vault to the account, as the web console would; returns the key id its entities carry. */
    public synchronized long addVault(String email, String title) {
        Account account = accountsByEmail.get(email);
        JsonObject vault = vault(account, title);
        account.vaults.add(vault);
        return vault.get("original_key").getAsLong();
    }

    /** Gives the account a vault key encrypted for its stored public key, as a team admin's app would. */
    public synchronized void addEncryptionKey(String email, String encryptedKey, String role, boolean isDefault) {
        Account account = accountsByEmail.get(email);
        JsonObject key = new JsonObject();
        key.addProperty("original_key", nextId++);
        key.addProperty("encrypted_key", encryptedKey);
        key.addProperty("is_default", isDefault);
        key.addProperty("role", role);
        JsonObject encryptedWith = new JsonObject();
        encryptedWith.addProperty("public_key", account.publicKey == null ? "" : account.publicKey);
        key.add("encrypted_with", encryptedWith);
        account.encryptionKeys.add(key);
    }

    /**
     * Posts an in-app notification to the account, as the service's messaging would; a link text
     * with an attachment id makes it one that opens an attachment. Returns its id.
     */
    public synchronized int addNotification(String email, String title, String text, String url,
                                            String linkText, Integer attachmentId) {
        JsonObject notification = new JsonObject();
        int id = (int) nextId++;
        notification.addProperty("id", id);
        notification.addProperty("title", title);
        notification.addProperty("text", text);
        notification.addProperty("url", url);
        notification.addProperty("timestamp", Instant.now().toString());
        notification.addProperty("is_read", false);
        if (linkText != null) {
            JsonObject link = new JsonObject();
            link.addProperty("text", linkText);
            link.addProperty("attachment_id", attachmentId);
            notification.add("link", link);
        }
        accountsByEmail.get(email).notifications.add(notification);
        return id;
    }

    /** The actions of the customer-survey interactions the account's app reported, oldest first. */
    public synchronized List<String> surveyActions(String email) {
        List<String> actions = new ArrayList<>();
        for (JsonObject interaction : accountsByEmail.get(email).surveyInteractions) {
            actions.add(interaction.get("action").getAsString());
        }
        return actions;
    }

    /** The commands of the account's connection history, oldest first. */
    public synchronized List<String> historyCommands(String email) {
        List<String> commands = new ArrayList<>();
        for (JsonObject entry : accountsByEmail.get(email).history) {
            commands.add(entry.get("command").getAsString());
        }
        return commands;
    }

    /** The promo email paths (v1/promo/...) the account's app asked for. */
    public synchronized java.util.Set<String> promoRequests(String email) {
        return new java.util.HashSet<>(accountsByEmail.get(email).lastPromo.keySet());
    }

    /** Puts the accounts in one team owned by the first one. */
    public synchronized void createTeam(String name, String... emails) {
        Team team = newTeam(name, accountsByEmail.get(emails[0]));
        for (String email : emails) {
            joinTeam(accountsByEmail.get(email), team);
        }
    }

    /** A team: its owner, its trial and the invitations not yet accepted. */
    private static final class Team {
        final long id;
        final String name;
        final Account owner;
        final Map<String, String> pendingInvites = new LinkedHashMap<>();
        Instant trialUntil;
        int extendedTimes;
        boolean twoFactorRequired;
        /** The team's multi-key (multikey_set), synced to its members; its username is set by the owner's app. */
        final JsonObject multiKey = new JsonObject();

        Team(long id, String name, Account owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    private Team newTeam(String name, Account owner) {
        Team team = new Team(nextId++, name, owner);
        teams.put(team.id, team);
        team.multiKey.addProperty("id", nextId++);
        team.multiKey.addProperty("updated_at", Instant.now().toString());
        joinTeam(owner, team);
        return team;
    }

    private static void joinTeam(Account account, Team team) {
        account.teamId = team.id;
        account.data.computeIfAbsent("multikey_set", name -> new HashMap<>()).put(team.multiKey.get("id").getAsLong(), team.multiKey);
    }

    /** Stores an avatar image under its id, as an upload on the web console would. */
    public synchronized void addAvatar(int id, byte[] image) {
        avatars.put(id, image.clone());
    }

    /** Stores a notification attachment under its id, as the service's messaging would. */
    public synchronized void addAttachment(int id, byte[] file) {
        attachments.put(id, file.clone());
    }

    /** Makes the domain's emails sign in through an enterprise single sign-on. */
    public synchronized void addSsoDomain(String domain) {
        ssoDomains.add(domain);
    }

    /** Whether an account has the email (and a password), or whether its domain has single sign-on. */
    private Answer checkEmail(String endpoint, JsonObject body) {
        String email = body != null && body.has("email") ? body.get("email").getAsString().trim() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            JsonArray errors = new JsonArray();
            errors.add("Enter a valid email address.");
            JsonObject error = new JsonObject();
            error.add("email", errors);
            return new Answer(400, error.toString(), null);
        }
        JsonObject answer = new JsonObject();
        if (endpoint.endsWith("check-sso/")) {
            answer.addProperty("has_sso", ssoDomains.contains(email.substring(email.indexOf('@') + 1)));
        } else {
            Account account = accountsByEmail.get(email);
            answer.addProperty("exists", account != null);
            answer.addProperty("password_required", account != null && account.srpVerifier != null);
        }
        return Answer.json(answer);
    }

    /** Adds a password to the breach list that the breach range endpoint answers from. */
    public synchronized void addBreachedPassword(String password) throws java.security.NoSuchAlgorithmException {
        byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
        breachedHashes.add(String.format("%040X", new BigInteger(1, digest)));
    }

    /** The breached hashes starting with the five-character prefix: "SUFFIX:COUNT" lines. */
    private Answer breachRange(String prefix) {
        StringBuilder lines = new StringBuilder();
        for (String hash : breachedHashes) {
            if (prefix.length() == 5 && hash.startsWith(prefix.toUpperCase())) {
                lines.append(hash.substring(5)).append(":1\r\n");
            }
        }
        return new Answer(200, lines.toString(), null);
    }

    /** Lets the account's trial run out (as if its days had passed); answers as an expired trial from then on. */
    public synchronized void expireTrial(String email) {
        Account account = accountsByEmail.get(email);
        account.trialUntil = Instant.now().minusSeconds(1);
    }

    /** The account was moved to the new encryption (as another of its devices would do). */
    public synchronized void migrateToNewEncryption(String email) {
        accountsByEmail.get(email).encryptionSchemaVersion = "v5";
    }

    /** The account's encryption schema ("v5" once on the new encryption). */
    public synchronized String encryptionSchemaVersion(String email) {
        return accountsByEmail.get(email).encryptionSchemaVersion;
    }

    /** Whether the sign-in over the login stream would take the password (its SRP verifier matches). */
    public synchronized boolean srpAccepts(String email, String password) {
        Account account = accountsByEmail.get(email);
        return account.srpSalt != null && new SRP6VerifierGenerator(LoginService.PARAMS)
                .generateVerifier(account.srpSalt, email, sha256Hex(password)).equals(account.srpVerifier);
    }

    /** Lets the team trial of the account's team run out; its owner then gets the expired team trial owner's screen. */
    public synchronized void expireTeamTrial(String email) {
        teams.get(accountsByEmail.get(email).teamId).trialUntil = Instant.now().minusSeconds(1);
    }

    /** Whether the account is in a team, and until when that team's trial runs (null: none). */
    public synchronized Instant teamTrialUntil(String email) {
        Long teamId = accountsByEmail.get(email).teamId;
        return teamId == null ? null : teams.get(teamId).trialUntil;
    }

    /** Apps whose X-App-Version is lower get HTTP 490 from then on. */
    public synchronized void setMinimalAppVersion(int version) {
        minimalAppVersion = version;
    }

    /** The objects of one set (host_set, sshkeycrypt_set ...) that the account's app has synced. */
    public synchronized List<JsonObject> storedObjects(String email, String set) {
        return new ArrayList<>(accountsByEmail.get(email).data.getOrDefault(set, new HashMap<>()).values());
    }

    /**
     * The AI assistant: answers with the lines of the sent context that name a word of the question
     * (three letters or more, any case); 404 when no line does.
     */
    private Answer aiAssistantAnswer(JsonObject body) {
        String question = body.get("question").getAsString().toLowerCase(java.util.Locale.ROOT);
        List<String> words = new ArrayList<>();
        for (String word : question.split("[^\\p{L}\\p{N}_-]+")) {
            if (word.length() >= 3) {
                words.add(word);
            }
        }
        StringBuilder answer = new StringBuilder();
        for (String line : body.get("context").getAsString().split("\\R")) {
            String lower = line.toLowerCase(java.util.Locale.ROOT);
            if (words.stream().anyMatch(lower::contains)) {
                answer.append(answer.length() == 0 ? "" : "\n").append(line.trim());
            }
        }
        if (answer.length() == 0) {
            return Answer.detail(404, "No answer in the given context.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("answer", answer.toString());
        return Answer.json(result);
    }

    private JsonObject vault(Account account, String title) {
        JsonObject vault = new JsonObject();
        vault.addProperty("id", nextId++);
        vault.addProperty("title", title);
        // The key id the vault's entities carry (encrypted_with); the first vault is the personal one.
        vault.addProperty("original_key", nextId++);
        vault.addProperty("role", "Owner");
        vault.addProperty("is_default", account.vaults.isEmpty());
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
        byte[] body = answer.binary != null ? answer.binary
                : answer.body == null ? new byte[0] : answer.body.getBytes(StandardCharsets.UTF_8);
        if (answer.binary != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else if (answer.body != null) {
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
        if (endpoint.equals("POST v1/user/check-email/") || endpoint.equals("POST v1/user/check-sso/")) {
            return checkEmail(endpoint, body);
        }
        if (endpoint.equals("POST v1/user/firebase/detect-action/")) {
            // No Firebase project stands behind this server: it can verify no Firebase token.
            return fieldError(400, "firebase_token", "Invalid Firebase token.");
        }
        if (endpoint.startsWith("GET breach/range/")) {
            return breachRange(path.substring("breach/range/".length()));
        }
        Account account = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            return Answer.detail(401, "Invalid API key.");
        }
        if (method.equals("GET") && path.matches("v1/user/avatars/\\d+/")) {
            byte[] avatar = avatars.get(Integer.parseInt(path.split("/")[3]));
            return avatar == null ? Answer.detail(404, "Not found.") : Answer.binary(avatar);
        }
        if (method.equals("GET") && path.matches("v1/notifications/attachments/\\d+/")) {
            byte[] file = attachments.get(Integer.parseInt(path.split("/")[3]));
            return file == null ? Answer.detail(404, "Not found.") : Answer.binary(file);
        }
        if (method.equals("POST") && path.matches("v1/notifications/\\d+/dismiss/")) {
            long id = Long.parseLong(path.split("/")[2]);
            boolean removed = account.notifications.removeIf(n -> n.get("id").getAsLong() == id);
            return removed ? new Answer(204, null, null) : Answer.detail(404, "Not found.");
        }
        switch (endpoint) {
            case "POST v1/customer-survey/interactions/": {
                if (!string(body, "action").matches("shown|completed|dismissed")) {
                    return fieldError(400, "action", "Not a valid choice.");
                }
                try {
                    Instant.parse(string(body, "state_change_date"));
                } catch (RuntimeException e) {
                    return fieldError(400, "state_change_date", "Enter a valid date.");
                }
                account.surveyInteractions.add(body);
                return new Answer(201, null, null);
            }
            case "GET v1/notifications/": {
                JsonObject list = new JsonObject();
                list.add("objects", gson.toJsonTree(account.notifications));
                return Answer.json(list);
            }
            case "POST v1/user/code/":
                return verificationCode(account);
            case "POST v1/ai-assistant/answer/":
                return aiAssistantAnswer(body);
            case "POST v1/user/logout/":
                // The API key the device signed in with stops working; a new sign-in gets another.
                account.token = randomHex(20);
                return new Answer(204, null, null);
            case "POST v3/user/change-password/":
                return changePassword(account, body);
            case "POST v1/user/crypto/regenerate/": {
                account.keySalt = randomHex(16);
                account.hmacSalt = randomHex(16);
                JsonObject salts = new JsonObject();
                salts.addProperty("salt", account.keySalt);
                salts.addProperty("hmac_salt", account.hmacSalt);
                return Answer.json(salts);
            }
            case "POST v2/terminal/bulk/":
                return bulkSync(account, body);
            case "GET v2/account/bulk/":
                return Answer.json(bulkAccount(account));
            case "GET v1/vaults/": {
                JsonObject list = new JsonObject();
                list.add("objects", gson.toJsonTree(account.vaults));
                return Answer.json(list);
            }
            case "GET v1/encryption-keys/": {
                JsonObject list = new JsonObject();
                list.add("objects", gson.toJsonTree(account.encryptionKeys));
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
            case "POST v1/subscription/store-purchase/": {
                // The store can't be asked here: the purchase pays for a year or a month from
                // its purchase time, by its product.
                Instant bought = Instant.ofEpochMilli(body.get("purchase_time").getAsLong());
                boolean annual = body.get("product_id").getAsString().contains("annual");
                Instant until = bought.atZone(java.time.ZoneOffset.UTC)
                        .plus(1, annual ? ChronoUnit.YEARS : ChronoUnit.MONTHS).toInstant();
                if (!until.isAfter(Instant.now())) {
                    return Answer.detail(410, "The subscription has expired.");
                }
                account.paidUntil = until;
                return new Answer(201, null, null);
            }
            case "POST v1/promo/backup-and-sync/":
            case "POST v1/promo/quick-import/":
            case "POST v1/promo/business-vaults/":
                return promoEmail(account, path);
            case "POST v1/history/":
                return postHistory(account, body);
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
            case "GET v1/team/public-keys/by-devices/":
                return publicKeysByDevices(account);
            case "PUT v1/user/device/":
                if (string(body, "token").isEmpty()) {
                    return fieldError(400, "token", "This field may not be blank.");
                }
                account.device = body;
                return new Answer(200, body.toString(), null);
            case "POST v1/user/email/confirmation/":
                account.emailConfirmationsSent++;
                return new Answer(204, null, null);
            case "POST v1/realtime/private-channels/":
                return channelTokens(account, string(body, "client"));
            case "GET v1/history/":
                return history(account, query.get("from"), query.get("to"));
            case "GET v1/user/stale-devices/": {
                // The account's device is stale while the account is not on the new encryption.
                com.google.gson.JsonArray devices = new com.google.gson.JsonArray();
                if (!"v5".equals(account.encryptionSchemaVersion) && account.device != null) {
                    JsonObject device = new JsonObject();
                    device.addProperty("id", account.deviceId);
                    device.add("name", account.device.get("name"));
                    devices.add(device);
                }
                JsonObject list = new JsonObject();
                list.add("objects", devices);
                return Answer.json(list);
            }
            case "GET v1/team/stale-members/": {
                // The owner's team members not yet on the new encryption.
                com.google.gson.JsonArray members = new com.google.gson.JsonArray();
                for (Account member : accountsByEmail.values()) {
                    if (member != account && account.teamId != null && account.teamId.equals(member.teamId)
                            && !"v5".equals(member.encryptionSchemaVersion)) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("email", member.email);
                        members.add(entry);
                    }
                }
                JsonObject list = new JsonObject();
                list.add("objects", members);
                return Answer.json(list);
            }
            case "GET v1/user/key-set/":
                return account.keySet == null ? Answer.detail(404, "Not found.") : Answer.json(account.keySet);
            case "POST v1/user/key-set/":
                if (string(body, "public_key").isEmpty()) {
                    return fieldError(400, "public_key", "This field may not be blank.");
                }
                account.keySet = body;
                return new Answer(201, body.toString(), null);
            case "GET v1/user/github/student/": {
                // Stand-in rule: an address of an educational domain counts as a verified student.
                JsonObject student = new JsonObject();
                student.addProperty("is_student", account.email.endsWith(".edu"));
                return Answer.json(student);
            }
            case "POST v1/team/trial/":
                return createTeamTrial(account, body);
            case "POST v1/team/trial/extend/":
                return extendTeamTrial(account);
            case "GET v1/team/encryption-key/":
                return teamEncryptionKey(account);
            case "POST v1/team/encryption-key/": {
                // The posted key becomes the account's default vault key.
                if (string(body, "encrypted_key").isEmpty()) {
                    return fieldError(400, "encrypted_key", "This field may not be blank.");
                }
                account.encryptionKeys.forEach(key -> key.addProperty("is_default", false));
                JsonObject key = new JsonObject();
                key.addProperty("original_key", nextId++);
                key.addProperty("encrypted_key", string(body, "encrypted_key"));
                key.addProperty("is_default", true);
                key.addProperty("role", "owner");
                key.add("encrypted_with", body.getAsJsonObject("encrypted_with"));
                account.encryptionKeys.add(key);
                return new Answer(201, key.toString(), null);
            }
            case "GET v1/team/trial/deactivate/": {
                JsonObject shared = new JsonObject();
                shared.addProperty("now", Instant.now().toString());
                return Answer.json(shared);
            }
            case "POST v1/team/trial/deactivate/":
                return deactivateTeam(account, string(body, "target_plan"));
            case "POST v1/team/invitations/":
                return invite(account, string(body, "email"), string(body, "role"));
            case "GET v1/team/invitations/":
                return pendingInvites(account, parseInt(query.get("limit"), 100), parseInt(query.get("offset"), 0));
            case "GET v1/team/members/":
                return teamMembersPage(account, parseInt(query.get("offset"), 0), parseInt(query.get("limit"), 100));
            case "POST v1/2fa/authy/register/": {
                String phone = string(body, "cellphone");
                if (!phone.matches("\\+?[0-9]{7,15}")) {
                    return fieldError(400, "errors", "Enter a valid phone number.");
                }
                account.cellphone = phone;
                return new Answer(204, null, null);
            }
            case "GET v1/user/settings/":
                return account.settings == null ? Answer.detail(404, "Not found.") : Answer.json(account.settings);
            case "PUT v1/user/settings/":
                if (body == null || !body.has("color_scheme") || !body.has("synchronize_key")) {
                    return fieldError(400, "color_scheme", "This field is required.");
                }
                account.settings = body;
                return Answer.json(body);
            case "POST v1/user/security-token/": {
                // The password's SHA-256 buys a short-lived token for two-factor changes.
                if (!passwordMatches(account, string(body, "auth_password_hash"))) {
                    return fieldError(400, "auth_password_hash", "The password is not correct.");
                }
                JsonObject token = new JsonObject();
                token.addProperty("security_token", randomHex(20));
                account.securityTokens.add(token.get("security_token").getAsString());
                return Answer.json(token);
            }
            case "POST v1/user/change-username/": {
                // A security token buys one change of the account's username (its email).
                String username = string(body, "username");
                if (!account.securityTokens.remove(string(body, "security_token"))) {
                    return fieldError(400, "security_token", "The security token is missing or expired.");
                }
                if (username.isEmpty() || accountsByEmail.containsKey(username)) {
                    return fieldError(400, "username", username.isEmpty() ? "This field may not be blank." : "This username is taken.");
                }
                accountsByEmail.remove(account.email);
                account.email = username;
                if (account.srpVerifier != null && account.passwordDigest != null) {
                    // The SRP identity is the email: the sign-in takes the new one with the same password.
                    account.srpVerifier = new SRP6VerifierGenerator(LoginService.PARAMS).generateVerifier(account.srpSalt, username, account.passwordDigest);
                }
                accountsByEmail.put(username, account);
                return new Answer(204, null, null);
            }
            case "POST v1/2fa/otp/enable/":
            case "POST v1/2fa/otp/disable/":
                return confirmOtp(account, body, path.endsWith("enable/"));
            // The password migration to the new encryption (PasswordMigrationInteractor).
            case "POST v1/user/srp/salt/": {
                // A fresh SRP salt; the session runs under the account's SRP identity, its email.
                byte[] salt = new byte[32];
                random.nextBytes(salt);
                JsonObject answer = new JsonObject();
                answer.addProperty("salt", java.util.Base64.getEncoder().encodeToString(salt));
                answer.addProperty("session_id", account.email);
                return Answer.json(answer);
            }
            case "POST v1/user/srp/migrate/": {
                // A security token bought with the old password moves the account to the new
                // encryption; the sign-in over the login stream checks the sent verifier from then on.
                if ("v5".equals(account.encryptionSchemaVersion)) {
                    return Answer.detail(409, "The account is already on the new encryption.");
                }
                if (!account.securityTokens.remove(string(body, "security_token"))) {
                    return fieldError(400, "security_token", "The security token is missing or expired.");
                }
                try {
                    account.srpSalt = new BigInteger(1, java.util.Base64.getMimeDecoder().decode(string(body, "salt")));
                    account.srpVerifier = new BigInteger(string(body, "verifier"), 16);
                } catch (IllegalArgumentException e) {
                    return fieldError(400, "verifier", "Enter a valid SRP salt and verifier.");
                }
                account.encryptionSchemaVersion = "v5";
                return new Answer(204, null, null);
            }
            case "POST v1/user/device-password-recovery/": {
                // The current password's SHA-256 lets the device re-key the account: the sent key
                // salts, key set and personal entities are kept and a new API token handed out.
                if (!passwordMatches(account, string(body, "old_password_hash"))) {
                    return fieldError(400, "old_password_hash", "The password is not correct.");
                }
                if (string(body, "new_password").isEmpty() || string(body, "salt").isEmpty() || string(body, "hmac_salt").isEmpty()) {
                    return fieldError(400, "new_password", "This field may not be blank.");
                }
                account.keySalt = string(body, "salt");
                account.hmacSalt = string(body, "hmac_salt");
                account.keySet = body.getAsJsonObject("key_set");
                account.token = randomHex(20);
                JsonObject answer = new JsonObject();
                answer.addProperty("username", account.email);
                answer.addProperty("token", account.token);
                answer.addProperty("salt", account.keySalt);
                answer.addProperty("hmac_salt", account.hmacSalt);
                return Answer.json(answer);
            }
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

    JsonObject bulkAccount(Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", account.id);
        profile.addProperty("email", account.email);
        boolean trialActive = account.trialUntil != null && account.trialUntil.isAfter(Instant.now());
        boolean pro = trialActive || (account.paidUntil != null && account.paidUntil.isAfter(Instant.now()));
        profile.addProperty("plan_type", pro ? "Pro" : "Starter");
        profile.addProperty("encryption_schema_version", account.encryptionSchemaVersion);
        profile.addProperty("pro_mode", pro);
        profile.addProperty("now", Instant.now().toString());
        boolean paidActive = account.paidUntil != null && account.paidUntil.isAfter(Instant.now());
        String userType;
        Instant from = null;
        Instant until = null;
        if (account.teamId != null) {
            userType = teams.get(account.teamId).owner == account ? "Team owner" : "Team member";
        } else if (account.paidUntil != null && (paidActive || !trialActive)) {
            userType = paidActive ? "Premium" : "Premium expired";
            until = account.paidUntil;
        } else if (account.trialUntil != null) {
            userType = trialActive ? "Trial" : "Trial expired";
            from = account.trialUntil.minus(TRIAL_DAYS + (account.trialExtended ? TRIAL_EXTENSION_DAYS : 0), ChronoUnit.DAYS);
            until = account.trialUntil;
        } else {
            userType = "Free";
        }
        profile.addProperty("user_type", userType);
        if (userType.equals("Trial expired")) {
            profile.addProperty("expired_screen_type", "ExpiredProTrial");
        } else if (userType.equals("Premium expired")) {
            profile.addProperty("expired_screen_type", "ExpiredProPaid");
        }
        // teamtrial: the owner of a team whose trial has run out
        if (account.teamId != null && teams.get(account.teamId).owner == account
                && teams.get(account.teamId).trialUntil != null && teams.get(account.teamId).trialUntil.isBefore(Instant.now())) {
            profile.addProperty("expired_screen_type", "ExpiredTrialTeamOwner");
        }
        if (until != null) {
            JsonObject period = new JsonObject();
            period.addProperty("from", from == null ? null : from.toString());
            period.addProperty("until", until.toString());
            profile.add("current_period", period);
        }
        JsonObject features = new JsonObject();
        features.addProperty("show_create_team_promotions", account.teamId == null);
        features.addProperty("is_eligible_for_trial_extend", trialActive && !account.trialExtended);
        profile.add("authorized_features", features);
        profile.addProperty("two_factor_auth", account.twoFactorEnabled);
        profile.addProperty("full_name", account.fullName);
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
            team.addProperty("name", teams.get(account.teamId).name);
            team.addProperty("members_count", teamMembers(account.teamId).size());
            bulk.add("team", team);
        }
        JsonArray accessObjects = new JsonArray();
        for (JsonObject vault : account.vaults) {
            JsonObject accessObject = new JsonObject();
            // the first is the account's own: its plan's title and, for a trial, the trial's period
            boolean own = accessObjects.size() == 0;
            accessObject.addProperty("title", own ? profile.get("plan_type").getAsString() : vault.get("title").getAsString());
            if (own && from != null) {
                JsonObject period = new JsonObject();
                period.addProperty("start", from.toString());
                period.addProperty("end", until.toString());
                accessObject.add("period", period);
            }
            accessObjects.add(accessObject);
        }
        bulk.add("access_objects", accessObjects);
        return bulk;
    }

    /** Members of the account's team must turn two-factor sign-in on before they can sync. */
    public synchronized void requireTwoFactorForTeam(String email) {
        teams.get(accountsByEmail.get(email).teamId).twoFactorRequired = true;
    }

    /**
     * The data sync. The request has, per set, the objects changed on the device (with local_id, and
     * id once they are on the server; a reference to an object still without an id as "set/local_id")
     * and under deleted_sets the ids removed there. New objects get ids, every stored object the time
     * of this sync; the answer has per set the objects changed since last_synced (the sent ones with
     * their local_id), under deleted_sets the ids removed since then, and the time as "now". An object
     * sent with an id the server doesn't have gets 400 with that object.
     */
    private Answer bulkSync(Account account, JsonObject body) {
        Team team = account.teamId == null ? null : teams.get(account.teamId);
        if (team != null && team.twoFactorRequired && !account.twoFactorEnabled) {
            return Answer.detail(487, "Two factor auth should be set up before sync.");
        }
        Instant now = Instant.now();
        Instant last = body.has("last_synced") && !body.get("last_synced").isJsonNull()
                ? Instant.parse(body.get("last_synced").getAsString()) : null;
        Map<String, Long> newIds = new HashMap<>();
        Map<JsonObject, Long> localIds = new HashMap<>();
        for (String set : body.keySet()) {
            if (!set.endsWith("_set") || !body.get(set).isJsonArray()) {
                continue;
            }
            Map<Long, JsonObject> stored = account.data.computeIfAbsent(set, name -> new HashMap<>());
            for (JsonElement element : body.getAsJsonArray(set)) {
                JsonObject object = element.getAsJsonObject();
                long localId = object.get("local_id").getAsLong();
                if (object.has("id") && !object.get("id").isJsonNull()) {
                    if (!stored.containsKey(object.get("id").getAsLong())) {
                        JsonObject error = new JsonObject();
                        error.addProperty("object_set", set);
                        error.addProperty("local_id", localId);
                        error.addProperty("id", object.get("id").getAsLong());
                        error.addProperty("error", "The object does not exist on the server.");
                        return new Answer(400, error.toString(), null);
                    }
                } else {
                    newIds.put(set + "/" + localId, nextId++);
                }
            }
        }
        for (String set : body.keySet()) {
            if (!set.endsWith("_set") || !body.get(set).isJsonArray()) {
                continue;
            }
            for (JsonElement element : body.getAsJsonArray(set)) {
                JsonObject object = element.getAsJsonObject().deepCopy();
                long localId = object.remove("local_id").getAsLong();
                long id = object.has("id") && !object.get("id").isJsonNull()
                        ? object.get("id").getAsLong() : newIds.get(set + "/" + localId);
                for (String field : new ArrayList<>(object.keySet())) {
                    JsonElement value = object.get(field);
                    if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                            && value.getAsString().matches("[a-z]+_set/\\d+")) {
                        Long target = newIds.get(value.getAsString());
                        object.add(field, target == null ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(target));
                    }
                }
                object.addProperty("id", id);
                object.addProperty("updated_at", now.toString());
                account.data.get(set).put(id, object);
                localIds.put(object, localId);
            }
        }
        JsonObject deletedSets = body.has("deleted_sets") ? body.getAsJsonObject("deleted_sets") : new JsonObject();
        for (String set : deletedSets.keySet()) {
            for (JsonElement id : deletedSets.getAsJsonArray(set)) {
                Map<Long, JsonObject> stored = account.data.get(set);
                if (stored != null && stored.remove(id.getAsLong()) != null) {
                    account.deleted.computeIfAbsent(set, name -> new HashMap<>()).put(id.getAsLong(), now);
                }
            }
        }
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, Map<Long, JsonObject>> set : account.data.entrySet()) {
            JsonArray changed = new JsonArray();
            for (JsonObject object : set.getValue().values()) {
                if (last == null || Instant.parse(object.get("updated_at").getAsString()).isAfter(last)) {
                    JsonObject copy = object.deepCopy();
                    if (localIds.containsKey(object)) {
                        copy.addProperty("local_id", localIds.get(object));
                    }
                    changed.add(copy);
                }
            }
            answer.add(set.getKey(), changed);
        }
        JsonObject removed = new JsonObject();
        for (Map.Entry<String, Map<Long, Instant>> set : account.deleted.entrySet()) {
            JsonArray ids = new JsonArray();
            for (Map.Entry<Long, Instant> id : set.getValue().entrySet()) {
                if (last == null || id.getValue().isAfter(last)) {
                    ids.add(id.getKey());
                }
            }
            removed.add(set.getKey(), ids);
        }
        answer.add("deleted_sets", removed);
        answer.addProperty("now", now.toString());
        return Answer.json(answer);
    }

    /**
     * Emails a new verification code (here it is only kept), valid for CODE_SECONDS; while the last
     * one is still valid no new one is sent.
     */
    private Answer verificationCode(Account account) {
        Instant now = Instant.now();
        if (account.codeExpires != null && account.codeExpires.isAfter(now)) {
            long wait = Math.max(1, account.codeExpires.getEpochSecond() - now.getEpochSecond());
            return new Answer(429, "Request was throttled. Expected available in " + wait + " seconds.", null);
        }
        account.verificationCode = String.format("%08d", random.nextInt(100_000_000));
        account.codeExpires = now.plusSeconds(CODE_SECONDS);
        JsonObject sent = new JsonObject();
        sent.addProperty("server_time", now.toString());
        sent.addProperty("expire_time", account.codeExpires.toString());
        return Answer.json(sent);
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

    /**
     * The history sync: stores the posted connections under new ids (answered with their local
     * ids), removes the ids asked to be deleted (all of them count as deleted: one already gone is
     * gone) and keeps the posted host interactions, answering with all the account holds.
     */
    private Answer postHistory(Account account, JsonObject body) {
        JsonArray posted = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("historyconnection_set")) {
            JsonObject connection = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("id", nextId++);
            entry.add("local_id", connection.get("local_id"));
            JsonObject device = new JsonObject();
            device.addProperty("id", account.deviceId);
            entry.add("device", device);
            if (connection.has("host") && !connection.get("host").isJsonNull()) {
                JsonObject host = new JsonObject();
                host.add("id", connection.get("host"));
                entry.add("host", host);
            }
            entry.add("command", connection.get("command"));
            entry.add("timestamp", connection.get("timestamp"));
            account.history.add(entry);
            JsonObject answer = connection.deepCopy();
            answer.add("id", entry.get("id"));
            posted.add(answer);
        }
        JsonArray deleted = new JsonArray();
        Long deletedLast = null;
        for (JsonElement element : body.getAsJsonArray("delete_historyconnection_set")) {
            long id = element.getAsLong();
            account.history.removeIf(entry -> entry.get("id").getAsLong() == id);
            deleted.add(id);
            deletedLast = deletedLast == null ? id : Math.max(deletedLast, id);
        }
        if (body.has("hostinteraction_set")) {
            for (JsonElement element : body.getAsJsonArray("hostinteraction_set")) {
                JsonObject interaction = element.getAsJsonObject();
                account.hostInteractions.put(interaction.get("host").getAsLong(),
                        interaction.get("last_interacted_at").getAsString());
            }
        }
        JsonArray interactions = new JsonArray();
        for (Map.Entry<Long, String> interaction : account.hostInteractions.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("host", interaction.getKey());
            item.addProperty("last_interacted_at", interaction.getValue());
            interactions.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("historyconnection_set", posted);
        answer.add("hostinteraction_set", interactions);
        answer.add("delete_historyconnection_set", deleted);
        if (deletedLast != null) {
            answer.addProperty("deleted_item_last_id", deletedLast);
        }
        return Answer.json(answer);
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

    private Answer publicKeysByDevices(Account account) {
        List<Account> members = account.teamId == null ? List.of(account) : teamMembers(account.teamId);
        JsonArray users = new JsonArray();
        JsonArray devices = new JsonArray();
        JsonArray keys = new JsonArray();
        for (Account member : members) {
            JsonObject user = new JsonObject();
            user.addProperty("id", member.id);
            user.addProperty("email", member.email);
            users.add(user);
            JsonObject device = new JsonObject();
            device.addProperty("id", member.deviceId);
            device.addProperty("user", member.id);
            device.addProperty("name", "Android");
            devices.add(device);
            JsonObject key = new JsonObject();
            key.addProperty("device", member.deviceId);
            key.addProperty("public_key", member.publicKey);
            keys.add(key);
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        answer.add("devices", devices);
        answer.add("public_keys", keys);
        return Answer.json(answer);
    }

    private Answer channelTokens(Account account, String clientId) {
        if (clientId.isEmpty()) {
            return fieldError(400, "client", "This field may not be blank.");
        }
        List<String> names = new ArrayList<>();
        names.add("$user:" + account.id);
        if (account.teamId != null) {
            names.add("$team:" + account.teamId);
        }
        JsonArray channels = new JsonArray();
        for (String name : names) {
            JsonObject channel = new JsonObject();
            channel.addProperty("channel", name);
            channel.addProperty("token", hmacHex(account.token, clientId + "/" + name));
            channels.add(channel);
        }
        JsonObject answer = new JsonObject();
        answer.add("channels", channels);
        return Answer.json(answer);
    }

    private Answer history(Account account, String from, String to) {
        long low = parseLong(from, Long.MIN_VALUE);
        long high = parseLong(to, Long.MAX_VALUE);
        JsonArray entries = new JsonArray();
        for (JsonObject entry : account.history) {
            long id = entry.get("id").getAsLong();
            if (id > low && id <= high) {
                entries.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("historyconnection_set", entries);
        return Answer.json(answer);
    }

    private Answer createTeamTrial(Account account, JsonObject body) {
        String name = string(body, "name");
        if (name.isEmpty()) {
            return fieldError(400, "name", "This field may not be blank.");
        }
        if (account.teamId != null) {
            return Answer.detail(403, "You are already a member of a team.");
        }
        Team team = newTeam(name, account);
        team.trialUntil = Instant.now().plus(TRIAL_DAYS, ChronoUnit.DAYS);
        if (body.has("invitations")) {
            for (JsonElement invitation : body.getAsJsonArray("invitations")) {
                team.pendingInvites.put(invitation.getAsJsonObject().get("email").getAsString(), "member");
            }
        }
        JsonObject created = new JsonObject();
        created.addProperty("id", team.id);
        created.addProperty("name", team.name);
        created.addProperty("owner", account.email);
        created.addProperty("is_owner", true);
        JsonObject answer = new JsonObject();
        answer.add("team", created);
        return new Answer(201, answer.toString(), null);
    }

    private Answer extendTeamTrial(Account account) {
        Team team = account.teamId == null ? null : teams.get(account.teamId);
        if (team == null || team.owner != account || team.trialUntil == null) {
            return Answer.detail(403, "Only the owner of a team on trial can extend it.");
        }
        if (team.extendedTimes > 0) {
            return Answer.detail(400, "The trial has already been extended.");
        }
        team.extendedTimes++;
        team.trialUntil = team.trialUntil.plus(TRIAL_EXTENSION_DAYS, ChronoUnit.DAYS);
        JsonObject answer = new JsonObject();
        answer.addProperty("valid_until", team.trialUntil.toString());
        answer.addProperty("extended_times", team.extendedTimes);
        return Answer.json(answer);
    }

    /** The team's key encrypted for the user: the default one of the user's vault keys. */
    private Answer teamEncryptionKey(Account account) {
        for (JsonObject key : account.encryptionKeys) {
            if (key.get("is_default").getAsBoolean()) {
                return Answer.json(key);
            }
        }
        return Answer.detail(404, "Not found.");
    }

    /** The owner ends the team: every member leaves it and the owner goes on with the target plan. */
    private Answer deactivateTeam(Account account, String targetPlan) {
        Team team = account.teamId == null ? null : teams.get(account.teamId);
        if (team == null || team.owner != account) {
            return Answer.detail(403, "Only the team owner can deactivate the team.");
        }
        if (!targetPlan.equals("Starter") && !targetPlan.equals("Pro")) {
            return fieldError(400, "target_plan", "\"" + targetPlan + "\" is not a valid choice.");
        }
        for (Account member : teamMembers(team.id)) {
            member.teamId = null;
        }
        teams.remove(team.id);
        JsonObject answer = new JsonObject();
        answer.add("bulk_account", bulkAccount(account));
        return Answer.json(answer);
    }

    private Answer invite(Account account, String email, String role) {
        Team team = account.teamId == null ? null : teams.get(account.teamId);
        if (team == null || team.owner != account) {
            return Answer.detail(403, "Only the team owner can invite members.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            return fieldError(400, "email", "Enter a valid email address.");
        }
        Account existing = accountsByEmail.get(email);
        if (existing != null && Long.valueOf(team.id).equals(existing.teamId)) {
            return fieldError(400, "email", "This person is already a member of the team.");
        }
        team.pendingInvites.put(email, role.isEmpty() ? "member" : role);
        return new Answer(201, null, null);
    }

    private Answer pendingInvites(Account account, int limit, int offset) {
        if (account.teamId == null) {
            return Answer.detail(403, "You are not a member of a team.");
        }
        JsonArray page = new JsonArray();
        int index = 0;
        for (Map.Entry<String, String> invite : teams.get(account.teamId).pendingInvites.entrySet()) {
            if (index >= offset && page.size() < limit) {
                JsonObject item = new JsonObject();
                item.addProperty("email", invite.getKey());
                item.addProperty("role", invite.getValue());
                page.add(item);
            }
            index++;
        }
        JsonObject answer = new JsonObject();
        answer.add("objects", page);
        return Answer.json(answer);
    }

    private Answer teamMembersPage(Account account, int offset, int limit) {
        if (account.teamId == null) {
            return Answer.detail(403, "You are not a member of a team.");
        }
        Team team = teams.get(account.teamId);
        List<Account> members = teamMembers(team.id);
        JsonArray page = new JsonArray();
        for (int i = offset; i < members.size() && page.size() < limit; i++) {
            Account member = members.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", member.id);
            item.addProperty("email", member.email);
            item.addProperty("role", member == team.owner ? "owner" : "member");
            page.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("objects", page);
        return Answer.json(answer);
    }

    private Answer confirmOtp(Account account, JsonObject body, boolean enable) {
        if (string(body, "security_token").isEmpty()) {
            return fieldError(400, "security_token", "The security token is missing or expired.");
        }
        if (account.totpSecret == null || !Totp.matches(account.totpSecret, string(body, "otp_token"))) {
            return fieldError(487, "otp_token", "Invalid authentication code.");
        }
        account.twoFactorEnabled = enable;
        if (!enable) {
            account.totpSecret = null;
        }
        return new Answer(204, null, null);
    }

    /**
     * Checks the current password's SHA-256, then keeps the new one (and its SRP salt and verifier,
     * when sent) and hands out a new API token and key salts: the old token stops working.
     */
    private Answer changePassword(Account account, JsonObject body) {
        String newPassword = string(body, "new_password");
        if (newPassword.isEmpty()) {
            return fieldError(400, "new_password", "This field may not be blank.");
        }
        if (account.passwordDigest == null || !account.passwordDigest.equalsIgnoreCase(string(body, "old_password"))) {
            return fieldError(400, "old_password", "The password is not correct.");
        }
        account.passwordDigest = newPassword.toLowerCase(java.util.Locale.ROOT);
        if (!string(body, "srp_salt").isEmpty() && !string(body, "srp_verifier").isEmpty()) {
            // The sign-in over the login stream checks the new password from here on.
            account.srpSalt = new BigInteger(string(body, "srp_salt"), 16);
            account.srpVerifier = new BigInteger(string(body, "srp_verifier"), 16);
        }
        account.token = randomHex(20);
        account.keySalt = randomHex(16);
        account.hmacSalt = randomHex(16);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", account.token);
        answer.addProperty("salt", account.keySalt);
        answer.addProperty("hmac_salt", account.hmacSalt);
        return Answer.json(answer);
    }

    /**
     * Whether the hash is the password's SHA-256: the one kept, or for an account signed up through
     * the app (which sends only its SRP verifier, made from that hash) the one the verifier was made
     * from, kept from then on.
     */
    private static boolean passwordMatches(Account account, String hash) {
        if (account.passwordDigest == null && account.srpVerifier != null && new SRP6VerifierGenerator(LoginService.PARAMS)
                .generateVerifier(account.srpSalt, account.email, hash.toLowerCase(java.util.Locale.ROOT)).equals(account.srpVerifier)) {
            account.passwordDigest = hash.toLowerCase(java.util.Locale.ROOT);
        }
        return account.passwordDigest != null && account.passwordDigest.equalsIgnoreCase(hash);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject body, String name) {
        return body != null && body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
    }

    private static Answer fieldError(int code, String field, String message) {
        JsonObject error = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        error.add(field, messages);
        return new Answer(code, error.toString(), null);
    }

    private static String hmacHex(String key, String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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
        /** A binary body (an image), sent instead of the text body. */
        byte[] binary;

        Answer(int code, String body, Long retryAfter) {
            this.code = code;
            this.body = body;
            this.retryAfter = retryAfter;
        }

        static Answer binary(byte[] bytes) {
            Answer answer = new Answer(200, null, null);
            answer.binary = bytes;
            return answer;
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
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8484;
        syncServer.start(port);
        syncServer.startLogin(port + 1);
        for (int i = 1; i < args.length; i++) {
            // "email" or "email:password" (the password signs in over the login stream)
            String[] account = args[i].split(":", 2);
            String token = account.length == 2 ? syncServer.register(account[0], account[1]) : syncServer.register(account[0]);
            System.out.println(account[0] + " API key: " + token);
        }
        System.out.println("Sync server stand-in listening at " + syncServer.baseUrl()
                + ", login stream at " + syncServer.loginAddress());
    }
}
