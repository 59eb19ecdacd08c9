/*
 * Exposes four on/off switches read from boolean resources, so each value comes from the resource
 * set chosen for the device configuration. The Resources object is captured once when an instance
 * is built, and each getter reads its value again on every call.
 */
package app.hostmenu;

import android.content.res.Resources;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

public final class FeatureFlags2 {
    private final Resources resources = TermiusApplication.B().getResources();

    public final boolean isFreeSftpEnabled() {
        return resources.getBoolean(R.bool.ft_free_sftp);
    }

    public final boolean isFreeSnippetsAndTabsEnabled() {
        return resources.getBoolean(R.bool.ft_free_snippets_and_tabs_enable);
    }

    public final boolean isPurchaseDismissedEnabled() {
        return resources.getBoolean(R.bool.purchase_dismissed_enable);
    }

    public final boolean isSnippetsPackagesEnabled() {
        return resources.getBoolean(R.bool.ft_snippets_packages_enable);
    }

}
