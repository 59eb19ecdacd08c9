package com.server.auditor.ssh.client.fragments;

import androidx.compose.foundation.layout.e_2;
import androidx.compose.ui.node.c_2;

import com.server.auditor.ssh.client.R;

import e0.j_2;
import e0.m_2;
import e0.p_2;
import e0.v3_2;
import e0.y_2;

import fq.q_2;

import g2.h_2;

import gq.t_2;

import o.d_2;

import q0.b_2;
import q0.g_2;

import r1.f_2;
import r1.k_2;

import s.l_2;

import sp.n0_2;

import t.u_2;
import t.x_2;

import w.i_2;

import x0.u4_2;
import x0.z4_2;

/**
 * Draws one selectable row: a clickable background holding the caller's content followed by a
 * circular checkbox icon.
 */
final class SelectionCheckboxContent implements q_2 {
    final boolean rounded;
    final boolean enabled;
    final fq.a_2 onClick;
    final q_2 content;
    final boolean selected;

    SelectionCheckboxContent(boolean $rounded, boolean $enabled, fq.a_2 $onClick, q_2 $content, boolean $selected) {
        this.rounded = $rounded;
        this.enabled = $enabled;
        this.onClick = $onClick;
        this.content = $content;
        this.selected = $selected;
    }

    public final void drawCheckbox(d_2 $this$AnimatedVisibility, m_2 composer, int it) {
        t_2.f($this$AnimatedVisibility, "$this$AnimatedVisibility");
        if (p_2.H()) {
            p_2.Q(-1058680300, it, -1, "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.SelectableSectionContainer.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:629)");
        }
        b_2.c_2 verticalAlignment = b_2.a.i();
        t.a_2.e_2 arrangement = t.a_2.a.c();
        g_2.a_2 modifier = g_2.a_5;
        g_2 paddedModifier = e_2.f(androidx.compose.foundation.layout.b_2.j(modifier, f_2.a(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), 0.0f, 1, null);
        long background = r1.b_2.a(R.color.colorSetupTalmeLioExpandableContentBackground, composer, 6);
        z4_2 shape;
        // Rounded rows use the icon size as the radius, for example a 16 dp icon gives 16 dp
        // bottom corners.
        if (this.rounded) {
            // Only the bottom corners get rounded, the top ones stay square
            float radius = SetupTalmeLioEntitiesToShareScreen.getIconSize();
            shape = i_2.e(0.0f, 0.0f, SetupTalmeLioEntitiesToShareScreen.getIconSize(), radius, 3, null);
        } else {
            // Non-rounded rows use a rectangle so stacked rows join without gaps.
            shape = u4_2.a();
        }
        g_2 backgroundModifier = androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.b_2.c(paddedModifier, background, shape), h_2.j(10.0f));
        composer.R(-803440855);
        // The interaction source is created once and stored in the composer slot, so repeated
        // compositions reuse the same instance.
        Object interactionSource = composer.y();
        if (interactionSource == m_2.a.a()) {
            interactionSource = l_2.a();
            composer.p(interactionSource);
        }
        s.m_2 rememberedSource = (s.m_2) interactionSource;
        composer.L();
        // Clicks are ignored when disabled; the handler is the caller's onClick.
        g_2 clickableModifier = androidx.compose.foundation.d_2.b(backgroundModifier, rememberedSource, null, this.enabled, null, null, this.onClick, 24, null);
        q_2 content = this.content;
        boolean selected = this.selected;
        m1.w_2 measurePolicy = u_2.b(arrangement, verticalAlignment, composer, 54);
        int compositeKeyHash = j_2.a(composer, 0);
        y_2 localMap = composer.n();
        g_2 materializedModifier = q0.f_2.e(composer, clickableModifier);
        c_2.a_2 uiNode = c_2.g_4;
        fq.a_2 factory = uiNode.a();
        // A row node can only be emitted under the expected applier; otherwise the check call runs
        // first.
        if (!(composer.k() instanceof e0.f_2)) {
            j_2.b();
        }
        composer.E();
        // While inserting, a new node is created from the factory; on recomposition the existing
        // node is reused.
        if (composer.g()) {
            composer.H(factory);
        } else {
            composer.o();
        }
        m_2 updater = v3_2.a(composer);
        v3_2.b(updater, measurePolicy, uiNode.c());
        v3_2.b(updater, localMap, uiNode.e());
        fq.p_2 setHash = uiNode.b();
        // The composite key hash is written only on a new node or when it changed, avoiding
        // redundant updates.
        if (updater.g() || !t_2.a(updater.y(), compositeKeyHash)) {
            updater.p(compositeKeyHash);
            updater.F(compositeKeyHash, setHash);
        }
        v3_2.b(updater, materializedModifier, uiNode.d());
        // Caller content goes first in the row, then a 6 dp gap, then the checkbox.
        content.o(x_2.a, composer, 6);
        t.y_2.a(e_2.j(modifier, h_2.j(6.0f)), composer, 6);
        // The checked or unchecked drawable follows the selected flag alone.
        int res = selected ? R.drawable.ic_circle_checkbox_checked : R.drawable.ic_circle_checkbox_unchecked;
        q.a0_2.b(k_2.b(c1.d_2.k, res, composer, 6), null, null, null, null, 0.0f, null, composer, 48, 124);
        composer.r();
        if (p_2.H()) {
            p_2.P();
        }
    }

    @Override
    public Object o(Object object, Object object2, Object object3) {
        this.drawCheckbox((d_2) object, (m_2) object2, ((Number) object3).intValue());
        return n0_2.a;
    }
}
