/*
 * Acts as the restart callback for appButton. It holds every argument of one appButton pass
 * together with that pass's changed and defaultFlags. When the Compose runtime reruns the scope,
 * invoke hands them to ComposeButtonsKt.invokeAppButton and so back into appButton. appButton
 * builds it after endRestartGroup() returns a scope, passing the modifier, shape, colors,
 * elevation, border, padding and interaction source it settled on in that pass. On the drawing
 * path these are the resolved values; on the skip path they are the raw arguments.
 */
package app.compose.button;

import androidx.compose.material3.ButtonElevation;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import androidx.compose.foundation.BorderStroke;

import androidx.compose.ui.Modifier;

import androidx.compose.foundation.interaction.MutableInteractionSource;

import androidx.compose.foundation.layout.PaddingValues;

import androidx.compose.ui.graphics.Shape;

public final class AppButtonLambda implements Function2 {

    public final kotlin.jvm.functions.Function0 onClick;

    public final Modifier modifier;

    public final boolean enabled;

    public final Shape shape;

    public final androidx.compose.material3.ButtonColors colors;

    public final ButtonElevation elevation;

    public final BorderStroke border;

    public final PaddingValues contentPadding;

    public final MutableInteractionSource interactionSource;

    public final Function3 content;

    /**
     * Changed flags from the original call. recomposeAppButton sets bit 0 before reuse, so the
     * rerun keeps the stored arguments unless the composer reports the defaults as invalid.
     */
    public final int changed;

    /**
     * The original defaultFlags, so on a rerun whose defaults are invalid, the same parameters are
     * recomputed as on the first call.
     */
    public final int defaultFlags;

    public AppButtonLambda(kotlin.jvm.functions.Function0 onClick, Modifier modifier, boolean enabled, Shape shape, androidx.compose.material3.ButtonColors colors, ButtonElevation elevation, BorderStroke border, PaddingValues contentPadding, MutableInteractionSource interactionSource, Function3 content, int changed, int defaultFlags) {
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.shape = shape;
        this.colors = colors;
        this.elevation = elevation;
        this.border = border;
        this.contentPadding = contentPadding;
        this.interactionSource = interactionSource;
        this.content = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * o1 is the composer and o2 its flags. Border is passed as stored.
     */
    @Override
    public final Object invoke(Object o1, Object o2) {
        return ComposeButtonsKt.invokeAppButton(onClick, modifier, enabled, shape, colors, elevation,
            border, contentPadding, interactionSource, content, changed, defaultFlags,
            (androidx.compose.runtime.Composer) o1, (Integer) o2);

    }
}
