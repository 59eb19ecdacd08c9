package vault

import app.di.SplitClientManager

/** The vault features behind feature flags; a flag is on only when the flag service says "on". */
object VaultFeatureFlags {

    @JvmStatic
    fun isVaultSelectorEnabled(): Boolean = isOn("vault_selector")

    @JvmStatic
    fun isDefaultVaultEnabled(): Boolean = isOn("default_vault")

    private fun isOn(flag: String): Boolean =
        SplitClientManager.getSplitClient()?.getTreatment(flag, null) == "on"
}
