package app.compose.button;

import app.typography.BrandTypographyDefaults;

import b0.x_2;

import e0.m_2;
import e0.p_2;

import fq.q_2;

import gq.t_2;

import m0.c_2;

import sp.n0_2;

import t.w_2;

/**
 * Second layer of button content. It applies the button text style from BrandTypographyDefaults
 * around the caller's content.
 */
final class AppButtonInnerContent implements q_2 {

    final q_2 content;


    AppButtonInnerContent(q_2 content) {
        this.content = content;
    }


    public final void renderButtonContent(w_2 buttonScope, m_2 composer, int i) {
        t_2.f(buttonScope, "$this$Button");
        // Slot 0 holds buttonScope. It is compared only when the caller gave no flags for it.
        if ((i & 6) == 0) {
            i |= composer.Q(buttonScope) ? 4 : 2;
        }
        // 0x13 covers bit 0, the buttonScope slot and bit 4. A result of 18 means nothing changed,
        // and drawing can be skipped.
        if ((i & 0x13) == 18 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(1020161066, i, -1, "com.server.auditor.ssh.client.ui.theme.TermiusButton.<anonymous>.<anonymous> (ComposeButton.kt:298)");
            }
            x_2.a(BrandTypographyDefaults.getBrandTypography().getButton(), c_2.e(1010147225, true, new AppButtonInnerMostContent(this.content, buttonScope), composer, 54), composer, 54);
            if (p_2.H()) {
                p_2.P();
            }
        }
    }

    /**
     * o is the button scope, o1 the composer and o2 the flags.
     */
    @Override
    public Object o(Object o, Object o1, Object o2) {
        renderButtonContent((w_2) o, (m_2) o1, ((Number) o2).intValue());
        return n0_2.a;
    }

}
