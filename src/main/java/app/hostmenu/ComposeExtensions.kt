/*
 * Compose helpers that collect a Flow from inside a composition, resolve theme colour attributes
 * through the current context, and keep a SnapshotStateMap across saved-state restoration. The
 * saver turns the map into a list of key-value pairs on save and rebuilds a state map from that
 * list on restore.
 */
package app.hostmenu

import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.toMutableStateMap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@Composable
fun <T> Flow<T>.collectAsEffect(
    context: CoroutineContext = EmptyCoroutineContext,
    block: (T) -> Unit
) {
    // Keyed on Unit, so collection starts once when this enters composition and stops when it
    // leaves; a different flow or block passed on recomposition is not picked up.
    LaunchedEffect(Unit) {
        // flowOn moves the upstream, including onEach(block), onto the given context, and launchIn
        // ties the job to the effect's scope.
        onEach(block).flowOn(context).launchIn(this)
    }
}

@Composable
@ReadOnlyComposable
fun colorAttribute(@AttrRes attr: Int): Color {
    val value = TypedValue()
    LocalContext.current.theme.resolveAttribute(attr, value, true)
    // Only the resolved resource id is read; the raw data value is not used here, unlike
    // colorFromAttr.
    return colorResource(value.resourceId)
}

@Composable
fun <K, V> rememberSavableSnapshotStateMap(
    init: () -> SnapshotStateMap<K, V>
): SnapshotStateMap<K, V> {
    return rememberSaveable(saver = snapshotStateMapSaver(), init = init)
}

fun <K, V> snapshotStateMapSaver(): Saver<SnapshotStateMap<K, V>, Any> =
    Saver(
        save = { saveSnapshotState(this, it) },
        restore = { restoreSnapshotState<K, V>(it) }
    )

private fun <K, V> saveSnapshotState(
    scope: SaverScope,
    state: SnapshotStateMap<K, V>
): Any {
    // The map is stored as a List of Pairs, the exact shape restoreSnapshotState casts back to.
    return state.toList()
}

private fun <K, V> restoreSnapshotState(
    value: Any
): SnapshotStateMap<K, V> {
    // A saved value that is not a List gives null and an empty map; element types are not checked
    // by this cast.
    @Suppress("UNCHECKED_CAST")
    val list = value as? List<Pair<K, V>>

    return list?.toMutableStateMap() ?: mutableStateMapOf()
}

/** The colour a theme attribute holds, whether a colour resource or a plain colour value. */
@Composable
@ReadOnlyComposable
fun colorFromAttr(@AttrRes attr: Int): Color {
    val value = TypedValue()
    LocalContext.current.theme.resolveAttribute(attr, value, true)
    // resourceId is 0 when the attribute holds a literal colour, and data then holds that colour
    // as an ARGB int.
    return if (value.resourceId != 0) colorResource(value.resourceId) else Color(value.data)
}
