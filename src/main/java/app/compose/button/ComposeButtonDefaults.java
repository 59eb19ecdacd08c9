package app.compose.button;

import app.colors.ThemeColors;

import b0.r_2;

import com.server.auditor.ssh.client.R;

import e0.m_2;
import e0.p_2;

import g2.h_2;

import r1.b_2;

import w.i_2;

import x0.z4_2;

/**
 * Shared size, colour and shape defaults for the app buttons; one instance is reached through
 * INSTANCE.
 */
public final class ComposeButtonDefaults {

    public static final ComposeButtonDefaults INSTANCE = new ComposeButtonDefaults();

    /**
     * Read by appButton both as the value it provides and as the button's minimum height, so
     * changing it moves both together.
     */
    private static final float buttonSize = h_2.j(35);

    /**
     * Built once when the class loads, so a colour change made through ThemeColors later is not
     * seen here.
     */
    private static final r_2 primaryColors = new r_2(ThemeColors.getPrimaryColor(), null, null);

    private static final r_2 secondaryColors = new r_2(ThemeColors.getSecondaryColor(), null, null);

    private ComposeButtonDefaults() {}

    public final float getButtonSize() {
        return buttonSize;
    }

    public final r_2 getPrimaryColors() {
        return primaryColors;
    }

    public final r_2 getSecondaryColors() {
        return secondaryColors;
    }

    /**
     * Corner shape taken from the materialButtonCornerRadius dimension. R and L open and close a
     * group with the same key, so they must stay paired.
     */
    public final z4_2 buttonShape(m_2 composer, int i) {
        composer.R(-1653301292);
        if (p_2.H()) {
            p_2.Q(-1653301292, i, -1, "com.server.auditor.ssh.client.ui.theme.ComposeButtonDefaults.<get-shape> (ComposeButton.kt:318)");
        }
        w.h_2 shape = i_2.c(r1.f_2.a(R.dimen.materialButtonCornerRadius, composer, 6));
        if (p_2.H()) {
            p_2.P();
        }
        composer.L();
        return shape;
    }

    /**
     * Each bit of i2 replaces one argument with its colour resource. Bit 1 replaces background, 2
     * replaces text, 4 replaces disabled background and 8 replaces disabled text. For example, 15
     * uses all four resources and 8 keeps the first three arguments.
     */
    public final b0.a_2 appButtonColors(long backgroundColor,
                                        long textColor,
                                        long disabledBackgroundColor,
                                        long disabledTextColor,
                                        m_2 composer, int i, int i2) {
        composer.R(1942142570);
        long enabledBackgroundColor = (i2 & 1) != 0 ? b_2.a(R.color.colorEnabledButtonBackground, composer, 6) : backgroundColor;
        long enabledTextColor = (i2 & 2) != 0 ? b_2.a(R.color.colorEnabledButtonText, composer, 6) : textColor;
        long disabledBgColor = (i2 & 4) != 0 ? b_2.a(R.color.colorDisabledButtonBackground, composer, 6) : disabledBackgroundColor;
        long disabledTxtColor = (i2 & 8) != 0 ? b_2.a(R.color.colorDisabledButtonText, composer, 6) : disabledTextColor;
        if (p_2.H()) {
            p_2.Q(1942142570, i, -1, "com.server.auditor.ssh.client.ui.theme.ComposeButtonDefaults.termiusButtonColor (ComposeButton.kt:328)");
        }
        b0.a_2 buttonColors = b0.b_2.a.b(
            enabledBackgroundColor,
            enabledTextColor,
            disabledBgColor,
            disabledTxtColor,
            composer,
            i & 0x1c00 | (i & 0xe | i & 0x70 | i & 0x380) | b0.b_2.o << 12,
            0);
        if (p_2.H()) {
            p_2.P();
        }
        composer.L();
        return buttonColors;

    }
}
