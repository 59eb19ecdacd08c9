package login

import android.os.Bundle

/**
 * Options handed to LoginActivity as intent extras: the screen that opened the flow, whether the
 * licence is valid, whether the user may go on without an account, and the feature that asked.
 */
class LoginFlowOptions private constructor(
    val chooseOption: Int,
    val isValidLicense: Boolean,
    val canAnonymous: Boolean,
    val featureKey: Int,
    val flag: Boolean,
) {

    fun toBundle(): Bundle = Bundle().apply {
        putInt(KEY_CHOOSE_OPTION, chooseOption)
        putBoolean(KEY_VALID_LICENSE, isValidLicense)
        putBoolean(KEY_CAN_ANONYMOUS, canAnonymous)
        putInt(KEY_FEATURE_KEY, featureKey)
        putBoolean(KEY_FLAG, flag)
    }

    class Builder(
        private val chooseOption: Int,
        private val isValidLicense: Boolean,
        private val canAnonymous: Boolean,
    ) {
        /** 0 means no feature asked for the login. */
        private var featureKey = 0
        private var flag = true

        fun setFeatureKey(featureKey: Int): Builder = apply { this.featureKey = featureKey }

        fun setFlag(flag: Boolean): Builder = apply { this.flag = flag }

        fun build() = LoginFlowOptions(chooseOption, isValidLicense, canAnonymous, featureKey, flag)
    }

    companion object {
        const val KEY_CHOOSE_OPTION = "choose_option"
        const val KEY_VALID_LICENSE = "is_valid_license"
        const val KEY_CAN_ANONYMOUS = "can_anonymous"
        const val KEY_FEATURE_KEY = "feature_key"
        const val KEY_FLAG = "flag"
    }
}
