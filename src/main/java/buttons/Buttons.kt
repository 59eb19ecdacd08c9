/*
 * Shared Compose buttons: actionButton draws a Material 3 button with the caller's click handler,
 * modifier and enabled flag.
 */
package buttons

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import common.ButtonStyle

/** The app's Compose buttons. */
object Buttons {
    /** A filled button labelled by its style. */
    @JvmStatic
    @Composable
    fun actionButton(
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        style: ButtonStyle = ButtonStyle.default,
    ) {
        Button(onClick = onClick, modifier = modifier, enabled = enabled) {
            // The label is the string resource of the style, ButtonStyle.default unless one is
            // given.
            Text(stringResource(style.label))
        }
    }
}
