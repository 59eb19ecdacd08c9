package app.hostmenu;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * Checks host addresses and usernames typed by the user, and builds telnet URIs from the parts of
 * a "telnet [-l user] host [port]" command.
 */
public final class HostValidator {

    /**
     * A host name made of dot-separated labels of letters, digits and inner hyphens.
     */
    private static final Pattern HOST_NAME = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*\\.?$");

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private static final String IPV6_GROUP = "[0-9A-Fa-f]{1,4}";

    private static final String IPV4_PART =
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    private static final Pattern IPV6 = Pattern.compile("^\\[?("
            + "(" + IPV6_GROUP + ":){7}" + IPV6_GROUP
            + "|(" + IPV6_GROUP + ":){1,7}:"
            + "|(" + IPV6_GROUP + ":){1,6}:" + IPV6_GROUP
            + "|(" + IPV6_GROUP + ":){1,5}(:" + IPV6_GROUP + "){1,2}"
            + "|(" + IPV6_GROUP + ":){1,4}(:" + IPV6_GROUP + "){1,3}"
            + "|(" + IPV6_GROUP + ":){1,3}(:" + IPV6_GROUP + "){1,4}"
            + "|(" + IPV6_GROUP + ":){1,2}(:" + IPV6_GROUP + "){1,5}"
            + "|" + IPV6_GROUP + ":(:" + IPV6_GROUP + "){1,6}"
            + "|:((:" + IPV6_GROUP + "){1,7}|:)"
            + "|(" + IPV6_GROUP + ":){6}" + IPV4_PART
            + "|::(" + IPV6_GROUP + ":){0,5}" + IPV4_PART
            + "|(" + IPV6_GROUP + ":)(:" + IPV6_GROUP + "){0,4}:" + IPV4_PART
            + "|(" + IPV6_GROUP + ":){2}(:" + IPV6_GROUP + "){0,3}:" + IPV4_PART
            + "|(" + IPV6_GROUP + ":){3}(:" + IPV6_GROUP + "){0,2}:" + IPV4_PART
            + "|(" + IPV6_GROUP + ":){4}(:" + IPV6_GROUP + "){0,1}:" + IPV4_PART
            + "|(" + IPV6_GROUP + ":){5}:" + IPV4_PART
            + ")(%\\w+)?]?$");

    /**
     * Whitespace, '@' and ':' would break the user@host:port form of an address.
     */
    private static final Pattern USERNAME_FORBIDDEN = Pattern.compile("[\\s@:]");

    private HostValidator() { }

    public static boolean isValid(final String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if (IPV4.matcher(address).matches() || IPV6.matcher(address).matches()) {
            return true;
        }
        // All-numeric dotted text that is not an IPv4 address (e.g. 300.1.1.1) is rejected.
        if (address.matches("^[\\d.]+$")) {
            return false;
        }
        return HOST_NAME.matcher(address).matches();
    }

    public static boolean isValid(final URI uri) {
        return uri != null && isValid(uri.getHost());
    }

    /**
     * An empty username is allowed: it is asked for when connecting.
     */
    public static boolean isUsernameValid(final String username) {
        return username == null || !USERNAME_FORBIDDEN.matcher(username).find();
    }

    /**
     * Throws IllegalArgumentException for an invalid host, username or port.
     */
    public static URI buildUri(final String host, final String username, final int port)
            throws URISyntaxException {
        if (!isValid(host) || !isUsernameValid(username) || port <= 0 || port > 65535) {
            throw new IllegalArgumentException("Invalid telnet address");
        }
        return new URI("telnet", TextUtils.isEmpty(username) ? null : username, host, port,
                null, null, null);
    }
}
