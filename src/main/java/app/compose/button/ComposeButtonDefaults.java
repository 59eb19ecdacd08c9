/*
 * Holds the shared button defaults, all reached through the single INSTANCE. They are a fixed size
 * value, two ripple configurations built from the theme's primary and secondary colors, a corner
 * shape read from a dimension resource, and a color factory that fills unset colors from color
 * resources. The three fields are computed once, when the class loads. buttonShape and
 * appButtonColors run inside composition and must be called with the current Composer. appButton
 * takes its default shape and colors from them, and accentAppButton and transparentAppButton call
 * appButtonColors with their own colors.
 */
package app.compose.button;

import app.colors.ThemeColors;

import androidx.compose.material3.RippleConfiguration;

import com.server.auditor.ssh.client.R;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import androidx.compose.ui.unit.Dp;

import androidx.compose.ui.res.ColorResources_androidKt;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;

import androidx.compose.ui.graphics.Shape;
import compose.mangled.Mangled;

public final class ComposeButtonDefaults {

    public static final ComposeButtonDefaults INSTANCE = new ComposeButtonDefaults();

    /**
     * Built from 35. appButton uses it both as the minimum interactive component size it provides
     * and as the minimum height of the drawn Button.
     */
    private static final float buttonSize = Mangled.Dp_constructor_impl(35);

    /**
     * transparentAppButton uses this ripple in dark theme and secondaryColors otherwise.
     */
    private static final RippleConfiguration primaryColors = Mangled.RippleConfiguration_new(ThemeColors.getPrimaryColor(), null, null);

    private static final RippleConfiguration secondaryColors = Mangled.RippleConfiguration_new(ThemeColors.getSecondaryColor(), null, null);

    private ComposeButtonDefaults() {}

    public final float getButtonSize() {
        return buttonSize;
    }

    public final RippleConfiguration getPrimaryColors() {
        return primaryColors;
    }

    public final RippleConfiguration getSecondaryColors() {
        return secondaryColors;
    }

    /**
     * Corner shape taken from the materialButtonCornerRadius dimension. startReplaceGroup and endReplaceGroup open and close a
     * group with the same key, so they must stay paired.
     */
    public final Shape buttonShape(Composer composer, int i) {
        // The key matches the trace key below; the group must be closed by endReplaceGroup()
        // before the shape is returned.
        composer.startReplaceGroup(-1653301292);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1653301292, i, -1, "com.server.auditor.ssh.client.ui.theme.ComposeButtonDefaults.<get-shape> (ComposeButton.kt:318)");
        }
        // dimensionResource is read through the composer on each call, so the radius follows the
        // current resource configuration.
        androidx.compose.foundation.shape.RoundedCornerShape shape = Mangled.RoundedCornerShapeKt_RoundedCornerShape_0680j_4(androidx.compose.ui.res.PrimitiveResources_androidKt.dimensionResource(R.dimen.materialButtonCornerRadius, composer, 6));
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceGroup();
        return shape;
    }

    /**
     * Each bit of i2 marks one color argument as unset and replaces it with a color resource: 1
     * background, 2 text, 4 disabled background, 8 disabled text. For example, accentAppButton
     * passes 14, so only its background is kept; appButton's default passes 15 and takes all four
     * from resources. i carries the callers' changed flags.
     */
    public final androidx.compose.material3.ButtonColors appButtonColors(long backgroundColor,
                                        long textColor,
                                        long disabledBackgroundColor,
                                        long disabledTextColor,
                                        Composer composer, int i, int i2) {
        // The resource reads happen inside this replace group, and endReplaceGroup() closes it
        // just before the return.
        composer.startReplaceGroup(1942142570);
        long enabledBackgroundColor = (i2 & 1) != 0 ? ColorResources_androidKt.colorResource(R.color.colorEnabledButtonBackground, composer, 6) : backgroundColor;
        long enabledTextColor = (i2 & 2) != 0 ? ColorResources_androidKt.colorResource(R.color.colorEnabledButtonText, composer, 6) : textColor;
        long disabledBgColor = (i2 & 4) != 0 ? ColorResources_androidKt.colorResource(R.color.colorDisabledButtonBackground, composer, 6) : disabledBackgroundColor;
        long disabledTxtColor = (i2 & 8) != 0 ? ColorResources_androidKt.colorResource(R.color.colorDisabledButtonText, composer, 6) : disabledTextColor;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1942142570, i, -1, "com.server.auditor.ssh.client.ui.theme.ComposeButtonDefaults.termiusButtonColor (ComposeButton.kt:328)");
        }
        // The first four 3-bit slots of i (bits 1-12) pass through as the slots of the four
        // colors. The final 0 marks none of them as defaulted, since all were resolved above.
        androidx.compose.material3.ButtonColors buttonColors = Mangled.ButtonDefaults_buttonColors_ro_MJ88(androidx.compose.material3.ButtonDefaults.INSTANCE,
            enabledBackgroundColor,
            enabledTextColor,
            disabledBgColor,
            disabledTxtColor,
            composer,
            i & 0x1c00 | (i & 0xe | i & 0x70 | i & 0x380) | androidx.compose.material3.ButtonDefaults.$stable << 12,
            0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceGroup();
        return buttonColors;

    }
}
