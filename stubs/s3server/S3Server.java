/*
 * Unlike S3, only path-style bucket listing is served. Every other method gets 405, virtual-hosted
 * bucket names are not recognized, and a listing ignores every query parameter but prefix, so
 * there are no delimiters, common prefixes, paging or list-type 2 fields.
 */
package s3server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for Amazon S3 (the REST API the AWS SDK's AmazonS3Client calls). A small HTTP server on
 * this machine's loopback address that keeps accounts (access key, secret key), their buckets and
 * the buckets' objects in memory. Every request must carry a valid AWS Signature Version 4
 * signature made with the account's secret key; answers are computed from that state.
 *
 * Served: GET / (the account's buckets) and GET /{bucket} (the bucket's objects, path-style,
 * with prefix). The app's S3 clients reach it through the setting "aws_s3_endpoint" (sftp.S3Endpoint).
 */
public final class S3Server {

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");

    private static final class Account {
        final String secretKey;
        final List<String> buckets = new ArrayList<>();

        Account(String secretKey) {
            this.secretKey = secretKey;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, TreeMap<String, byte[]>> objects = new HashMap<>();
    private HttpServer server;

    /** Starts on the given port of 127.0.0.1 (0: a free one); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The endpoint URL of this server, for the app's setting. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addAccount(String accessKey, String secretKey) {
        accounts.put(accessKey, new Account(secretKey));
    }

    public synchronized void addBucket(String accessKey, String bucket) {
        accounts.get(accessKey).buckets.add(bucket);
        objects.put(bucket, new TreeMap<>());
    }

    public synchronized void putObject(String bucket, String key, byte[] content) {
        objects.get(bucket).put(key, content);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] answer;
            synchronized (this) {
                answer = answer(exchange);
            }
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private String[] answer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = AUTHORIZATION.matcher(authorization == null ? "" : authorization);
        if (!m.find()) return error(403, "AccessDenied", "Access Denied");
        Account account = accounts.get(m.group(1));
        if (account == null) return error(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
        // Only the signature is compared. The request date is not checked against the clock, the
        // scope's region and service are not checked, and the payload hash is not matched against
        // the body, all of which S3 checks.
        if (!m.group(4).equals(signature(exchange, account.secretKey, m.group(2), m.group(3)))) {
            return error(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        }
        if (!"GET".equals(exchange.getRequestMethod())) return error(405, "MethodNotAllowed", "The specified method is not allowed");
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/")) return listBuckets(account);
        String bucket = path.substring(1).replaceAll("/$", "");
        if (!objects.containsKey(bucket)) return error(404, "NoSuchBucket", "The specified bucket does not exist");
        if (!account.buckets.contains(bucket)) return error(403, "AccessDenied", "Access Denied");
        String prefix = query(exchange).getOrDefault("prefix", "");
        return listObjects(bucket, prefix);
    }

    private String[] listBuckets(Account account) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ListAllMyBucketsResult><Owner><ID>owner</ID><DisplayName>owner</DisplayName></Owner><Buckets>");
        for (String bucket : account.buckets) {
            // Every bucket reports the same fixed creation date, and every object below gets the
            // same fixed LastModified and no ETag.
            xml.append("<Bucket><Name>").append(bucket).append("</Name><CreationDate>2024-01-01T00:00:00.000Z</CreationDate></Bucket>");
        }
        return new String[] {"200", xml.append("</Buckets></ListAllMyBucketsResult>").toString()};
    }

    private String[] listObjects(String bucket, String prefix) {
        // MaxKeys is fixed at 1000 and IsTruncated is always false, so a bucket with more keys
        // comes back whole in one answer, where S3 would truncate and page.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>")
                .append(bucket).append("</Name><Prefix>").append(prefix).append("</Prefix><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>");
        for (Map.Entry<String, byte[]> entry : objects.get(bucket).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) continue;
            xml.append("<Contents><Key>").append(entry.getKey()).append("</Key><LastModified>2024-01-01T00:00:00.000Z</LastModified><Size>")
                    .append(entry.getValue().length).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        return new String[] {"200", xml.append("</ListBucketResult>").toString()};
    }

    /**
     * Error bodies carry no RequestId or HostId, both of which S3 includes.
     */
    private static String[] error(int status, String code, String message) {
        return new String[] {String.valueOf(status),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>"};
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The Signature Version 4 of the request, made with the given secret key over its signed headers. */
    private static String signature(HttpExchange exchange, String secretKey, String scope, String signedHeaders) {
        try {
            TreeMap<String, String> query = new TreeMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null && !raw.isEmpty()) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
            StringBuilder canonicalQuery = new StringBuilder();
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (canonicalQuery.length() > 0) canonicalQuery.append('&');
                canonicalQuery.append(entry.getKey()).append('=').append(entry.getValue());
            }
            StringBuilder headers = new StringBuilder();
            for (String name : signedHeaders.split(";")) {
                String value = exchange.getRequestHeaders().getFirst(name);
                headers.append(name).append(':').append(value == null ? "" : value.trim().replaceAll(" +", " ")).append('\n');
            }
            String payloadHash = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            String canonicalRequest = exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawPath() + "\n"
                    + canonicalQuery + "\n" + headers + "\n" + signedHeaders + "\n" + payloadHash;
            String amzDate = exchange.getRequestHeaders().getFirst("x-amz-date");
            String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n" + hex(MessageDigest
                    .getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
            String[] parts = scope.split("/");
            byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
            for (String part : parts) key = hmac(key, part);
            return hex(hmac(key, stringToSign));
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format(Locale.ROOT, "%02x", b));
        return text.toString();
    }
}
