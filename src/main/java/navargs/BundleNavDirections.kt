package navargs

import android.os.Bundle
import androidx.navigation.NavDirections

/** A navigation action with its arguments, as the flows' Directions objects hand them out. */
data class BundleNavDirections(override val actionId: Int, override val arguments: Bundle) : NavDirections
