package paths

import android.view.View

/** A header of the group path bar and the group it stands for. */
data class PathState(val view: View, val groupId: Long)
