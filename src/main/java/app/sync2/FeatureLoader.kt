package app.sync2

import app.analytics.KeyActionsContract
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The premium feature an onboarding launch is about, chosen by its launch source (the request
 * code the locked editor sections pass: 100 snippets, 101 agent forwarding, 102 host chaining,
 * 103 proxy, 107 environment variables, 119 snippets on several hosts, 124 SSH keys).
 */
class FeatureLoader {

    suspend fun loadFeature(launchSource: Int): FeatureItem = withContext(Dispatchers.Default) {
        val (title, description) = when (launchSource) {
            100 -> R.string.onboarding_feature_snippets to R.string.onboarding_feature_snippets_description
            101 -> R.string.onboarding_feature_agent_forwarding to R.string.onboarding_feature_agent_forwarding_description
            102 -> R.string.onboarding_feature_host_chaining to R.string.onboarding_feature_host_chaining_description
            103 -> R.string.onboarding_feature_proxy to R.string.onboarding_feature_proxy_description
            107 -> R.string.onboarding_feature_environment_variables to R.string.onboarding_feature_environment_variables_description
            119 -> R.string.onboarding_feature_multi_host_snippets to R.string.onboarding_feature_multi_host_snippets_description
            124 -> R.string.onboarding_feature_ssh_keys to R.string.onboarding_feature_ssh_keys_description
            else -> R.string.onboarding_feature_premium to R.string.onboarding_feature_premium_description
        }
        FeatureItem(R.drawable.ic_onboarding_feature, title, description, false, getEndOfTrialReason(launchSource))
    }

    /** Every launch source opens the end-of-trial screen as an offer to try Premium. */
    fun getEndOfTrialReason(launchSource: Int): KeyActionsContract.EndOfTrialReason =
        KeyActionsContract.EndOfTrialReason.TRY_PREMIUM_SCREEN
}
