package app.compose.button;

import e0.m_2;

import fq.p_2;
import fq.q_2;

import sp.n0_2;

import t.w_2;

/**
 * Innermost layer. It calls the caller's content with the button scope as its receiver.
 */
final class AppButtonInnerMostContent implements p_2 {
    final q_2 $content;
    final w_2 $this_Button;

    AppButtonInnerMostContent(q_2 content, w_2 buttonScope) {
        this.$content = content;
        this.$this_Button = buttonScope;
    }

    public final void renderContent(m_2 composer, int i) {
        // When the low two bits are 2, meaning nothing changed, and j() is true, drawing is
        // skipped.
        if ((i & 3) == 2 && composer.j()) {
            composer.I();
        } else {
            if (e0.p_2.H()) {
                e0.p_2.Q(1010147225, i, -1, "com.server.auditor.ssh.client.ui.theme.TermiusButton.<anonymous>.<anonymous>.<anonymous> (ComposeButton.kt:301)");
            }
            // Always passes 0 as flags, so the content receives no information about what changed.
            this.$content.o(this.$this_Button, composer, 0);
            if (e0.p_2.H()) {
                e0.p_2.P();
            }
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        renderContent((m_2) o, ((Number) o1).intValue());
        return n0_2.a;
    }

}
