package com.server.auditor.ssh.client.fragments;

import androidx.compose.foundation.layout.e_2;

import c1.d_2;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;

import e0.m_2;
import e0.p_2;
import e0.v3_2;
import e0.y_2;

import fq.q_2;

import g2.h_2;

import gq.t_2;

import q0.b_2;
import q0.g_2;

import r1.j_2;
import r1.k_2;

import sp.n0_2;
import sp.s_2;
import sp.u_2;

import t.f_2;
import t.i_2;

import app.talmelio.ui.TalmeLioSectionHeaderKt;

import u.c_2;

/**
 * Draws a section header for one entity type, with icon, title, selection count and checkbox
 * state.
 */
final class ExpandableSectionHeader implements q_2 {
    final SetupTalmeLioShareEntitiesSectionType sectionType;
    final int index;
    final SetupTalmeLioEntitiesToShareScreen screen;
    final int selectedCount;
    final boolean expanded;
    final boolean enabled;
    final fq.a_2 onClick;
    final fq.a_2 onLongClick;

    ExpandableSectionHeader(SetupTalmeLioShareEntitiesSectionType sectionType, int index, SetupTalmeLioEntitiesToShareScreen screen, int selectedCount, boolean expanded, boolean enabled, fq.a_2 onClick, fq.a_2 onLongClick) {
        this.sectionType = sectionType;
        this.index = index;
        this.screen = screen;
        this.selectedCount = selectedCount;
        this.expanded = expanded;
        this.enabled = enabled;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
    }

