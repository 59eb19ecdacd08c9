package utils

import com.server.auditor.ssh.client.app.TermiusStorage

/** Snippet packages come with a paid plan, or on any plan while free snippets are switched on. */
class PackagesAvailability {
    fun isAvailable(): Boolean =
        TermiusStorage.getInstance().hasProFeatures() || TermiusStorage.getInstance().hasTeamAccess() ||
            FeatureFlags().isFreeSnippetsAndTabsEnabled()
}
