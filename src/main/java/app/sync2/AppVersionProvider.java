/*
 * Returns the installed app's version name, read through a helper.
 */
package app.sync2;

import com.server.auditor.ssh.client.app.TermiusApplication;

import app.hostmenu.ConnectionUtils;
import kotlin.jvm.internal.Intrinsics;

/** @noinspection unused*/
public final class AppVersionProvider {

    public String getAppVersion() {
        String currentAppVersionName = ConnectionUtils.getAppVersionName(TermiusApplication.B());
        // Throws if the helper returns null, so callers never receive null.
        Intrinsics.checkNotNullExpressionValue(currentAppVersionName, "getCurrentAppVersion(...)");
        return currentAppVersionName;
    }
}
