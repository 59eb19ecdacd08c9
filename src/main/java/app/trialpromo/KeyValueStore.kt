package app.trialpromo

import app.di.KeyValueRepository

/**
 * Whether the trial promotion was shown after the paid plan or trial ended. Once it was, an
 * expired plan counts as the free Starter plan (AccountUserType).
 */
class KeyValueStore(private val keyValueRepository: KeyValueRepository) {

    fun isShown(): Boolean = keyValueRepository.getBoolean(KEY_TRIAL_PROMO_SHOWN, false)

    /** The promotion has been shown: from now on the expired plan is the Starter plan. */
    fun setStarterPlan() {
        keyValueRepository.edit().putBoolean(KEY_TRIAL_PROMO_SHOWN, true).apply()
    }

    fun clear() {
        keyValueRepository.edit().remove(KEY_TRIAL_PROMO_SHOWN).apply()
    }

    private companion object {
        const val KEY_TRIAL_PROMO_SHOWN = "key_trial_promo_showed"
    }
}
