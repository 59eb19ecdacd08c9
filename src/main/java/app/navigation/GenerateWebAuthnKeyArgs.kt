package app.navigation

import android.os.Bundle
import androidx.navigation.NavArgs

/** The FIDO2 key generator's arguments: the analytics funnel the key is made in. */
data class GenerateWebAuthnKeyArgs(val funnelId: String) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putString("funnelId", funnelId) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GenerateWebAuthnKeyArgs =
            GenerateWebAuthnKeyArgs(bundle.getString("funnelId") ?: "")
    }
}
