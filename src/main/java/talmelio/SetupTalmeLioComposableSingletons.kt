package talmelio

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.server.auditor.ssh.client.R

/** The fixed Compose pieces of the team vault setup screens. */
object SetupTalmeLioComposableSingletons {
    /** The space after the last section of the entities list. */
    val footerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(dimensionResource(R.dimen.default_screen_edge_margin)))
    }
}
