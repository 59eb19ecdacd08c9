/*
 * Static helpers for host screens: reading the app's version name, checking for a connected
 * network, building "user@host:port" labels, masking a password and turning null into an empty
 * string. formatUriAddress takes the parts out of a URI and hands them to formatHostAddress, so
 * both produce the same label format.
 */
package app.hostmenu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.URI;

public abstract class ConnectionUtils {
    public static String getAppVersionName(final Context context) {
        String versionName = "";
        try {
            versionName =
                context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) { /* ignored */ }

        // If the package lookup throws NameNotFoundException, the initial empty string is
        // returned.
        return versionName;
    }

    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager connManager =
            (ConnectivityManager) context.getSystemService("connectivity");
        // No active network gives null and so false. A network that exists but is not connected
        // also gives false.
        NetworkInfo activeNet = connManager.getActiveNetworkInfo();
        return activeNet != null && activeNet.isConnected();
    }

    public static String formatHostAddress(final String host,
                                           final String userInfo,
                                           final Integer port)
    {
        // Ports 22 and 0 count as default and are left out. A non-default port is shown with or
        // without user info.
        if (port != null && port != 22 && port != 0) {
            // Example: ("h", "root", 2222) gives "root@h:2222", while ("h", "", 22) falls through
            // to the default-port branch below and gives just "h".
            return !TextUtils.isEmpty(userInfo)
                ? String.format("%s@%s:%d", userInfo, host, port)
                : String.format("%s:%d", host, port);
        }

        return !TextUtils.isEmpty(userInfo)
            ? String.format("%s@%s", userInfo, host)
            : host;
    }

    public static String formatUriAddress(final URI uri) {
        return formatHostAddress(uri.getHost(), uri.getUserInfo(),
            uri.getPort() == -1 ? null : Integer.valueOf(uri.getPort()));
    }

    public static String maskPassword(final String password) {
        if(password == null) {
            return null;
        }

        // The pattern ".?" also matches the empty string at the end of the input, so the result
        // has one more bullet than the input has characters. For example, "abc" becomes four
        // bullets and "" becomes one.
        return password.replaceAll(".?", "\u2022");
    }

    public static String emptyIfNull(final String value) {
        return value == null ? "" : value;
    }
}
