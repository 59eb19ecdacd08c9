package talmelio

import android.os.Bundle
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.TypedEntityIdentifier

/**
 * Navigation arguments of the team vault setup's entities-to-share screen: the entities offered
 * (first), the analytics funnel the flow reports under (second) and how many people the setup has
 * invited so far (third).
 */
class SetupTalmeLioArgs(
    val firstArgument: Array<TypedEntityIdentifier>,
    val secondArgument: String,
    val thirdArgument: Int = 0,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putSerializable(ENTITIES, firstArgument)
        putString(FUNNEL_ID, secondArgument)
        putInt(INVITED_COUNT, thirdArgument)
    }

    companion object {
        private const val ENTITIES = "entitiesToShare"
        private const val FUNNEL_ID = "analyticsFunnelId"
        private const val INVITED_COUNT = "invitedCount"

        @JvmStatic
        fun fromBundle(bundle: Bundle): SetupTalmeLioArgs {
            bundle.classLoader = SetupTalmeLioArgs::class.java.classLoader
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            val entities = (bundle.getSerializable(ENTITIES) as? Array<*>)?.filterIsInstance<TypedEntityIdentifier>().orEmpty()
            return SetupTalmeLioArgs(entities.toTypedArray(), bundle.getString(FUNNEL_ID).orEmpty(), bundle.getInt(INVITED_COUNT))
        }
    }
}
