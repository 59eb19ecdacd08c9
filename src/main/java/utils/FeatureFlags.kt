package utils

import app.di.SplitClientManager

/** The free-plan features behind feature flags; a flag is on only when the flag service says "on". */
class FeatureFlags {

    fun isFreeSftpEnabled(): Boolean = isOn("free_sftp")

    fun isFreeSnippetsAndTabsEnabled(): Boolean = isOn("free_snippets_and_tabs")

    private fun isOn(flag: String): Boolean =
        SplitClientManager.getSplitClient()?.getTreatment(flag, null) == "on"
}