    public final void drawHeader(c_2 $this$item, m_2 composer, int it) {
        u_2 iconAndTitle;
        String title;
        int icon;
        t_2.f($this$item, "$this$item");
        if ((it & 17) == 16 && composer.j()) {
            composer.I();
        } else {
            if (p_2.H()) {
                p_2.Q(-1146725252, it, -1, "com.server.auditor.ssh.client.fragments.SetupTalmeLioEntitiesToShareScreen.expandableSectionHeader.<anonymous> (SetupTalmeLioEntitiesToShareScreen.kt:453)");
            }
            SetupTalmeLioShareEntitiesSectionType setupTalmeLioShareEntitiesSectionType = this.sectionType;
            // Each section type maps to an icon and a title string; Hosts and KnownHosts share the
            // same icon.
            if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.Groups) {
                composer.R(-1785381194);
                int n = R.drawable.ic_group;
                String string = j_2.b(R.string.expandable_section_groups, composer, 6);
                iconAndTitle = new u_2(n, string);
                composer.L();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.Hosts) {
                composer.R(-1785122034);
                int n = R.drawable.ic_gradient_host;
                String string = j_2.b(R.string.expandable_section_hosts, composer, 6);
                iconAndTitle = new u_2(n, string);
                composer.L();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.Snippets) {
                composer.R(-1784852272);
                int n = R.drawable.ic_snippets;
                String string = j_2.b(R.string.expandable_section_snippets, composer, 6);
                iconAndTitle = new u_2(n, string);
                composer.L();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.SnippetPackages) {
                composer.R(-1784577023);
                int n = R.drawable.ic_snippet_package;
                String string = j_2.b(R.string.expandable_section_snippet_packages, composer, 6);
                iconAndTitle = new u_2(n, string);
                composer.L();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.PortForwardings) {
                composer.R(-1784287421);
                int n = R.drawable.menu_portforward;
                String string = j_2.b(R.string.expandable_section_port_forwardings, composer, 6);
                iconAndTitle = new u_2(n, string);
                composer.L();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.Identities) {
                composer.R(-1784005042);
                int n = R.drawable.ic_identity;
                String string = j_2.b(R.string.expandable_section_identities, composer, 6);
                iconAndTitle = new u_2(n, string);
                composer.L();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.SshKeys) {
                composer.R(-1783736427);
                int n = R.drawable.ic_key;
                String string = j_2.b(R.string.expandable_section_ssh_keys, composer, 6);
                iconAndTitle = new u_2(n, string);
                composer.L();
            } else if (setupTalmeLioShareEntitiesSectionType instanceof SetupTalmeLioShareEntitiesSectionType.KnownHosts) {
                composer.R(-1783471160);
                int n = R.drawable.ic_gradient_host;
                String string = j_2.b(R.string.expandable_section_known_hosts, composer, 6);
                iconAndTitle = new u_2(n, string);
                composer.L();
            } else {
                composer.R(1882069026);
                composer.L();
                throw new s_2();
            }
            // The pair holds the icon resource first and the title second.
            icon = ((Number) iconAndTitle.a()).intValue();
            title = (String) iconAndTitle.b();
            int sectionIndex = this.index;
            SetupTalmeLioEntitiesToShareScreen setupTalmeLioEntitiesToShareScreen = this.screen;
            SetupTalmeLioShareEntitiesSectionType setupTalmeLioShareEntitiesSectionType2 = this.sectionType;
            int count = this.selectedCount;
            boolean isExpanded = this.expanded;
            boolean isEnabled = this.enabled;
            fq.a_2 clickAction = this.onClick;
            fq.a_2 longClickAction = this.onLongClick;
            g_2.a_2 modifier = g_2.a_5;
            m1.w_2 measurePolicy = f_2.a(t.a_2.a.e(), b_2.a.j(), composer, 0);
            int compositeKeyHash = e0.j_2.a(composer, 0);
            y_2 localMap = composer.n();
            g_2 materializedModifier = q0.f_2.e(composer, modifier);
            androidx.compose.ui.node.c_2.a_2 uiNode = androidx.compose.ui.node.c_2.g_4;
            fq.a_2 factory = uiNode.a();
            // The column node may only be emitted under the expected applier; otherwise the check
            // call runs first.
            if (!(composer.k() instanceof e0.f_2)) {
                e0.j_2.b();
            }
            composer.E();
            // A fresh node is created while inserting; on recomposition the existing one is
            // updated.
            if (composer.g()) {
                composer.H(factory);
            } else {
                composer.o();
            }
            m_2 updater = v3_2.a(composer);
            v3_2.b(updater, measurePolicy, uiNode.c());
            v3_2.b(updater, localMap, uiNode.e());
            fq.p_2 setHash = uiNode.b();
            // The key hash is set only for a new node or when it differs from the stored one.
            if (updater.g() || !t_2.a(updater.y(), compositeKeyHash)) {
                updater.p(compositeKeyHash);
                updater.F(compositeKeyHash, setHash);
            }
            v3_2.b(updater, materializedModifier, uiNode.d());
            i_2 columnScope = i_2.a;
            composer.R(-532984974);
            // Every header except the first gets 10 dp of space above it, so the list does not
            // start with a gap.
            if (sectionIndex > 0) {
                t.y_2.a(e_2.g(modifier, h_2.j(10.0f)), composer, 6);
            }
            composer.L();
            // Expanded headers round only the top corners
            TalmeLioSectionHeaderKt.SectionHeader(k_2.b(d_2.k, icon, composer, 6), title, isEnabled, isExpanded, count, SetupTalmeLioEntitiesToShareScreen.resolveCheckboxState(setupTalmeLioEntitiesToShareScreen, setupTalmeLioShareEntitiesSectionType2.getItems().size(), count), 450, clickAction, longClickAction, androidx.compose.foundation.b_2.c(androidx.compose.foundation.layout.b_2.j(modifier, r1.f_2.a(R.dimen.default_screen_edge_margin, composer, 6), 0.0f, 2, null), r1.b_2.a(R.color.colorSetupTalmeLioExpandableContentBackground, composer, 6), isExpanded ? w.i_2.e(SetupTalmeLioEntitiesToShareScreen.getIconSize(), SetupTalmeLioEntitiesToShareScreen.getIconSize(), 0.0f, 0.0f, 12, null) : w.i_2.c(SetupTalmeLioEntitiesToShareScreen.getIconSize())), composer, 0x180000, 0);
            composer.r();
            if (p_2.H()) {
                p_2.P();
            }
        }
    }

    @Override
    public Object o(Object object, Object object2, Object object3) {
        this.drawHeader((c_2) object, (m_2) object2, ((Number) object3).intValue());
        return n0_2.a;
    }
}
